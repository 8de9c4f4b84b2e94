/*
 * Runs briefly, only to harvest views. Once it is attached to a window, it stores the first view
 * matched by an encoded class name, detaches the content hierarchy, and hands both, together with
 * the support action bar, to AppSettings. It then asks for the overlay service to start and
 * finishes. AppSettings is filled before the service start is requested.
 */
package jp.selmelor.slide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.internal.widget.ActionBarContainer;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.preference.PreferenceFlags;
import jp.selmelor.base.util.Base64Decoder;
import jp.selmelor.base.util2.ViewFinder;
import jp.selmelor.slide.AppResources.IdRes;
import jp.selmelor.slide.AppResources.LayoutRes;
import jp.selmelor.slide.AppResources.StyleRes;
import jp.selmelor.slide.data.AppSettings;

/** Dummy activity for capturing ActionBarContainer instances. */
public class SlideActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the superclass's action bar setup uses
		// it.
		setTheme(PreferenceFlags.isFlagEnabled(this) ? StyleRes.SlideBaseTheme : StyleRes.SlideBaseThemeLight);
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_contents);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		final View decorView = getWindow().getDecorView();
		
		if (((ViewGroup) decorView).getChildAt(0) instanceof ViewGroup) {
			// The decor view and this class name go to ViewFinder.collectViews; the first
			// collected view is stored, and nothing is stored when the list comes back empty.
			final String viewClassName = Base64Decoder.decode("YW5kcm9pZC5zdXBwb3J0LnY3LmludGVybmFsLndpZGdldC5BY3Rpb25CYXJDb250YWluZXI=");
			final List<View> result = new ArrayList<>();
			ViewFinder.collectViews(decorView, viewClassName, result);
			if (!result.isEmpty()) {
				AppSettings.setActionBarContainer((ActionBarContainer) result.get(0));
			}
		}
		
		// Goes two levels up from the content view and removes that ancestor from its parent,
		// because an Android view can have only one parent and must be detached before it is added
		// elsewhere.
		View contents = (View) ((View) findViewById(IdRes.activity_contents).getParent()).getParent();
		((ViewGroup) contents.getParent()).removeView(contents);
		AppSettings.setRootView(contents);
		AppSettings.setActionBar(getSupportActionBar());
		startService(new Intent(SlideActivity.this, PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass));
		finish();
	}
}
