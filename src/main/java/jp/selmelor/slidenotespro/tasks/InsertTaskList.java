package jp.selmelor.slidenotespro.tasks;

import android.content.Context;

import com.google.b.b.a.a.b;
import com.google.b.b.a.a_2;

import java.io.IOException;

import jp.selmelor.slidenotespro.database.TaskListDao;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;

public final class InsertTaskList extends SyncTask {
    public InsertTaskList(Context context, a_2 service, GoogleTaskList taskList) {
        super(context, service, taskList);
    }

    @Override
    protected final void doSync() throws IOException {
        // Only the title is sent; the server assigns the id, which is written back to the local
        // row.
        b tasklist = new b();
        tasklist.title = taskList.title;

        b updated = service.d().a(tasklist).c();
        new TaskListDao(context).updateSyncInfo(updated, Long.valueOf(taskList.taskListId));
    }
}
