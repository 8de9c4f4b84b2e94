/*
 * End-to-end checks on the running service. setUp writes the defaults and stores two memos in list
 * 1 and one in a new list named Work. The first test swipes the right drawer open, reads its rows,
 * switches lists with the spinner, and ends the service from its popup menu. The second test
 * checks that the launcher ends the process on its signing check.
 */
package jp.selmelor.slidenotespro;

import static jp.selmelor.slidenotespro.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import jp.selmelor.slide.component.DrawerLayout;
import jp.selmelor.slidenotespro.dialogs.MemoListView;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;

@RunWith(RobolectricTestRunner.class)
public class NotesAppTest {

	private GoogleTaskList work;

	@Before
	public void setUp() {
		writeDefaults();
		addMemo(1, "milk");
		addMemo(1, "bread");
		work = addList("Work");
		addMemo(work.taskListId, "report");
	}

	/**
	 * Reads each row's EditText text in order, from the scroll view's single child.
	 */
	private static List<String> rows(View drawer) {
		final ViewGroup content = (ViewGroup) ((ViewGroup) drawer.findViewById(R.id.scrollView)).getChildAt(0);
		final List<String> rows = new ArrayList<>();
		for (int i = 0; i < content.getChildCount(); i++)
			rows.add(((EditText) content.getChildAt(i).findViewById(R.id.editText)).getText().toString());
		return rows;
	}

	@Test
	public void serviceShowsMarkersAndASwipeOpensTheDrawerWithTheMemos() {
		final SlideNotesProService service = startService().get();
		final MemoListView memos = memoList(service);
		final DrawerLayout start = memos.getDrawer(true);
		final View touchArea = touchArea(start);
		assertNotNull(touchArea);
		final int width = app().getResources().getDisplayMetrics().widthPixels;
		swipe(touchArea, width - 2, width / 3, 100);
		assertTrue(DrawerLayout.isDrawerOpen(start.getChildAt(1)));
		// Only list 1's memos show; the Work memo stays out until that list is picked.
		assertEquals(Arrays.asList("bread", "milk"), rows(start.getChildAt(1)));

		((Spinner) start.findViewById(R.id.spinner)).setSelection(1);
		// Spinner position 1 is Work, the list added second.
		settle();
		assertEquals(Arrays.asList("report"), rows(start.getChildAt(1)));

		start.findViewById(R.id.menuBtn5).performClick();
		final PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with the End item, and the service then stops
		// itself.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.popupEnd));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void launcherEndsOnItsSigningCheck() {
		// startLauncher turns System.exit into an exception whose message names the exit status.
		assertEquals("System.exit(0)", startLauncher());
	}
}
