package jp.selmelor.slidenotespro.tasks;

import android.content.Context;

import com.google.b.b.a.a.b;
import com.google.b.b.a.a_2;

import java.io.IOException;

import jp.selmelor.slidenotespro.database.TaskListDao;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;

public final class UpdateTaskList extends SyncTask {

    public UpdateTaskList(Context context, a_2 service, GoogleTaskList taskList) {
        super(context, service, taskList);
    }

    @Override
    protected final void doSync() throws IOException {
        // Fetch the current remote list first so that only the title changes and the other fields
        // keep their server values.
        b tasklist = service.d().b(taskList.id).c();
        tasklist.title = taskList.title;
        b updated = service.d().a(taskList.id, tasklist).c();
        new TaskListDao(context).updateUpdatedTime(updated, Long.valueOf(taskList.taskListId));
    }
}
