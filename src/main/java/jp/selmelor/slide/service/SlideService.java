/*
 * Hosts the DrawerScreen overlay, keeps its sizes in step with configuration changes, and turns
 * boolean extras of start commands into drawer operations. onStartCommand tests each known extra
 * in turn, so one intent can trigger several actions. A reopen-pending flag in AppSettings links
 * the system-dialog handler, the configuration handler and a polling loop that keeps reopening the
 * preferred drawer while the slide stays visible. drawerScreen is not assigned in this class, so
 * start commands have no drawer effect until a subclass sets it.
 */
package jp.selmelor.slide.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.AppState;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.base.service.BaseService;
import jp.selmelor.library.b.SettingsBackup;
import jp.selmelor.library.c.LicenseManager;
import jp.selmelor.slide.AppResources;
import jp.selmelor.slide.activity.SlideActivity;
import jp.selmelor.slide.data.AppSettings;
import jp.selmelor.slide.data.Features;
import jp.selmelor.slide.core.DrawerOptions;
import jp.selmelor.slide.drawer.DrawerScreen;
import jp.selmelor.slide.settings.SlidePreferences;

public abstract class SlideService extends BaseService {

	/**
	 * Drawer overlay controller; while it is null, onStartCommand skips all extra handling and
	 * onDestroy skips view teardown.
	 */
	protected DrawerScreen drawerScreen;

	@Override
	public IBinder onBind(Intent intent) { return null; }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Widths are recomputed on every configuration change such as rotation, before any pending
		// reopen is replayed.
		if (drawerScreen != null) {
			drawerScreen.updateWidths();
		}

		// A reopen marked when system dialogs closed is replayed here, and polling starts at count
		// 0 to retry it while the slide stays visible.
		if (AppSettings.isReopenPending() && AppSettings.isSlideVisible()) {
			drawerScreen.reopenPreferred();
			pollSlideState(0);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onCreate() {

		// When the helper activity is required and no root view exists yet, the activity is
		// launched and the service stops itself without calling super.onCreate or setting a theme.
		if (Features.requiresSlideActivity && AppSettings.getRootView() == null) {
			Intent intent = new Intent(this, SlideActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			stopSelf();
		} else {
			super.onCreate();

			// themeChange true selects Theme_AppCompat, false the Light variant.
			setTheme(AppSettings.getSettings().themeChange ?
					AppResources.StyleRes.Theme_AppCompat : AppResources.StyleRes.Theme_AppCompat_Light);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Listeners are released before views are detached; teardown passes true to both calls,
		// while the restart path passes false.
		if (drawerScreen != null) {
			drawerScreen.releaseListeners(true);
			drawerScreen.detachViews(true, true);
		}

		// Clearing these static references keeps AppSettings from holding views of the destroyed
		// service.
		AppSettings.setView(null);
		AppSettings.setActionBar(null);
		AppSettings.setActionBarContainer(null);

		// 後始末
		LicenseManager lm = LicenseManager.getInstance();
		// The license checker may not exist, so its teardown runs only when one was created.
		if (lm.checker != null) {
			lm.checker.onDestroy();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Every path ends with the superclass result, so the restart mode chosen by BaseService
		// applies unchanged.
		if (intent == null || drawerScreen == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		// 外部システムのイベント
		if (intent.getBooleanExtra(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, false)) {
			drawerScreen.broadcastSwipeImage();

			// Marks a reopen so the configuration handler and the poll can restore the drawer
			// later.
			if (AppSettings.isSlideVisible()) {
				AppSettings.setReopenPending(true);
			}

			// Posted to the handler so the reopen runs after this command returns.
			AppSettings.getHandler().post(new Runnable() {
				@Override
				public void run() {
					refreshSlide();
				}
			});
		}

		// スクリーンオフ
		if (intent.getBooleanExtra(Intent.ACTION_SCREEN_OFF, false)) {
			// The preferred drawer is not reopened while a dialog is displayed.
			if (!DialogHelper.isDialogShowing()) {
				drawerScreen.reopenPreferred();
			}
		}

		if (intent.getBooleanExtra(Features.extraRefresh, false)) {
			// Marker visibility is the inverse of the stored primary state.
			drawerScreen.setMarkerVisible(!SlidePreferences.getPrimaryState(), false);
		}
		if (intent.getBooleanExtra(Features.activeAction, false)) {
			drawerScreen.reattachViews();
		}

		// ドロワーを閉じる
		if (intent.getBooleanExtra(Features.inactiveAction, false)) {
			// Views stay attached while the slide is visible, unless a forced close is set.
			if (!AppSettings.isSlideVisible() || AppSettings.isForceClose()) {
				drawerScreen.detachViews(true, false);
			}
		}

		// ドロワーを開く
		if (intent.getBooleanExtra(Features.openExtra, false)) {
			// Direction 0 keeps the current preferred side, while 1 and 2 choose one. Example: dir
			// 2 with indication SIDE_LEFT shows a toast and ends the command without opening;
			// otherwise dir 2 sets prefer-start true.
			int dir = intent.getIntExtra(Features.openDirectionExtra, 0);
			if (dir != 0) {

				if ((dir == 1 && AppSettings.getSettings().slideIndication.equals(DrawerOptions.SIDE_RIGHT))
						|| ((dir == 2 && AppSettings.getSettings().slideIndication.equals(DrawerOptions.SIDE_LEFT)))) {
					Toast.makeText(SlideService.this, AppResources.StringRes.toast_cannot_open_slide, Toast.LENGTH_LONG).show();
					return super.onStartCommand(intent, flags, startId);
				}

				drawerScreen.setPreferStart(dir == 2);
			}

			AppSettings.getHandler().post(new Runnable() {
				@Override
				public void run() {
					drawerScreen.openPreferredDrawer();
				}
			});
		}

		// 再起動後
		if (intent.getBooleanExtra(AppKeys.restart, false)) {
			// Settings are backed up before the drawer is torn down and rebuilt.
			SettingsBackup.backup(this);

			if (drawerScreen != null) {
				drawerScreen.releaseListeners(false);
				drawerScreen.detachViews(false, true);
			}

			drawerScreen.initViews();

			// With modules switched on, a state request broadcast follows the rebuild.
			if (AppState.getPreferences().moduleOnOff) {
				sendBroadcast(new Intent(AppKeys.stateRequestAction));
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Reschedules itself every 200 ms while reopen is pending and the slide is visible. Example:
	 * started at 0, the runnables for counts 0 to 19 each refresh, and the one holding count 20
	 * stops, so there are at most 20 refreshes over about four seconds.
	 */
	private void pollSlideState(final int count) {
		// 表示されてないなら次もない
		if (!AppSettings.isSlideVisible()) {
			// Once the slide is hidden the pending flag is cleared, so no later handler reopens
			// it.
			AppSettings.setReopenPending(false);
			return;
		}

		AppSettings.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AppSettings.isReopenPending() && count < 20) {
					refreshSlide();
					pollSlideState(count + 1);
				}
			}
		}, 200);
	}

	/**
	 * Shared by the dialog-close handler and the poll loop; it needs drawerScreen to be set.
	 */
	protected final void refreshSlide() {
		drawerScreen.reopenPreferred();
	}
}
