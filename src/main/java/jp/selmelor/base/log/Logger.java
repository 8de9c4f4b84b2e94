/*
 * Exposes static log and reset entry points; a null message becomes the text null.
 */
package jp.selmelor.base.log;

import java.util.ArrayList;
import java.util.List;

public final class Logger {

	private static List<String> logHistory = new ArrayList<>();

	public static void log(String s) {
		if (s == null) s = "null";
		s.toString();
	}

    public static void reset() {
    }
}
