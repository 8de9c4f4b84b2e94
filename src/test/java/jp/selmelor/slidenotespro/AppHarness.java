package jp.selmelor.slidenotespro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import jp.selmelor.base.AppResources;
import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.preference.BackupPrefs;
import jp.selmelor.slidenotespro.data.AppState;
import jp.selmelor.slidenotespro.database.TaskDao;
import jp.selmelor.slidenotespro.database.TaskDatabaseHelper;
import jp.selmelor.slidenotespro.util.ReminderTimer;
import jp.selmelor.slidenotespro.database.TaskListDao;
import jp.selmelor.slidenotespro.dialogs.MemoListView;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTask;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;

/**
 * Does the host's part for the tests and the start: the settings defaults, the overlay service
 * started as the launcher starts it, its windows drawn frame by frame, and touches on them.
 */
public final class AppHarness {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Android gives each run of the app a new process. Robolectric keeps one JVM for all tests and
	 * makes a new Application for each, so the statics that hold the previous test's Application are
	 * pointed at this one.
	 */
	public static void freshProcess() {
		try {
			// The database helper keeps a static instance tied to the previous Application.
			// Clearing it makes the next use open the helper on this one.
			final Field helper = TaskDatabaseHelper.class.getDeclaredField("instance");
			helper.setAccessible(true);
			helper.set(null, null);
		} catch (ReflectiveOperationException e) {
			// A renamed or absent field fails every test here at once.
			throw new AssertionError(e);
		}
		BackupPrefs.servicePreferences = app().getSharedPreferences(BackupPrefs.servicePrefsFileName, Application.MODE_PRIVATE);
		// The timer and the sign-in and trash state are process-wide statics too, so they are
		// reset for each test.
		ReminderTimer.stopTimer();
		AppState.setApiClient(null);
		AppState.setSignedIn(false);
		AppState.setTrashMode(false);
	}

	/** In a fresh process, writes the preference screen's defaults, as showing the settings screen does. */
	public static void writeDefaults() {
		freshProcess();
		// Pro and free builds take different preference screens. With readAgain false, defaults
		// are written only once per preference file, and each test starts with a new one.
		PreferenceManager.setDefaultValues(app(), PackageFlavor.isProPackage() ? AppResources.XmlResources.propreferences : AppResources.XmlResources.preferences, false);
	}

	/**
	 * Starts the launcher on a package signed, as Android installs it, with a certificate of this
	 * build's own. Returns how the process ended ("System.exit(0)"), or null if the launcher went on.
	 */
	public static String startLauncher() {
		// The package gets a signature before the launcher runs, because its check reads the
		// package's signatures.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		final SecurityManager previous = System.getSecurityManager();
		// This manager allows everything except exit and turns System.exit into an exception the
		// harness catches. Without it, the exit would end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			// Only create() is run, so any exit has to come from there.
			Robolectric.buildActivity(MainActivity.class).create();
			return null;
		} catch (SecurityException e) {
			return e.getMessage();
		} finally {
			// Restored in finally so that later code, and the JVM itself, can exit normally.
			System.setSecurityManager(previous);
		}
	}

	/** Starts the overlay service the way the launcher does. */
	public static ServiceController<? extends SlideNotesProService> startService() {
		@SuppressWarnings("unchecked")
		final Class<? extends SlideNotesProService> serviceClass = (Class<? extends SlideNotesProService>) (PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass);
		final ServiceController<? extends SlideNotesProService> controller = Robolectric.buildService(serviceClass, new Intent(app(), serviceClass));
		// Start id 1. Later start commands in the tests use 2.
		controller.create().startCommand(0, 1);
		settle();
		return controller;
	}

	public static MemoListView memoList(SlideNotesProService service) {
		return (MemoListView) service.notesManager;
	}

	/** The views the app has added to the window manager. */
	public static List<View> windows() {
		// Returned as a copy, so windows added or removed while a caller loops do not disturb the
		// loop.
		return new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Application.WINDOW_SERVICE))).getViews());
	}

	/** Runs 40 frames of 16 ms, drawing every window, so that animations move on. */
	public static void settle() {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			for (View window : windows()) {
				// Windows not yet laid out are skipped, since a bitmap needs a width and height
				// above 0.
				if (window.getWidth() > 0 && window.getHeight() > 0)
					window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
			}
		}
	}

	/** The touch-area window whose drawer is the given one. */
	public static View touchArea(Object drawerLayout) {
		for (View window : windows()) {
			// Matched by identity: each touch-area window carries its drawer layout as its tag.
			// Returns null when no window does.
			if (window.getTag() == drawerLayout) return window;
		}
		return null;
	}

	/** A finger down at fromX, moved in steps to toX and lifted, at height y in screen pixels. */
	public static void swipe(View touchArea, int fromX, int toX, int y) {
		final long down = SystemClock.uptimeMillis();
		final int steps = 6;
		for (int i = 0; i <= steps; i++) {
			final int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Step i of 6 puts x at i/6 of the way, so 100 to 400 gives 100, 150, ..., 400.
			// Multiplying before dividing keeps the last step exact.
			final MotionEvent event = MotionEvent.obtain(down, down + i * 16, action, fromX + (toX - fromX) * i / steps, y, 0);
			touchArea.dispatchTouchEvent(event);
			event.recycle();
			// One 16 ms frame between events, so each move lands on its own frame.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		settle();
	}

	public static GoogleTaskList addList(String title) {
		final GoogleTaskList list = new GoogleTaskList();
		list.setTitle(title);
		// Dates are formatted with the app's own format, like the stored rows.
		list.setUpdated(AppState.getDateTimeFormat().format(new Date()));
		return new TaskListDao(app()).insertTaskList(list, false);
	}

	public static GoogleTask addMemo(long taskListId, String text) {
		final GoogleTask task = new GoogleTask();
		// The title stays empty; the memo text lives in notesBody.
		task.title = "";
		task.notesBody = text;
		// Not "completed", so the memo starts open.
		task.status = "needsAction";
		task.tasklistId = Long.toString(taskListId);
		task.updated = AppState.getDateTimeFormat().format(new Date());
		return new TaskDao(app()).insertTask(task, false);
	}
}
