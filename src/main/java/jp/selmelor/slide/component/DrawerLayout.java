package jp.selmelor.slide.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A content child and a drawer child whose layout gravity (LEFT, RIGHT, START or END) names the
 * edge it slides in from. It opens and closes by call, by a drag from that edge or a drag of the
 * open drawer, and closes on a tap beside the open drawer; a scrim darkens the content by the
 * drawer's visible fraction. Drag states are those of ViewDragHelper: 0 idle, 1 dragging, 2
 * settling.
 */
public class DrawerLayout extends ViewGroup {

	public static final int LOCK_MODE_UNLOCKED = 0;
	public static final int LOCK_MODE_LOCKED_CLOSED = 1;
	public static final int LOCK_MODE_LOCKED_OPEN = 2;

	private static final int[] LAYOUT_ATTRS = { android.R.attr.layout_gravity };

	/**
	 * Drawer listener: onDrawerStateChanged gets each new drag state, onDrawerOpened the drawer once
	 * it is fully open, onDrawerClosed the drawer once it is fully closed again.
	 */
	public interface DrawerListener {
		void onDrawerStateChanged(int state);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);
	}

	/** True for VerticalDrawerLayout, whose drawer slides up from the bottom edge. */
	private final boolean vertical;

	final ViewDragHelper dragHelper;

	private DrawerListener listener;

	/**
	 * Alpha 0x99 (153 of 255) black, scaled by the drawer's visible fraction when drawn.
	 */
	private int scrimColor = 0x99000000;

	private int lockMode = LOCK_MODE_UNLOCKED;

	private boolean swipeEnabled = true;

	private boolean refreshBackground;

	/**
	 * Screen x of the latest event. Drags are followed in screen coordinates, because the touch
	 * areas hand on events of their own windows (see SlideListeners.touchListener).
	 */
	private float touchX;

	private float downX, downY;

	private float dragStartX;

	private int dragStartLeft;

	private boolean downOnDrawer;

	private boolean closeOnTap;

	public DrawerLayout(Context context) {
		this(context, null);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, false);
	}

	DrawerLayout(Context context, AttributeSet attrs, boolean vertical) {
		super(context, attrs);
		this.vertical = vertical;
		// A vertical layout tracks the bottom edge; sideways edges are set in onLayout from the
		// drawer's gravity.
		dragHelper = ViewDragHelper.create(this, new DragCallback(), vertical ? Gravity.BOTTOM : Gravity.NO_GRAVITY);
	}

	public static boolean isDrawerOpen(View drawerView) {
		// knownOpen changes only when a movement ends, not while the drawer is dragged or sliding.
		return ((LayoutParams) drawerView.getLayoutParams()).knownOpen;
	}

	public void setDrawerListener(DrawerListener listener) {
		this.listener = listener;
	}

	public void setScrimColor(int color) {
		scrimColor = color;
		invalidate();
	}

	/** Any mode but LOCK_MODE_UNLOCKED stops the gestures; calls still open and close. */
	public void setDrawerLockMode(int lockMode) {
		this.lockMode = lockMode;
	}

	/** Whether the open drawer can be dragged by touches that start on it. */
	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}

	/** Redraws the drawer, and so its background, at every step it moves. */
	public void setRefreshBackground(boolean refreshBackground) {
		this.refreshBackground = refreshBackground;
	}

	public void openDrawer(View drawerView) {
		moveDrawer(drawerView, true, true);
	}

	/** Closes the drawer, sliding it out when animate is set and the layout is shown. */
	public void closeDrawers(boolean animate) {
		moveDrawer(findDrawer(), false, animate);
	}

	/** Forgets the gesture in progress; a drawer being dragged slides back closed. */
	public void resetTouchState() {
		// Read before cancel, because only a drawer that was being dragged must slide back.
		final boolean dragging = dragHelper.dragState == 1;
		dragHelper.cancel();
		downOnDrawer = false;
		closeOnTap = false;
		if (dragging)
			moveDrawer(findDrawer(), false, true);
	}

	View findDrawer() {
		for (int i = 0; i < getChildCount(); i++) {
			// The first child with an edge is the drawer; any later one is treated as neither
			// drawer nor content.
			if (edgeOf(getChildAt(i)) != 0)
				return getChildAt(i);
		}
		return null;
	}

	private int absoluteGravity(View child) {
		final int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
		// Before API 17 START and END stay unresolved; masked with HORIZONTAL_GRAVITY_MASK they
		// act as LEFT and RIGHT.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) : gravity;
	}

	/** The ViewDragHelper edge a child slides in from: 1 left, 2 right, 8 bottom, 0 for content. */
	private int edgeOf(View child) {
		final int gravity = absoluteGravity(child);
		if (vertical)
			return (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? 8 : 0;
		switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.LEFT :
				return 1;
			case Gravity.RIGHT :
				return 2;
			default :
				return 0;
		}
	}

	/** The drawer's left (x) and top (y) when open or closed. */
	private int[] targetOf(View drawer, boolean open) {
		switch (edgeOf(drawer)) {
			case 1 :
				// For example, a left drawer 300 wide sits at left 0 when open and at -300 when
				// closed.
				return new int[] { open ? 0 : -drawer.getWidth(), drawer.getTop() };
			case 2 :
				return new int[] { open ? getWidth() - drawer.getWidth() : getWidth(), drawer.getTop() };
			default :
				return new int[] { drawer.getLeft(), open ? getHeight() - drawer.getHeight() : getHeight() };
		}
	}

	/**
	 * Slides the drawer, or, when not animated or when the layout is not shown (it would never be
	 * drawn and so never finish), puts it there at once and stops any drag or slide.
	 */
	private void moveDrawer(View drawer, boolean open, boolean animate) {
		if (drawer == null)
			return;
		final int[] target = targetOf(drawer, open);
		// A width of 0 means the layout has not been laid out yet.
		if (!animate || !isShown() || getWidth() == 0) {
			((LayoutParams) drawer.getLayoutParams()).onScreen = open ? 1 : 0;
			drawer.offsetLeftAndRight(target[0] - drawer.getLeft());
			drawer.offsetTopAndBottom(target[1] - drawer.getTop());
			requestLayout();
		}
		// After a jump the drawer is already at the target, so this only stops a drag or slide in
		// progress.
		dragHelper.settleCapturedViewAt(drawer, target[0], target[1]);
		invalidate();
		// A drawer already at its target leaves the helper idle without a state change.
		if (dragHelper.dragState == 0)
			updateOpenState(drawer);
	}

	/** Tells the listener once the drawer has come fully open or fully closed. */
	private void updateOpenState(View drawer) {
		final LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
		if (lp.onScreen >= 1 && !lp.knownOpen) {
			lp.knownOpen = true;
			if (listener != null)
				listener.onDrawerOpened(drawer);
		} else if (lp.onScreen <= 0 && lp.knownOpen) {
			lp.knownOpen = false;
			if (listener != null)
				listener.onDrawerClosed(drawer);
		}
	}

	private void onDrawerMoved(View drawer) {
		final float visible;
		switch (edgeOf(drawer)) {
			case 1 :
				visible = drawer.getRight();
				break;
			case 2 :
				visible = getWidth() - drawer.getLeft();
				break;
			default :
				visible = getHeight() - drawer.getTop();
		}
		final int size = vertical ? drawer.getHeight() : drawer.getWidth();
		((LayoutParams) drawer.getLayoutParams()).onScreen = size > 0 ? Math.max(0, Math.min(1, visible / size)) : 0;
		if (refreshBackground)
			drawer.invalidate();
		invalidate();
	}

	/**
	 * Notes where a touch went down: on the drawer, it may start a drag of it; beside a drawer
	 * that shows, it may close it as a tap.
	 */
	private void trackDown(MotionEvent ev) {
		final View drawer = findDrawer();
		downX = ev.getRawX();
		downY = ev.getRawY();
		// Hit testing uses view coordinates, while downX and downY use screen coordinates.
		downOnDrawer = drawer != null && dragHelper.findTopChildUnder((int) ev.getX(), (int) ev.getY()) == drawer;
		// A tap beside the drawer closes it only when unlocked and the drawer is at least partly
		// visible.
		closeOnTap = drawer != null && !downOnDrawer && lockMode == LOCK_MODE_UNLOCKED && ((LayoutParams) drawer.getLayoutParams()).onScreen > 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		touchX = ev.getRawX();
		boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
		switch (MotionEventCompat.getActionMasked(ev)) {
			case MotionEvent.ACTION_DOWN :
				trackDown(ev);
				// Intercepting the down beside a visible drawer keeps the content from taking the
				// tap.
				intercept |= closeOnTap;
				break;
			case MotionEvent.ACTION_MOVE :
				// The helper itself captures only on vertical moves: a sideways drag of the open
				// drawer is taken here.
				final float dx = ev.getRawX() - downX;
				// No new capture while already dragging; the move must pass the touch slop and be
				// more sideways than vertical.
				if (!vertical && downOnDrawer && swipeEnabled && lockMode == LOCK_MODE_UNLOCKED && dragHelper.dragState != 1
						&& Math.abs(dx) > dragHelper.touchSlop && Math.abs(dx) > Math.abs(ev.getRawY() - downY)) {
					dragHelper.captureChildView(findDrawer(), MotionEventCompat.getPointerId(ev, 0));
					intercept = true;
				}
				break;
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		touchX = ev.getRawX();
		final int action = MotionEventCompat.getActionMasked(ev);
		if (action == MotionEvent.ACTION_DOWN)
			trackDown(ev);
		dragHelper.processTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP && closeOnTap) {
			final float dx = ev.getRawX() - downX;
			final float dy = ev.getRawY() - downY;
			// Squared distances avoid a square root; with a slop of 8, the finger must move less
			// than 8 px.
			if (dx * dx + dy * dy < dragHelper.touchSlop * dragHelper.touchSlop)
				closeDrawers(true);
		}
		// All events are consumed, so the rest of the gesture keeps coming here.
		return true;
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling())
			invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			if (edgeOf(child) == 0) {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				// The content fills the layout less its margins; the drawer is measured by its own
				// layout params.
				child.measure(MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
			} else {
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			}
		}
	}

	/** The drawer is placed from its visible fraction, so a new size keeps it open or closed. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			final int w = child.getMeasuredWidth();
			final int h = child.getMeasuredHeight();
			int left = lp.leftMargin;
			int top = lp.topMargin;
			final int edge = edgeOf(child);
			if (edge == 1) {
				// For example, w 300 and onScreen 0.4 give left -180, so 120 px show.
				left = -w + (int) (w * lp.onScreen);
			} else if (edge == 2) {
				left = width - (int) (w * lp.onScreen);
			} else if (edge == 8) {
				top = height - (int) (h * lp.onScreen);
				// A bottom drawer with RIGHT gravity aligns to the right edge; otherwise it keeps
				// its left margin.
				if ((absoluteGravity(child) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT)
					left = width - w - lp.rightMargin;
			}
			if (edge != 0)
				dragHelper.trackingEdges = edge;
			child.layout(left, top, left + w, top + h);
		}
	}

	/** The content is drawn, then the scrim over the part of it that the drawer leaves free. */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		final boolean result = super.drawChild(canvas, child, drawingTime);
		final View drawer = findDrawer();
		final float opacity = drawer != null ? ((LayoutParams) drawer.getLayoutParams()).onScreen : 0;
		// Skipped when the scrim's alpha is 0 or the drawer is hidden.
		if (child != drawer && opacity > 0 && (scrimColor >>> 24) > 0) {
			canvas.save();
			switch (edgeOf(drawer)) {
				case 1 :
					canvas.clipRect(drawer.getRight(), 0, getWidth(), getHeight());
					break;
				case 2 :
					canvas.clipRect(0, 0, drawer.getLeft(), getHeight());
					break;
				default :
					canvas.clipRect(0, 0, getWidth(), drawer.getTop());
			}
			// For example, alpha 153 at opacity 0.5 gives alpha 76, with the scrim's color kept.
			canvas.drawColor((int) ((scrimColor >>> 24) * opacity) << 24 | scrimColor & 0xffffff);
			canvas.restore();
		}
		return result;
	}

	private final class DragCallback extends ViewDragHelper.DragCallback {

		@Override
		public boolean tryCaptureView(View view) {
			return view == findDrawer() && lockMode == LOCK_MODE_UNLOCKED && swipeEnabled;
		}

		@Override
		public void onEdgeDragStarted(int edges, int pointerId) {
			final View drawer = findDrawer();
			if (drawer != null && lockMode == LOCK_MODE_UNLOCKED)
				dragHelper.captureChildView(drawer, pointerId);
		}

		@Override
		public void onViewCaptured(View view) {
			dragStartX = touchX;
			dragStartLeft = view.getLeft();
		}

		/** The sideways position follows the finger's screen x since the capture. */
		@Override
		public int clampViewPositionHorizontal(View view) {
			if (vertical)
				return view.getLeft();
			// For example, a drag started at left -300 that moves the finger 120 px to the right
			// gives -180.
			final int left = dragStartLeft + (int) (touchX - dragStartX);
			// A left drawer stays between -width and 0, a right drawer between getWidth() - width
			// and getWidth().
			return edgeOf(view) == 1 ? Math.max(-view.getWidth(), Math.min(left, 0)) : Math.max(getWidth() - view.getWidth(), Math.min(left, getWidth()));
		}

		@Override
		public int clampViewPositionVertical(View view, int top) {
			return vertical ? Math.max(getHeight() - view.getHeight(), Math.min(top, getHeight())) : view.getTop();
		}

		/** A sideways drawer has no vertical range, so the helper never captures it on vertical moves. */
		@Override
		public int getViewDragRange(View view) {
			return vertical ? view.getHeight() : 0;
		}

		/** Called by the helper after every step the drawer moves. */
		@Override
		public void onViewPositionChanged(View view, int top) {
			onDrawerMoved(view);
		}

		/**
		 * Called by the helper on release: a fling toward the open side opens, one away closes,
		 * and without one the drawer goes to the nearer end.
		 */
		@Override
		public void onViewReleased(View view, float yVelocity) {
			// Moving up is a negative velocity but opens a bottom drawer, hence the sign flip.
			float velocity = -yVelocity;
			if (!vertical) {
				velocity = dragHelper.velocityTracker != null ? VelocityTrackerCompat.getXVelocity(dragHelper.velocityTracker, dragHelper.activePointerId) : 0;
				// Flings slower than the helper's minimum count as none.
				if (Math.abs(velocity) < dragHelper.minVelocity)
					velocity = 0;
				// A right drawer opens by moving left, so its velocity is flipped.
				if (edgeOf(view) == 2)
					velocity = -velocity;
			}
			// At exactly half visible with no fling, the drawer closes.
			final boolean open = velocity > 0 || velocity == 0 && ((LayoutParams) view.getLayoutParams()).onScreen > 0.5f;
			final int[] target = targetOf(view, open);
			dragHelper.settleCapturedViewAt(view, target[0], target[1]);
			invalidate();
		}

		@Override
		public void onViewDragStateChanged(int state) {
			final View drawer = findDrawer();
			// Opened or closed is reported before the state change to idle.
			if (state == 0 && drawer != null)
				updateOpenState(drawer);
			if (listener != null)
				listener.onDrawerStateChanged(state);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Gravity is copied only from this class's own params; other params get NO_GRAVITY and
		// become content.
		return p instanceof LayoutParams ? new LayoutParams((LayoutParams) p) : p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	/** gravity names the drawer's edge; onScreen is the drawer's visible fraction. */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		public int gravity = Gravity.NO_GRAVITY;

		/**
		 * 0 is closed and 1 is fully open.
		 */
		float onScreen;

		boolean knownOpen;

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			final TypedArray a = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
			// A missing layout_gravity gives NO_GRAVITY, which makes the child the content.
			gravity = a.getInt(0, Gravity.NO_GRAVITY);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(LayoutParams source) {
			super(source);
			gravity = source.gravity;
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
