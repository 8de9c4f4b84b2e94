// Stand-in for Google's licensing library (LVL), which is not served: the policy type and the
// licence server's answer code that the stand-in gives.
package com.google.android.vending.licensing;

public interface Policy {

	/** The server's answer that the user holds no licence for this app. */
	int NOT_LICENSED = 561;
}
