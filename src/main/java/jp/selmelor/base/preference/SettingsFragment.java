/*
 * Builds the settings screen from the flavor's XML, then adds rows in code: a pinning checkbox in
 * the module category and four dialog rows in the data-management category, giving both categories
 * the keys PreferenceController looks them up by. The static controller is not created here; it
 * must be set before onResume, which registers its change listener, and onPause unregisters it, so
 * stored changes are handled only while the fragment is resumed.
 */
package jp.selmelor.base.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import jp.selmelor.base.AppResources;
import jp.selmelor.base.AppResources.LayoutResources;
import jp.selmelor.base.AppResources.StringResources;
import jp.selmelor.base.component.DataManagementDialogPreference;
import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.util.Base64Decoder;

@SuppressLint("NewApi")
public abstract class SettingsFragment extends PreferenceFragment{
	
	/**
	 * The pro flavor inflates its own XML; either file must keep the category positions used
	 * below.
	 */
	protected int preferencesResId = PackageFlavor.isProPackage()?
			AppResources.XmlResources.propreferences : AppResources.XmlResources.preferences;
	
	/**
	 * Static, so it is shared by every instance of this fragment and outlives any one of them.
	 */
	public static PreferenceController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before addPreferencesFromResource so the SharedPreferences the screen reads are
		// opened in multi-process mode.
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
		addPreferencesFromResource(preferencesResId);

		// What the code keys only hidden is added here, before the controller binds the screen: on
		// both screens the module category is fourth from the end and the empty data-management
		// category second to last.
		final PreferenceScreen screen = getPreferenceScreen();
		// Positional lookup: adding or reordering top-level items in the XML moves which item gets
		// the key, and a non-group there makes the cast throw.
		final PreferenceGroup modules = (PreferenceGroup) screen.getPreference(screen.getPreferenceCount() - 4);
		modules.setKey(Base64Decoder.decode("Y2F0ZWdvcnlfbW9kdWxl"));
		final CheckBoxPreference pinning = new CheckBoxPreference(getActivity());
		pinning.setKey(AppKeys.modulePinning);
		pinning.setTitle(StringResources.pref_module_pinning);
		pinning.setSummary(StringResources.pref_module_pinning_message);
		modules.addPreference(pinning);
		final PreferenceGroup dataManagement = (PreferenceGroup) screen.getPreference(screen.getPreferenceCount() - 2);
		dataManagement.setKey(Base64Decoder.decode("Y2F0ZWdvcnlfZGF0YV9tYW5hZ2VtZW50"));
		// The four arrays are read by the same index and must stay equal in length and order;
		// index 2 yields the import key, layout, title and the flavor's import summary.
		final String[] keys = { AppKeys.backupKey, AppKeys.restoreKey, AppKeys.importKey, AppKeys.resetKey };
		final int[] layouts = { LayoutResources.base_dialog_backup, LayoutResources.base_dialog_restore,
				LayoutResources.base_dialog_import, LayoutResources.base_dialog_reset };
		final int[] titles = { StringResources.pref_backup, StringResources.pref_restore, StringResources.pref_import,
				StringResources.pref_reset };
		final int[] summaries = { StringResources.pref_backup_message, StringResources.pref_restore_message,
				PackageFlavor.isProPackage() ? StringResources.pref_import_message_pro : StringResources.pref_import_message,
				StringResources.pref_reset_message };
		for (int i = 0; i < keys.length; i++) {
			// Built with null attributes, so every property comes from the setters below.
			final DataManagementDialogPreference entry = new DataManagementDialogPreference(getActivity(), null);
			entry.setKey(keys[i]);
			entry.setTitle(titles[i]);
			entry.setDialogTitle(titles[i]);
			entry.setSummary(summaries[i]);
			entry.setDialogLayoutResource(layouts[i]);
			dataManagement.addPreference(entry);
		}
	}
	
	@Override
    public void onPause() {
		super.onPause();
		final SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
		
		// Removes the same listener object registered in onResume.
		preferences.unregisterOnSharedPreferenceChangeListener(controller.sharedPreferenceListener);
    }

	@Override
	public void onResume() {
		super.onResume();
		final SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
		
		preferences.registerOnSharedPreferenceChangeListener(controller.sharedPreferenceListener);
    }
}
