/*
 * Static dialog helpers for the memo screen: each method builds a dialog, shows it as a system
 * window over other apps, and on confirmation passes the change to methods inherited from
 * TaskSyncManager, then updates the views or calls back through Callback. Where the current task
 * list is needed, it is read from the shared taskListAdapter at SyncPrefs.getTasklistPosition().
 * The shared tasksById map stands for the memos on screen. The dialogs only collect input;
 * creating, renaming, deleting, moving and saving happen in the inherited methods. For moves and
 * due dates, the rows change only after those methods report success. The window type is
 * TYPE_SYSTEM_ERROR when the slide is in the foreground and TYPE_SYSTEM_ALERT otherwise, except in
 * the two DialogBuilder dialogs, which use TYPE_SYSTEM_ERROR from SDK 19 up.
 */
package jp.selmelor.slidenotespro.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import jp.selmelor.base.AppResources;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.data.DialogBuilder;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.slidenotespro.R;
import jp.selmelor.slidenotespro.data.AppState;
import jp.selmelor.slidenotespro.database.TaskDao;
import jp.selmelor.slidenotespro.settings.SyncPrefs;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTask;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;
import jp.selmelor.slidenotespro.util.DateFormatter;

public final class ListDialogs extends TaskSyncManager {

	/**
	 * Asks for a new list name in the add_tasklist_dialog layout, then hands the name and the
	 * checkbox state to the inherited createTaskList together with the callback.
	 */
	public static void showAddTaskListDialog(String title, final Callback callback) {
        DialogBuilder dialog = new DialogBuilder(AppState.getContext());
        dialog.title = title;
        dialog.hasInput = true;
        dialog.inputText = "";
        dialog.setCustomLayout(R.layout.add_tasklist_dialog);

        final View view = dialog.customView;
        // Without the pro package or an API client, the checkbox is unchecked and hidden, so the
        // positive button always sees it unchecked.
        if (!PackageFlavor.isProPackage() || AppState.getApiClient() == null) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
        }

        dialog.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                EditText editText = (EditText) view.findViewById(android.R.id.edit);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
                // The checkbox value is passed inverted: unchecked, including the hidden case,
                // sends true; checked sends false.
                createTaskList(editText.getText().toString(), !checkBox.isChecked(), callback);
            }
        });
        // Only the positive button is kept; the dialog is closed without creating anything by
        // leaving it another way.
        dialog.disableNegativeButton();
        // The window type: from SDK 19 up it is always
        // TYPE_SYSTEM_ERROR. Below that, useOverlayWindow decides, as in the other dialogs.
        dialog.windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : AppState.getSlideApp().getSlideForeground() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        DialogHelper.createDialog(dialog);
	}

	/**
	 * Renames the selected list: the dialog opens with the list's current title, and the positive
	 * button writes the edited text into that same list object before calling updateTaskList.
	 */
	public static void showEditTitleDialog(String title, final Callback callback) {
		// The list is captured when the dialog opens, so a change of the selected position while
		// the dialog is open does not change which list is renamed.
		final GoogleTaskList taskList = taskListAdapter.getItem(SyncPrefs.getTasklistPosition());

        DialogBuilder dialog = new DialogBuilder(AppState.getContext());
        dialog.title = title;
        dialog.hasInput = true;
        dialog.inputText = taskList.title;
        dialog.setCustomLayout(AppResources.LayoutResources.base_dialog_edit);

        dialog.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // dialog.input is the input field that DialogBuilder provides because hasInput was
                // set to true.
                taskList.setTitle(dialog.input.getText().toString());
                updateTaskList(taskList, callback);
            }
        });
        dialog.disableNegativeButton();
        // Same window-type choice as in showAddTaskListDialog.
        dialog.windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : AppState.getSlideApp().getSlideForeground() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        DialogHelper.createDialog(dialog);
	}
	
	/**
	 * Shows a three-entry menu from the dialog_list_operation array, whose order maps to add,
	 * rename and delete.
	 */
	public static void showListOperationDialog(final Callback callback) {
		final CharSequence[] items = AppState.getContext().getResources().getStringArray(R.array.dialog_list_operation);

		AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getContext());
		builder.setTitle(AppState.getContext().getString(R.string.dialog_title_list_operation));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen entry's text becomes the next dialog's title; an index outside 0 to 2
				// does nothing.
				switch (which){
				case 0:
					showAddTaskListDialog(items[0].toString(), callback);
					break;
				case 1:
					showEditTitleDialog(items[1].toString(), callback);
					break;
				case 2:
					showDeleteListDialog(items[2].toString(), callback);
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		// Unlike the DialogBuilder dialogs, this window type depends only on whether the slide is
		// in the foreground, on every SDK version.
		dialog.getWindow().setType(AppState.getSlideApp().getSlideForeground() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * Confirms deleting the selected list and calls deleteTaskList on OK.
	 */
	public static void showDeleteListDialog(String title, final Callback callback) {
		// With exactly one list, a notice that it cannot be deleted is shown instead, and the
		// method returns before reading the selected list.
		if (taskListAdapter.getCount() == 1) {
			AlertDialog.Builder builder2 = new AlertDialog.Builder(AppState.getContext());
			builder2.setTitle(AppState.getContext().getString(R.string.dialog_title_check));
			builder2.setMessage(AppState.getContext().getString(R.string.dialog_message_list_not_delete));
			builder2.setPositiveButton(AppState.getContext().getString(android.R.string.ok), null);
			AlertDialog dialog2 = builder2.create();
			dialog2.getWindow().setType(AppState.getSlideApp().getSlideForeground() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog2.show();
			return;
		}

        final GoogleTaskList taskList = taskListAdapter.getItem(SyncPrefs.getTasklistPosition());
		AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getContext());
		builder.setTitle(title);
		// The message names the list through its toString(), the same text used for the list
		// entries in showMoveToListDialog.
		builder.setMessage(AppState.getContext().getString(R.string.dialog_message_list_delete_check, taskList.toString()));
		builder.setPositiveButton(AppState.getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteTaskList(taskList, callback);
			}
		});
		builder.setNegativeButton(AppState.getContext().getString(android.R.string.cancel), null);
		AlertDialog dialog = builder.create();
		dialog.getWindow().setType(AppState.getSlideApp().getSlideForeground() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * Offers every list except the selected one as a target and moves the memo shown in container
	 * to the chosen list.
	 */
	public static void showMoveToListDialog(final GoogleTask task, final ViewGroup container, final Callback callback) {
		int selected = SyncPrefs.getTasklistPosition();
        final List<GoogleTaskList> taskLists = new ArrayList<GoogleTaskList>();
        // The skipped position shifts later entries down by one: with three lists and position 1
        // selected, the dialog shows adapter items 0 and 2, and a click on index 1 picks adapter
        // item 2.
        for(int i = 0; i < taskListAdapter.getCount(); i++){
        	if (i != selected){
                taskLists.add(taskListAdapter.getItem(i));
        	}
        }
		// If no other list exists, an informational dialog is shown and nothing is moved.
		if (taskLists.size() == 0){
			AlertDialog.Builder builder2 = new AlertDialog.Builder(AppState.getContext());
			builder2.setTitle(AppState.getContext().getString(R.string.dialog_title_check));
			builder2.setMessage(AppState.getContext().getString(R.string.dialog_message_list_not_exist));
			builder2.setPositiveButton(AppState.getContext().getString(android.R.string.ok), null);
			AlertDialog dialog2 = builder2.create();
			dialog2.getWindow().setType(AppState.getSlideApp().getSlideForeground() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog2.show();
			return;
		}
		CharSequence[] items = new CharSequence[taskLists.size()];
		for(int i = 0; i < taskLists.size(); i++){
			items[i] = taskLists.get(i).toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getContext());
		builder.setTitle(AppState.getContext().getString(R.string.dialog_title_move_to_another_list));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				// Text typed in the row is copied into the task's notes before the move, so edits
				// not yet saved go with the memo.
				EditText editText = (EditText) container.findViewById(R.id.editText);
				task.setNotes(editText.getText().toString());

				// moveTask receives the target list and the callback; the local views and map are
				// changed only if it returns true.
				boolean result = moveTask(task, taskLists.get(index), callback);
				if (result){
					// The row's index is read before removeView, because after removal the
					// container has no parent. It is read only if the row's EditText had focus,
					// and -1 means no refocus.
					int position = -1;
            		if(editText.hasFocus()) {
            			position = ((LinearLayout)container.getParent()).indexOfChild(container);
            		}
					// tasksById and the view are only changed after moveTask reports success. An
					// emptied list then resets or hides the menu buttons, depending on whether the
					// trash is shown.
					tasksById.remove(task.taskId);
					((ViewGroup) container.getParent()).removeView(container);
					// Focus goes to the row that now holds the removed row's index, which is the
					// row that followed it.
					if (position != -1) callback.focusItem(position);
					if (tasksById.size() == 0) {
						if (AppState.isTrashMode()) {
							callback.resetMenuButtons();
						} else callback.setMenuButtonsVisible(false);
					}
                    // Runs after every successful move, including the one that leaves the list
                    // empty.
                    callback.updateNavigationProgress();
				}

			}
		});
		AlertDialog dialog = builder.create();
    	dialog.getWindow().setType(AppState.getSlideApp().getSlideForeground() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	/**
	 * Copies text under the label "text_data" and then confirms with a dialog; the clipboard API
	 * is chosen by SDK level.
	 */
	@SuppressLint("NewApi")
	public static void copyToClipboard(String text) {
        // ClipboardManager in android.content exists from SDK 11; older systems use
        // android.text.ClipboardManager, which takes plain text only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	ClipboardManager cm = (ClipboardManager) AppState.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text_data", text);
            cm.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager cm = (android.text.ClipboardManager) AppState.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        }
		
		AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getContext());
		builder.setTitle(AppState.getContext().getString(R.string.dialog_title_check));
		builder.setMessage(AppState.getContext().getString(R.string.dialog_message_copy_completed));
		builder.setPositiveButton(AppState.getContext().getString(android.R.string.ok), null);
		AlertDialog dialog = builder.create();
		dialog.getWindow().setType(AppState.getSlideApp().getSlideForeground() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * Confirms permanent deletion of the removed memos in the selected list and reloads the tasks
	 * on success.
	 */
	public static void showClearWastebasketDialog(final Callback callback) {
		// With no memos on screen, no dialog is shown.
		if (tasksById.size() == 0) {
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getContext());
		builder.setTitle(AppState.getContext().getString(R.string.dialog_title_check));
		builder.setMessage(AppState.getContext().getString(R.string.dialog_message_wastebasket_clear));
		builder.setPositiveButton(AppState.getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The DAO takes the list id as a string; a false result leaves the screen
				// unchanged, with no message.
				boolean result = new TaskDao(AppState.getContext()).deleteRemovedTasks(Long.toString(taskListAdapter.getItem(SyncPrefs.getTasklistPosition()).taskListId));
				if (result) {
                    reloadTasks(callback);
				}
			}
		});
		builder.setNegativeButton(AppState.getContext().getString(android.R.string.cancel), null);
		AlertDialog dialog = builder.create();
		dialog.getWindow().setType(AppState.getSlideApp().getSlideForeground() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	/**
	 * Informs the user that a list was not deleted, with only an OK button and no other action.
	 */
	public static void showListNotDeletedDialog(){
		AlertDialog.Builder builder2 = new AlertDialog.Builder(AppState.getContext());
		builder2.setTitle(AppState.getContext().getString(R.string.dialog_title_check));
		builder2.setMessage(AppState.getContext().getString(R.string.dialog_message_list_not_deleted));
		builder2.setPositiveButton(AppState.getContext().getString(android.R.string.ok), null);
		AlertDialog dialog2 = builder2.create();
		dialog2.getWindow().setType(AppState.getSlideApp().getSlideForeground() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog2.show();
	}

	/**
	 * Opens a date picker on the task's due date and saves the chosen date. The label text and
	 * color are updated only if the save succeeds.
	 */
	public static void showDueDateDialog(final GoogleTask task, final TextView due, final Callback callback) {
		Calendar calendar = Calendar.getInstance();	
		try {
			// A null due date opens the picker on today. If parsing fails, the calendar keeps the
			// current time from getInstance(), so the picker also opens on today.
			calendar.setTime(task.due == null ? new Date() : AppState.getDateTimeFormat().parse(task.due));
		} catch (ParseException e1) {
			e1.toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getContext());
		
		final DatePicker picker = new DatePicker(AppState.getContext());
		picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		builder.setView(picker);
		
		builder.setTitle(AppState.getContext().getString(R.string.dialog_title_select_date));
		builder.setPositiveButton(AppState.getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// DatePicker months start at 0, so one is added: a picker month of 2 builds a
					// string that starts with "3/". The string is then parsed with the calendar
					// date format.
					Date date = AppState.getCalendarDateFormat().parse((picker.getMonth() + 1) + "/" + picker.getDayOfMonth() + "/" + picker.getYear());
					// The task is changed before saveTask runs, so after a failed save it still
					// holds the new date while the label shows the old one.
					task.setDue(AppState.getDateTimeFormat().format(date));
					// The due date is written to the task first. The label text and color change
					// only if saveTask succeeds.
					boolean result = saveTask(task, (TextView)due.getTag(), callback);
					if (result) {
						due.setText(DateFormatter.formatDueText(AppState.getContext(), date));
						try {
							// Compare against today's date without its time part
							if(date.compareTo(AppState.getDateFormat().parse(AppState.getLocalDateFormat().format(new Date()))) == 0){
								due.setTextColor(AppState.getContext().getResources().getColor(R.color.purple));
							} else if(date.compareTo(AppState.getDateFormat().parse(AppState.getLocalDateFormat().format(new Date()))) < 0) {
								due.setTextColor(Color.RED);
							} else {
								due.setTextColor(AppState.getContext().getResources().getColor(R.color.darkgray));
							}
						} catch (ParseException e) {
							e.toString();
						}
					}
				} catch (ParseException e2) {
					e2.toString();
				}
			}
		});
		builder.setNegativeButton(AppState.getContext().getString(android.R.string.cancel), null);
		AlertDialog dialog = builder.create();
		dialog.getWindow().setType(AppState.getSlideApp().getSlideForeground() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * Clears the due date after confirmation and, if the save succeeds, resets the label to the
	 * default due text in dark gray.
	 */
	public static void showResetDueDialog(final GoogleTask task, final TextView due, final Callback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getContext());
		builder.setTitle(R.string.dialog_title_check);
		builder.setMessage(R.string.dialog_message_due_reset);
		builder.setPositiveButton(AppState.getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The due date is cleared on the task before the save, whether or not the save
				// then succeeds.
				task.setDue(null);
				boolean result = saveTask(task, (TextView)due.getTag(), callback);
				if (result) {
					due.setText(R.string.txt_due);
					due.setTextColor(AppState.getContext().getResources().getColor(R.color.darkgray));
				}
			}
		});
		builder.setNegativeButton(AppState.getContext().getString(android.R.string.cancel), null);
		AlertDialog dialog = builder.create();
		dialog.getWindow().setType(AppState.getSlideApp().getSlideForeground() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	/**
	 * Lets the user pick one speech recognition result and passes it to callback.insertText.
	 */
	public static void showVoiceSelection(boolean recognized, List<String> availableChoices, final Callback callback) {
		// When recognized is false, nothing is shown and no text is inserted.
		if (!recognized) {
			return;
		}

		// The array is built once, so the clicked index maps directly to the choice at the same
		// position.
		final String[] items = availableChoices.toArray(new String[0]);

		AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getContext());
		builder.setTitle(AppState.getContext().getString(R.string.dialog_title_voicerecognition_select));
		// With no choices, the title is replaced by a message and the dialog shows no items, so
		// nothing can be inserted.
		if (availableChoices.size() == 0) {
			builder.setTitle(AppState.getContext().getString(R.string.dialog_message_available_choices_not_exist));
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (AppState.getSlideApp().voiceRecognitionNewLine){
					// When replacement is on, the newline word is matched literally and in any case;
					// the rest of the choice keeps its case.
					callback.insertText(items[which].replaceAll("(?iu)" + Pattern.quote(AppState.getSlideApp().voiceRecognitionNewLineString), "\n"));
				} else {
					callback.insertText(items[which]);
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setType(AppState.getSlideApp().getSlideForeground() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
}
