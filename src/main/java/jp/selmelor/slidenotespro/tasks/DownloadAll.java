package jp.selmelor.slidenotespro.tasks;

import android.content.Context;

import com.google.b.b.a.a.a;
import com.google.b.b.a.a.b;
import com.google.b.b.a.a.c;
import com.google.b.b.a.a.d;
import com.google.b.b.a.a_2;

import java.io.IOException;
import java.util.List;

import jp.selmelor.slidenotespro.database.TaskDao;
import jp.selmelor.slidenotespro.database.TaskListDao;

public final class DownloadAll extends SyncTask {

    public DownloadAll(Context context, a_2 service) {
        super(context, service, false);
    }

    @Override
    protected final void doSync() throws IOException {
        // The local lists are replaced before tasks are fetched, so each list exists locally
        // before its tasks are synced into it.
        List<b> taskLists = ((c) service.d().a().c()).items;

        new TaskListDao(context).replaceFromRemote(taskLists);
        // One remote request per list, run in sequence; any failure ends the whole download.
        for (b taskList : taskLists) {
            List<a> tasks = ((d) service.e().a(taskList.id).c()).items;
            new TaskDao(context).syncTasks(tasks, taskList.id);
        }
    }
}
