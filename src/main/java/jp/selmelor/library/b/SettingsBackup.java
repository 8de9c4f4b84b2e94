/*
 * Rebuilds the app's settings object from the current default preferences by going through JSON
 * and stores it in AppState.
 */
package jp.selmelor.library.b;

import android.content.Context;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.AppState;
import jp.selmelor.base.preference.settings.PreferenceSettings;

public final class SettingsBackup {
	
	public static void backup(Context context) {
		
		// If the JSON cannot be mapped onto AppKeys.settingsClass, fromJson returns null and null
		// is stored as the preferences.
		AppState.setPreferences((PreferenceSettings) JsonUtils.fromJson(JsonUtils.preferencesToJson(context), AppKeys.settingsClass));
	}
}
