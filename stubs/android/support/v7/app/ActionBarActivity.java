// Stand-in for appcompat-v7's ActionBarActivity (not served by Maven Central): a FragmentActivity whose
// support action bar wraps the platform action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	/** The platform action bar of this window in a wrapper, or null when the theme has none. */
	public ActionBar getSupportActionBar() {
		final android.app.ActionBar bar = getActionBar();
		return bar == null ? null : new ActionBar(bar);
	}
}
