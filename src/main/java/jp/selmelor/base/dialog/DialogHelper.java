/*
 * Builds and shows an AlertDialog from the settings held in a DialogBuilder. It fills the
 * AlertDialog.Builder first, then sets window options on the created dialog, shows it, and only
 * then adjusts views that exist after showing: the title area, the message size and the positive
 * button. The newest dialog and, for system-error windows, its input field are kept in static
 * fields that FullScreenView reads through isDialogShowing and editText.
 */
package jp.selmelor.base.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.selmelor.base.data.DialogBuilder;

public final class DialogHelper {
	/**
	 * The {@link AlertDialog} most recently created by {@link #createDialog(DialogBuilder)}.
	 */
	public static AlertDialog dialog;
	/**
	 * A shared {@link ProgressDialog} instance.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Usually <code>null</code>; set to the dialog's input field
	 * when its height has to follow the screen size.
	 * 
	 * @see jp.selmelor.base.component.FullScreenView
	 */
	public static EditText editText;
	
	/**
	 * Steps before show() use only the builder and window, while later steps look up views and
	 * buttons that are only available once the dialog is shown, so the order must be kept.
	 */
	@SuppressLint("NewApi")
	public static AlertDialog createDialog(final DialogBuilder dialogBuilder) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogBuilder.context);
		if (dialogBuilder.hasTitle()) builder.setTitle(dialogBuilder.title);
		if (dialogBuilder.customView != null) builder.setView(dialogBuilder.customView);
		
		EditText et = null;
		if (dialogBuilder.hasInput) {
			// An input dialog needs a customView that contains a view with android.R.id.edit,
			// because the result is cast to EditText and used at once.
			et = (EditText)dialogBuilder.customView
									    .findViewById(android.R.id.edit);
			// Text starts at the top of the field, which matters when the field is taller than its
			// text, as happens when FullScreenView sets its max height.
			et.setGravity(Gravity.TOP);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// suppress the text selection action mode
				et.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}
					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						return false;
					}
					@Override
					public void onDestroyActionMode(ActionMode mode) { }
					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						return false;
					}
				});
			}
			if (dialogBuilder.inputText != null) {
				et.setText(dialogBuilder.inputText);
				// Puts the caret after the preset text; for "abc" the selection is 3.
				et.setSelection(dialogBuilder.inputText.length());
			}
			// The checkbox listener and callers reach the field through dialogBuilder.input.
			dialogBuilder.input = et;
			if (dialogBuilder.passwordInput) {
				// password input whose visibility is toggled by the checkbox
				et.setInputType(dialogBuilder.passwordVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
														   : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				final CheckBox checkBox = (CheckBox)dialogBuilder.customView
																 .findViewById(android.R.id.checkbox);
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						dialogBuilder.passwordVisible = isChecked;
						// Changing the input type can move the caret, so its position is saved
						// first and restored afterwards.
						final int sel = dialogBuilder.input.getSelectionEnd();
						dialogBuilder.input.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
																   : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						dialogBuilder.input.setSelection(sel);
					}
				});
			}
			if (dialogBuilder.hasWindowType()) {
				// the dialog is shown as a system window of type windowType
				if (dialogBuilder.windowType == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// For TYPE_SYSTEM_ALERT on KitKat and later, the window gravity is set to
					// Gravity.TOP.
					dialogBuilder.windowGravity = Gravity.TOP;
				}
				// Only system-error windows register their field in the static editText, which
				// FullScreenView resizes; the gravity change above applies just to system alerts
				// on KitKat and later.
				if (dialogBuilder.windowType == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR) {
					editText = et;
				}
			}
		}
		if (dialogBuilder.hasMessage()) builder.setMessage(dialogBuilder.message);
		if (dialogBuilder.items != null) {
			// A checkedItem of -1 means a plain list; any other value gives a single-choice list
			// whose default listener writes each pick back into dialogBuilder.checkedItem.
			if (dialogBuilder.checkedItem != -1) {
				builder.setSingleChoiceItems(dialogBuilder.items,
											 dialogBuilder.checkedItem,
											 dialogBuilder.itemListener != null ? dialogBuilder.itemListener
											 									: new DialogInterface.OnClickListener() {
																						@Override
																						public void onClick(DialogInterface dialog, int whichButton) {
																							dialogBuilder.checkedItem = whichButton;
																						}
																				   });
			} else {
				builder.setItems(dialogBuilder.items, dialogBuilder.itemListener);
			}
		}
		if (dialogBuilder.adapter != null) builder.setAdapter(dialogBuilder.adapter, dialogBuilder.itemListener);
		
		// A button is added only when its flag is set, so a dialog may have no buttons at all.
		if (dialogBuilder.positiveButtonSet) {
			builder.setPositiveButton(dialogBuilder.positiveButtonTextId,
									  dialogBuilder.positiveButtonListener);
		}
		if (dialogBuilder.neutralButtonSet) {
			builder.setNeutralButton(dialogBuilder.neutralButtonTextId,
									 dialogBuilder.neutralButtonListener);
		}
		if (dialogBuilder.negativeButtonSet) {
			builder.setNegativeButton(dialogBuilder.negativeButtonTextId,
									  dialogBuilder.negativeButtonListener);
		}
		
		// Each call replaces the static reference, so isDialogShowing and FullScreenView always
		// see the newest dialog.
		dialog = builder.create();
		if (dialogBuilder.hasWindowType()) dialog.getWindow().setType(dialogBuilder.windowType);
		if (dialogBuilder.noDimBehind) dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		if (dialogBuilder.hasWindowGravity()) dialog.getWindow().setGravity(dialogBuilder.windowGravity);
		dialog.setOnDismissListener(dialogBuilder.dismissListener);
		dialog.setOnCancelListener(dialogBuilder.cancelListener);
		// Whether the user can cancel the dialog comes from autoDismiss, not from the cancelable
		// field used for the keyboard below.
		dialog.setCancelable(dialogBuilder.autoDismiss);
		dialog.show();
		// The custom title view goes into the platform's title_template layout, found by name; the
		// layout weights decide whether the custom view or the standard title takes up the free
		// width.
		if (dialogBuilder.titleView != null) {
			final ViewGroup parent = (ViewGroup)dialog.findViewById(dialogBuilder.context.getResources()
						   							 											  .getIdentifier("title_template", "id", "android"));
			parent.addView(dialogBuilder.titleView);
			if (dialogBuilder.hasCustomTitle) {
				((LinearLayout.LayoutParams)dialogBuilder.titleView.getLayoutParams()).weight = 1;
				((LinearLayout.LayoutParams)((TextView)dialog.findViewById(dialogBuilder.context.getResources()
																							    .getIdentifier("alertTitle", "id", "android"))).getLayoutParams()).width = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else {
				((LinearLayout.LayoutParams)((TextView)dialog.findViewById(dialogBuilder.context.getResources()
																							    .getIdentifier("alertTitle", "id", "android"))).getLayoutParams()).weight = 1;
			}
		}
		// set a custom text size for dialog messages
		if (dialogBuilder.hasMessage() && dialogBuilder.messageTextSize != 0) {
			((TextView)dialog.findViewById(android.R.id.message)).setTextSize(dialogBuilder.messageTextSize);
		}
		// The positive button starts enabled only if there is preset text: inputText "" leaves it
		// disabled, while "abc" enables it.
		if (et != null) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE)
				  .setEnabled(et.getText()
								.length() != 0);
			if (dialogBuilder.submitOnEnter) {
				et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
						// Both a Done action without a key event and an Enter key event count as a
						// submit; the click only happens if the button is enabled, and returning
						// false lets normal editor handling go on.
						if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)
							 || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							if (dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled()) {
								dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
							}
						}
						return false;
					}
				});
			}
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) { }
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
					// Keeps the positive button enabled exactly while the field holds some text.
					dialog.getButton(AlertDialog.BUTTON_POSITIVE)
						  .setEnabled(!s.toString().equals(""));
				}
			});
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(final View v, final boolean hasFocus) {
					// Forces the soft keyboard to stay visible while the field has focus, but only
					// for dialogs marked cancelable.
					if (hasFocus && dialogBuilder.cancelable) {
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		}
		// Also stored on the builder so the caller can reach the dialog it asked for.
		dialogBuilder.dialog = dialog;
		return dialog;
	}
	
	public static boolean isDialogShowing() {
		// False before any dialog has been created, as well as after the newest one is hidden.
		return dialog != null && dialog.isShowing();
	}
	
}
