/*
 * Sends the system and app broadcasts that the app's receivers handle and checks how each one
 * reaches SlideNotesProService. running fakes the activity manager's list of running services.
 * broadcast sends an intent and idles the main looper so the receivers run, and ordered sends an
 * ordered broadcast whose last receiver records the result. The tests cover three areas: boot
 * start at once, by alarm or through the overlay permission screen; the start, pause, resume and
 * stop actions; and a locale change plus the keyboard module's broadcasts, which the service turns
 * into fewer or restored windows.
 */
package jp.selmelor.base.receiver;

import static jp.selmelor.slidenotespro.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

import jp.selmelor.base.activity.PermissionOverlayActivity;
import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.AppState;
import jp.selmelor.slide.data.AppSettings;
import jp.selmelor.slidenotespro.SlideNotesProService;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private static final String SERVICE = SlideNotesProService.class.getName();

	/** Makes the activity manager list the overlay service as running, or not. */
	static void running(boolean running) {
		final ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app(), SERVICE);
		// With running false the list is empty, so a receiver that asks whether the service runs
		// sees it stopped.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
	}

	private static void broadcast(Intent intent) {
		app().sendBroadcast(intent);
		// Robolectric delivers broadcasts through the main looper, so without this idle no
		// receiver would have run by the time the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void autoStart(String delay) {
		// commit writes synchronously, so the receiver reads the new delay.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(AppKeys.autoStartKey, true).putString(AppKeys.autoStartDelayKey, delay).commit();
	}

	@Test
	public void bootStartsTheServiceAtOnceOrByTheDelayedAlarmOrAsksForThePermission() {
		ShadowSettings.setCanDrawOverlays(true);
		autoStart("0");
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// A delay of "0" starts the service straight from the boot receiver.
		assertEquals(SERVICE, shadowOf(app()).getNextStartedService().getComponent().getClassName());

		autoStart("30000");
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app()).getNextStartedService());
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		final ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// A delay of "30000" defers the start: nothing starts now, and an alarm is set at least
		// 25000 ms ahead. That leaves 5 s of slack below the 30 s delay for time spent in the
		// test.
		assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() + 25000);
		// Firing the alarm and then idling delivers its pending intent, which is what finally
		// starts the service.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SERVICE, shadowOf(app()).getNextStartedService().getComponent().getClassName());

		ShadowSettings.setCanDrawOverlays(false);
		autoStart("0");
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Without the overlay permission, even a zero delay starts no service and opens
		// PermissionOverlayActivity instead.
		assertNull(shadowOf(app()).getNextStartedService());
		assertEquals(PermissionOverlayActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Result code and data as they stand when the ordered broadcast's final receiver runs.
	 */
	private static int code;
	private static String data;

	private static void ordered(String action) {
		// The initial result code is -5 and the initial data null. Reading RESULT_CANCELED or
		// RESULT_OK with data "t1" therefore shows that an app receiver set both, copying the type
		// extra into the data.
		app().sendOrderedBroadcast(new Intent(action).putExtra("type", "t1"), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				code = getResultCode();
				data = getResultData();
			}
		}, null, -5, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void supportActionsStartStopPauseAndResumeTheService() {
		// A fresh process: the service has not run yet.
		AppState.setContext(null);
		ShadowSettings.setCanDrawOverlays(false);
		running(false);
		broadcast(new Intent("jp.selmelor.intent.action.SERVICE_START"));
		assertEquals(PermissionOverlayActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		ShadowSettings.setCanDrawOverlays(true);
		broadcast(new Intent("jp.selmelor.intent.action.SERVICE_START"));
		assertEquals(SERVICE, shadowOf(app()).getNextStartedService().getComponent().getClassName());

		ordered("jp.selmelor.intent.action.SERVICE_PAUSE");
		// While the activity manager lists no running service, pause answers RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, code);
		assertEquals("t1", data);

		running(true);
		AppState.setContext(app());
		AppSettings.setShowingDrawer(false);
		// Once the service is listed as running, the context is set and the drawer is hidden,
		// pause answers RESULT_OK. It also marks a module active and passes inactiveAction to the
		// service.
		ordered("jp.selmelor.intent.action.SERVICE_PAUSE");
		assertEquals(Activity.RESULT_OK, code);
		assertEquals("t1", data);
		assertTrue(AppState.isAnyModuleActive());
		assertTrue(shadowOf(app()).getNextStartedService().getBooleanExtra(AppKeys.inactiveAction, false));

		ordered("jp.selmelor.intent.action.SERVICE_RESUME");
		// Resume clears the active state and passes activeAction to the service.
		assertFalse(AppState.isAnyModuleActive());
		assertTrue(shadowOf(app()).getNextStartedService().getBooleanExtra(AppKeys.activeAction, false));

		broadcast(new Intent("jp.selmelor.intent.action.SERVICE_STOP"));
		assertEquals(SERVICE, shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void localeChangeRestartsTheServiceAndModuleBroadcastsReachIt() {
		writeDefaults();
		final ServiceController<? extends SlideNotesProService> service = startService();
		running(true);
		// Window count while fully shown; the module broadcasts below are compared with it.
		final int attached = windows().size();
		assertTrue(attached > 0);

		broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		// A locale change is handled as a stop followed by a start, so the service appears in both
		// queues.
		assertEquals(SERVICE, shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(SERVICE, shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// The keyboard module is switched on in the settings and reports itself active.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(AppKeys.moduleKeyboard, true).commit();
		broadcast(new Intent(AppKeys.inactiveAction).putExtra(AppKeys.keyboard, true));
		assertTrue(AppState.isAnyModuleActive());
		// The receiver only forwards the state change. The service acts when the forwarded intent
		// is fed to it, here as start id 2 with no flags, and the window count drops below the
		// baseline.
		service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
		settle();
		assertTrue(windows().size() < attached);

		broadcast(new Intent(AppKeys.activeAction).putExtra(AppKeys.keyboard, true));
		assertFalse(AppState.isAnyModuleActive());
		service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 3);
		settle();
		// Feeding the activeAction intent as start id 3 brings the window count back to the
		// baseline.
		assertEquals(attached, windows().size());
	}
}
