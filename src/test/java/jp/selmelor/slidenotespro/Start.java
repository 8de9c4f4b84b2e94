/*
 * A runnable walk-through that prints what happens instead of asserting it. It starts the
 * launcher, seeds memos in two lists, starts the overlay service, and swipes the right drawer
 * open. It then prints the drawer's rows and saves its window as a PNG under target. NATIVE
 * graphics mode makes the drawn bitmap hold real pixels.
 */
package jp.selmelor.slidenotespro;

import static jp.selmelor.slidenotespro.AppHarness.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.selmelor.slide.component.DrawerLayout;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;

/**
 * The start: runs the app as Android would, with Robolectric as the host.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		System.out.println("App created: " + app().getClass().getName());

		// The launcher checks its signing certificate and ends the process unless it knows it.
		final String ended = startLauncher();
		// null means the launcher returned without ending the process.
		System.out.println(ended == null ? "Launcher: started" : "Launcher: ended by its signing check, " + ended);

		// Behind the check: the settings defaults, memos in two lists, and the overlay service.
		writeDefaults();
		addMemo(1, "Buy milk");
		addMemo(1, "Call the dentist");
		final GoogleTaskList work = addList("Work");
		addMemo(work.taskListId, "Send the report");
		final SlideNotesProService service = startService().get();
		// The window count covers every view the service added to the window manager, touch areas
		// included.
		System.out.println("Service: " + service.getClass().getName() + ", windows " + windows().size());

		final DrawerLayout drawerLayout = memoList(service).getDrawer(true);
		final int width = app().getResources().getDisplayMetrics().widthPixels;
		// The same swipe as the tests use: from 2 px inside the right edge to a third of the
		// width, at a height of 100.
		swipe(touchArea(drawerLayout), width - 2, width / 3, 100);
		final View drawer = drawerLayout.getChildAt(1);
		System.out.println("Drawer open: " + DrawerLayout.isDrawerOpen(drawer));
		// Each child of the scroll view's single child is one memo row.
		final ViewGroup content = (ViewGroup) ((ViewGroup) drawer.findViewById(R.id.scrollView)).getChildAt(0);
		for (int i = 0; i < content.getChildCount(); i++)
			System.out.println("  row " + i + ": " + ((EditText) content.getChildAt(i).findViewById(R.id.editText)).getText());

		// The drawer layout's parent is the window view the service added, so drawing it captures
		// the whole overlay window.
		final View window = (View) drawerLayout.getParent();
		final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// A relative path, so the file lands in target under the directory the run starts from.
		final File png = new File("target/drawer.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Drawer window: " + png.getAbsolutePath());
	}
}
