package jp.selmelor.slidenotespro;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtil;

import jp.selmelor.slidenotespro.data.AppState;
import jp.selmelor.slidenotespro.tasks.TasksSetup;

/**
 * Lets the user mend what stops the sign-in: code 0 shows the Play services recovery for the
 * status given, code 1 asks for the consent that AppState.getLaunchIntent() holds.
 */
public class TasksActivity extends Activity {

	/**
	 * The recovery dialog and the consent screen both report under this code, so either result can
	 * rerun the sign-in.
	 */
	private static final int REQUEST_RECOVERY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing code extra reads as 0, so the Play services dialog is the default.
		if (getIntent().getIntExtra("code", 0) == 0) {
			final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(getIntent().getIntExtra("status", 0), this, REQUEST_RECOVERY);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					// Finishing on dismiss ends the activity whatever the user picked in the
					// dialog.
					finish();
				}
			});
			dialog.show();
		} else {
			startActivityForResult(AppState.getLaunchIntent(), REQUEST_RECOVERY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Once the user has consented, the sign-in runs again for the chosen account.
		if (requestCode == REQUEST_RECOVERY && resultCode == RESULT_OK && AppState.getSlideApp().getAccount() != null) {
			new TasksSetup(AppState.getContext(), AppState.getSlideApp().getAccount());
		}
		// Finishes whatever the result, so a cancel leaves nothing open.
		finish();
	}
}
