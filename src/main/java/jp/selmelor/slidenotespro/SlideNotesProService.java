package jp.selmelor.slidenotespro;

import android.content.Intent;
import android.view.LayoutInflater;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.slide.service.SlideService;
import jp.selmelor.slidenotespro.data.AppState;
import jp.selmelor.slidenotespro.dialogs.Callback;
import jp.selmelor.slidenotespro.dialogs.MemoListView;
import jp.selmelor.slidenotespro.dialogs.NoteListHandler;
import jp.selmelor.slidenotespro.tasks.TasksSetup;
import jp.selmelor.slidenotespro.util.ReminderTimer;

/**
 * The overlay service: the memo drawers, the sign-in to Google Tasks and the timed sync.
 */
public class SlideNotesProService extends SlideService {

	/**
	 * Set in onCreate and cleared in onDestroy. restart() dereferences it and throws
	 * NullPointerException without a live service.
	 */
	private static SlideNotesProService instance;

	/**
	 * The memo list of the drawers; MemoListView registers itself once its views exist.
	 */
	public Callback notesManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// SlideService stops at once when it first needs SlideActivity.
		if (AppState.getContext() != this) return;
		// Set only after the early return, so a service that stops at once never becomes the
		// instance.
		instance = this;
		// A restart after a locale or time zone change picks them up here.
		AppState.refreshDateFormats();
		final MemoListView memoListView = new MemoListView(this, LayoutInflater.from(this));
		drawerScreen = memoListView;
		memoListView.setCallbacks(new NoteListHandler(memoListView));
		memoListView.initViews();
	}

	/**
	 * A settings change restarts the service with the restart extra: "Off" stops the timer, and
	 * once the licence check has let the app sign in, an interval starts one.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final int result = super.onStartCommand(intent, flags, startId);
		// The intent can be null when the system recreates the service, so it is checked before
		// reading the extra.
		if (intent != null && intent.getBooleanExtra(AppKeys.restart, false)
				&& (AppState.getSlideApp().syncTime == 0 || AppState.getApiClient() != null))
			new ReminderTimer();
		return result;
	}

	@Override
	public void onDestroy() {
		// The timer stops before instance is cleared and before super tears the service down.
		ReminderTimer.stopTimer();
		instance = null;
		super.onDestroy();
	}

	/**
	 * Signs in with the account chosen in the settings (pro only) and starts the timed sync; the
	 * licence check's allow() calls it.
	 */
	public static void start() {
		final String account = AppState.getSlideApp().getAccount();
		if (PackageFlavor.isProPackage() && account != null) {
			new TasksSetup(instance, account);
		}
		// The timer starts even when no sign-in runs, as in the free flavour or with no account
		// chosen.
		new ReminderTimer();
	}

	/**
	 * Runs once a sign-in has been checked: the timer syncs at once, and the service rebuilds its
	 * drawers.
	 */
	public static void restart() {
		AppState.setSignedIn(true);
		// Stopping before creating keeps the earlier timer from staying in place beside the new
		// one.
		ReminderTimer.stopTimer();
		new ReminderTimer();
		// Goes back through onStartCommand with the restart extra. That creates another timer when
		// syncTime is 0 or an API client exists.
		instance.startService(new Intent(instance, instance.getClass()).putExtra(AppKeys.restart, true));
	}
}
