// Stand-in for Play services' GoogleAuthUtil (Play services and Google sign-in are not served): no sign-in
// service is asked. A token is given only for a "com.google" account that AccountManager holds, and is
// derived from the account name and the scope: "standin-" + URL-safe Base64 (no padding) of
// "<account name> <scope>" in UTF-8, so a stand-in Tasks server can tell accounts apart.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class GoogleAuthUtil {

	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	private static final String TOKEN_PREFIX = "standin-";

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				return TOKEN_PREFIX + Base64.encodeToString((accountName + " " + scope).getBytes(StandardCharsets.UTF_8),
						Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
			}
		}
		throw new GoogleAuthException("No " + GOOGLE_ACCOUNT_TYPE + " account " + accountName);
	}

	/** Tokens are derived again on each request and none is cached, so there is nothing to drop. */
	public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
	}
}
