/*
 * Drives the note drawer: drawer lifecycle callbacks and the listeners on each note row pass their
 * work to TaskSyncManager, ListDialogs and the host Callback. Row listeners climb from the touched
 * view to a row layout whose tag holds its GoogleTask. The focus listener records the last edited
 * row and caret, and closing the drawer hands them back to the host. A static licensing callback
 * starts SlideNotesProService when the license is allowed and shows a LicenseDialogs dialog
 * otherwise.
 */
package jp.selmelor.slidenotespro.dialogs;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;

import jp.selmelor.library.c.LicenseDialogs;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import jp.selmelor.slide.drawer.SlideController;
import jp.selmelor.slide.drawer.SlideListeners;
import jp.selmelor.slidenotespro.R;
import jp.selmelor.slidenotespro.SlideNotesProService;
import jp.selmelor.slidenotespro.component.EditTextEx;
import jp.selmelor.slidenotespro.component.tab.TabSelectCallback;
import jp.selmelor.slidenotespro.data.AppState;
import jp.selmelor.slidenotespro.data.PrefDefaults;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTask;
import jp.selmelor.slidenotespro.settings.SyncPrefs;

public final class NoteListHandler extends SlideListeners {
	/**
	 * Static, so every handler shares one instance. Each dialog is shown over the slide app's
	 * foreground from AppState.
	 */
	public static LicenseCheckerCallback licenseCallback = new LicenseCheckerCallback() {

		@Override
		public final void allow() {
			SlideNotesProService.start();
		}

		@Override
		public final void dontAllow(int reason) {
			// 291 is the licensing retry response
			if (reason == 291) {
				// The callback passes itself to the retry dialog.
				LicenseDialogs.showRetryDialog(AppState.getContext(), this, AppState.getSlideApp().getSlideForeground());
			}
			else {
				LicenseDialogs.showNotLicensedDialog(AppState.getContext(), AppState.getSlideApp().getSlideForeground());
			}
		}

		@Override
		public final void applicationError() {
			LicenseDialogs.showExceptionDialog(AppState.getContext(), AppState.getSlideApp().getSlideForeground());
		}
		
	};
	
	private Callback host;
	/**
	 * Row index within its LinearLayout, then caret offset (-1 for none). Both go to
	 * host.focusEditText on close and are reset when another list is chosen.
	 */
	int focusedPosition = 0;
	int cursorPosition = -1;
	
	/**
	 * A value of -1 makes the next onDrawerOpened reload the index from SyncPrefs and rebuild the
	 * choice names. Closing the drawer or clicking in it sets it back to -1.
	 */
	private int selectedIndex = -1;
	
	public NoteListHandler(SlideController controller) {
		super(controller);
		// The constructor throws ClassCastException if the controller does not implement Callback.
		host = (Callback) controller;
	}
	
	@Override
	public final void onDrawerClosed(View drawer) {
		super.onDrawerClosed(drawer);
		selectedIndex = -1;
		host.focusEditText(focusedPosition, cursorPosition);
	}

	@Override
	public final void onDrawerOpened(View drawerView) {
		// A drawer opened by drag-to-choose opens on the list checked in the choice dialog.
		final int category = jp.selmelor.slide.drawer.ListDialogs.listView == null ? 0 : 1;
		// Only the first open after a reset reloads the index and rebuilds
		// PrefDefaults.choiceItems from the adapter.
		if (selectedIndex == -1) {
			selectedIndex = SyncPrefs.getTasklistPosition();
			final String[] names = new String[TaskSyncManager.getTaskListAdapter().getCount()];
			for(int j=0; j<TaskSyncManager.getTaskListAdapter().getCount(); j++) names[j] = TaskSyncManager.getTaskListAdapter().getItem(j).toString();
			PrefDefaults.choiceItems = names;
		}
		// The names are set before super.onDrawerOpened runs.
		super.onDrawerOpened(drawerView);
		// Without a drag-to-choose list, the saved index is used. Otherwise the checked row is
		// used and listView is cleared, so the next open falls back to the saved index.
		if (category == 0) host.setSpinnerSelection(selectedIndex);
		else {
			host.setSpinnerSelection(jp.selmelor.slide.drawer.ListDialogs.listView.getCheckedItemPosition());
			jp.selmelor.slide.drawer.ListDialogs.listView = null;
		}
		TaskSyncManager.reloadTasks(host);
	}

	@Override
	public final void onClick(View v) {
		super.onClick(v);
		EditTextEx.singleTapped = false;
		selectedIndex = -1;
		host.onDrawerClick(v);
	}
	
	@Override
	public final void onDrawerStateChanged() {
		// The host is told only when the drawer has ended up closed.
		if (!drawerOpened) host.onDrawerHidden();
	}
	
	public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public final void onFocusChange(View v, boolean hasFocus) {
			// Focus changes while the drawer is closed are ignored: nothing is saved and the
			// stored positions stay as they were.
			if (!drawerOpened) return;
			final EditTextEx editText = (EditTextEx) v;
			final ViewGroup rootLayout = (ViewGroup) editText.getParent();
			if (hasFocus) {
				host.onEditFocused();
				AppState.setEditText(editText);
			}
			else {
				final String editTextString = editText.getText().toString();
				final GoogleTask task = (GoogleTask)rootLayout.getTag();
				// A save runs only when the text differs from title followed by notesBody. For
				// example, title "Milk", body " 2L" and text "Milk 2L" save nothing.
				if (!editTextString.equals(task.title + task.notesBody)) {
					task.setNotes(editTextString);
					TaskSyncManager.saveTask(task, (TextView)rootLayout.findViewById(R.id.textView), host);
				}
				cursorPosition = editText.getSelectionStart();
				AppState.setEditText(null);
			}
			// Runs on both gain and loss of focus.
			focusedPosition = ((LinearLayout)rootLayout.getParent()).indexOfChild(rootLayout);
		}
	};

	public View.OnClickListener addNoteClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			// In trash mode the add button offers to clear the wastebasket instead.
			if (AppState.isTrashMode()) ListDialogs.showClearWastebasketDialog(host);
			else {
				TaskSyncManager.addNewTask(host);
				host.updateNavigationProgress();
			}
		}
	};
	public View.OnClickListener filterToggleListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			AppState.setTrashMode(!AppState.isTrashMode());
			TaskSyncManager.reloadTasks(host);
		}
	};
	public View.OnClickListener voiceClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			// The recognised text goes in at this caret of the memo being edited (insertText).
			if (AppState.getEditText() != null) cursorPosition = AppState.getEditText().getSelectionStart();
			TaskSyncManager.startVoiceInput();
		}
	};
	public View.OnClickListener syncClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			// Sync is ignored in trash mode.
			if (!AppState.isTrashMode()) {
				host.showSyncing();
				TaskSyncManager.fetchTaskListsIfNeeded();
			}
		}
	};
	
	public View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			// The share button sits two levels below the row layout, so the editor is looked up
			// from its grandparent.
			final EditText edit = (EditText)((ViewGroup)((ViewGroup)v.getParent()).getParent()).findViewById(R.id.editText);
			final String text = edit.getText().toString();
			ListDialogs.copyToClipboard(text);
		}
	};
	public View.OnClickListener dueDateClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			final ViewGroup rootLayout = (ViewGroup)((ViewGroup)v.getParent()).getParent();
			final GoogleTask task = (GoogleTask) rootLayout.getTag();
			// Due dates can be changed only outside trash mode and on tasks whose status is not
			// "completed".
			final boolean checked = task.status.equals("completed");
			if (!AppState.isTrashMode() && !checked) {
				ListDialogs.showDueDateDialog(task, (TextView)v, host);
			}
		}
	};
	public View.OnLongClickListener dueDateLongClickListener = new View.OnLongClickListener() {
		@Override
		public final boolean onLongClick(View v) {
			final ViewGroup rootLayout = (ViewGroup)((ViewGroup)v.getParent()).getParent();
			final GoogleTask task = (GoogleTask) rootLayout.getTag();
			final boolean checked = task.status.equals("completed");
			if (!AppState.isTrashMode() && !checked) {
				ListDialogs.showResetDueDialog(task, (TextView)v, host);
			}
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	};
	public View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			final ViewGroup rootLayout = (ViewGroup)((ViewGroup)v.getParent()).getParent();
			final GoogleTask task = (GoogleTask)rootLayout.getTag();
			final EditText edit = (EditText)rootLayout.findViewById(R.id.editText);
			// The editor text is written into the task first, so unsaved edits travel with the
			// toggle.
			task.setNotes(edit.getText().toString());
			task.setDeleted(task.deleted ? 0 : 1);
			// The row leaves the map and the view only if the save reports success; on failure
			// nothing else changes.
			if (TaskSyncManager.saveTask(task,
					(TextView)rootLayout.findViewById(R.id.textView), host)) {
				int target = -1;
				// The index is taken before removal. If row 2 of 5 had focus, target is 2, and
				// after removal index 2 is the next row, which is passed to host.focusItem.
				if (edit.hasFocus()) target = ((LinearLayout)rootLayout.getParent()).indexOfChild(rootLayout);
				TaskSyncManager.getTasksById().remove(task.taskId);
				((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
				if (target != -1) host.focusItem(target);
				// With no tasks left, trash mode resets the menu buttons and normal mode hides
				// them.
				if (TaskSyncManager.getTasksById().size() == 0) {
					if (AppState.isTrashMode()) host.resetMenuButtons();
					else host.setMenuButtonsVisible(false);
				}
				host.updateNavigationProgress();
			}
		}
	};
	public View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			final ViewGroup rootLayout = (ViewGroup)((ViewGroup)v.getParent()).getParent();
			final GoogleTask task = (GoogleTask)rootLayout.getTag();
			ListDialogs.showMoveToListDialog(task, rootLayout, host);
		}
	};
	public View.OnClickListener commitEditListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			if (AppState.getEditText() != null) {
				final ViewGroup rootLayout = (ViewGroup)AppState.getEditText().getParent();
				final String editTextString = AppState.getEditText().getText().toString();
				final GoogleTask task = (GoogleTask)rootLayout.getTag();
				// This is the same unchanged-text check as in focusListener; edits are never saved
				// in trash mode.
				if (!AppState.isTrashMode() && !editTextString.equals(task.title + task.notesBody)) {
					task.setNotes(editTextString);
					TaskSyncManager.saveTask(task, (TextView)rootLayout.findViewById(R.id.textView), host);
				}
			}
		}
	};
	public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public final boolean onLongClick(View v) {
			ListDialogs.showListOperationDialog(host);
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};
	
	public CompoundButton.OnCheckedChangeListener completedCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			final ViewGroup rootLayout = (ViewGroup)((ViewGroup)buttonView.getParent()).getParent();
			final GoogleTask task = (GoogleTask)rootLayout.getTag();
			task.setStatus(isChecked ? "completed" : "needsAction");
			final EditText edit = (EditText)rootLayout.findViewById(R.id.editText);
			final TextView textViewDue = (TextView)rootLayout.findViewById(R.id.textViewDue);
			task.setNotes(edit.getText().toString());
			// The views are restyled only when the save succeeds.
			if (TaskSyncManager.saveTask(task, (TextView)rootLayout.findViewById(R.id.textView), host)) {
				int target = -1;
				// The row index is kept for refocusing if the editor had focus, or if a task is
				// unchecked in a list sorted by status.
				if (edit.hasFocus() || (!isChecked && host.isSortedByStatus()))
				{
					target = ((LinearLayout)rootLayout.getParent()).indexOfChild(rootLayout);
				}
				// Checking adds strike-through and turns off editor focus and due-label taps;
				// unchecking reverses all of them.
				edit.setPaintFlags(isChecked ? (edit.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG) : (edit.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG));
				edit.setFocusableInTouchMode(!isChecked);
				edit.setFocusable(!isChecked);
				textViewDue.setClickable(!isChecked);
				textViewDue.setLongClickable(!isChecked);
				if (!isChecked && task.due != null) {
					try {
						Date dueDate = AppState.getDateTimeFormat().parse(task.due);
						// The due time is compared with today's date, formatted with the local
						// format and parsed back with the date format. Equal shows purple, earlier
						// shows red and later shows dark gray. A ParseException leaves the color
						// as it was.
						if(dueDate.compareTo(AppState.getDateFormat().parse(AppState.getLocalDateFormat().format(new Date()))) == 0) textViewDue.setTextColor(AppState.getContext().getResources().getColor(R.color.purple));
						else if(dueDate.compareTo(AppState.getDateFormat().parse(AppState.getLocalDateFormat().format(new Date()))) < 0) textViewDue.setTextColor(Color.RED);
							else textViewDue.setTextColor(AppState.getContext().getResources().getColor(R.color.darkgray));
					}
					catch(ParseException e) {e.toString();}
				}
				else {
					// Completed tasks and tasks without a due date show dark gray.
					textViewDue.setTextColor(AppState.getContext().getResources().getColor(R.color.darkgray));
				}
				if (target != -1) host.focusItem(target);
				host.updateNavigationProgress();
			}
		}
	};
	
	public TabSelectCallback tabSelectListener = new TabSelectCallback() {
		@Override
		public final void onTabSelected(int position) {
			// Only choosing a different list while the drawer is open does anything, and the new
			// list starts at row 0 with no saved caret.
			if (drawerOpened && SyncPrefs.getTasklistPosition() != position) {
				EditTextEx.singleTapped = false;
				focusedPosition = 0;
				cursorPosition = -1;
				host.setSpinnerSelection(position);
				TaskSyncManager.reloadTasks(host);
			}
		}
	};
	
	public AdapterView.OnItemSelectedListener spinnerSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Same handling as tabSelectListener, so the spinner and the tabs switch lists the
			// same way.
			if (drawerOpened && SyncPrefs.getTasklistPosition() != position) {
				EditTextEx.singleTapped = false;
				focusedPosition = 0;
				cursorPosition = -1;
				host.setSpinnerSelection(position);
				TaskSyncManager.reloadTasks(host);
			}
		}

		@Override
		public final void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
}
