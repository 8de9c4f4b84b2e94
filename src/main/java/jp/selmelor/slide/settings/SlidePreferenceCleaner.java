/*
 * Hides settings that do not apply to the device after the base controller builds the screen. On
 * KitKat and later, cleaning stops early when the usable screen size differs from the real size.
 * Otherwise the navigation-bar option is stored as false and removed from its category. Before
 * KitKat the KitKat option is also forced off and removed, and before Ice Cream Sandwich the Ice
 * Cream Sandwich option too.
 */
package jp.selmelor.slide.settings;

import static android.os.Build.VERSION.SDK_INT;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import jp.selmelor.base.preference.PreferenceController;
import jp.selmelor.base.preference.SettingsCallback;
import jp.selmelor.base.util.Base64Decoder;
import jp.selmelor.base.screen.ScreenUtils;
import jp.selmelor.slide.data.Features;

@SuppressWarnings("deprecation")
public class SlidePreferenceCleaner extends PreferenceController {

	public SlidePreferenceCleaner(PreferenceActivity activity, SettingsCallback callback) {
		super(activity, callback);
	}

	public SlidePreferenceCleaner(PreferenceFragment fragment, SettingsCallback callback) {
		super(fragment, callback);
	}

	@SuppressLint("NewApi")
	@Override
	public void initPreferences() {
		super.initPreferences();

		// 画面サイズと実サイズが異なる場合は何もしない
		if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Example: screen and real size both 1080x1920 give sizesDiffer false, so cleaning
			// continues; a real height of 2040 returns early. A non-positive screen size counts as
			// differing, because this branch only runs at or above KitKat, which is past
			// Honeycomb.
			Point screen = ScreenUtils.getScreenSize(context);
			Point real = ScreenUtils.getRealScreenSize(context);
			boolean sizesDiffer;
			if (screen.y > 0 && screen.x > 0) {
				sizesDiffer = !(screen.y == real.y && screen.x == real.x);
			} else {
				sizesDiffer = SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
			}
			if (sizesDiffer) return;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, so false is stored before the preference leaves the screen.
		pref.edit().putBoolean(Features.navigationBarPreferenceKey, false).commit();
		// Removal happens only when both the category and the preference are found.
		PreferenceCategory category = (PreferenceCategory) getScreen().findPreference(Base64Decoder.decode("c2xpZGVfZGVzaWdu"));
		Preference preference = getScreen().findPreference(Features.navigationBarPreferenceKey);
		if (category != null && preference != null) category.removePreference(preference);

		if (SDK_INT < Build.VERSION_CODES.KITKAT) {
			pref.edit().putBoolean(Features.kitKatPreferenceKey, false).commit();
			// The KitKat removal below runs only when this category exists.
			category = (PreferenceCategory) findPreference(Base64Decoder.decode("c2xpZGU="));
			if (category != null)
			category.removePreference((Preference) findPreference(Features.kitKatPreferenceKey));

			// Reuses the category found above for the older option.
			if (SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				pref.edit().putBoolean(Features.iceCreamSandwichPreferenceKey, false).commit();
				if (category != null)
					category.removePreference((Preference) findPreference(Features.iceCreamSandwichPreferenceKey));
			}
		}
	}
}
