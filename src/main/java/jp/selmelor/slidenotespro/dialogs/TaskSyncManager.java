/*
 * Keeps static in-memory copies of the task lists (spinner adapter plus a cache keyed by local
 * list id) and of the tasks in the list selected in the spinner. Each change is written to the
 * local database through the DAOs first. Only in the pro flavor, and mostly only when auto sync is
 * on, is it then pushed to the remote service by an asynchronous SyncTask subclass. Those tasks'
 * result callbacks re-read the database and drive the UI through Callback. refreshTaskLists must
 * fill the adapter before any call that reads the selected list. The
 * gtaskUpdateNow/gtasklistUpdateNow and afterChange flags let an edit made during a running
 * request be re-sent once it ends.
 */
package jp.selmelor.slidenotespro.dialogs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.slidenotespro.R;
import jp.selmelor.slidenotespro.VoiceRecognitionActivity;
import jp.selmelor.slidenotespro.data.App;
import jp.selmelor.slidenotespro.data.PrefDefaults;
import jp.selmelor.slidenotespro.database.TaskDao;
import jp.selmelor.slidenotespro.database.TaskListDao;
import jp.selmelor.slidenotespro.settings.SyncPrefs;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTask;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;
import jp.selmelor.slidenotespro.settings.tasks.TaskHolder;
import jp.selmelor.slidenotespro.sync.SyncNotifier;
import jp.selmelor.slidenotespro.tasks.DeleteTask;
import jp.selmelor.slidenotespro.tasks.DeleteTaskList;
import jp.selmelor.slidenotespro.tasks.DownloadAll;
import jp.selmelor.slidenotespro.tasks.InsertTask;
import jp.selmelor.slidenotespro.tasks.InsertTaskList;
import jp.selmelor.slidenotespro.tasks.SyncTask;
import jp.selmelor.slidenotespro.tasks.UpdateTask;
import jp.selmelor.slidenotespro.tasks.UpdateTaskList;

import static jp.selmelor.slidenotespro.data.AppState.getContext;
import static jp.selmelor.slidenotespro.data.AppState.getApiClient;
import static jp.selmelor.slidenotespro.data.AppState.getDateTimeFormat;
import static jp.selmelor.slidenotespro.data.AppState.getSlideApp;
import static jp.selmelor.slidenotespro.data.AppState.isTrashMode;
import static jp.selmelor.slidenotespro.data.AppState.isLoginRequested;
import static jp.selmelor.slidenotespro.data.AppState.setLoginRequested;
import static jp.selmelor.slidenotespro.util.DateFormatter.formatCompletedText;
import static jp.selmelor.slidenotespro.util.DateFormatter.formatUpdatedText;

public class TaskSyncManager {

    /**
     * The item at SyncPrefs.getTasklistPosition() is taken as the list currently on screen;
     * getItem with a position outside the filled adapter throws, so refreshTaskLists has to run
     * first.
     */
    protected static final ArrayAdapter<GoogleTaskList> taskListAdapter = new ArrayAdapter<>(App.getInstance(), R.layout.spinner_item);

    /**
     * Holds only the tasks of the selected list, keyed by local taskId; the LinkedHashMap keeps
     * the DAO's order, which is the order passed to showMemos.
     */
    protected static final Map<Long, GoogleTask> tasksById = new LinkedHashMap<>();
    /**
     * Keyed by local taskListId and rebuilt together with the adapter; a task's tasklistId string
     * is parsed as a long to look its list up here.
     */
    protected static final LongSparseArray<GoogleTaskList> taskListCache = new LongSparseArray<>();
    /**
     * Stops fetchTaskListsIfNeeded from starting a second download while one runs; the download
     * callback clears it on success and failure alike.
     */
    private static boolean fetchingLists = false;

    /**
     * Stamps the update time, then the DAO returns the stored list (with its local id) or null on
     * failure, in which case nothing else happens. The upload uses the DAO's returned object, not
     * the one built here, and starts only for a non-local list with auto sync on.
     */
    protected static void createTaskList(String listName, boolean localOnly, Callback callback) {
        Date now = new Date();
        GoogleTaskList list = new GoogleTaskList();
        list.setTitle(listName);
        list.setUpdated(getDateTimeFormat().format(now));
        list = new TaskListDao(getContext()).insertTaskList(list, localOnly);
        if (list != null) {
            callback.reloadMemos(list.taskListId);
            reloadTasks(callback);
            if (!localOnly && getSlideApp().syncAuto)
                insertRemoteTaskList(list, callback);
        }
    }

    /**
     * Pushes pending tasks. Deletions use the list id kept in the holder, because a moved task's
     * tasklistId may no longer name its old list. Other tasks need their list cached with a remote
     * id; those without one are skipped and left pending for a later pass. A task without a remote
     * id is inserted, otherwise updated.
     */
    private static void syncTasks(Callback callback) {
        List<TaskHolder> tasks = new TaskDao(getContext()).getPendingTasks();
        for (final TaskHolder holder : tasks) {
            if (holder.task.deleteWaitingFlag) {
                deleteRemoteTask(holder.task, holder.treatedTasklistId);
            } else {
                GoogleTaskList list = taskListCache.get(Long.parseLong(holder.task.tasklistId));
                if (list == null || list.id == null)
                    continue;
                if (holder.task.id == null)
                    insertRemoteTask(holder.task, list, callback);
                else
                    updateRemoteTask(holder.task, list, callback);
            }
        }
    }

    /**
     * The local row is removed only after the remote delete reports success. On failure it stays
     * as it is for a later syncTasks pass.
     */
    private static void deleteRemoteTask(final GoogleTask task, final String treatedTasklistId) {
        if (PackageFlavor.isProPackage()) {
            DeleteTask task_delete = new DeleteTask(getContext(), getApiClient(), task, treatedTasklistId);
            task_delete.listener = new SyncTask.Callback() {
                @Override
                public void onResult(Boolean result) {
                    if (result)
                        new TaskDao(getContext()).deleteTask(Long.valueOf(task.taskId));
                }
            };
            task_delete.execute();
        }
    }

    /**
     * When the list is not synced or cannot be pushed now, afterChange copies gtasklistUpdateNow.
     * If a remote request for this list is still running, its callback then sends this newer
     * title; if none is running the flag stays false.
     */
    protected static void updateTaskList(final GoogleTaskList list, final Callback callback) {
        Date now = new Date();
        list.setUpdated(getDateTimeFormat().format(now));

        final TaskListDao dao = new TaskListDao(getContext());
        if (dao.updateTitle(list)) {
            callback.reloadMemos(list.taskListId);
            if (list.isNotSynced()) {
                list.setAfterChange(list.gtasklistUpdateNow);
                return;
            }
            if (list.id != null && getSlideApp().syncAuto)
                updateRemoteTaskList(list, callback);
            else
                list.setAfterChange(list.gtasklistUpdateNow);
        }
    }

    /**
     * Returns whether the local insert worked, whatever happens remotely. The task object itself
     * gets the new list id and time stamp, which moveTask relies on.
     */
    public static boolean addTask(final GoogleTask task, final GoogleTaskList list, final Callback callback) {
        Date now = new Date();
        task.setUpdated(getDateTimeFormat().format(now));
        task.setTasklistid(Long.toString(list.taskListId));

        final TaskDao dao = new TaskDao(getContext());
        final GoogleTask inserted = dao.insertTask(task, list.isNotSynced());
        final boolean result = (inserted != null);

        if (result) {
            // Both ids are turned into strings and compared, which matches comparing the two long
            // values. Only a task added to the list on screen goes into tasksById and gets a view.
            if (Long.toString(list.taskListId).equals(Long.toString(taskListAdapter.getItem(
                    SyncPrefs.getTasklistPosition()).taskListId))) {
                tasksById.put(inserted.taskId, inserted);
                callback.addViews(inserted);
            }

            // A list that is not synced never triggers an upload; the task waits until a later
            // sync.
            if (list.isNotSynced()) return true;
            if (list.id != null && getSlideApp().syncAuto)
                insertRemoteTask(inserted, list, callback);
        }

        return result;
    }

    public static Map<Long, GoogleTask> getTasksById() {
        return tasksById;
    }

    /**
     * A list never uploaded (no remote id) is deleted outright. Otherwise it is only marked
     * delete-waiting, and the remote delete starts now only if synced and auto sync is on. Left
     * marked, refreshAll finds it later through deleteWaitingFlag and deletes it then.
     */
    protected static void deleteTaskList(final GoogleTaskList list, final Callback callback) {
        final TaskListDao dao = new TaskListDao(getContext());
        boolean result;
        if (list.id == null) {
            result = dao.deleteTaskList(Long.toString(list.taskListId));
        } else {
            if ((result = dao.markDeleteWaiting(Long.toString(list.taskListId))) &&
                    !list.isNotSynced() && list.id != null && getSlideApp().syncAuto)
                deleteRemoteTaskList(list, callback);
        }
        if (result) {
            callback.reload();
            reloadTasks(callback);
        }
    }

    public static boolean moveTask(final GoogleTask task, GoogleTaskList list, Callback callback) {
        boolean result;
        // The old list must be read before addTask, because addTask overwrites task.tasklistId
        // with the target list's id.
        GoogleTaskList oldlist = taskListCache.get(Long.parseLong(task.tasklistId));
        if (result = addTask(task, list, callback)) {
            final TaskDao dao = new TaskDao(getContext());
            // If either the old list or the task has no remote id, nothing exists remotely, so the
            // old row is deleted locally. Otherwise it is marked so the remote copy can be removed
            // first, using the old list's remote id.
            if (oldlist.id == null || task.id == null)
                result = dao.deleteTask(Long.valueOf(task.taskId));
            else {
                if (result = dao.markForDeletion(Long.valueOf(task.taskId)))
                    if (task.id != null && !oldlist.isNotSynced())
                        if (getSlideApp().syncAuto) deleteRemoteTask(task, oldlist.id);
            }
        }
        return result;
    }

    public static ArrayAdapter<GoogleTaskList> getTaskListAdapter() {
        return taskListAdapter;
    }

    /**
     * Rebuilds tasksById from the database for the selected list, honouring trash mode, then
     * redraws everything through showMemos.
     */
    public static void reloadTasks(Callback callback) {
        TaskDao dao = new TaskDao(getContext());
        tasksById.clear();
        List<GoogleTask> tasks = dao.getTasksByList(isTrashMode(), Long.toString(taskListAdapter
                .getItem(SyncPrefs.getTasklistPosition()).taskListId));
        for (GoogleTask task : tasks) {
            tasksById.put(task.taskId, task);
        }
        callback.showMemos(tasksById);
    }

    public static boolean saveTask(final GoogleTask task, TextView dateView, Callback
            callback) {

        // A task whose list is not in the cache is not saved and false is returned.
        GoogleTaskList list = taskListCache.get(Long.parseLong(task.tasklistId));

        if (list == null) return false;

        Date now = new Date();
        task.setUpdated(getDateTimeFormat().format(now));
        // completed is stamped with the same time as updated when status is "completed" and
        // cleared to null for any other status.
        task.setCompleted(task.status.equals("completed") ? getDateTimeFormat()
                .format(now) : null);

        TaskDao dao = new TaskDao(getContext());
        boolean result = dao.updateTask(task, list.isNotSynced());
        if (result) {
            // Same afterChange rule as updateTaskList: a running request re-sends this edit when
            // it ends. A task with no remote id waits for its insert instead.
            if (list.isNotSynced()) {
                task.setAfterChange(task.gtaskUpdateNow);
            } else if (task.id == null || !getSlideApp().syncAuto)
                task.setAfterChange(task.gtaskUpdateNow);
            else
                updateRemoteTask(task, list, callback);
            // The date label shows the completion time for completed tasks and the update time
            // otherwise.
            dateView.setText(task.status.equals("completed") ? formatCompletedText(getContext(), task.completed) :
                    formatUpdatedText(getContext(), task.updated));
        }
        return result;
    }

    public static LongSparseArray<GoogleTaskList> getTaskListCache() {
        return taskListCache;
    }

    /**
     * Pushes pending lists: delete-waiting ones are deleted remotely, ones with no remote id are
     * inserted, and the rest are updated. Then it reloads the list UI and compares the database's
     * tasks for the selected list with tasksById, redrawing only on a difference.
     */
    public static void refreshAll(final Callback callback) {
        List<GoogleTaskList> lists = new TaskListDao(getContext()).getPendingTaskLists();

        boolean anything_changed = false;

        for (GoogleTaskList list : lists) {
            if (list.deleteWaitingFlag) {
                deleteRemoteTaskList(list, callback);
                continue;
            }
            if (list.id == null) {
                anything_changed = true;
                insertRemoteTaskList(list, callback);
                continue;
            }
            updateRemoteTaskList(list, callback);
        }

        // Pending tasks are synced later, once newly inserted lists have their remote ids
        if (!anything_changed)
            syncTasks(callback);

        callback.reload();

        List<GoogleTask> tasks = new TaskDao(getContext()).getTasksByList(isTrashMode(),
                Long.toString(taskListAdapter.getItem(SyncPrefs.getTasklistPosition()).taskListId));

        boolean something_changed = false;

        // Example: the map holds ids {1,2} and the database returns 1 and 2 with the same updated
        // strings, so nothing is redrawn. If task 2's updated differs, or a third task makes the
        // sizes 2 and 3, the map is rebuilt and showMemos is called.
        if (tasksById.size() == tasks.size()) {
            for (int i = 0; i < tasks.size(); i++) {
                if (!tasksById.containsKey(tasks.get(i).taskId) ||
                        !tasks.get(i).updated.equals(tasksById.get(tasks.get(i).taskId).updated)
                        ) {
                    something_changed = true;
                    break;
                }
            }
            if (something_changed) {
                tasksById.clear();
                for (GoogleTask task : tasks) {
                    tasksById.put(task.taskId, task);
                }
                callback.showMemos(tasksById);
            }
        } else {
            tasksById.clear();
            for (GoogleTask task : tasks) {
                tasksById.put(task.taskId, task);
            }
            callback.showMemos(tasksById);
        }
    }

    private static void insertRemoteTask(final GoogleTask task, final GoogleTaskList list, final Callback callback) {
        if (PackageFlavor.isProPackage()) {
            // Marks the request as running so a save made meanwhile sets afterChange. The callback
            // clears the flag before looking at the result.
            task.setGtaskUpdateNow(true);
            InsertTask task_insert = new InsertTask(getContext(), getApiClient(), task, list.id);
            task_insert.listener = new SyncTask.Callback() {

                @Override
                public void onResult(Boolean result) {
                    task.setGtaskUpdateNow(false);
                    if (result) {
                        // The row is re-read after success so the cache holds what the insert
                        // stored. The cached copy is replaced only if its list is still on screen
                        // and the task is still in the map.
                        GoogleTask newtask = new TaskDao(getContext()).getTaskById(task.taskId);
                        if (newtask != null) {
                            if (Long.toString(list.taskListId).equals(Long.toString(
                                    taskListAdapter.getItem(SyncPrefs.getTasklistPosition()).taskListId))
                                    && tasksById.containsKey(newtask.taskId)) {
                                tasksById.put(newtask.taskId, newtask);
                                callback.updateMemoTag(newtask);
                            }
                            // afterChange is read from the object that was sent. The follow-up
                            // update runs only if the task is still in the same list, so a task
                            // moved during the request is not pushed to its old list.
                            if (task.afterChange && newtask.tasklistId.equals(Long.toString
                                    (list.taskListId))) {
                                task.setAfterChange(false);
                                updateRemoteTask(newtask, list, callback);
                            }
                        }
                    }
                }
            };
            task_insert.execute();
        }
    }

    public static void refreshTaskLists() {
        // themeChange picks the dark or light dropdown layout.
        taskListAdapter.setDropDownViewResource(getSlideApp().themeChange ? R.layout
                .spinner_dropdown_item : R.layout.spinner_dropdown_item_light);

        // Both collections are cleared and refilled from one database read in one order, so a
        // spinner position and the cache always describe the same set of lists.
        taskListCache.clear();
        taskListAdapter.clear();
        List<GoogleTaskList> taskLists = getTaskLists();
        for (GoogleTaskList taskList : taskLists) {
            taskListCache.put(taskList.taskListId, taskList);
            taskListAdapter.add(taskList);
        }
    }

    private static void updateRemoteTask(final GoogleTask task, final GoogleTaskList list, final Callback
            callback) {

        if (PackageFlavor.isProPackage()) {
            task.setGtaskUpdateNow(true);
            UpdateTask task_update = new UpdateTask(getContext(), getApiClient(), task, list.id);

            task_update.listener = new SyncTask.Callback() {

                @Override
                public void onResult(Boolean result) {
                    task.setGtaskUpdateNow(false);
                    if (result) {
                        GoogleTask newtask = new TaskDao(getContext()).getTaskById(task.taskId);
                        if (newtask != null) {
                            if (Long.toString(list.taskListId).equals(Long.toString(
                                    taskListAdapter.getItem(SyncPrefs.getTasklistPosition()).taskListId))
                                    && tasksById.containsKey(newtask.taskId)) {
                                tasksById.put(newtask.taskId, newtask);
                                callback.updateMemoTag(newtask);
                            }
                            // An update that itself finds afterChange set starts another update.
                            // This repeats until a request ends with no edit made during it.
                            if (task.afterChange && newtask.tasklistId.equals(Long.toString
                                    (list.taskListId))) {
                                task.setAfterChange(false);
                                updateRemoteTask(newtask, list, callback);
                            }
                        }
                    }
                }
            };

            task_update.execute();
        }
    }

    private static void insertRemoteTaskList(final GoogleTaskList list, final Callback callback) {
        if (PackageFlavor.isProPackage()) {
            list.setGtasklistUpdateNow(true);
            InsertTaskList tasklist_insert = new InsertTaskList(getContext(), getApiClient(), list);
            tasklist_insert.listener = new SyncTask.Callback() {

                @Override
                public void onResult(Boolean result) {
                    list.setGtasklistUpdateNow(false);
                    if (result) {
                        // If the local row vanished while the insert ran, the list was deleted
                        // meanwhile, so the list is deleted remotely as well. Otherwise syncTasks
                        // runs now that the list has a remote id; this pushes the tasks refreshAll
                        // held back.
                        GoogleTaskList newlist = new TaskListDao(getContext()).getTaskListById(Long.valueOf(list.taskListId));
                        if (newlist == null)
                            deleteRemoteTaskList(list, callback);
                        else {
                            callback.reload();
                            syncTasks(callback);
                            if (list.afterChange) {
                                list.setAfterChange(false);
                                updateRemoteTaskList(newlist, callback);
                            }
                        }
                    }
                }
            };
            tasklist_insert.execute();
        }
    }

    /**
     * Creates a blank task with "needsAction" status in the selected list and returns addTask's
     * result.
     */
    public static boolean addNewTask(Callback callback) {
        GoogleTask task = new GoogleTask();
        task.setNotes("");
        task.setStatus("needsAction");
        return addTask(task, taskListAdapter.getItem(SyncPrefs.getTasklistPosition()), callback);
    }

    /**
     * Unlike the other remote calls this does not check the pro flavor. A successful download asks
     * SyncNotifier for a resync, and a failure only clears the flag so a later call can try again.
     */
    public static void fetchTaskListsIfNeeded() {
        if (fetchingLists) return;
        fetchingLists = true;
        DownloadAll task = new DownloadAll(getContext(), getApiClient());
        task.listener = new SyncTask.Callback() {
            @Override
            public void onResult(Boolean result) {
                fetchingLists = false;
                if (result) SyncNotifier.requestResync();
            }
        };
        task.execute();
    }

    private static void updateRemoteTaskList(final GoogleTaskList list, final Callback callback) {
        if (PackageFlavor.isProPackage()) {
            list.setGtasklistUpdateNow(true);
            UpdateTaskList tasklist_update = new UpdateTaskList(getContext(), getApiClient(), list);
            tasklist_update.listener = new SyncTask.Callback() {

                @Override
                public void onResult(Boolean result) {
                    list.setGtasklistUpdateNow(false);
                    if (result) {
                        // A missing local row means the list was deleted during the update, so the
                        // remote copy is deleted too.
                        GoogleTaskList newlist = new TaskListDao(getContext()).getTaskListById(Long.valueOf(list.taskListId));
                        if (newlist == null) {
                            deleteRemoteTaskList(list, callback);
                        } else {
                            callback.reload();
                            if (list.afterChange) {
                                list.setAfterChange(false);
                                updateRemoteTaskList(newlist, callback);
                            }
                        }
                    }
                }
            };

            tasklist_update.execute();
        }
    }

    public static void startVoiceInput() {
        // The local broadcast reaches in-process receivers before the activity starts.
        // FLAG_ACTIVITY_NEW_TASK is what Android requires when starting an activity from a
        // non-Activity context, and CLEAR_TOP reuses an existing instance by closing activities
        // above it.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(PrefDefaults.ACTION_START_VOICE_RECOGNITION));
        Intent intent = new Intent(getContext(), VoiceRecognitionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    private static void deleteRemoteTaskList(final GoogleTaskList list, final Callback callback) {
        if (PackageFlavor.isProPackage()) {
            DeleteTaskList task = new DeleteTaskList(getContext(), getApiClient(), list);
            task.listener = new SyncTask.Callback() {

                @Override
                public void onResult(Boolean result) {
                    // On failure with no login pending, the delete-waiting mark is cleared so the
                    // list shows again, and the user is told. With a login pending the mark stays,
                    // so a later refreshAll retries the delete. The login flag is reset after
                    // every result.
                    if (!result) {
                        if (!isLoginRequested()) {
                            new TaskListDao(getContext()).clearDeleteWaiting(Long.toString(list
                                    .taskListId));
                            callback.reload();
                            ListDialogs.showListNotDeletedDialog();
                        }
                    } else
                        new TaskListDao(getContext()).deleteTaskList(Long.toString(list.taskListId));
                    setLoginRequested(false);
                }
            };
            task.execute();
        }
    }

    /**
     * Reads the database on every call and caches nothing; refreshTaskLists is what stores the
     * result.
     */
    public static List<GoogleTaskList> getTaskLists() {
        return new TaskListDao(getContext()).getTaskLists();
    }
}
