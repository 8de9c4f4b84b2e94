/*
 * Dialog preference that, on platform versions before Honeycomb, switches its context to a black
 * theme while the dialog view is created and switches back to the app's configured theme when the
 * dialog closes; the two overrides work only as a pair.
 */
package jp.selmelor.base.component;

import android.content.Context;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.CommonStrings;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.preference.SettingsCallback;
import jp.selmelor.base.util2.ThemeUtils;

public class ThemedDialogPreference extends DialogPreference {
	
	/**
	 * Kept for subclasses; nothing in this class reads it.
	 */
	protected SettingsCallback settingsCallback;
	
	public ThemedDialogPreference(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}
	
	public final void setSettingsCallback(SettingsCallback settingsCallback) {
		this.settingsCallback = settingsCallback;
	}
	
	@Override
	protected View onCreateDialogView() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getContext().setTheme(android.R.style.Theme_Black);
		}
		return super.onCreateDialogView();
	}
	
	@Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// The theme flag is the string stored under themeChangeKey, read with
			// Boolean.parseBoolean, which yields true only for "true" in any letter case; when the
			// key is unset, the default string depends on the package flavor.
			getContext().setTheme(ThemeUtils.getThemeResId(Boolean.parseBoolean(PreferenceManager.getDefaultSharedPreferences(getContext())
																							     .getString(AppKeys.themeChangeKey, PackageFlavor.isAzPackage() ? CommonStrings.trueText
																											   									       : CommonStrings.falseText))));
		}
    }
	
}
