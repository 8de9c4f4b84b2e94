/*
 * Robolectric tests of the data-management preferences, driven through a SettingsHost: a file
 * backup restored after the data is lost, a reset of the settings that keeps the lists, an import
 * served by the other flavour's ImportActivity, and an account backup whose agent hands the
 * preferences and database files to the platform, followed by a restore that brings nothing and
 * times out. Each test starts from drawer_width "60" and a list named "Shopping", so "60" or the
 * list afterwards shows that the part came back.
 */
package jp.selmelor.base.component;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import jp.selmelor.base.AppResources.IdResources;
import jp.selmelor.base.AppResources.StringResources;
import jp.selmelor.base.activity.ImportActivity;
import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.database.SqlStrings;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.base.exchanger.BackupNames;
import jp.selmelor.base.exchanger.FileBackupAgent;
import jp.selmelor.base.preference.BackupPrefs;
import jp.selmelor.base.preference.SettingsHost;
import jp.selmelor.base.util.Base64Decoder;
import jp.selmelor.slidenotespro.AppHarness;
import jp.selmelor.slidenotespro.database.TaskListDao;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;

@RunWith(RobolectricTestRunner.class)
public class DataManagementDialogPreferenceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private SettingsHost host;

	@Before
	public void setUp() {
		// The file backup writes its zip to external storage, which this grant opens.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowSettings.setCanDrawOverlays(true);
		host = SettingsHost.show();
		// The known starting state that later assertions compare against.
		prefs.edit().putString("drawer_width", "60").commit();
		AppHarness.addList("Shopping");
	}

	/** Taps the entry and, for backup and restore, the method (0 account, 1 file): the dialog then shown. */
	private AlertDialog open(String key, int method) {
		host.click(host.find(key));
		// A negative method skips the choice list, for reset and import, whose dialog opens at
		// once.
		if (method >= 0) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(method);
			// Idling runs the messages the item click posted, so the next dialog exists before
			// getLatestAlertDialog reads it.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The data is lost: another setting, no lists. */
	private void lose() {
		prefs.edit().putString("drawer_width", "100").commit();
		// Deleting the database drops every list, so a list seen after a restore must have come
		// from the backup.
		app.deleteDatabase(SqlStrings.DB_NAME);
	}

	/** Hands the launcher the answer to its request, and waits for the restore to relaunch it. */
	private void answer(Intent request, Uri data) throws InterruptedException {
		shadowOf(host.launcher).receiveResult(request, Activity.RESULT_OK, new Intent().setData(data));
		// Waits at most 250 × 20 ms, about 5 s, for the launcher to finish; sleeping lets work on
		// other threads go on, and idling runs what they post to the main looper.
		for (int i = 0; i < 250 && !host.launcher.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(app.getString(StringResources.toast_completed), ShadowToast.getTextOfLatestToast());
	}

	private String width() {
		// MODE_MULTI_PROCESS makes getSharedPreferences reload the file, so the value is the one
		// the restore wrote rather than the copy held in memory.
		return app.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(app), Context.MODE_MULTI_PROCESS).getString("drawer_width", null);
	}

	private List<String> lists() {
		final List<String> titles = new ArrayList<String>();
		for (GoogleTaskList list : new TaskListDao(app).getTaskLists()) titles.add(list.title);
		return titles;
	}

	@Test
	public void fileBackupIsRestoredFromTheChosenFileForTheChosenPart() throws Exception {
		open(AppKeys.backupKey, 1);
		// The zip the file backup wrote; indexing [0] fails the test if none was saved.
		final File saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".zip"))[0];
		assertEquals(app.getString(StringResources.toast_backup_save, saved.getPath()), ShadowToast.getTextOfLatestToast());
		lose();

		final AlertDialog dialog = open(AppKeys.restoreKey, 1);
		assertEquals(View.GONE, dialog.findViewById(IdResources.restoreAccountTableRow).getVisibility());
		((CheckBox) dialog.findViewById(android.R.id.text2)).setChecked(false);
		ok(dialog);
		answer(shadowOf(app).getNextStartedActivity(), Uri.fromFile(saved));
		assertEquals("60", width());
		assertFalse(lists().contains("Shopping"));
	}

	@Test
	public void resetReturnsTheSettingsToTheirDefaultsAndKeepsTheData() {
		final AlertDialog dialog = open(AppKeys.resetKey, -1);
		((CheckBox) dialog.findViewById(android.R.id.text2)).setChecked(false);
		ok(dialog);
		assertEquals(app.getString(StringResources.toast_completed), ShadowToast.getTextOfLatestToast());
		assertEquals("80", width());
		assertTrue(lists().contains("Shopping"));
	}

	@Test
	public void importTakesTheBackupTheOtherFlavourServes() throws Exception {
		// The import goes to the other flavour's package, so that package is registered as
		// installed first.
		final String other = BackupNames.getOtherFlavorPackageName(app);
		final PackageInfo installed = new PackageInfo();
		installed.packageName = other;
		shadowOf(app.getPackageManager()).installPackage(installed);
		ok(open(AppKeys.importKey, -1));
		final Intent request = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(other, ImportActivity.class.getName()), request.getComponent());

		// the other flavour's ImportActivity answers its caller; here this package plays both sides
		final ActivityController<ImportActivity> served = Robolectric.buildActivity(ImportActivity.class);
		shadowOf(served.get()).setCallingActivity(new ComponentName(other, "Launcher"));
		served.create();
		// Called from the other flavour, ImportActivity serves its backup with RESULT_OK; a caller
		// from an unrelated package gets RESULT_CANCELED.
		assertEquals(Activity.RESULT_OK, shadowOf(served.get()).getResultCode());
		final ActivityController<ImportActivity> foreign = Robolectric.buildActivity(ImportActivity.class);
		shadowOf(foreign.get()).setCallingActivity(new ComponentName("org.example.other", "Launcher"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(foreign.create().get()).getResultCode());
		lose();
		// the flavours keep their own files; sharing one here, the zip is read out of the folder the import clears
		final File copy = new File(app.getFilesDir(), "served.zip");
		Files.copy(app.getContentResolver().openInputStream(shadowOf(served.get()).getResultIntent().getData()), copy.toPath());
		// FileProvider gives the copy a content URI under this package's authority, the kind of
		// answer the other flavour sends.
		answer(request, FileProvider.getUriForFile(app, app.getPackageName(), copy));
		assertEquals("60", width());
		// Unlike the file restore above, the import brings back both the setting and the list.
		assertTrue(lists().contains("Shopping"));
	}

	/** The files the backup helpers hand to the platform's native writer, which Robolectric leaves out. */
	@Implements(className = "android.app.backup.FileBackupHelperBase")
	public static class BackedUpFiles {
		/**
		 * Static, so paths gather across every call in the process.
		 */
		static final List<String> files = new ArrayList<String>();

		@Implementation
		protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState,
				String[] files, String[] keys) {
			// Records the paths instead of writing backup data, so the test can check which files
			// were offered.
			BackedUpFiles.files.addAll(Arrays.asList(files));
		}
	}

	@Test
	@Config(shadows = BackedUpFiles.class)
	public void accountBackupRunsTheAgentAndARestoreThatBringsNothingTimesOut() throws Exception {
		Settings.Secure.putInt(app.getContentResolver(), Base64Decoder.decode("YmFja3VwX2VuYWJsZWQ="), 1);
		// The account method only flags the data as changed with BackupManager; the agent below is
		// run by hand as the platform would run it.
		ok(open(AppKeys.backupKey, 0));
		assertTrue(shadowOf(new BackupManager(app)).isDataChanged());
		// the agent the platform then creates backs up the flagged parts and stamps their time
		final FileBackupAgent agent = BackupAgentController.of(new FileBackupAgent()).create().get();
		agent.onBackup(null, BackupDataOutputFactory.newInstance(), ParcelFileDescriptor.open(new File(app.getFilesDir(), "state"),
				ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE));
		assertTrue(BackedUpFiles.files.contains(app.getSharedPreferencesPath(PreferenceManager.getDefaultSharedPreferencesName(app)).getPath()));
		assertTrue(BackedUpFiles.files.contains(app.getDatabasePath(SqlStrings.DB_NAME).getPath()));
		// Positive stamps show onBackup recorded a time for each part.
		assertTrue(BackupPrefs.getBackupTimePrefs(app) > 0);
		assertTrue(BackupPrefs.getBackupTimeDatabase(app) > 0);

		// An account restore shows the account row that a file restore hides.
		final AlertDialog dialog = open(AppKeys.restoreKey, 0);
		assertEquals(View.VISIBLE, dialog.findViewById(IdResources.restoreAccountTableRow).getVisibility());
		ok(dialog);
		// SDK 35 ignores an app's restore request: nothing comes back, and the wait ends at 20 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		// At 19 s the progress dialog still waits; one more second reaches the timeout, which
		// hides it, shows the account error toast and clears the stored backup state.
		assertTrue(DialogHelper.progressDialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(DialogHelper.progressDialog.isShowing());
		assertEquals(app.getString(StringResources.toast_restore_error_account), ShadowToast.getTextOfLatestToast());
		assertFalse(BackupPrefs.getBackupStatePrefs(app));
	}
}
