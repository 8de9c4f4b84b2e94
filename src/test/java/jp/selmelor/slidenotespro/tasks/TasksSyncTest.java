/*
 * Runs the app's Google Tasks sync under Robolectric against a local Tasks server that each test
 * starts fresh, with its root URL put in a system property while the test runs. A test picks an
 * account and interval with choose, starts the service through the harness, grants the licence,
 * and then lets the background work finish with waitFor and drain, which advance the main looper
 * while AsyncTask threads run. Results are checked on the device through the DAOs and on the
 * server through remote(), a client that bypasses the app. Some tests drive the sync timer
 * directly through reflection with tick and timer.
 */
package jp.selmelor.slidenotespro.tasks;

import static jp.selmelor.slidenotespro.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.preference.SettingsHost;
import jp.selmelor.res.AppResources.StringRes;
import jp.selmelor.slidenotespro.R;
import jp.selmelor.slidenotespro.SlideNotesProService;
import jp.selmelor.slidenotespro.TasksActivity;
import jp.selmelor.slidenotespro.data.AppState;
import jp.selmelor.slidenotespro.database.TaskDao;
import jp.selmelor.slidenotespro.database.TaskListDao;
import jp.selmelor.slidenotespro.dialogs.MemoListView;
import jp.selmelor.slidenotespro.dialogs.NoteListHandler;
import jp.selmelor.slidenotespro.dialogs.TaskSyncManager;
import jp.selmelor.slidenotespro.settings.SyncPrefs;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTask;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;
import jp.selmelor.slidenotespro.util.ReminderTimer;
import tasksserver.TasksStandInServer;

@RunWith(RobolectricTestRunner.class)
public class TasksSyncTest {

	/**
	 * ROOT_URL is the system property key that setUp fills with the server's root URL and tearDown
	 * clears; ME is the account that the signing-in tests choose.
	 */
	private static final String ROOT_URL = "jp.selmelor.tasks.rootUrl", ME = "me@example.com";
	private TasksStandInServer server;

	@Before
	public void setUp() throws Exception {
		// A new server for each test keeps lists and tasks made by one test from reaching another.
		server = new TasksStandInServer(0);
		server.start();
		System.setProperty(ROOT_URL, server.getRootUrl());
		writeDefaults();
	}

	/** What the app left running ends here. */
	@After
	public void tearDown() throws InterruptedException {
		// Background calls are waited out first, so none is still talking to the server when it
		// stops.
		drain();
		// The sync timer is static state, so it is stopped here, or it would keep ticking into the
		// next test.
		ReminderTimer.stopTimer();
		System.clearProperty(ROOT_URL);
		server.stop();
	}

	/** Chooses the account in the settings (adding it to the device if onDevice) and the sync interval. */
	private static void choose(String account, boolean onDevice, String hours) {
		// Only with onDevice is the account added to the shadow AccountManager, under type
		// com.google; otherwise it exists only as the preference. commit writes synchronously, so
		// the service started next reads both values.
		if (onDevice)
			shadowOf(AccountManager.get(app())).addAccount(new Account(account, "com.google"));
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("account", account).putString("sync_time", hours).commit();
	}

	/** The licence server's answer for a licensed copy, which the sign-in and the timer follow. */
	private static void licensed() {
		NoteListHandler.licenseCallback.allow();
	}

	/** Runs the main looper (its clock too) while background calls run, until the condition holds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked first, so one that already holds costs no looper time. Each
		// pass moves the looper's clock 100 ms but sleeps only 20 ms of real time, so app time
		// runs about five times faster than the wall clock, whose 10 s is the deadline.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Waits until no background call runs, then runs what they left for the main looper (the notification's hide). */
	private static void drain() throws InterruptedException {
		// The AsyncTask pool is a ThreadPoolExecutor, so its active count tells whether any
		// background call still runs.
		waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// The pause lets a task that has just left the pool finish posting its result before the
		// looper runs.
		Thread.sleep(200);
		// Two seconds of looper time also runs messages posted with delays up to that length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** A client whose sign-in ends in the given error, as Play services or the consent screen answer. */
	private Tasks failingClient(final GoogleAuthException error) {
		// The credential calls getToken for each request, so throwing there makes every call of
		// this client fail at sign-in with exactly this error, before anything is sent to the
		// server.
		final GoogleAccountCredential credential = new GoogleAccountCredential(app(), "oauth2:tasks") {
			@Override
			public String getToken() throws GoogleAuthException {
				throw error;
			}
		};
		return new Tasks.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential).setRootUrl(server.getRootUrl()).build();
	}

	private static Intent runFetch(Tasks client) throws InterruptedException {
		final FetchTaskLists fetch = new FetchTaskLists(app(), client);
		fetch.listener = new SyncTask.Callback();
		fetch.execute();
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes what it returns, so activities started ahead of
		// TasksActivity are dropped along the way, and an empty queue (null) keeps the wait going.
		waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null && started[0].getComponent().getClassName().equals(TasksActivity.class.getName()));
		return started[0];
	}

	@Test
	public void signInFetchesTheListsAndRestartsAndTasksActivityMendsWhatStopsIt() throws Exception {
		choose(ME, true, "0");
		startService();
		licensed();
		waitFor(() -> AppState.getApiClient() != null);
		// The server saw a Bearer token, so the sign-in reached it.
		assertTrue(server.getLastAuthorization().startsWith("Bearer standin-"));
		// The sign-in also requested a new start of the service with the restart extra set.
		assertTrue(shadowOf(app()).getNextStartedService().getBooleanExtra(AppKeys.restart, false));

		// Play services need an update: TasksActivity shows the recovery.
		Intent opened = runFetch(failingClient(new GooglePlayServicesAvailabilityException(2, "update", null)));
		// Code 0 marks the Play services case, and status carries the exception's connection
		// status code, 2 here.
		assertEquals(0, opened.getIntExtra("code", -1));
		assertEquals(2, opened.getIntExtra("status", -1));
		Robolectric.buildActivity(TasksActivity.class, opened).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// The account asks for consent: TasksActivity starts it and, consented, signs in again.
		final Intent consent = new Intent("consent");
		opened = runFetch(failingClient(new UserRecoverableAuthException("consent", consent)));
		// Code 1 marks the consent case.
		assertEquals(1, opened.getIntExtra("code", -1));
		final TasksActivity activity = Robolectric.buildActivity(TasksActivity.class, opened).setup().get();
		assertEquals("consent", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		// The client is cleared, so the wait below passes only when the sign-in after consent sets
		// a new one.
		AppState.setApiClient(null);
		shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
		waitFor(() -> AppState.getApiClient() != null);
		assertTrue(activity.isFinishing());
	}

	/**
	 * No request initializer is given, so requests carry no credentials; this client arranges and
	 * reads the server's state without going through the app.
	 */
	private Tasks remote() {
		return new Tasks.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null).setRootUrl(server.getRootUrl()).build();
	}

	private static GoogleTaskList localList(String title) {
		// This returns the first local list with that title, or null while none exists, which the
		// waits rely on.
		for (GoogleTaskList list : new TaskListDao(app()).getTaskLists())
			if (list.title.equals(title)) return list;
		return null;
	}

	private static Map<String, GoogleTask> memos(String listTitle) {
		final Map<String, GoogleTask> memos = new HashMap<>();
		// The list must exist locally, or the null from localList fails here. Memos are keyed by
		// title, so when two memos share a title only the last one read is kept.
		for (GoogleTask task : new TaskDao(app()).getTasksByList(false, Long.toString(localList(listTitle).taskListId)))
			memos.put(task.title, task);
		return memos;
	}

	private static void edit(GoogleTask task) {
		// The updated field gets the current time in the app's own date format, and updateTask
		// must report success.
		task.setUpdated(AppState.getDateTimeFormat().format(new Date()));
		assertTrue(new TaskDao(app()).updateTask(task, false));
	}

	/** Presses sync and waits until nothing is pending or running, then for the notification's hide. */
	private static void pressSync(View button) throws InterruptedException {
		final ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		button.performClick();
		// The sync notification, id 0, must be there as soon as the click is handled.
		assertNotNull(notifications.getNotification(0));
		// Memos of a list that is kept on the device alone stay pending.
		waitFor(() -> new TaskListDao(app()).getPendingTaskLists().isEmpty() && new TaskDao(app()).getPendingTasks().stream().allMatch(h -> h.treatedTasklistId == null));
		drain();
		assertNull(notifications.getNotification(0));
	}

	@Test
	public void syncButtonDownloadsMergesAndPushesWhatIsPending() throws Exception {
		final Tasks remote = remote();
		// Before the first sync, the server has Shop with eggs and jam and an empty Old list, and
		// the device has Work with the memo report.
		final String shop = remote.tasklists().insert(new TaskList().setTitle("Shop")).execute().getId();
		remote.tasks().insert(shop, new Task().setTitle("eggs")).execute();
		remote.tasks().insert(shop, new Task().setTitle("jam")).execute();
		remote.tasklists().insert(new TaskList().setTitle("Old")).execute();
		addMemo(addList("Work").taskListId, "report");
		choose(ME, true, "0");
		// The sync button is the reload button in the memo list's drawer.
		final View button = memoList(startService().get()).getDrawer(true).findViewById(R.id.reloadImageButton);
		licensed();
		waitFor(() -> AppState.getApiClient() != null);
		assertEquals(View.VISIBLE, button.getVisibility());

		pressSync(button);
		assertEquals(new HashSet<>(Arrays.asList("eggs", "jam")), memos("Shop").keySet());
		final List<TaskList> lists = remote.tasklists().list().execute().getItems();
		// Work comes third because it reached the server only in the sync, after Shop and Old.
		assertEquals(Arrays.asList("Shop", "Old", "Work"), Arrays.asList(lists.get(0).getTitle(), lists.get(1).getTitle(), lists.get(2).getTitle()));
		assertEquals("report", remote.tasks().list(lists.get(2).getId()).execute().getItems().get(0).getTitle());

		// Local changes a second later than the server's, so that they win the merge.
		Thread.sleep(1100);
		final GoogleTask report = memos("Work").get("report"), eggs = memos("Shop").get("eggs"), jam = memos("Shop").get("jam");
		report.setNotes("report 2");
		edit(report);
		eggs.setStatus("completed");
		eggs.setCompleted(AppState.getDateTimeFormat().format(new Date()));
		edit(eggs);
		jam.setDeleted(1);
		edit(jam);
		final GoogleTaskList renamed = localList("Shop");
		renamed.setTitle("Store");
		renamed.setUpdated(AppState.getDateTimeFormat().format(new Date()));
		assertTrue(new TaskListDao(app()).updateTitle(renamed));
		// Old is only marked as waiting for deletion; the sync is what removes it from the server.
		assertTrue(new TaskListDao(app()).markDeleteWaiting(Long.toString(localList("Old").taskListId)));
		addMemo(localList("Work").taskListId, "call");

		pressSync(button);
		final List<TaskList> after = remote.tasklists().list().execute().getItems();
		assertEquals(Arrays.asList("Store", "Work"), Arrays.asList(after.get(0).getTitle(), after.get(1).getTitle()));
		// eggs.id, read from the local database, is the task's server id, so the server can be
		// asked about it directly.
		assertEquals("completed", remote.tasks().get(shop, eggs.id).execute().getStatus());
		assertTrue(remote.tasks().get(shop, jam.id).execute().getDeleted());
		final List<Task> work = remote.tasks().list(after.get(1).getId()).execute().getItems();
		assertEquals(Arrays.asList("call", "report 2"), Arrays.asList(work.get(0).getTitle(), work.get(1).getTitle()));
	}

	/** One minute's tick of the sync timer, as the timer runs it. */
	private static void tick() throws Exception {
		// This finds the nested class ReminderTimer$1, which must be a TimerTask whose constructor
		// takes a ReminderTimer, and runs one instance on the test thread instead of waiting for
		// the timer.
		final Constructor<?> task = Class.forName(ReminderTimer.class.getName() + "$1").getDeclaredConstructor(ReminderTimer.class);
		task.setAccessible(true);
		((TimerTask) task.newInstance(new ReminderTimer())).run();
	}

	private static Object timer() throws Exception {
		// timer is a static field, read without an instance; null means that no timer is running.
		final Field timer = ReminderTimer.class.getDeclaredField("timer");
		timer.setAccessible(true);
		return timer.get(null);
	}

	@Test
	public void timerSyncsOnceTheIntervalHasPassedAndOffInTheSettingsStopsIt() throws Exception {
		remote().tasklists().insert(new TaskList().setTitle("Shop")).execute();
		choose(ME, true, "1");
		final ServiceController<?> service = startService();
		licensed();
		// Signed in, the timer syncs at once.
		waitFor(() -> localList("Shop") != null);
		drain();

		remote().tasklists().insert(new TaskList().setTitle("Later")).execute();
		// One tick adds a minute, 60000 ms, to the saved sync time.
		tick();
		assertEquals(60000, SyncPrefs.getSyncTime());
		// 3540000 ms is 59 minutes, so the next tick reaches 3600000, the full hour of interval
		// "1"; the timer then syncs and the count starts again from 0.
		SyncPrefs.saveSyncTime(3540000);
		tick();
		assertEquals(0, SyncPrefs.getSyncTime());
		// The new server list reaches the device only through that timer sync.
		waitFor(() -> localList("Later") != null);

		// "Off" chosen on the settings screen restarts the running service.
		assertNotNull(timer());
		ShadowSettings.setCanDrawOverlays(true);
		final SettingsHost settings = Robolectric.buildActivity(SettingsHost.class).setup().get();
		// The list is cleared so that the next started service is the one that the preference
		// change requests.
		shadowOf(app()).clearStartedServices();
		((ListPreference) settings.find("sync_time")).setValue("0");
		// That intent goes to the already running service with start id 2.
		service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
		assertNull(timer());
		// An interval chosen again, still signed in, starts the timer again.
		((ListPreference) settings.find("sync_time")).setValue("1");
		service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 3);
		assertNotNull(timer());
	}

	@Test
	public void syncPressedWithoutALicenceShowsNotLicensedAndSendsNothing() throws Exception {
		// This test never calls licensed().
		choose(ME, true, "1");
		final ServiceController<? extends SlideNotesProService> service = startService();
		final View button = memoList(service.get()).getDrawer(true).findViewById(R.id.reloadImageButton);
		button.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app().getString(StringRes.dialog_message_not_licensed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		drain();
		assertNull(AppState.getApiClient());
		// The server never received an Authorization header.
		assertNull(server.getLastAuthorization());
		// Nor does an interval chosen on the settings screen start a timer.
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app()).clearStartedServices();
		((ListPreference) Robolectric.buildActivity(SettingsHost.class).setup().get().find("sync_time")).setValue("3");
		service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
		assertNull(timer());
	}

	@Test
	public void aListDeleteRefusedForConsentStaysMarkedAndOneThatFailsOtherwiseComesBack() throws Exception {
		final MemoListView memos = memoList(startService().get());
		final GoogleTaskList list = addList("Gone");
		// The local list gets the server id "gone", so it counts as synced and its deletion has to
		// go to the server.
		new TaskListDao(app()).updateSyncInfo(new TaskList().setId("gone"), list.taskListId);
		new TaskListDao(app()).markDeleteWaiting(Long.toString(list.taskListId));
		AppState.setApiClient(failingClient(new UserRecoverableAuthException("consent", new Intent())));
		TaskSyncManager.refreshAll(memos);
		drain();
		// A refusal for consent leaves the delete mark in place and shows no dialog.
		assertTrue(new TaskListDao(app()).getTaskListById(list.taskListId).deleteWaitingFlag);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The server has no such list.
		AppState.setApiClient(remote());
		// With a client that reaches the server, the delete of the unknown list fails, the mark is
		// dropped so that the list comes back, and the not-deleted message is shown.
		TaskSyncManager.refreshAll(memos);
		drain();
		assertFalse(new TaskListDao(app()).getTaskListById(list.taskListId).deleteWaitingFlag);
		assertEquals(app().getString(R.string.dialog_message_list_not_deleted), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
