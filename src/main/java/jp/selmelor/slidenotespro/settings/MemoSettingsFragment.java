package jp.selmelor.slidenotespro.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;

import jp.selmelor.base.preference.SettingsCallback;
import jp.selmelor.base.preference.SettingsFragment;

public class MemoSettingsFragment extends SettingsFragment {
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper gets the host activity cast to SettingsCallback, so any activity hosting this
		// fragment must implement it or the cast throws.
		controller = new MemoSettingsHelper(this, (SettingsCallback) getActivity());
	}

}
