/*
 * Round-trips a backup. It stores a preference value and a task list, saves a backup zip to
 * external storage, then wipes both and restores them from that zip with
 * BackupExporter.importBackup. The saved file is found by matching the save toast's text, and its
 * entries and comment are checked. The restore is awaited through the SettingsCallback's
 * onSettingsChanged, and then the preference and the task list are read back.
 */
package jp.selmelor.base.exchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import jp.selmelor.base.AppResources.StringResources;
import jp.selmelor.base.database.SqlStrings;
import jp.selmelor.base.preference.SettingsCallback;
import jp.selmelor.slidenotespro.database.TaskListDao;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.selmelor.slidenotespro.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class BackupExporterTest {

	/**
	 * One-element flag that the callback's onSettingsChanged sets; the wait loop below polls it to
	 * learn that the restore has reported back.
	 */
	private final boolean[] restored = new boolean[1];

	/**
	 * Only onSettingsChanged records anything, and checkStoragePermission answers true, as when
	 * storage access is granted.
	 */
	private final SettingsCallback callback = new SettingsCallback() {
		public void pickRestoreFile(int menuId) {}
		public void onSettingsChanged() { restored[0] = true; }
		public void requestImport(int menuId) {}
		public void onSettingsRefresh() {}
		public boolean checkStoragePermission() { return true; }
	};

	@Test
	public void savedBackupRestoresPreferencesAndDatabase() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		AppHarness.freshProcess();
		final String prefsName = PreferenceManager.getDefaultSharedPreferencesName(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("memo", "kept").commit();
		final GoogleTaskList list = new GoogleTaskList();
		list.title = "Shopping";
		assertNotNull(new TaskListDao(context).insertTaskList(list, false));

		BackupExporter.saveToStorage(context);

		File saved = null;
		// The save toast names the file's path. The file whose formatted toast_backup_save text
		// equals the latest toast is therefore the one just written. If none matches, saved stays
		// null and the next assertion fails, printing the toast text.
		for (File f : Environment.getExternalStorageDirectory().listFiles()) {
			if (ShadowToast.getTextOfLatestToast().equals(context.getString(StringResources.toast_backup_save, f.getPath()))) saved = f;
		}
		assertNotNull(ShadowToast.getTextOfLatestToast(), saved);
		final ZipFile zip = new ZipFile(saved);
		final List<String> names = new ArrayList<String>();
		for (java.util.zip.ZipEntry e : Collections.list(zip.entries())) names.add(e.getName());
		// The archive comment must be the safe package name, and the entries must include the
		// default preferences file as <name>.xml and the database under DB_NAME.
		assertEquals(BackupNames.getSafePackageName(context), zip.getComment());
		zip.close();
		assertTrue(names.toString(), names.contains(prefsName + ".xml"));
		assertTrue(names.toString(), names.contains(SqlStrings.DB_NAME));

		// the data is lost, then the file is restored as the settings screen does (request code 0)
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
		context.deleteDatabase(SqlStrings.DB_NAME);
		BackupExporter.importBackup(context, Uri.fromFile(saved), 0, true, callback);
		// Waits at most 200 passes of 20 ms, about 4 seconds, idling the main looper each pass so
		// posted work and toasts run. It stops early once onSettingsChanged sets the flag.
		for (int i = 0; i < 200 && !restored[0]; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(context.getString(StringResources.toast_completed), ShadowToast.getTextOfLatestToast());
		assertTrue(restored[0]);
		// MODE_MULTI_PROCESS makes the preferences be reread from disk rather than served from the
		// instance cleared above, so the value read is the restored file's.
		assertEquals("kept", context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS).getString("memo", null));
		final List<String> titles = new ArrayList<String>();
		for (GoogleTaskList l : new TaskListDao(context).getTaskLists()) titles.add(l.title);
		assertTrue(titles.toString(), titles.contains("Shopping"));
	}
}
