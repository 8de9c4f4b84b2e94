/*
 * Pulls every task list, and then every task of each list, from the Tasks API into the local
 * database. The lists are stored first, then one request per list fetches its tasks, so a download
 * makes one list call plus one call per list.
 */
package jp.selmelor.slidenotespro.tasks;

import android.content.Context;

import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

import java.io.IOException;
import java.util.List;

import jp.selmelor.slidenotespro.database.TaskDao;
import jp.selmelor.slidenotespro.database.TaskListDao;

public final class DownloadAll extends SyncTask {

    public DownloadAll(Context context, Tasks service) {
        // Passing false makes the run non-interactive: runSync shows and later hides the sync
        // notification and opens no screen on auth errors.
        super(context, service, false);
    }

    @Override
    protected final void doSync() throws IOException {
        List<TaskList> taskLists = service.tasklists().list().execute().getItems();

        new TaskListDao(context).replaceFromRemote(taskLists);
        for (TaskList taskList : taskLists) {
            List<Task> tasks = service.tasks().list(taskList.getId()).execute().getItems();
            new TaskDao(context).syncTasks(tasks, taskList.getId());
        }
    }
}
