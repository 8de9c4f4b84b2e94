/*
 * Resets the controller's dialogShowing flag when the module-install dialog is dismissed, so a
 * later failed check can open it again.
 */
package jp.selmelor.base.preference;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
	final PreferenceController controller;
	
	DialogDismissListener(PreferenceController controller){
		this.controller = controller;
	}

	@Override
	public final void onDismiss(DialogInterface dialog){
		controller.dialogShowing = false;
	}
}
