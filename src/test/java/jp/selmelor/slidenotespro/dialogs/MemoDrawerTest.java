/*
 * Exercises each memo job in the right drawer of a running service, checking both the rows shown
 * and what TaskDao stores. The jobs are add, edit, complete, due dates, trash, copy, move, list
 * management, voice input, paste, and the navigation counters. setUp sets the zone to Tokyo, turns
 * on two settings, and stores "milk" in list 1. It then starts the service and swipes the drawer
 * open, so each test begins with one row. tearDown restores the zone.
 */
package jp.selmelor.slidenotespro.dialogs;

import static jp.selmelor.slidenotespro.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import jp.selmelor.library.b.SettingsBackup;
import jp.selmelor.slide.activity.ManualActivity;
import jp.selmelor.slide.component.DrawerLayout;
import jp.selmelor.slidenotespro.R;
import jp.selmelor.slidenotespro.VoiceRecognitionActivity;
import jp.selmelor.slidenotespro.database.TaskDao;
import jp.selmelor.slidenotespro.database.TaskListDao;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTask;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;

/** The memo jobs, each from the drawer as the service builds it. */
@RunWith(RobolectricTestRunner.class)
public class MemoDrawerTest {

	/**
	 * Read when the instance is made, before setUp changes the default, so tearDown can put the
	 * old zone back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private MemoListView memos;
	private View drawer;

	@Before
	public void setUp() {
		// A zone away from UTC, where the stored (UTC) day and the local day differ.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		writeDefaults();
		// Both settings are on for every test; commit writes them before the service below is
		// started.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("memo_due_move", true).putBoolean("slide_in_navigationbar", true).commit();
		addMemo(1, "milk");
		memos = memoList(startService().get());
		final DrawerLayout layout = memos.getDrawer(true);
		final int width = app().getResources().getDisplayMetrics().widthPixels;
		swipe(touchArea(layout), width - 2, width / 3, 100);
		// Child 1 is the drawer view, the root for every lookup in these tests.
		drawer = layout.getChildAt(1);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/**
	 * The scroll view's single child holds one view per memo row, in display order.
	 */
	private ViewGroup content() {
		return (ViewGroup) ((ViewGroup) drawer.findViewById(R.id.scrollView)).getChildAt(0);
	}

	private EditText edit(int row) {
		return (EditText) content().getChildAt(row).findViewById(R.id.editText);
	}

	private View view(int row, int id) {
		return content().getChildAt(row).findViewById(id);
	}

	/**
	 * Each stored memo as title plus body, with /done when completed and /due when it has a due
	 * date, so one list equality checks all of that state. For example, a completed "milk" with an
	 * empty title gives "milk/done".
	 */
	private static List<String> stored(long listId, boolean deleted) {
		final List<String> texts = new ArrayList<>();
		for (GoogleTask task : new TaskDao(app()).getTasksByList(deleted, Long.toString(listId)))
			texts.add(task.title + task.notesBody + (task.status.equals("completed") ? "/done" : "") + (task.due != null ? "/due" : ""));
		return texts;
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * After the positive click, the main looper is idled so work posted by the click finishes
	 * before the next assertion.
	 */
	private static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addButtonPutsAnEmptyFocusedMemoOnTopAndStoresIt() {
		// menuBtn2 adds a memo.
		drawer.findViewById(R.id.menuBtn2).performClick();
		assertEquals(2, content().getChildCount());
		assertEquals("", edit(0).getText().toString());
		assertTrue(edit(0).hasFocus());
		assertEquals("milk", edit(1).getText().toString());
		// The new row's tag is its stored task, and it matches the first task of list 1 as TaskDao
		// returns them.
		assertEquals(((GoogleTask) content().getChildAt(0).getTag()).taskId, new TaskDao(app()).getTasksByList(false, "1").get(0).taskId);
		assertEquals(List.of("", "milk"), stored(1, false));
	}

	@Test
	public void editIsStoredWhenTheMemoLosesFocus() {
		final GoogleTask old = addMemo(1, "bread");
		// The memo is backdated in the store and the rows are rebuilt, so the top row's label
		// shows 2020 until an edit stamps a new time.
		old.setUpdated("2020/01/02 03:04:05");
		new TaskDao(app()).updateTask(old, false);
		TaskSyncManager.reloadTasks(memos);
		final TextView label = (TextView) view(0, R.id.textView);
		final String before = label.getText().toString();
		assertTrue(before, before.contains("2020"));
		// After the reload the top row, "bread", holds focus; moving focus to row 1 is what stores
		// the edit.
		assertTrue(edit(0).hasFocus());
		edit(0).setText("bread and butter");
		edit(1).requestFocus();
		assertEquals(List.of("bread and butter", "milk"), stored(1, false));
		// The label lost the 2020 date because storing the edit stamped a new updated time.
		assertFalse(label.getText().toString(), label.getText().toString().contains("2020"));
	}

	@Test
	public void completeStrikesThroughAndLocksTheMemoAndUncompleteUndoesIt() {
		final View check = view(0, R.id.completedCheckBox);
		final TextView label = (TextView) view(0, R.id.textView);
		// Completing strikes the text through, makes it unfocusable, marks the label completed,
		// and stores the status; the second click reverses all four.
		check.performClick();
		assertTrue((edit(0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertFalse(edit(0).isFocusable());
		assertTrue(label.getText().toString(), label.getText().toString().endsWith(" completed"));
		assertEquals(List.of("milk/done"), stored(1, false));
		check.performClick();
		assertEquals(0, edit(0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		assertTrue(edit(0).isFocusable());
		assertTrue(label.getText().toString().endsWith(" updated"));
		assertEquals(List.of("milk"), stored(1, false));
	}

	/**
	 * Opens the date dialog on the label, sets a day that is days away from today in the local
	 * zone, and confirms. For example, -1 picks yesterday.
	 */
	private void pickDue(TextView due, int days) {
		due.performClick();
		final Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) shadowOf(dialog()).getView()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		ok();
	}

	@Test
	public void dueDateIsPickedShownInItsColourAndClearedOnLongPress() {
		TextView due = (TextView) view(0, R.id.textViewDue);
		pickDue(due, 0);
		// A due date of today shows in purple.
		assertEquals(app().getColor(R.color.purple), due.getCurrentTextColor());
		assertTrue(due.getText().toString().startsWith("Due ") && due.getText().length() > 4);
		assertEquals(List.of("milk/due"), stored(1, false));
		pickDue(due, -1);
		// A past day shows in red, and the colour still holds after the rows are rebuilt from the
		// store.
		assertEquals(Color.RED, due.getCurrentTextColor());
		TaskSyncManager.reloadTasks(memos);
		due = (TextView) view(0, R.id.textViewDue);
		assertEquals(Color.RED, due.getCurrentTextColor());
		pickDue(due, 3);
		// A day three days ahead shows in dark gray.
		assertEquals(app().getColor(R.color.darkgray), due.getCurrentTextColor());

		// A long press asks to clear the date; confirming leaves only the "Due " prefix and
		// removes the stored due date.
		due.performLongClick();
		ok();
		assertEquals("Due ", due.getText().toString());
		assertEquals(List.of("milk"), stored(1, false));
	}

	@Test
	public void dueLabelShowsThePickedDayWestOfUtc() {
		// West of UTC, the local day begins later than the UTC day. The label must still show the
		// picked day, both right after picking and after a reload from the store.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
		view(0, R.id.textViewDue).performClick();
		((DatePicker) shadowOf(dialog()).getView()).updateDate(2026, Calendar.DECEMBER, 12);
		ok();
		assertEquals("Due Dec 12, 2026", ((TextView) view(0, R.id.textViewDue)).getText().toString());
		TaskSyncManager.reloadTasks(memos);
		assertEquals("Due Dec 12, 2026", ((TextView) view(0, R.id.textViewDue)).getText().toString());
	}

	@Test
	public void trashTakesDeletedMemosRestoresOneAndEmptiesAfterItsCheck() {
		addMemo(1, "bread");
		TaskSyncManager.reloadTasks(memos);
		// Delete is pressed on row 0 twice, since after the first delete the second memo moves up
		// to row 0.
		view(0, R.id.deleteImageButton).performClick();
		view(0, R.id.deleteImageButton).performClick();
		assertEquals(0, content().getChildCount());
		// Both memos are kept as deleted, not removed.
		assertEquals(2, stored(1, true).size());

		// menuBtn3 switches to the trash, where rows cannot be edited.
		drawer.findViewById(R.id.menuBtn3).performClick();
		assertEquals(2, content().getChildCount());
		assertFalse(edit(0).isFocusable());
		final String restored = edit(0).getText().toString();
		// In the trash, the row's delete button restores the memo to its list.
		view(0, R.id.deleteImageButton).performClick();
		assertEquals(1, content().getChildCount());
		assertEquals(List.of(restored), stored(1, false));

		// In the trash, menuBtn2 empties it once the dialog is confirmed.
		drawer.findViewById(R.id.menuBtn2).performClick();
		ok();
		assertEquals(0, content().getChildCount());
		assertEquals(List.of(), stored(1, true));
	}

	@Test
	public void copyPutsTheTextOnTheClipboardAndMoveTakesTheMemoToAnotherList() {
		view(0, R.id.copyImageButton).performClick();
		assertEquals("milk", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		// The copy also shows a confirmation message.
		assertEquals(app().getString(R.string.dialog_message_copy_completed), shadowOf(dialog()).getMessage().toString());

		final GoogleTaskList work = addList("Work");
		// The list was added straight to the store, so the drawer reloads before the move dialog
		// can offer it.
		memos.reload();
		view(0, R.id.moveImageButton).performClick();
		// Item 0 of the move dialog takes the memo to Work, as the stored lists below show.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(0, content().getChildCount());
		assertEquals(List.of(), stored(1, false));
		assertEquals(List.of("milk"), stored(work.taskListId, false));
	}

	@Test
	public void listsAreAddedRenamedAndDeletedButNeverTheLast() {
		final View spinner = drawer.findViewById(R.id.spinner);
		// A long press on the spinner opens the list menu. The steps below use item 0 to add, item
		// 1 to rename, and item 2 to delete.
		spinner.performLongClick();
		shadowOf(dialog()).clickOnItem(0);
		((EditText) shadowOf(dialog()).getView().findViewById(android.R.id.edit)).setText("Work");
		ok();
		assertEquals(List.of("My list", "Work"), titles());
		// Adding a list switches the drawer to it, so no rows show.
		assertEquals(0, content().getChildCount());

		spinner.performLongClick();
		// Rename acts on the list shown, Work, which becomes Home.
		shadowOf(dialog()).clickOnItem(1);
		((EditText) shadowOf(dialog()).getView().findViewById(android.R.id.edit)).setText("Home");
		ok();
		assertEquals(List.of("Home", "My list"), titles());

		spinner.performLongClick();
		shadowOf(dialog()).clickOnItem(2);
		ok();
		// Deleting Home returns the drawer to My list and its memo.
		assertEquals(List.of("My list"), titles());
		assertEquals("milk", edit(0).getText().toString());

		spinner.performLongClick();
		shadowOf(dialog()).clickOnItem(2);
		// With one list left, delete is refused with a message and nothing changes.
		assertEquals(app().getString(R.string.dialog_message_list_not_delete), shadowOf(dialog()).getMessage().toString());
		assertEquals(List.of("My list"), titles());
	}

	@Test
	public void micStartsVoiceInputAndTheChosenPhraseGoesInAtTheCursor() {
		// The setting is written before SettingsBackup.backup, so the backup copy holds it too.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("voice_recognition_new_line", true).commit();
		SettingsBackup.backup(app());
		addMemo(1, "bread");
		TaskSyncManager.reloadTasks(memos);
		edit(1).requestFocus();
		// The cursor goes in row 1 ("milk", below the reloaded "bread") at offset 2, between "mi"
		// and "lk".
		edit(1).setSelection(2);
		drawer.findViewById(R.id.menuBtn4).performClick();
		final Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(VoiceRecognitionActivity.class.getName(), started.getComponent().getClassName());
		final VoiceRecognitionActivity activity = Robolectric.buildActivity(VoiceRecognitionActivity.class, started).setup().get();
		final Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		// Two candidate phrases come back, and the chooser lists both.
		shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("Eggs New line ham", "x"))));
		assertEquals(2, shadowOf(dialog()).getItems().length);
		shadowOf(dialog()).clickOnItem(0);
		// Phrase 0 goes in at offset 2. With the new-line setting on, the spoken "New line"
		// becomes a line break, so "Eggs New line ham" is inserted as "Eggs \n ham". Row 0 is left
		// alone.
		assertEquals("miEggs \n hamlk", edit(1).getText().toString());
		assertEquals("bread", edit(0).getText().toString());
	}

	/**
	 * Holds the finger down for one second of looper time between down and up, so the long-press
	 * timeout passes.
	 */
	private void longPress(View view) {
		final long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressPastesTheClipboardAtTheCursorOnlyWithTheHelperOn() {
		((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "soy "));
		longPress(edit(0));
		// With the paste helper off, a long press shows no popup.
		assertNull(ShadowPopupMenu.getLatestPopupMenu());

		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("memo_paste_auxiliary", true).commit();
		SettingsBackup.backup(app());
		// The rows are rebuilt after the setting and its backup change, before the second press.
		TaskSyncManager.reloadTasks(memos);
		// With the cursor at 0, the clip "soy " goes in before "milk".
		edit(0).setSelection(0);
		longPress(edit(0));
		final PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.popupPaste));
		assertEquals("soy milk", edit(0).getText().toString());
	}

	@Test
	public void navigationBarsCountTheMemosAndTheManualFillsItsSampleLabels() {
		addMemo(1, "bread");
		addMemo(1, "eggs");
		addMemo(1, "ham");
		TaskSyncManager.reloadTasks(memos);
		view(0, R.id.completedCheckBox).performClick();
		// Of four memos, one is completed and one deleted, which leaves two open; the counts below
		// follow from that.
		view(1, R.id.deleteImageButton).performClick();
		int strips = 0;
		for (View window : windows()) {
			// Only windows holding the navigation strip are checked, and at least one must exist.
			if (window.findViewById(R.id.navigationProgressBar1) == null) continue;
			strips++;
			assertEquals(2, ((ProgressBar) window.findViewById(R.id.navigationProgressBar1)).getProgress());
			assertEquals(1, ((ProgressBar) window.findViewById(R.id.navigationProgressBar2)).getProgress());
			assertEquals(1, ((ProgressBar) window.findViewById(R.id.navigationProgressBar3)).getProgress());
			assertEquals(2, ((ProgressBar) window.findViewById(R.id.navigationProgressBar3)).getMax());
			assertEquals("2", ((TextView) window.findViewById(R.id.navigationTextView1)).getText().toString());
			assertEquals("1", ((TextView) window.findViewById(R.id.navigationTextView4)).getText().toString());
		}
		assertTrue(strips > 0);

		// The manual's sample labels use the same formats as the rows: an " updated" suffix and a
		// due label with a four-digit year.
		final ManualActivity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
		assertTrue(((TextView) manual.findViewById(R.id.updatedTextView1)).getText().toString().endsWith(" updated"));
		assertTrue(((TextView) manual.findViewById(R.id.dueTextView5)).getText().toString().matches("Due .*\\d{4}.*"));
	}

	/**
	 * List titles in the order getTaskLists returns them.
	 */
	private static List<String> titles() {
		final List<String> titles = new ArrayList<>();
		for (GoogleTaskList list : new TaskListDao(app()).getTaskLists())
			titles.add(list.title);
		return titles;
	}
}
