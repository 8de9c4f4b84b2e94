// Stand-in for Google's licensing library (LVL), which is not served: the policy that a real
// check would keep the server's answers in. The stand-in server refuses every check, so there is
// no licence to remember.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
