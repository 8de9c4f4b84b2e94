/*
 * Turns Base64 text into a String using the platform default charset.
 */
package jp.selmelor.base.util;

import android.util.Base64;

public final class Base64Decoder {

    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT));
    }
}
