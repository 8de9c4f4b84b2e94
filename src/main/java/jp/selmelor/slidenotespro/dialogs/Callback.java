package jp.selmelor.slidenotespro.dialogs;

import android.view.View;

import java.util.Map;

import jp.selmelor.slide.drawer.SlideController;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTask;

/**
 * UI hooks that the dialog and sync code call back into to update the slide-out task list views.
 */
public interface Callback extends SlideController {
	
	/**
	 * Focuses the specified view.
     *
	 * @param position  Position of view in the list container.
	 */
	void focusItem(int position);
	
	/**
	 * Focuses the specified text.
     *
	 * @param position  Position of view in the list container.
	 * @param selIndex  Position of text in the EditText.
	 */
	void focusEditText(int position, int selIndex);

    /**
     * Adds the specified view to the list container.
     * @param container  View to add.
     */
	void addViews(View container);

    /**
     * Shows the specified tasks.
     *
     * @param memos  Tasks to be added.
     */
	void showMemos(Map<Long, GoogleTask> memos);

    /**
     * Adds the specified task to list.
     *
     * @param task  Task to be added.
     */
	void addViews(GoogleTask task);

    /**
     * Inserts the specified text to current focused view.
     *
     * @param text Text to insert.
     */
	void insertText(String text);

    /**
     * Sets selected tasklist spinner item.
     *
     * @param index Request tasklist position in tasklistAdapter.
     */
	void setSpinnerSelection(int index);

    /**
     * Updates the memo's color tag.
     *
     * @param task  Memo which tag will be updated.
     */
	void updateMemoTag(GoogleTask task);

    /**
     * Updates menu buttons' visibility in the standard layout.
     *
     * @param visible  Whether visible or not.
     */
	void setMenuButtonsVisible(boolean visible);

    /**
     * Determines if all tasks are completed.
     *
     * @return  All completed or not.
     */
	boolean isAllCompleted();

    /**
     * Reloads the tasklist's data and its views.
     */
	void reload();

    /**
     * Restores the scroll to the previous position.
     */
	void restoreScroll();

    /**
     * Resets menu buttons' state.
     */
    void resetMenuButtons();

    /**
     * Reloads memos of the specified task list.
     *
     * @param selectedTabId Requested tasklist's id.
     */
	void reloadMemos(Long selectedTabId);
    /**
     * Saves the scroll position of the drawer that is closing.
     *
     * @param drawer The drawer view.
     */
	void onDrawerClick(View drawer);
    /**
     * Restores the saved scroll position once the drawer is hidden.
     */
	void onDrawerHidden();
    /**
     * Shows the menu buttons that act on a focused memo.
     */
	void onEditFocused();
    /**
     * Shows the sync notification while a sync is requested.
     */
	void showSyncing();
    /**
     * Determines if an unchecked memo has to take the focus: with every memo completed, none
     * holds it.
     *
     * @return  All completed or not.
     */
	boolean isSortedByStatus();
}
