/*
 * Holds the one shared choice dialog and its list view, and maps a vertical swipe step count to
 * the item to check.
 */
package jp.selmelor.slide.drawer;

import android.app.AlertDialog;
import android.widget.ListView;

import jp.selmelor.slide.data.Features;

public final class ListDialogs {
	
	static AlertDialog dialog;
	public static ListView listView;
	
	public static boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
	
	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Clearing the reference makes isShowing report false, so the next showChoiceDialog
			// creates a new dialog.
			dialog = null;
		}
	}
	
	/**
	 * With 5 items and count 2, this returns 1 going forward and 3 in reverse; with count 7 it
	 * clamps to 4 forward and 0 in reverse. Callers never pass 0.
	 */
	static int checkedPosition(boolean reverse, int count) {
		if (Features.choiceItems.length >= count) {
			return reverse ? Features.choiceItems.length - count : count - 1;
		} else {
			return reverse ? 0 : Features.choiceItems.length - 1;
		}
	}
}
