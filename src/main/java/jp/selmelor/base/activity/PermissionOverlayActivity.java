/*
 * Sends the user to the system overlay-permission screen for this package, then on return rechecks
 * the permission itself instead of trusting resultCode and, if it is granted, starts the pro or
 * standard service. It finishes in every case and never shows a view of its own.
 */
package jp.selmelor.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.CommonStrings;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.util2.PermissionUtils;

public class PermissionOverlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse(CommonStrings.packageScheme + getPackageName()));
        // Request code 11 ties this launch to the check in onActivityResult.
        startActivityForResult(intent, 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11) {
            if (PermissionUtils.canDrawOverlays(this)) {
                Intent serviceIntent = new Intent(this,
                        PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass);
                startService(serviceIntent);
            }
        }
        finish();
    }
}
