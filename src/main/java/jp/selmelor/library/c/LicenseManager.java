/*
 * Runs Google Play license checks through an eagerly created singleton. Each check builds a new
 * LicenseChecker with a server-managed policy whose cached data is encrypted with a key mixing
 * AppKeys bytes, the package name and the device ID. The checker reports its result to the given
 * callback asynchronously.
 */
package jp.selmelor.library.c;

import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import jp.selmelor.base.data.AppKeys;

public final class LicenseManager {
	
	private static LicenseManager instance = new LicenseManager();
	
	public static LicenseManager getInstance() {
	    return instance;
	}
	
	/**
	 * Holds only the most recent checker; each checkLicense call replaces it.
	 */
	public LicenseChecker checker;

	public final void checkLicense(Context context, LicenseCheckerCallback licenseCallback) {
		// The device's ANDROID_ID becomes part of the key, so cached policy data saved on one
		// device does not decrypt on another.
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		checker = new LicenseChecker(context, new ServerManagedPolicy(context, new AESObfuscator(AppKeys.encodedBytes, context.getPackageName(), deviceId)), AppKeys.publicKey);
        checker.checkAccess(licenseCallback);
	}
}
