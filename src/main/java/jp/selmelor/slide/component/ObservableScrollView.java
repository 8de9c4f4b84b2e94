package jp.selmelor.slide.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that, while notFocusScroll is set, keeps its scroll position when a child takes
 * focus or asks to be shown, so a restored position survives the focus moving to a memo.
 */
public class ObservableScrollView extends ScrollView {

	/**
	 * Off by default, so focus and child requests scroll as in ScrollView until
	 * setNotFocusScroll(true).
	 */
	private boolean notFocusScroll;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNotFocusScroll(boolean notFocusScroll) {
		this.notFocusScroll = notFocusScroll;
	}

	/** ScrollView asks this for the scroll that brings a focused or requested rectangle in view. */
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		// A delta of 0 means no scroll at all. The flag has to be cleared again before focus can
		// bring a child into view.
		return notFocusScroll ? 0 : super.computeScrollDeltaToGetChildRectOnScreen(rect);
	}
}
