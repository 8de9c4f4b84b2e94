/*
 * A plain holder for the settings of an AlertDialog. Callers fill the public fields directly or
 * through the setters, and nothing in this class builds the dialog itself. The string setters
 * resolve resource ids at once through the builder's context. The *Set flags record that a button
 * was configured on purpose, and zero in the int fields means not set.
 */
package jp.selmelor.base.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import jp.selmelor.base.callbacks.DialogAction;

public final class DialogBuilder {

	public final Context context;
	
	public View titleView = null;
	public boolean hasCustomTitle = false;
	public String title = null;
	public String message = null;
	public String inputText = null;
	public EditText input = null;
	public boolean hasInput = false;
	public boolean cancelable = true;
	public boolean submitOnEnter = true;
	public boolean passwordInput = false;
	public boolean passwordVisible = false;
	public View customView = null;
	public ListAdapter adapter = null;
	public CharSequence[] items = null;
	public int checkedItem = -1;
	public DialogInterface.OnClickListener itemListener = null;
	public int positiveButtonTextId = android.R.string.ok;
	public DialogInterface.OnClickListener positiveButtonListener = null;
	public boolean positiveButtonSet = false;
	public int negativeButtonTextId = android.R.string.cancel;
	public DialogInterface.OnClickListener negativeButtonListener = null;
	public boolean negativeButtonSet = false;
	public int neutralButtonTextId = android.R.string.no;
	public boolean neutralButtonSet = false;
	public DialogInterface.OnClickListener neutralButtonListener = null;
	public DialogInterface.OnDismissListener dismissListener = null;
	public DialogInterface.OnCancelListener cancelListener = null;
	public int windowType = 0;
	public int messageResId = 0;
	public boolean noDimBehind = false;
	public boolean autoDismiss = true;
	public int windowGravity = 0;
	public int messageTextSize = 0;
	public DialogAction listener = null;
	public int gravity = 0;
	public int windowAnim = 0;
	public int progressStyle = 0;
	public DialogAction timeoutAction = null;
	public long timeoutMillis = 0;
	public int timeoutMessage = 0;
	public AlertDialog dialog = null;

	private int layoutId = 0;
	private boolean created = false;

	/**
	 * Uses AppState.getContext(), so AppState.setContext must have run first. On releases before
	 * Honeycomb, every constructor wraps the context in Theme_Black and ignores any theme
	 * argument.
	 */
	public DialogBuilder() {
		context = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 
				new ContextThemeWrapper(AppState.getContext(), android.R.style.Theme_Black) : 
					AppState.getContext();
	}

	public DialogBuilder(final Context context) {
		this.context = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 
				new ContextThemeWrapper(context, android.R.style.Theme_Black) : 
					context;
	}

	public DialogBuilder(final Context context, final int theme) {
		this.context = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 
				new ContextThemeWrapper(context, android.R.style.Theme_Black) : 
					new ContextThemeWrapper(context, theme);
	}

	public final void setTitle(final int resId) {
		this.title = this.context.getString(resId);
	}

	/**
	 * Formats the resource string with one argument. For example, a resource of "Delete %1$s?"
	 * with param "notes" gives "Delete notes?".
	 */
	public final void setFormattedMessage(final int resId, final String param) {
		this.message = this.context.getString(resId, param);
	}

	/**
	 * Sets the flag even when listener is null, so the button is still recorded as wanted.
	 */
	public final void setPositiveButton(final DialogInterface.OnClickListener listener) {
		this.positiveButtonSet = true;
		this.positiveButtonListener = listener;
	}

	public final boolean hasTitle() {
		return this.title != null;
	}

	public final void setMessage(final int resId) {
		this.message = this.context.getString(resId);
	}

	public final boolean hasMessage() {
		return this.message != null;
	}

	/**
	 * Marks the negative button as configured and drops any listener set earlier.
	 */
	public final void disableNegativeButton() {
		this.negativeButtonSet = true;
		this.negativeButtonListener = null;
	}

	/**
	 * Inflates at once, using the builder's context (themed where wrapped) and no parent, so the
	 * layout's root layout parameters are not applied against a container.
	 */
	public final void setCustomLayout(final int layoutId) {
		this.customView = LayoutInflater.from(this.context).inflate(layoutId, null);
	}
	
	/**
	 * Zero counts as unset here and in the two gravity checks below.
	 */
	public final boolean hasWindowType() {
		return this.windowType != 0;
	}

	public final boolean hasGravity() {
		return this.gravity != 0;
	}

	public final boolean hasWindowGravity() {
		return this.windowGravity != 0;
	}
}
