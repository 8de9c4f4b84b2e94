// Stand-in for support-v4's ScrollerCompat (missing from support-v4 r7): hands on to the platform
// android.widget.OverScroller.
package android.support.v4.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

public class ScrollerCompat {

	private final OverScroller scroller;

	private ScrollerCompat(Context context, Interpolator interpolator) {
		scroller = new OverScroller(context, interpolator);
	}

	public static ScrollerCompat create(Context context, Interpolator interpolator) {
		return new ScrollerCompat(context, interpolator);
	}

	public boolean isFinished() {
		return scroller.isFinished();
	}

	public int getCurrX() {
		return scroller.getCurrX();
	}

	public int getCurrY() {
		return scroller.getCurrY();
	}

	public int getFinalX() {
		return scroller.getFinalX();
	}

	public int getFinalY() {
		return scroller.getFinalY();
	}

	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}

	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		scroller.startScroll(startX, startY, dx, dy, duration);
	}

	public void abortAnimation() {
		scroller.abortAnimation();
	}
}
