/*
 * Drives the settings fragment through SettingsHost in a fresh process and checks what the screen
 * shows and how it reacts. The first test walks the pro screen: its keys, a list summary and the
 * service restart, a dependent setting, and the theme relaunch. The second covers the account
 * list, which is filled only after the accounts permission is granted and the result forwarded.
 * The third covers the module switch, which refuses to turn on and offers the store, with a toast
 * when no store can open.
 */
package jp.selmelor.base.preference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import jp.selmelor.base.AppResources.StringResources;
import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.CommonStrings;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.slide.data.Features;
import jp.selmelor.slidenotespro.MainActivity;
import jp.selmelor.slidenotespro.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void proScreenShowsItsSettingsAndFollowsTheirChanges() {
		// Overlay drawing is allowed before the screen is shown.
		ShadowSettings.setCanDrawOverlays(true);
		final SettingsHost host = SettingsHost.show();
		assertTrue(PackageFlavor.isProPackage());
		for (String key : new String[] { "account", "sync_time", AppKeys.modulePinning, AppKeys.backupKey, AppKeys.restoreKey, AppKeys.importKey, AppKeys.resetKey })
			assertNotNull(key, host.find(key));
		// no navigation bar here: its option is taken off
		assertNull(host.find(Features.navigationBarPreferenceKey));

		// a list's summary follows its value, and a change restarts the service to reload the settings
		final ListPreference width = (ListPreference) host.find("drawer_width");
		// The summary is the entry that matches the current value: it starts as entries[3] and
		// becomes entries[1] once the value is set to "60".
		assertEquals(width.getEntries()[3], width.getSummary());
		width.setValue("60");
		assertEquals(width.getEntries()[1], width.getSummary());
		// getNextStartedService takes the oldest start off Robolectric's queue, so this is the
		// first start the change caused. It must target the pro service class and carry the
		// restart extra.
		final Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(AppKeys.proServiceClass.getName(), restart.getComponent().getClassName());
		assertTrue(restart.getBooleanExtra(AppKeys.restart, false));

		// a dependent setting follows its switch
		final CheckBoxPreference vibration = (CheckBoxPreference) host.find("slide_vibration");
		final Preference strength = host.find("slide_vibration_strength");
		// Strength is disabled while the vibration box is clear, and setChecked alone flips it,
		// with no looper idle in between.
		assertFalse(strength.isEnabled());
		vibration.setChecked(true);
		assertTrue(strength.isEnabled());
		vibration.setChecked(false);
		assertFalse(strength.isEnabled());

		// the theme relaunches the screen
		((ListPreference) host.find(AppKeys.themeChangeKey)).setValue("true");
		// Changing the theme value finishes the launcher behind the host and starts MainActivity
		// afresh.
		assertTrue(host.launcher.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountChoiceOffersTheGoogleAccountsAndNoSetting() {
		final SettingsHost host = SettingsHost.show();
		// the launcher's own account manager, as Robolectric keeps accounts per context
		shadowOf(AccountManager.get(host.launcher)).addAccount(new Account("memo@example.com", "com.google"));
		// The com.example account is added so the test can see that the list keeps only the
		// com.google one.
		shadowOf(AccountManager.get(host.launcher)).addAccount(new Account("memo@example.org", "com.example"));
		final ListPreference account = (ListPreference) host.find("account");
		// With no account chosen, sync_time stays disabled.
		assertFalse(host.find("sync_time").isEnabled());
		host.click(account);
		// the accounts are read once the permission asked for is granted
		assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		// The grant is recorded in the shadow and also delivered by hand with request code 12,
		// which the host forwards to the launcher. The entries then hold the single Google account
		// followed by the no-setting choice.
		host.onRequestPermissionsResult(12, new String[] { Manifest.permission.GET_ACCOUNTS }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(Arrays.asList("memo@example.com", AppKeys.noneValue), Arrays.asList(account.getEntryValues()));
		assertEquals(app.getString(R.string.pref_no_setting), account.getEntries()[1]);

		shadowOf(Looper.getMainLooper()).idle();
		// Tapping item 0 of the list dialog picks the Google account. Its name becomes both the
		// value and the summary, and sync_time is enabled.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("memo@example.com", account.getValue());
		assertEquals("memo@example.com", account.getSummary());
		assertTrue(host.find("sync_time").isEnabled());
	}

	@Test
	public void moduleSwitchWithoutTheModuleTurnsOffAndOffersTheStore() {
		final CheckBoxPreference onOff = (CheckBoxPreference) SettingsHost.show().find(AppKeys.moduleOnOff);
		onOff.setChecked(true);
		// setChecked(true) is undone at once: the box reads unchecked while the install dialog is
		// shown.
		assertFalse(onOff.isChecked());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(StringResources.dialog_message_module_install), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the market details URL with the module's package appended.
		assertEquals(Uri.parse(CommonStrings.marketDetailsUrl + AppKeys.onOffModulePackage), shadowOf(app).getNextStartedActivity().getData());

		// with no store to open the page
		shadowOf(app).checkActivities(true);
		// After checkActivities(true), startActivity fails for an intent that no activity
		// resolves, so the same tap ends in the store-not-found toast instead of a started
		// activity.
		onOff.setChecked(true);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(StringResources.toast_store_not_found), ShadowToast.getTextOfLatestToast());
	}
}
