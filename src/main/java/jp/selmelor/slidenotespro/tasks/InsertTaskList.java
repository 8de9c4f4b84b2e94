/*
 * Creates a remote task list that carries only the local list's title, then hands the server's
 * copy to the DAO to store sync info on the matching local row.
 */
package jp.selmelor.slidenotespro.tasks;

import android.content.Context;

import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.TaskList;

import java.io.IOException;

import jp.selmelor.slidenotespro.database.TaskListDao;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;

public final class InsertTaskList extends SyncTask {
    public InsertTaskList(Context context, Tasks service, GoogleTaskList taskList) {
        super(context, service, taskList);
    }

    @Override
    protected final void doSync() throws IOException {
        TaskList tasklist = new TaskList();
        tasklist.setTitle(taskList.title);

        TaskList updated = service.tasklists().insert(tasklist).execute();
        // taskListId here is the local row id as a decimal string, distinct from the server id
        // that the response carries.
        new TaskListDao(context).updateSyncInfo(updated, Long.valueOf(taskList.taskListId));
    }
}
