// Stand-in for Google's licensing library (LVL), which is not served: the obfuscator that a real
// policy would store its answers with. The stand-in policy stores nothing.
package com.google.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
