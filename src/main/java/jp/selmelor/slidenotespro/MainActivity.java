package jp.selmelor.slidenotespro;

import android.content.pm.PackageManager;

import jp.selmelor.slide.activity.SlideServicePreferenceActivity;
import jp.selmelor.slidenotespro.component.AccountListPreference;
import jp.selmelor.slidenotespro.data.PrefDefaults;

/**
 * The launcher: the settings screen, which starts the overlay service.
 */
public class MainActivity extends SlideServicePreferenceActivity {

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 12 comes from AccountListPreference: once the accounts can be read, they
		// are listed and the account dialog is shown again.
		if (requestCode == 12) {
			// An empty grantResults means the request was cancelled. Then nothing is listed and no
			// dialog appears.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				PrefDefaults.putAccountOptions(this);
				AccountListPreference.current.showDialog(null);
			}
		} else {
			// Any other request code goes to the base activity, which handles its own requests.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
