/*
 * Builds the memo settings controller on top of SlidePreferenceCleaner. The fragment constructor
 * also forces and locks one checkbox on certain device models, while the activity constructor only
 * delegates.
 */
package jp.selmelor.slidenotespro.settings;

import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import jp.selmelor.base.preference.SettingsCallback;
import jp.selmelor.slide.settings.SlidePreferenceCleaner;

@SuppressWarnings("deprecation")
public final class MemoSettingsHelper extends SlidePreferenceCleaner {
	
	public MemoSettingsHelper(PreferenceActivity activity, SettingsCallback callback){
		super(activity, callback);
	}
	
	public MemoSettingsHelper(PreferenceFragment fragment, SettingsCallback callback){
		super(fragment, callback);
		
		// indexOf(...) == 0 is a prefix test, so a model such as "KYV31" matches while "AKYV31"
		// does not.
		if(Build.MODEL.indexOf("KYY2") == 0 || Build.MODEL.indexOf("KYV") == 0){
			CheckBoxPreference pasteAuxiliary = (CheckBoxPreference) getScreen().findPreference("memo_paste_auxiliary");
			// on these models the paste auxiliary is forced on and locked
			pasteAuxiliary.setChecked(true);
			pasteAuxiliary.setEnabled(false);
		}
	}
	
	@Override
	public final void initPreferences(){
		super.initPreferences();
	}
	
}
