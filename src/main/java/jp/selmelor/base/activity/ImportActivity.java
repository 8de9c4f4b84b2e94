/*
 * Serves the current backup to the other flavor of the app. It answers only when started for a
 * result by an activity in that flavor's package. It then returns a URI from BackupExporter with
 * temporary read access and RESULT_OK. In every other case it returns RESULT_CANCELED, and it
 * finishes at once.
 */
package jp.selmelor.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.selmelor.base.exchanger.BackupExporter;
import jp.selmelor.base.exchanger.BackupNames;

@SuppressLint("Registered")
public class ImportActivity  extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = new Intent();
		int result = RESULT_CANCELED;
		
		// Null when this activity was not started with startActivityForResult, which leads to a
		// cancelled result.
		final ComponentName caller = getCallingActivity();
		
		if (caller != null && caller.getPackageName().equals(BackupNames.getOtherFlavorPackageName(this))) {
			final Uri data = BackupExporter.createBackupUri(this);
			if (data != null) {
				intent.setData(data);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// Read access is granted both through the result intent flag and directly to the
				// caller's package.
				grantUriPermission(caller.getPackageName(), data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				result = RESULT_OK;
			}
		}
		
		this.setResult(result, intent);
		finish();
	}
}
