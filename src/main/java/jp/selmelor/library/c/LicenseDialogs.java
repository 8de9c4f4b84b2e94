/*
 * Shows the license-failure dialogs: retry, not licensed, and check error. The three methods share
 * one static flag, so only one of these dialogs is on screen at a time. The flag is set after
 * show() and cleared by each dialog's dismiss listener, and any call made while a dialog is up is
 * dropped. Each dialog is given a system window type, so a non-activity context can show it. The
 * overlay argument picks between the error and alert window types.
 */
package jp.selmelor.library.c;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import com.google.android.vending.licensing.LicenseCheckerCallback;

import jp.selmelor.base.data.CommonStrings;
import jp.selmelor.res.AppResources.StringRes;

public final class LicenseDialogs {

	/**
	 * Shared by all three methods; not synchronized, so calls are expected on the UI thread.
	 */
	private static boolean dialogShown = false;
	
	public static void showRetryDialog(final Context context, final LicenseCheckerCallback callback, final boolean overlay) {
		
		if (!dialogShown) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(StringRes.dialog_title_not_licensed));
			builder.setMessage(context.getString(StringRes.dialog_message_activation_retry));
			
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					
					// Starts a new asynchronous check with the same callback; a later failure can
					// open another dialog once this one has been dismissed and the flag cleared.
					LicenseManager.getInstance().checkLicense(context, callback);
				}
			});
			
			builder.setNegativeButton(android.R.string.cancel, null);
			
			AlertDialog dialog = builder.create();
			// A system window type lets a service or application context show the dialog, since it
			// is not attached to an activity window. Overlay true selects the error type, false
			// the alert type.
			dialog.getWindow().setType(overlay ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public final void onDismiss(DialogInterface dialog) {
					dialogShown = false;
				}
			});
			
			dialog.show();

			// Set after show() so a failing show() leaves the flag false and later calls can still
			// try.
			dialogShown = true;
		}
	}
	
	public static void showNotLicensedDialog(final Context context, final boolean overlay) {

		if (!dialogShown) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(StringRes.dialog_title_not_licensed));
			builder.setMessage(context.getString(StringRes.dialog_message_not_licensed));

			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public final void onClick(DialogInterface dialog, int which) {
					// The store page address is the shared details-URL prefix followed by this
					// app's package name.
					Uri marketUri = Uri.parse(CommonStrings.marketDetailsUrl + context.getPackageName());
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
					// NEW_TASK is required to start an activity from a context that is not an
					// activity; CLEAR_TOP reuses an existing store activity in that task.
					marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

					context.startActivity(marketIntent);
				}
			});

			builder.setNegativeButton(android.R.string.cancel, null);

			AlertDialog dialog = builder.create();
			dialog.getWindow().setType(overlay ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public final void onDismiss(DialogInterface dialog) {
					dialogShown = false;
				}
			});

			dialog.show();

			dialogShown = true;
		}
	}
	
	/**
	 * Unlike the other two dialogs, this one has no cancel button, so it closes only through OK,
	 * back or an outside touch.
	 */
	public static void showExceptionDialog(final Context context, final boolean overlay) {

		if (!dialogShown) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(StringRes.dialog_title_not_licensed));
			builder.setMessage(context.getString(StringRes.dialog_message_activation_exception));

			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public final void onClick(DialogInterface dialog, int which) {
					Uri marketUri = Uri.parse(CommonStrings.marketDetailsUrl + context.getPackageName());
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
					marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

					context.startActivity(marketIntent);
				}
			});


			AlertDialog dialog = builder.create();
			dialog.getWindow().setType(overlay ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public final void onDismiss(DialogInterface dialog) {
					dialogShown = false;
				}
			});

			dialog.show();

			dialogShown = true;
		}
	}
}
