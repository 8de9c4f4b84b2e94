/*
 * Reads the theme-change flag, stored as a string, from a preferences file named after the package
 * and opened in multi-process mode. Boolean.parseBoolean gives true only for the text true in any
 * case; when the key is absent, the default text depends on isAzPackage.
 */
package jp.selmelor.base.preference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.CommonStrings;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.util.Base64Decoder;

public final class PreferenceFlags{

	@SuppressLint("InlinedApi")
	public static boolean isFlagEnabled(Activity activity){
		SharedPreferences metaPrefs = activity.getSharedPreferences(
				activity.getPackageName()+ Base64Decoder.decode("X3ByZWZlcmVuY2Vz"),
				Context.MODE_MULTI_PROCESS);
		
		return Boolean.parseBoolean(metaPrefs.getString(AppKeys.themeChangeKey,
				PackageFlavor.isAzPackage()? CommonStrings.trueText : CommonStrings.falseText));
	}
}
