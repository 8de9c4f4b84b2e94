// Stand-in for appcompat-v7's ActionBar (not served by Maven Central): wraps the platform action bar.
package android.support.v7.app;

public class ActionBar {

	final android.app.ActionBar platformBar;

	ActionBar(android.app.ActionBar platformBar) {
		this.platformBar = platformBar;
	}
}
