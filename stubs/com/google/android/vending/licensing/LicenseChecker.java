// Stand-in for Google's licensing library (LVL), which is not served: the licence check. Its
// licence server always refuses: every check ends in dontAllow(Policy.NOT_LICENSED).
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;

public class LicenseChecker {

	private final Handler handler;

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * Asks the stand-in licence server, which refuses. The answer comes later on the main thread,
	 * as a real check answers asynchronously.
	 */
	public void checkAccess(final LicenseCheckerCallback callback) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}

	/**
	 * Releases the checker: an answer that is still pending is dropped.
	 */
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
