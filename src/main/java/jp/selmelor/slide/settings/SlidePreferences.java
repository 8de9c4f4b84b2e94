/*
 * Static accessors for four boolean flags kept in servicePreferences from BackupPrefs, each keyed
 * by a string decoded once when the class initialises. Setters commit synchronously, getters
 * return false for an absent key, and the read-only flag has no setter here.
 */
package jp.selmelor.slide.settings;

import jp.selmelor.base.preference.BackupPrefs;
import jp.selmelor.base.util.Base64Decoder;

@SuppressWarnings("deprecation")
public abstract class SlidePreferences extends BackupPrefs {

	/**
	 * Decoded at class initialisation, so every accessor uses the same key strings.
	 */
	private static final String primaryStateKey = Base64Decoder.decode("bWFya19pbnZpc2libGU=");
	private static final String secondaryStateKey = Base64Decoder.decode("ZnVsbF9zY3JlZW5fcmlnaHQ=");
	private static final String tertiaryStateKey = Base64Decoder.decode("ZnVsbF9zY3JlZW5fbGVmdA==");
	private static final String readOnlyStateKey = Base64Decoder.decode("ZGVtb19hY3Rpb24=");

	public static void setPrimaryState(boolean set) {
		servicePreferences.edit().putBoolean(primaryStateKey, set).commit();
	}

	public static void setSecondaryState(boolean set) {
		servicePreferences.edit().putBoolean(secondaryStateKey, set).commit();
	}

	/**
	 * SlideService shows the marker only when this returns false.
	 */
	public static boolean getPrimaryState() { return servicePreferences.getBoolean(primaryStateKey, false); }

	public static void setTertiaryState(boolean set) {
		servicePreferences.edit().putBoolean(tertiaryStateKey, set).commit();
	}

	public static boolean getSecondaryState() { return servicePreferences.getBoolean(secondaryStateKey, false); }

	public static boolean getTertiaryState() { return servicePreferences.getBoolean(tertiaryStateKey, false); }

	/**
	 * Read only; nothing here writes this key.
	 */
	public static boolean getReadOnlyState() { return servicePreferences.getBoolean(readOnlyStateKey, false); }
}
