package jp.selmelor.slidenotespro.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceGroup;

import jp.selmelor.base.preference.SettingsCallback;
import jp.selmelor.base.preference.SettingsFragment;
import jp.selmelor.base.util.Base64Decoder;
import jp.selmelor.slide.data.Features;

public class MemoSettingsFragment extends SettingsFragment {
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SlidePreferenceCleaner finds the navigation-bar option's category by a key the code holds
		// hidden: the category that holds the option takes that key.
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			final PreferenceGroup category = (PreferenceGroup) getPreferenceScreen().getPreference(i);
			if (category.findPreference(Features.navigationBarPreferenceKey) != null) category.setKey(Base64Decoder.decode("c2xpZGVfZGVzaWdu"));
		}
		// The helper gets the host activity cast to SettingsCallback, so any activity hosting this
		// fragment must implement it or the cast throws.
		controller = new MemoSettingsHelper(this, (SettingsCallback) getActivity());
	}

}
