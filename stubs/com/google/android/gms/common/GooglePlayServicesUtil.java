// Stand-in for Play services' GooglePlayServicesUtil (Play services are not served by Maven Central): the
// stand-in sign-in in GoogleAuthUtil needs no Play services, so they always count as available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	/** Status codes as Play services number them: 0 success; 1 missing, 2 update required, 3 disabled, 9 invalid. */
	private static final int SUCCESS = 0;
	private static final int SERVICE_MISSING = 1;
	private static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	private static final int SERVICE_DISABLED = 3;
	private static final int SERVICE_INVALID = 9;

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return SUCCESS;
	}

	/** True for the statuses that the user could mend by installing, updating or enabling Play services. */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == SERVICE_MISSING || errorCode == SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == SERVICE_DISABLED || errorCode == SERVICE_INVALID;
	}

	/** A plain dialog that names the status; requestCode is not used since nothing is started. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (status " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
