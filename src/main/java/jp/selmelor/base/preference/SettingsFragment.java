package jp.selmelor.base.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import jp.selmelor.base.AppResources;
import jp.selmelor.base.data.PackageFlavor;

/**
 * Base fragment that loads the settings XML for this package flavor and listens for changes only
 * while resumed.
 */
@SuppressLint("NewApi")
public abstract class SettingsFragment extends PreferenceFragment{
	
	protected int preferencesResId = PackageFlavor.isProPackage()?
			AppResources.XmlResources.propreferences : AppResources.XmlResources.preferences;
	
	/**
	 * Static and shared; it must be set before onResume or onPause runs, or those calls throw a
	 * NullPointerException.
	 */
	public static PreferenceController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before addPreferencesFromResource so the screen binds to the multi-process
		// preference file.
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
		addPreferencesFromResource(preferencesResId);
	}
	
	@Override
    public void onPause() {
		super.onPause();
		final SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
		
		// Unregistering in onPause pairs with registering in onResume, so changes made while
		// paused are not delivered.
		preferences.unregisterOnSharedPreferenceChangeListener(controller.sharedPreferenceListener);
    }

	@Override
	public void onResume() {
		super.onResume();
		final SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
		
		preferences.registerOnSharedPreferenceChangeListener(controller.sharedPreferenceListener);
    }
}
