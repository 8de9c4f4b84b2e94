/*
 * Renames a remote task list: the server's current copy is read, its title is replaced by the
 * local one and written back, and the returned list's times are stored on the local row.
 */
package jp.selmelor.slidenotespro.tasks;

import android.content.Context;

import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.TaskList;

import java.io.IOException;

import jp.selmelor.slidenotespro.database.TaskListDao;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;

public final class UpdateTaskList extends SyncTask {

    public UpdateTaskList(Context context, Tasks service, GoogleTaskList taskList) {
        super(context, service, taskList);
    }

    @Override
    protected final void doSync() throws IOException {
        // Starting from the fetched list means the update keeps every server field except the
        // title.
        TaskList tasklist = service.tasklists().get(taskList.id).execute();
        tasklist.setTitle(taskList.title);
        TaskList updated = service.tasklists().update(taskList.id, tasklist).execute();
        new TaskListDao(context).updateUpdatedTime(updated, Long.valueOf(taskList.taskListId));
    }
}
