/*
 * Builds and runs the memo list shown inside the slide-out drawers. Each GoogleTask becomes an
 * inflated memo frame with editable text, a due label, a completion checkbox and action buttons,
 * all wired to listeners taken from the NoteListHandler passed to setCallbacks. showMemos rebuilds
 * one shared contentLayout from a task map, tracks whether every task is completed, and refreshes
 * the menu bars in both drawers; focusEditText then moves focus to a focusable memo. In BOTH slide
 * mode contentLayout is moved between the start and end drawer scroll views as drawers open and
 * close, while single-side modes attach it once in buildDrawers. setCallbacks must run before
 * buildDrawers or createMemoView, because both read noteListHandler.
 */
package jp.selmelor.slidenotespro.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.slide.component.DrawerLayout;
import jp.selmelor.slide.component.ObservableScrollView;
import jp.selmelor.slide.core.DrawerOptions;
import jp.selmelor.slide.config.SlidePrefs;
import jp.selmelor.slide.drawer.DrawerScreen;
import jp.selmelor.slide.drawer.SlideListeners;
import jp.selmelor.slidenotespro.R;
import jp.selmelor.slidenotespro.SlideNotesProService;
import jp.selmelor.slidenotespro.component.EditTextEx;
import jp.selmelor.slidenotespro.component.IcsSpinner;
import jp.selmelor.slidenotespro.data.AppState;
import jp.selmelor.slidenotespro.database.TaskDao;
import jp.selmelor.slidenotespro.settings.SyncPrefs;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTask;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;
import jp.selmelor.slidenotespro.sync.SyncNotifier;
import jp.selmelor.slidenotespro.util.DateFormatter;

public final class MemoListView extends DrawerScreen implements Callback {

	/**
	 * Maps each task id to its memo frame so updateMemoTag can swap a frame's task tag without
	 * scanning contentLayout. showMemos clears it, and createMemoView adds an entry for every
	 * frame it builds.
	 */
	private final android.support.v4.util.LongSparseArray<ViewGroup> memoViews = new android.support.v4.util.LongSparseArray<ViewGroup>();

	/**
	 * The single container holding every memo frame. buildDrawers inflates it once and later calls
	 * reuse it; detachViews sets it to null when onDestroy is true.
	 */
	private ViewGroup contentLayout;
	/**
	 * buildDrawers assigns this spinner on Honeycomb and later, and icsSpinner below it; each ends
	 * up holding the last of the four spinners configured.
	 */
	private Spinner spinner;
	private IcsSpinner icsSpinner;

	/**
	 * Scroll offset recorded by saveScrollPosition and applied to both drawers by restoreScroll;
	 * it stays 0 whenever listScrollTop is set.
	 */
	private int scrollY = 0;
	/**
	 * True when the list has no focusable memo or every shown task is completed; showMemos and
	 * focusEditText maintain it, and isAllCompleted and isSortedByStatus report it.
	 */
	private boolean allCompleted = false;

	private NoteListHandler noteListHandler;

	public MemoListView(Context context, LayoutInflater inflater) {
		super(context, inflater);

		// Runs on construction, before buildDrawers reads the task list cache and adapter.
		TaskSyncManager.refreshTaskLists();
	}

	/**
	 * Creates one memo frame from a task. The frame is tagged with the task and registered in
	 * memoViews, and its colours, size and alpha come from the AppState slide app settings.
	 * Completed tasks are struck through and unfocusable. Trash mode makes the memo read-only and
	 * turns the delete button into undo.
	 */
	private View createMemoView(final GoogleTask tuple) {
		final boolean completed = tuple.status.equals("completed");
		Date dueDate = null;

		// If parsing fails, dueDate stays null, so the due label keeps the layout's default text
		// and gets no overdue colouring.
		try {
			if (tuple.due != null) {
				dueDate = AppState.getDateTimeFormat().parse(tuple.due);
			}
		} catch (final ParseException e) {
			e.toString();
		}

		final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.memo_frame, new LinearLayout(context), false);
		layout.setTag(tuple);
		memoViews.put(tuple.taskId, layout);

		final TextView updatedText = (TextView) layout.findViewById(R.id.textView);
		updatedText.setText(completed ? DateFormatter.formatCompletedText(context, tuple.completed) : DateFormatter.formatUpdatedText(context, tuple.updated));

		final TextView dueText = (TextView) layout.findViewById(R.id.textViewDue);
		dueText.setText((dueDate != null ? DateFormatter.formatDueText(context, dueDate) : dueText.getText().toString()));
		dueText.setOnClickListener(noteListHandler.dueDateClickListener);
		dueText.setOnLongClickListener(noteListHandler.dueDateLongClickListener);
		// The due label carries the updated/completed label as its tag, so a listener given the
		// due view can reach that label.
		dueText.setTag(updatedText);

		final EditText editText = (EditText) layout.findViewById(R.id.editText);
		editText.setTextSize(AppState.getSlideApp().memoTextSize);
		editText.setBackgroundColor(AppState.getSlideApp().memoRgb);
		editText.setTextColor(AppState.getSlideApp().memoTextRgb);
		editText.getBackground().setAlpha(AppState.getSlideApp().memoAlpha);
		// Title and notes body are joined directly; no separator is inserted here.
		editText.setText(tuple.title + tuple.notesBody);

		editText.setOnFocusChangeListener(noteListHandler.focusListener);

		if (completed) {
			editText.setPaintFlags(editText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// Making completed memos unfocusable is what lets focusEditText skip them while
			// searching.
			editText.setFocusable(false);
			dueText.setClickable(false);
			dueText.setLongClickable(false);
		} else if (dueDate != null) {
			try {
				// Today's date without the time part
				final Date todayDate = AppState.getDateFormat().parse(AppState.getLocalDateFormat().format(new Date()));
				// An exact match (due today) turns the label purple, an earlier date turns it red,
				// and a future date keeps the default colour. Equality assumes dueDate carries the
				// same time part as todayDate.
				if (dueDate.compareTo(todayDate) == 0) {
					dueText.setTextColor(context.getResources().getColor(R.color.purple));
				} else if (dueDate.compareTo(todayDate) < 0) {
			    	dueText.setTextColor(Color.RED);
				}
			} catch (final ParseException e) {
				e.toString();
			}
		}

		final LinearLayout bottomLayout = (LinearLayout) layout.findViewById(R.id.memoBottomLinearLayout);
		bottomLayout.setBackgroundColor(AppState.getSlideApp().memoRgb);
		bottomLayout.getBackground().setAlpha(AppState.getSlideApp().memoAlpha);

		((ImageButton) layout.findViewById(R.id.copyImageButton)).setOnClickListener(noteListHandler.shareClickListener);

		final ImageButton deleteButton = (ImageButton) layout.findViewById(R.id.deleteImageButton);
		deleteButton.setOnClickListener(noteListHandler.deleteClickListener);

		final CheckBox completedCheckBox = (CheckBox) layout.findViewById(R.id.completedCheckBox);
		completedCheckBox.setChecked(completed);
		completedCheckBox.setOnCheckedChangeListener(noteListHandler.completedCheckedListener);

		// In trash mode the memo cannot be edited, completed or re-dated, and the delete button
		// shows an undo icon.
		if (AppState.isTrashMode()) {
			editText.setFocusable(false);
			deleteButton.setImageResource(R.drawable.ic_action_undo);
			completedCheckBox.setEnabled(false);
			dueText.setClickable(false);
			dueText.setLongClickable(false);
		} else {
			deleteButton.setImageResource(android.R.drawable.ic_delete);
		}

		((ImageButton) layout.findViewById(R.id.moveImageButton)).setOnClickListener(noteListHandler.editClickListener);

		if (AppState.isTrashMode() || completed) {
			editText.clearFocus();
		}

		// memoDueMove controls whether the bottom bar with the due label and buttons is shown;
		// GONE also removes its space.
		if (AppState.getSlideApp().memoDueMove) {
			layout.findViewById(R.id.memoBottomLinearLayout).setVisibility(View.VISIBLE);
		} else {
			layout.findViewById(R.id.memoBottomLinearLayout).setVisibility(View.GONE);
		}

		return layout;
	}

	@Override
	public void focusItem(final int position) {
		focusEditText(position, -1);
	}

	@Override
	public void focusEditText(final int position, final int cursorPosition) {
		int selection;

		if (contentLayout.getChildCount() == 0) {
			allCompleted = true;
			setMenuButtonsVisible(false);

			EditTextEx.singleTapped = false;

			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);

			return;
		}

		// An out-of-range start falls back to 0. For example, position 5 with 3 memos starts the
		// search at memo 0.
		int i = ((position >= contentLayout.getChildCount() || position < 0) ? 0 : position);
		EditText editText = null;

		// Search forward for a focusable memo, wrapping around to the start once
		boolean wrapped = false;
		// i only moves forward. Reaching the end the first time resets it to 0, and reaching it
		// again means no memo is focusable. Example: with 3 memos, start 2 and all unfocusable,
		// the loop checks 2, wraps, checks 0, 1, 2, then gives up.
		while (editText == null || !editText.isFocusable()) {
			if (i < contentLayout.getChildCount()) {
				editText = (EditText) contentLayout.getChildAt(i++).findViewById(R.id.editText);

			} else {
				if (wrapped) {
					allCompleted = true;
					setMenuButtonsVisible(false);

					EditTextEx.singleTapped = false;

					((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);

					return;
				}
				wrapped = true;
				i = 0;
			}
		}

		setMenuButtonsVisible(true);
		allCompleted = false;

		editText.requestFocus();
		// Without an explicit cursor, the cursor goes to the end of the text ("abc" gives 3),
		// except that a memo holding only "\n" puts it at 0.
		if (cursorPosition == -1) {
			selection = (editText.getText().toString().equals("\n") ? 0 : editText.getText().length());

		} else {
			// A requested cursor is capped at the text length; 10 on "abc" gives 3.
			selection = (cursorPosition < editText.getText().length() ? cursorPosition : editText.getText().length());
		}
		editText.setSelection(selection);

		// Records this editor as the current one in AppState before colours are reapplied.
		AppState.setEditText(editText);

		applyColors();
	}

	@Override
	public void saveScrollPosition(final View v) {
		if (v.getParent() == startDrawer) {
			this.scrollY = (AppState.getSlideApp().listScrollTop ? 0 : ((ScrollView) startDrawer.findViewById(R.id.scrollView)).getScrollY());

		} else {
			this.scrollY = (AppState.getSlideApp().listScrollTop ? 0 : ((ScrollView) endDrawer.findViewById(R.id.scrollView)).getScrollY());

		}
	}

	@Override
	public void reloadMemos(final Long selectedTabId) {
		final GoogleTaskList current = TaskSyncManager.getTaskListAdapter().getItem(SyncPrefs.getTasklistPosition() < TaskSyncManager.getTaskListAdapter().getCount() ? SyncPrefs.getTasklistPosition() : TaskSyncManager.getTaskListAdapter().getCount() - 1);
		boolean selected = false;

		TaskSyncManager.getTaskListCache().clear();
		TaskSyncManager.getTaskListAdapter().clear();

		int i = 0;
		for (GoogleTaskList taskList : TaskSyncManager.getTaskLists()) {

			TaskSyncManager.getTaskListCache().put(taskList.taskListId, taskList);
			TaskSyncManager.getTaskListAdapter().add(taskList);

			if (selectedTabId == -1) {
				if (Long.toString(taskList.taskListId).equals(Long.toString(current.taskListId))) {
					setSpinnerSelection(i);
					selected = true;
				}
			} else {
				if (taskList.taskListId == selectedTabId) {
					setSpinnerSelection(i);
					selected = true;
				}
			}
			++i;
		}

		if (!selected) {
			setSpinnerSelection((SyncPrefs.getTasklistPosition() < TaskSyncManager.getTaskListAdapter().getCount() ? SyncPrefs.getTasklistPosition() : TaskSyncManager.getTaskListAdapter().getCount() - 1));
		}

		updateNavigationProgress();
	}

	@Override
	public void insertText(final String text) {
		final EditText editText = (EditText) contentLayout.getChildAt(noteListHandler.focusedPosition).findViewById(R.id.editText);

		final int startCursor = noteListHandler.cursorPosition;

		editText.setText(editText.getText().toString().substring(0, startCursor) + text + editText.getText().toString().substring(startCursor));
		editText.requestFocus();

		editText.setSelection(startCursor + text.length());
	}

	@Override
	public void showMemos(final Map<Long, GoogleTask> tuples) {
		memoViews.clear();

		contentLayout.removeAllViews();

		// Starts true, and the first task that is not completed clears it, so an empty map leaves
		// it true.
		allCompleted = true;

		for (Map.Entry<Long, GoogleTask> entry : tuples.entrySet()) {
			final GoogleTask tuple = entry.getValue();

			allCompleted = (tuple.status.equals("completed") ? allCompleted : false);

			contentLayout.addView(createMemoView(tuple));
		}

		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);

		final boolean isEmpty = tuples.size() == 0;
		final boolean allCompleted2 = allCompleted;

		// Visits both drawers (i) and their top and bottom menu bars (j), four bars in all. In
		// trash mode menuBtn2 becomes delete and is hidden when the list is empty; otherwise it is
		// an always-visible add button. Voice buttons show only outside trash mode when some task
		// is incomplete.
		for (int i = 0; i < 2; ++i) {
			final View drawerView = (i == 0 ? startDrawerView : endDrawerView);
			for (int j = 0; j < 2; ++j) {
				final LinearLayout top = (LinearLayout) drawerView.findViewById((j == 0 ? R.id.menuTop : R.id.menuBottom));

				final boolean visible;
				if (AppState.isTrashMode()) {
					final ImageButton deleteButton = (ImageButton) top.findViewById(R.id.menuBtn2);
					deleteButton.setImageResource(android.R.drawable.ic_delete);
					deleteButton.setVisibility((isEmpty ? View.INVISIBLE : View.VISIBLE));

					((ImageButton) top.findViewById(R.id.menuBtn3)).setImageResource(R.drawable.ic_action_discard_white);

					visible = false;

				} else {
					final ImageButton plusButton = (ImageButton) top.findViewById(R.id.menuBtn2);
					plusButton.setImageResource(android.R.drawable.ic_input_add);
					plusButton.setVisibility(View.VISIBLE);

					((ImageButton) top.findViewById(R.id.menuBtn3)).setImageResource(R.drawable.ic_action_discard);

					if (!allCompleted2) {
						visible = true;
					} else {
						visible = false;
					}
				}

				setMenuButtonsVisible(visible);
			}
		}

		applyColors();

		// Auto-focus applies only outside trash mode, where memos can be edited.
		if (!AppState.isTrashMode()) {
			if (SlidePrefs.isAutoFocus()) {
				focusEditText(0, -1);
			}
		}

		updateNavigationProgress();
	}

	@Override
	public void setCallbacks(final SlideListeners callbacks) {
		super.setCallbacks(callbacks);
		// The callbacks object must be a NoteListHandler, or this cast throws ClassCastException.
		noteListHandler = (NoteListHandler) callbacks;
	}

	@Override
	public void closeDrawer(final DrawerLayout drawer) {
		// In BOTH mode the shared contentLayout is detached from the closing drawer so openDrawer
		// can attach it to whichever drawer opens next.
		super.closeDrawer(drawer);

		if (AppState.getSlideApp().slideIndication.equals(DrawerOptions.BOTH)) {
			((ViewGroup) (isStartDrawer(drawer) ? startDrawerView : endDrawerView).findViewById(R.id.scrollView)).removeView(contentLayout);
		}
	}

	@Override
	public void openDrawer(final DrawerLayout drawer, final boolean withSpinner) {
		// A view can have only one parent, so contentLayout is added only while it is detached.
		if (AppState.getSlideApp().slideIndication.equals(DrawerOptions.BOTH) && contentLayout.getParent() == null) {
			((ViewGroup) (isStartDrawer(drawer) ? startDrawerView : endDrawerView).findViewById(R.id.scrollView)).addView(contentLayout);
		}

		super.openDrawer(drawer, withSpinner);
	}

	@Override
	public void addViews(final GoogleTask tuple) {
		contentLayout.addView(createMemoView(tuple), 0);

		focusEditText(0, -1);
	}

	@Override
	public void setSpinnerSelection(final int position) {
		SyncPrefs.saveTasklistPosition(position);

		for (int i = 0; i < 2; ++i) {
			final View drawerView = (i == 0 ? startDrawerView : endDrawerView);
			for (int j = 0; j < 2; ++j) {
				final LinearLayout top = (LinearLayout) drawerView.findViewById((j == 0 ? R.id.menuTop : R.id.menuBottom));
				final LinearLayout container = (LinearLayout) top.getParent();

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					((IcsSpinner) container.findViewById(R.id.spinner)).setSelection(position);
				} else {
					((Spinner) container.findViewById(R.id.spinner)).setSelection(position);
				}
			}
		}
	}

	@Override
	public void updateMemoTag(final GoogleTask tuple) {
		final ViewGroup memoView = memoViews.get(tuple.taskId);
		if (memoView != null) {
			memoView.setTag(tuple);
		}
	}

	@Override
	public void detachViews(final boolean closeDrawer, final boolean onDestroy) {
		super.detachViews(closeDrawer, onDestroy);

		// Removes the shared contentLayout from whichever drawer holds it so it can be reattached
		// on the next build or open.
		if (AppState.getSlideApp().slideIndication.equals(DrawerOptions.BOTH) && contentLayout.getParent() != null) {
			((ViewGroup) contentLayout.getParent()).removeView(contentLayout);
		}

		if (onDestroy) {
			contentLayout = null;
		}
	}

	@Override
	public void setMenuButtonsVisible(final boolean visible) {
		// INVISIBLE keeps the buttons' space. Only the voice buttons (menuBtn4) are affected.
		final int visibility = (visible ? View.VISIBLE : View.INVISIBLE);
		for (int i = 0; i < 2; ++i) {
			final View drawerView = (i == 0 ? startDrawerView : endDrawerView);
			for (int j = 0; j < 2; ++j) {
				final LinearLayout top = (LinearLayout) drawerView.findViewById((j == 0 ? R.id.menuTop : R.id.menuBottom));
				final ImageButton voiceButton = (ImageButton) top.findViewById(R.id.menuBtn4);
				voiceButton.setVisibility(visibility);
			}
		}
	}

	@Override
	public boolean isAllCompleted() {
		return allCompleted;
	}

	@Override
	public boolean isSortedByStatus() {
		return isAllCompleted();
	}

	@Override
	public void addViews(final View container) {
		contentLayout.addView(container);
	}

	@Override
	public void onDrawerClick(final View drawer) {
		saveScrollPosition(drawer);
	}

	@Override
	public void onDrawerHidden() {
		restoreScroll();
	}

	@Override
	public void onEditFocused() {
		setMenuButtonsVisible(true);
	}

	@Override
	public void showSyncing() {
		SyncNotifier.showSyncNotification(context);
		SyncNotifier.scheduleSyncHide();
	}

	@Override
	public void reload() {
		reloadMemos(-1L);
	}

	@Override
	public void restoreScroll() {
		((ObservableScrollView) startDrawerView.findViewById(R.id.scrollView)).setNotFocusScroll(true);
		((ObservableScrollView) endDrawerView.findViewById(R.id.scrollView)).setNotFocusScroll(true);

		((ScrollView) startDrawer.findViewById(R.id.scrollView)).scrollTo(0, (AppState.getSlideApp().listScrollTop ? 0 : scrollY));
		((ScrollView) endDrawer.findViewById(R.id.scrollView)).scrollTo(0, (AppState.getSlideApp().listScrollTop ? 0 : scrollY));
	}

	@Override
	public void resetMenuButtons() {
		for (int i = 0; i < 2; ++i) {
			final View drawerView = (i == 0 ? startDrawerView : endDrawerView);
			for (int j = 0; j < 2; ++j) {
				final LinearLayout top = (LinearLayout) drawerView.findViewById((j == 0 ? R.id.menuTop : R.id.menuBottom));
				final ImageButton deleteButton = (ImageButton) top.findViewById(R.id.menuBtn2);
				deleteButton.setImageResource(android.R.drawable.ic_delete);
				deleteButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void updateNavigationProgress() {
		if (startNavContainer == null) {
			return;
		}
		if (SlidePrefs.getStartNavigation() == 0) {
			return;
		}

		final GoogleTaskList current = TaskSyncManager.getTaskListAdapter().getItem(SyncPrefs.getTasklistPosition());
		final int[] progress = new TaskDao(AppState.getContext()).countTasks(Long.toString(current.taskListId));
		int maxTasks = TaskSyncManager.getTaskListAdapter().getCount();
		for (int i = 0; i < 3; ++i) {
			maxTasks = Math.max(maxTasks, progress[i]);
		}
		// Zero-pad the counters to the width of the largest value
		final String maxDecimal = Integer.toString(maxTasks);
		final String format = "%1$0" + Integer.toString(maxDecimal.length()) + "d";

		// Covers every start navigation child, plus one extra pass for the end container when it
		// exists and end navigation is on; that extra index equals the child count.
		for (int i = 0; i < startNavContainer.getChildCount() + (endNavContainer != null && SlidePrefs.getEndNavigation() != 0 ? 1 : 0); ++i) {
			final View container;
			if (i == startNavContainer.getChildCount()) {
				container = endNavContainer.findViewById(R.id.drawer);
			} else {
				container = startNavContainer.getChildAt(i).findViewById(R.id.drawer);
			}

			final ProgressBar bar1 = (ProgressBar) container.findViewById(R.id.navigationProgressBar1);
			bar1.setMax(maxTasks);
			bar1.setProgress(progress[0]);

			final ProgressBar bar2 = (ProgressBar) container.findViewById(R.id.navigationProgressBar2);
			bar2.setMax(maxTasks);
			bar2.setProgress(progress[1]);

			final ProgressBar bar3 = (ProgressBar) container.findViewById(R.id.navigationProgressBar3);
			bar3.setMax(maxTasks);
			bar3.setProgress(progress[2]);

			final ProgressBar bar4 = (ProgressBar) container.findViewById(R.id.navigationProgressBar4);
			bar4.setMax(maxTasks);
			bar4.setProgress(TaskSyncManager.getTaskListAdapter().getCount());

			final TextView text1 = (TextView) container.findViewById(R.id.navigationTextView1);
			text1.setTextColor(AppState.getSlideApp().memoTextRgb);
			text1.setText(String.format(format, progress[0]));

			final TextView text2 = (TextView) container.findViewById(R.id.navigationTextView2);
			text2.setTextColor(AppState.getSlideApp().memoTextRgb);
			text2.setText(String.format(format, progress[1]));

			final TextView text3 = (TextView) container.findViewById(R.id.navigationTextView3);
			text3.setTextColor(AppState.getSlideApp().memoTextRgb);
			text3.setText(String.format(format, progress[2]));

			final TextView text4 = (TextView) container.findViewById(R.id.navigationTextView4);
			text4.setTextColor(AppState.getSlideApp().memoTextRgb);
			text4.setText(String.format(format, TaskSyncManager.getTaskListAdapter().getCount()));
		}
	}

	@Override
	public void buildDrawers() {
		super.buildDrawers();

		int currentItemId = SyncPrefs.getTasklistPosition();
		currentItemId = (currentItemId < TaskSyncManager.getTaskListCache().size() && currentItemId >= 0) ? currentItemId : 0;
		SyncPrefs.saveTasklistPosition(currentItemId);

		for (int i = 0; i < 2; ++i) {
			final View drawerView = (i == 0 ? startDrawerView : endDrawerView);
			for (int j = 0; j < 2; ++j) {
				final LinearLayout top = (LinearLayout) drawerView.findViewById((j == 0 ? R.id.menuTop : R.id.menuBottom));
				((ImageButton) top.findViewById(R.id.menuBtn2)).setOnClickListener(noteListHandler.addNoteClickListener);
				((ImageButton) top.findViewById(R.id.menuBtn3)).setOnClickListener(noteListHandler.filterToggleListener);

				final ImageButton voiceButton = (ImageButton) top.findViewById(R.id.menuBtn4);
				voiceButton.setOnClickListener(noteListHandler.voiceClickListener);
				voiceButton.setImageResource(R.drawable.ic_action_mic);

				final LinearLayout container = (LinearLayout) top.getParent();
				final ImageButton reloadButton = (ImageButton) container.findViewById(R.id.reloadImageButton);
				reloadButton.setOnClickListener(noteListHandler.syncClickListener);

				if (!PackageFlavor.isProPackage() || AppState.getSlideApp().getAccount() == null) {
					reloadButton.setVisibility(View.GONE);
				}

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					icsSpinner = (IcsSpinner) container.findViewById(R.id.spinner);
					icsSpinner.setAdapter(TaskSyncManager.getTaskListAdapter());
					icsSpinner.setOnItemSelectedListener(noteListHandler.tabSelectListener);
					icsSpinner.setOnLongClickListener(noteListHandler.longClickListener);
					icsSpinner.setSelection(currentItemId);
				} else {
					spinner = (Spinner) container.findViewById(R.id.spinner);
					spinner.setAdapter(TaskSyncManager.getTaskListAdapter());
					spinner.setOnItemSelectedListener(noteListHandler.spinnerSelectedListener);
					spinner.setOnLongClickListener(noteListHandler.longClickListener);
					spinner.setSelection(currentItemId);
				}
			}
		}

		startDrawer.setRefreshBackground(true);
		endDrawer.setRefreshBackground(true);

		// contentLayout is inflated once and kept across rebuilds.
		if (contentLayout == null) {
			contentLayout = (ViewGroup) inflater.inflate(R.layout.contents, new LinearLayout(context), false);
		}

		// Single-side modes attach contentLayout permanently: SIDE_RIGHT uses the start drawer and
		// SIDE_LEFT the end drawer. BOTH mode attaches it in openDrawer instead.
		if (AppState.getSlideApp().slideIndication.equals(DrawerOptions.SIDE_RIGHT)) {
			((ViewGroup) startDrawerView.findViewById(R.id.scrollView)).addView(contentLayout);

		} else if (AppState.getSlideApp().slideIndication.equals(DrawerOptions.SIDE_LEFT)) {
			((ViewGroup) endDrawerView.findViewById(R.id.scrollView)).addView(contentLayout);

		}

		((SlideNotesProService) context).notesManager = this;
	}
}
