/*
 * Makes sure the app may draw overlays, sending the user to the system overlay-permission screen
 * when it may not. It then either starts the overlay service with an open request and the caller's
 * direction, or opens Features.mainActivityClass, depending on
 * SlidePreferences.getReadOnlyState(). Once that choice is made, it finishes itself.
 */
package jp.selmelor.slide.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.CommonStrings;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.util2.PermissionUtils;
import jp.selmelor.slide.data.Features;
import jp.selmelor.slide.settings.SlidePreferences;

/**
 * Start {@link Features#mainActivityClass} or activate Slide service.
 */
public class OpenSlideActivity extends Activity {
	
	private void start() {
		
		if (SlidePreferences.getReadOnlyState()) {
			
			final Intent intent = new Intent(this, PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass);
			intent.putExtra(Features.openExtra, true);
			// The direction comes from the shortcut intent and defaults to 0 when it was launched
			// without one.
			intent.putExtra(Features.openDirectionExtra, getIntent().getIntExtra(Features.openDirectionExtra, 0));
			startService(intent);
			
		} else {
			
			startActivity(new Intent(OpenSlideActivity.this, Features.mainActivityClass));
			
		}
		
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 11 must match the request code passed in onCreate.
		if (requestCode == 11) {
			
			// The result code is not used; the permission itself is checked again, and the
			// activity finishes without starting anything if it is still missing.
			if (PermissionUtils.canDrawOverlays(this)) {
				start();
			} else {
				finish();
			}
			
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (PermissionUtils.canDrawOverlays(this)) {
			start();
		} else {
			// Prefixing the package name with CommonStrings.packageScheme builds the URI that
			// points the settings screen at this app.
			startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse(CommonStrings.packageScheme + getPackageName())),
					11);
		}
	}
}
