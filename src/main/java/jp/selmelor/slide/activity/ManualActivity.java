/*
 * Shows the manual layout and, when Features.manualCallback is set, hands this activity to it.
 */
package jp.selmelor.slide.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import jp.selmelor.base.activity.BaseFinishActivity;
import jp.selmelor.base.util2.ThemeUtils;
import jp.selmelor.slide.AppResources.LayoutRes;
import jp.selmelor.slide.data.Features;

@SuppressLint("Registered")
public class ManualActivity extends BaseFinishActivity {

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the layout is inflated with it.
		setTheme(ThemeUtils.getThemeResId(false));
		setContentView(LayoutRes.activity_manual);
		
		if (Features.manualCallback != null) {
			Features.manualCallback.attachTo(this);
		}
	}
}
