/*
 * Builds dialogs with DialogHelper.createDialog from a configured DialogBuilder and checks the
 * shown views under Robolectric. The first test checks three things: the title, message and edit
 * field carry the builder's values; builder.input is the same EditText that is in the dialog; and
 * the positive button follows whether the field is empty. The second test checks that the password
 * check box switches the field between hidden and visible password input types.
 */
package jp.selmelor.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import jp.selmelor.base.AppResources.LayoutResources;
import jp.selmelor.base.AppResources.StringResources;
import jp.selmelor.base.data.DialogBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

	@Test
	public void editDialogShowsTitleMessageAndInput() {
		final Context context = RuntimeEnvironment.getApplication();
		// Checks that the layout id used below resolves to the base_dialog_edit layout, so a bad
		// resource is caught here rather than showing up later as a missing view.
		assertEquals("base_dialog_edit", context.getResources().getResourceEntryName(LayoutResources.base_dialog_edit));
		final DialogBuilder builder = new DialogBuilder(context);
		builder.setTitle(StringResources.dialog_title_check);
		builder.setMessage(StringResources.dialog_message_backup_enable);
		builder.hasInput = true;
		builder.inputText = "Inbox";
		builder.setCustomLayout(LayoutResources.base_dialog_edit);
		builder.setPositiveButton(null);

		// createDialog both builds and shows the dialog: the next lines find it as Robolectric's
		// latest dialog and already showing.
		final AlertDialog dialog = DialogHelper.createDialog(builder);

		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(dialog.isShowing());
		// The title view has no public id, so it is looked up by the framework's internal
		// "alertTitle" identifier in the android package.
		final TextView title = (TextView) dialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
		assertEquals(context.getString(StringResources.dialog_title_check), title.getText().toString());
		assertTrue(title.isShown());
		final TextView message = (TextView) dialog.findViewById(android.R.id.message);
		assertEquals(context.getString(StringResources.dialog_message_backup_enable), message.getText().toString());
		assertTrue(message.isShown());
		final EditText edit = (EditText) dialog.findViewById(android.R.id.edit);
		// The test never sets builder.input itself, so after createDialog it must hold the
		// dialog's own EditText.
		assertSame(builder.input, edit);
		assertTrue(edit.isShown());
		assertEquals("Inbox", edit.getText().toString());
		// the positive button follows whether the input is empty
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		// "Inbox" has five characters and leaves the button enabled. Clearing it to "" disables
		// the button with no looper idle in between, so the enabled state follows the text as it
		// changes.
		edit.setText("");
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
	}

	@Test
	public void passwordDialogShowsThePasswordWhileItsBoxIsTicked() {
		final DialogBuilder builder = new DialogBuilder(RuntimeEnvironment.getApplication());
		builder.hasInput = true;
		builder.passwordInput = true;
		builder.setCustomLayout(LayoutResources.base_dialog_edit);
		builder.setPositiveButton(null);
		final AlertDialog dialog = DialogHelper.createDialog(builder);
		final EditText edit = (EditText) dialog.findViewById(android.R.id.edit);
		// TYPE_CLASS_TEXT (0x01) with TYPE_TEXT_VARIATION_PASSWORD (0x80) gives 0x81. Ticking the
		// box must switch to the visible variation (0x90), giving 0x91, and unticking must return
		// to 0x81.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());

		((CheckBox) dialog.findViewById(android.R.id.checkbox)).setChecked(true);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edit.getInputType());
		((CheckBox) dialog.findViewById(android.R.id.checkbox)).setChecked(false);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
	}
}
