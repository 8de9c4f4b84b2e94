package jp.selmelor.slide.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A DrawerLayout whose drawer child (layout gravity BOTTOM, with RIGHT to stand at the right end)
 * slides up from the bottom edge, by call or by a drag from that edge, and down again when dragged.
 */
public class VerticalDrawerLayout extends DrawerLayout {

	public VerticalDrawerLayout(Context context) {
		// Both constructors end in the two-argument one, so the true flag reaches DrawerLayout
		// however the view is made.
		this(context, null);
	}

	public VerticalDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs, true);
	}

	public void openDrawer() {
		openDrawer(findDrawer());
	}
}
