// Stand-in for Google's licensing library (LVL), which is not served: the callback that hears a
// licence check's answer.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

	/** The user holds a licence for this app. */
	void allow();

	/** The licence server refused; reason is a Policy answer code. */
	void dontAllow(int reason);

	/** The check could not be made. */
	void applicationError();
}
