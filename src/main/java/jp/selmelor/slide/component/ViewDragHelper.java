/*
 * Tracks pointers inside a parent ViewGroup, decides when a touch captures a child for vertical
 * dragging, moves the captured child while dragging, and animates it to a resting place after
 * release. The host feeds events to shouldInterceptTouchEvent and processTouchEvent. Both record
 * each pointer's start and last positions in arrays indexed by pointer id, keep a bitmask of
 * pointers that are down, and report edge touches and edge drags through DragCallback. dragState
 * is 1 while a view is captured, 2 while the scroller moves it, and 0 otherwise. setDragState
 * reports each change and drops capturedView at 0. continueSettling advances one animation step
 * per call, and once the scroller stops it posts settleRunnable to return to 0.
 */
package jp.selmelor.slide.component;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.widget.ScrollerCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.Arrays;

import jp.selmelor.base.screen.ScreenUtils;
import jp.selmelor.slide.data.AppSettings;

public final class ViewDragHelper {
	
	/**
	 * Quintic ease-out, f(t) = (t - 1)^5 + 1. f(0) is 0 and f(1) is 1, and f(0.5) is already
	 * 0.96875, so the motion starts fast and ends slowly.
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		
        @Override
        public float getInterpolation(float t) {
            t -= 1.0F;
            return t * t * t * t * t + 1.0F;
        }
	};
	
	private final DragCallback callback;
	
	private final ViewGroup parentView;

    /**
     * Distance in px that a pointer must move past before a child is captured or an edge drag is
     * reported.
     */
    int touchSlop;
	
	/**
	 * Velocities whose magnitude is below this value are clamped to zero before they reach the
	 * callback or the duration math.
	 */
	float minVelocity;
	
	/**
	 * Width in px of the band along each parent border where a down counts as touching that edge.
	 */
	int edgeSize;
	 
	private ScrollerCompat scroller;
	
	/**
	 * initialX, initialY, lastX, lastY and the three edge arrays are indexed by pointer id.
	 * saveInitialPosition always grows them together, so they keep equal lengths.
	 */
	private float[] initialX;
	
	private float[] initialY;
	
	private float[] lastX;
	
	private float[] lastY;
	
	/**
	 * Edge flags recorded at down. reportedEdges holds edges already sent to onEdgeDragStarted.
	 * For edges set in edgesLocked, shouldDragEdge returns false.
	 */
	private int initialEdges[];
	
	private int reportedEdges[];
	
	private int edgesLocked[];
	
	/**
	 * -1 means no pointer owns the captured view. This is the case at start, after cancel, and
	 * during settleCapturedViewAt.
	 */
	int activePointerId;
	
	/**
	 * Bit n is set while pointer id n is down.
	 */
	private int activePointers;
	
	private float maxVelocity;
    
    VelocityTracker velocityTracker;

    /**
     * True only while onViewReleased runs inside dispatchRelease.
     */
    boolean releaseInProgress;
    
    /**
     * Mask of edges that raise onEdgeTouched and onEdgeDragStarted. With the default 0, both
     * callbacks are suppressed.
     */
    int trackingEdges;
    
    int dragState;
    
    View capturedView;
    
    /**
     * Posted by continueSettling when the scroller stops, so the switch to state 0 happens on a
     * later pass of the UI thread and not inside the settling step.
     */
    private final Runnable settleRunnable;

	/**
	 * Only tryCaptureView must be overridden. With the default getViewDragRange of 0,
	 * checkTouchSlop never passes, so a move alone never captures a view. Each clamp method
	 * returns the absolute left or top to apply.
	 */
	public static abstract class DragCallback {
		
		public abstract boolean tryCaptureView(View view);
		
		public void onViewDragStateChanged(int state) {
		}
		
		public void onEdgeDragStarted(int edges, int pointerId) {
		}

		public void onViewReleased(View view, float yVelocity) {
		}

	    public void onViewPositionChanged(View view, int top) {
		}
	    
	    public void onViewCaptured(View view) {
		}
	    
	    public int getViewDragRange(View view) {
		    return 0;
	    }
	    
	    public void onEdgeTouched() {
	    
	    }
	    
	    public int clampViewPositionHorizontal(View view) {
	    	return 0;
	    }
	    
	    public int clampViewPositionVertical(View view, int top) {
            return 0;
		}
	}
	
	/**
	 * Reached only through create. settleRunnable is built before the null checks, and an
	 * IllegalArgumentException leaves no helper behind.
	 */
	private ViewDragHelper(Context context, ViewGroup parent, DragCallback dragCallback, int gravity) {
		activePointerId = -1;
		settleRunnable = new Runnable() {
			
			@Override
			public final void run() {
				setDragState(0);
			}

		};

		if (parent == null)
			throw new IllegalArgumentException(
					"Parent view may not be null");
		if (dragCallback == null) {
			throw new IllegalArgumentException(
					"Callback may not be null");
		} else {
			parentView = parent;
			callback = dragCallback;
			ViewConfiguration configuration = ViewConfiguration.get(context);
			float density = AppSettings.getDensity();
			// Example: density 2 and a lock level of 10 dp give 24 px, or 34 px with the wide edge.
			this.edgeSize = (int) ((density * AppSettings.getInstance().getSlideLockLevel()) * (AppSettings.getInstance().getSlideSensitivity() ? 1.7F : 1.2F));
			// A top edge is widened by the status bar height.
			if (Gravity.TOP == gravity)
				this.edgeSize += ScreenUtils.getStatusBarHeight(context);
			// Slop and fling limits come from the platform's scaled ViewConfiguration values for
			// this context.
			touchSlop = configuration.getScaledTouchSlop();
			maxVelocity = configuration.getScaledMaximumFlingVelocity();
			minVelocity = configuration.getScaledMinimumFlingVelocity();
			// The scroller uses sInterpolator, so every settle follows the quintic ease-out.
			scroller = ScrollerCompat.create(context, sInterpolator);
		}
	}
	
	/**
	 * Magnitudes below absMin become 0, and magnitudes above absMax become plus or minus absMax
	 * with the sign kept. Example with min 50 and max 8000: 30 gives 0, -9000 gives -8000, and 400
	 * stays 400.
	 */
	private static float clampMagnitude(float value, float absMin, float absMax) {
        float absValue = Math.abs(value);
        if(absValue >= absMin) {
            if(absValue > absMax)
                value = value <= 0.0F ? -absMax : absMax;
        } else {
            value = 0.0F;
        }
        return value;
    }
	
	/**
	 * Example with width 1080 and delta 540: the ratio is 0.5, the sine term is 0, and distance is
	 * 540. At velocity 2000 this gives 4 * round(270) = 1080, which is capped to 600. At velocity
	 * 0 with motionRange 1000 it gives 256 * 1.54, about 394. With velocity 0 and motionRange 0,
	 * the float division yields infinity, the int cast gives Integer.MAX_VALUE, and the result is
	 * the 600 cap.
	 */
	private int computeSettleDuration(int delta, int velocity, int motionRange) {
        int duration = 0;
        if (delta == 0)
			return 0;
        
        int width = parentView.getWidth();
        int halfWidth = width / 2;
        float distanceRatio = Math.min(1.0F, (float) Math.abs(delta) / (float) width);
        float distance = (float) halfWidth + (float) halfWidth * (float) Math.sin((float) ((double) (distanceRatio - 0.5F) * 0.4712389167638204D));
        velocity = Math.abs(velocity);
        if (velocity > 0)
        	duration = 4 * Math.round(1000F * Math.abs(distance / (float) velocity));
		else
        	duration = (int) (256F * (1.0F + (float) Math.abs(delta) / (float) motionRange));
		return Math.min(duration, 600);
    }

	public static ViewDragHelper create(ViewGroup container, ViewDragHelper.DragCallback callback, int gravity) {
		final ViewDragHelper helper = new ViewDragHelper(container.getContext(), container, callback, gravity);
		helper.touchSlop = (int) ((float) helper.touchSlop * (1.0F - 0.0F));
		return helper;
	}
    
	/**
	 * releaseInProgress is true only during the callback. If the callback leaves the state at
	 * dragging, the helper goes idle; a settle it started is kept.
	 */
	private void dispatchRelease(float yVelocity) {
		releaseInProgress = true;
		callback.onViewReleased(capturedView, yVelocity);
		releaseInProgress = false;
		if (dragState == 1) {
			setDragState(0);
		}
	}
	
	/**
	 * Scans from the last child, which is drawn on top, to the first. It tests parent-space
	 * coordinates with right and bottom exclusive, and returns null when no child contains the
	 * point.
	 */
	public final View findTopChildUnder(int x, int y) {
        int childCount = parentView.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View view = parentView.getChildAt(i);
            if (x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom()) {
                return view;
            }
        }
		return null;
	}
	
	/**
	 * id must be non-negative. When the arrays are too short, each is replaced by one of length id
	 * + 1 with old values copied, so id 3 with length 2 gives length 4.
	 */
	private void saveInitialPosition(float x, float y, int id) {
		int edge = 0;
		if (initialX == null || initialX.length <= id) {
			final float[] newInitialX = new float[id + 1];
			final float[] newInitialY = new float[id + 1];
			final float[] newLastX = new float[id + 1];
			final float[] newLastY = new float[id + 1];
			final int newInitialEdges[] = new int[id + 1];
			final int newReportedEdges[] = new int[id + 1];
			final int newEdgesLocked[] = new int[id + 1];
			if (initialX != null) {
				System.arraycopy(initialX, 0, newInitialX, 0, initialX.length);
				System.arraycopy(initialY, 0, newInitialY, 0, initialY.length);
				System.arraycopy(lastX, 0, newLastX, 0, lastX.length);
				System.arraycopy(lastY, 0, newLastY, 0, lastY.length);
				System.arraycopy(initialEdges, 0, newInitialEdges, 0, initialEdges.length);
				System.arraycopy(reportedEdges, 0, newReportedEdges, 0, reportedEdges.length);
				System.arraycopy(edgesLocked, 0, newEdgesLocked, 0, edgesLocked.length);
			}
			initialX = newInitialX;
			initialY = newInitialY;
			lastX = newLastX;
			lastY = newLastY;
			initialEdges = newInitialEdges;
			reportedEdges = newReportedEdges;
			edgesLocked = newEdgesLocked;
		}
		lastX[id] = x;
		initialX[id] = lastX[id];
		lastY[id] = y;
		initialY[id] = lastY[id];
		int xi = (int) x;
		int yi = (int) y;
		// Edge flags: 1 = left, 2 = right, 4 = top, 8 = bottom
		if (xi < parentView.getLeft() + edgeSize)
			edge = 1;
		if (yi < parentView.getTop() + edgeSize)
			edge |= 4;
		if (xi > parentView.getRight() - edgeSize)
			edge |= 2;
		if (yi > parentView.getBottom() - edgeSize)
			edge |= 8;
		initialEdges[id] = edge;
		// In Java the shift uses id modulo 32, so ids of 32 and up share a bit with lower ids.
		activePointers = activePointers | 1 << id;
	}
	
	/**
	 * The first argument is the movement across the edge. reportEdgeDrags swaps x and y for top
	 * and bottom. The drag counts only if the pointer went down on that edge, the edge is tracked,
	 * it is neither locked nor reported yet, and the movement's magnitude exceeds touchSlop. The
	 * direction is not checked.
	 */
	private boolean shouldDragEdge(float x, float y, int id, int edge) {
		float absX = Math.abs(x);
		float absY = Math.abs(y);
		return (initialEdges[id] & edge) == edge
				&& (trackingEdges & edge) != 0
				&& (edgesLocked[id] & edge) != edge
				&& (reportedEdges[id] & edge) != edge
				&& (absX > (float) touchSlop || absY > (float) touchSlop)
				&& (reportedEdges[id] & edge) == 0
				&& absX > (float) touchSlop;
	}
	
	/**
	 * True only for a non-null view with a positive drag range whose delta exceeds touchSlop.
	 * Callers pass yDiff, so only vertical movement can capture a view.
	 */
	private boolean checkTouchSlop(View view, float delta) {
        if((view == null || callback.getViewDragRange(view) <= 0) || Math.abs(delta) <= (float)touchSlop) {
            return false;
        } else {        	
            return true;
        }
	}

	/**
	 * Same rule as the float version: for min 50 and max 8000, 20 gives 0 and -9000 gives -8000.
	 */
	private static int clampMagnitude(int value, int absMin, int absMax) {
        int absValue = Math.abs(value);
        if(absValue < absMin) {
			value = 0;
		} else if (absValue > absMax) {
            if (value <= 0) {
                value = -absMax;
            } else {
                value = absMax;
            }
        }
        return value;
	}
	
	/**
	 * All edges that start on this move go to the callback in one combined mask. Marking them in
	 * reportedEdges makes each edge fire at most once per pointer until its state is cleared.
	 */
	private void reportEdgeDrags(float x, float y, int pointerId) {
		int dragsStarted = 0;
		if (shouldDragEdge(x, y, pointerId, 1))
			dragsStarted = 1;
		if (shouldDragEdge(y, x, pointerId, 4))
			dragsStarted |= 4;
		if (shouldDragEdge(x, y, pointerId, 2))
			dragsStarted |= 2;
		if (shouldDragEdge(y, x, pointerId, 8))
			dragsStarted |= 8;
		if (dragsStarted != 0) {
			this.reportedEdges[pointerId] = dragsStarted
					| this.reportedEdges[pointerId];
			callback.onEdgeDragStarted(dragsStarted, pointerId);
		}
	}
	
	/**
	 * If the same view is already held by the same pointer, this returns true without asking the
	 * callback again. Otherwise a non-null view accepted by the callback is captured, which moves
	 * dragState to 1.
	 */
	private boolean tryCaptureView(View view, int pointerId) {
		if (view == capturedView && activePointerId == pointerId) {
			return true;
		}
		if (view != null && callback.tryCaptureView(view)) {
			activePointerId = pointerId;
			captureChildView(view, pointerId);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * If initialX is null, no pointer has been recorded yet. pointerId must lie within the arrays.
	 */
	private void clearMotionState(int pointerId) {
		if (initialX == null)
			return;
		initialX[pointerId] = 0;
		initialY[pointerId] = 0;
		lastX[pointerId] = 0;
		lastY[pointerId] = 0;
		initialEdges[pointerId] = 0;
		reportedEdges[pointerId] = 0;
		edgesLocked[pointerId] = 0;
		activePointers = activePointers & ~(1 << pointerId);
	}
	
	/**
	 * Each pointer id in the event must already have a slot from saveInitialPosition, or the array
	 * access throws.
	 */
	private void saveLastPosition(MotionEvent motion) {
		final int length = motion.getPointerCount();
		for (int i = 0; i < length; i++) {
			final int pointerId = MotionEventCompat.getPointerId(motion, i);
			final float x = MotionEventCompat.getX(motion, i);
			final float y = MotionEventCompat.getY(motion, i);
			lastX[pointerId] = x;
			lastY[pointerId] = y;
		}
	}
	
	/**
	 * Velocity is computed in px per second, capped at maxVelocity, then clamped so that flings
	 * below minVelocity report 0. Only the vertical velocity of the active pointer reaches the
	 * callback.
	 */
	private void releaseViewForPointerUp() {
        velocityTracker.computeCurrentVelocity(1000, maxVelocity);
        float yVelocity = clampMagnitude(VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId), minVelocity, maxVelocity);
        dispatchRelease(yVelocity);
	}
	
	private boolean isPointerDown(int id) {
        return (activePointers & 1 << id) != 0;
	}

	/**
	 * Zeroes the pointer data but keeps the array sizes. dragState and capturedView are left as
	 * they are, so a running settle survives.
	 */
	public final void cancel() {
		activePointerId = -1;
		if (initialX != null) {
			Arrays.fill(initialX, 0);
			Arrays.fill(initialY, 0);
			Arrays.fill(lastX, 0);
			Arrays.fill(lastY, 0);
			Arrays.fill(initialEdges, 0);
			Arrays.fill(reportedEdges, 0);
			Arrays.fill(edgesLocked, 0);
			activePointers = 0;
		}
		if(velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
	}
	
	/**
	 * Repeated states are ignored, so posting settleRunnable more than once is harmless. The
	 * callback runs before capturedView is cleared.
	 */
	final void setDragState(int state) {
        if (dragState == state) {
			return;
		}
		dragState = state;
		callback.onViewDragStateChanged(state);
		if (dragState == 0)
			capturedView = null;
	}
	
    /**
     * The view must be a direct child of parentView. onViewCaptured runs before the state turns to
     * 1.
     */
    public final void captureChildView(View childView, int activePointer) {
        if(childView.getParent() != parentView) {
            throw new IllegalArgumentException((new StringBuilder()).append("captureChildView: parameter must be a descendant of the VerticalViewDragHelper's tracked parent view (").append(parentView).append(")").toString());
        } else {
            capturedView = childView;
            activePointerId = activePointer;
            callback.onViewCaptured(childView);
            setDragState(1);
        }
	}
    
    /**
     * capturedView must be set. With no distance left, the scroller is stopped, the state returns
     * to 0, and the method returns false. Otherwise the duration comes from the settings or from a
     * weighted mix of the two axis durations. With both velocities 0, the weights follow the
     * distances: dx 0 and dy 300 give weights 0 and 1, so the duration is the vertical one.
     */
    final boolean smoothSlideViewTo(int finalLeft, int finalTop, int xVelocity, int yVelocity) {
        boolean result = false;
        int cachedLeft = capturedView.getLeft();
        int cachedTop = capturedView.getTop();
        int xDelta = finalLeft - cachedLeft;
        int yDelta = finalTop - cachedTop;
        if (xDelta == 0 && yDelta == 0) {
            scroller.abortAnimation();
            setDragState(0);
            result = false;
        } else {
            int duration;
            if (AppSettings.getInstance().getSlideChangeDuration()) {
                duration = AppSettings.getInstance().getSlideDuration();
            } else {
                xVelocity = clampMagnitude(xVelocity, (int) minVelocity, (int) maxVelocity);
                yVelocity = clampMagnitude(yVelocity, (int) minVelocity, (int) maxVelocity);
                int absDx = Math.abs(xDelta);
                int absDy = Math.abs(yDelta);
                int absxVel = Math.abs(xVelocity);
                int absyVel = Math.abs(yVelocity);
                int velocityTotal = absxVel + absyVel;
                int distance = absDx + absDy;
                float xweight = xVelocity != 0 ? (float)absxVel / (float)velocityTotal : (float)absDx / (float)distance;
                float yweight = yVelocity != 0 ? (float)absyVel / (float)velocityTotal : (float)absDy / (float)distance;
                int xduration = computeSettleDuration(xDelta, xVelocity, 0);
                int yduration = computeSettleDuration(yDelta, yVelocity, callback.getViewDragRange(capturedView));
                duration = (int)(xweight * (float)xduration + yweight * (float)yduration);
            }
            // The scroll starts at the view's current position, and only then does the state
            // become 2. This lets continueSettling pick it up.
            scroller.startScroll(cachedLeft, cachedTop, xDelta, yDelta, duration);
            setDragState(2);
            result = true;
        }
        return result;
    }
    
    /**
     * Returns true once a drag is captured.
     */
    public final boolean shouldInterceptTouchEvent(MotionEvent motion) {
        final int mask = MotionEventCompat.getActionMasked(motion);
        final int index = MotionEventCompat.getActionIndex(motion);
        // A new gesture discards all earlier pointer data and the velocity tracker before the
        // tracker is obtained again.
        if (mask == MotionEvent.ACTION_DOWN) {
            cancel();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(motion);
        switch (mask) {
            case MotionEvent.ACTION_MOVE:
                final int length = motion.getPointerCount();
                for (int i = 0; i < length; i++) {
                    final int pointerId = MotionEventCompat.getPointerId(motion, i);
                    final float x = MotionEventCompat.getX(motion, i);
                    final float y = MotionEventCompat.getY(motion, i);
                    // Movement is measured from each pointer's down position, not from the
                    // previous event.
                    final float xDiff = x - initialX[pointerId];
                    final float yDiff = y - initialY[pointerId];
                    reportEdgeDrags(xDiff, yDiff, pointerId);
                    // An edge-drag callback may capture a view, and once the state is 1 no further
                    // pointer is tried.
                    if (dragState == 1) {
                        break;
                    }
                    final View topChild = findTopChildUnder((int) x, (int) y);
                    if (topChild != null && checkTouchSlop(topChild, yDiff) && tryCaptureView(topChild, pointerId)) {
                        break;
                    }
                }
                saveLastPosition(motion);
                break;
            case MotionEvent.ACTION_DOWN:
                final float x2 = motion.getX();
                final float y2 = motion.getY();
                final int pointerId2 = MotionEventCompat.getPointerId(motion, 0);
                saveInitialPosition(x2, y2, pointerId2);
                final View topChild2 = findTopChildUnder((int) x2, (int) y2);
                // Touching the view while it settles catches it again. captureChildView sets state
                // 1, so this event is intercepted.
                if (topChild2 == capturedView && dragState == 2) {
                    tryCaptureView(topChild2, pointerId2);
                }
                final int edges = initialEdges[pointerId2];
                if ((edges & trackingEdges) != 0) {
                    callback.onEdgeTouched();
                    break;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                final int pointerId3 = MotionEventCompat.getPointerId(motion, index);
                final float x3 = MotionEventCompat.getX(motion, index);
                final float y3 = MotionEventCompat.getY(motion, index);
                saveInitialPosition(x3, y3, pointerId3);
                // A second finger only matters here when idle, where it may report an edge touch,
                // or while settling, where it can catch the moving view.
                if (dragState == 0) {
                    final int edges2 = initialEdges[pointerId3];
                    if ((edges2 & trackingEdges) != 0) {
                        callback.onEdgeTouched();
                        break;
                    }
                    break;
                }
                else if (dragState == 2) {
                    final View topChild3 = findTopChildUnder((int) x3, (int) y3);
                    if (topChild3 == capturedView) {
                        tryCaptureView(topChild3, pointerId3);
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            case MotionEvent.ACTION_POINTER_UP:
                clearMotionState(MotionEventCompat.getPointerId(motion, index));
                break;
            // Resets the pointer data only. Releasing a dragged view is left to processTouchEvent.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
        }
        return dragState == 1;
    }

    /**
     * Sets capturedView directly, so onViewCaptured is not called. Zero velocities make the
     * duration depend on distance alone, or on the settings value.
     */
    public final boolean settleCapturedViewAt(View view, int left, int top) {
        capturedView = view;
        // No pointer owns the settle.
        activePointerId = -1;
        return smoothSlideViewTo(left, top, 0, 0);
    }
    
    /**
     * ACTION_DOWN takes its screen position (getRawX/getRawY) into the parent's own coordinates for
     * the hit test and saved position, since an edge touch area hands on events of its own window;
     * the other actions use event-local ones.
     */
    public final void processTouchEvent(MotionEvent event) {        
        int actionMasked = MotionEventCompat.getActionMasked(event);
        int actionIndex;
        // An action index past the pointer count falls back to 0.
        if (MotionEventCompat.getActionIndex(event) < event.getPointerCount()) {
            actionIndex = MotionEventCompat.getActionIndex(event);
        } else {
            actionIndex = 0;
        }
        
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            cancel();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
            {
                final int[] origin = new int[2];
                parentView.getLocationOnScreen(origin);
                final float x = event.getRawX() - origin[0];
                final float y = event.getRawY() - origin[1];
                final int pointerId = MotionEventCompat.getPointerId(event, 0);
                final View topChild = findTopChildUnder((int)x, (int)y);
                // The position is saved before capture is tried. A null topChild makes
                // tryCaptureView return false.
                saveInitialPosition(x, y, pointerId);
                tryCaptureView(topChild, pointerId);
                final int edges = initialEdges[pointerId];
                if ((edges & trackingEdges) != 0) {
                    callback.onEdgeTouched();
                }
                break;
            }
            
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                final int pointerId = MotionEventCompat.getPointerId(event, actionIndex);
                final float x = MotionEventCompat.getX(event, actionIndex);
                final float y = MotionEventCompat.getY(event, actionIndex);
                saveInitialPosition(x, y, pointerId);
                // While idle, any view under the new finger may be captured. Otherwise the finger
                // only joins in when it lands inside capturedView's bounds.
                if (dragState == 0) {
                    final View topChild = findTopChildUnder((int)x, (int)y);
                    tryCaptureView(topChild, pointerId);
                    final int edges = initialEdges[pointerId];
                    if ((edges & trackingEdges) != 0) {
                        callback.onEdgeTouched();
                        return;
                    }
                } else {
                    final int xi = (int)x;
                    final int yi = (int)y;
                    boolean hit = false;
                    if (capturedView != null) {
                        if (xi >= capturedView.getLeft() && xi < capturedView.getRight() && yi >= capturedView.getTop() && yi < capturedView.getBottom()) {
                            hit = true;
                        }
                    }
                    if (hit) {
                        tryCaptureView(capturedView, pointerId);
                        return;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            {
                final int pointerId = MotionEventCompat.getPointerId(event, actionIndex);
                // When the finger holding the drag lifts, another finger on the captured view
                // takes it over. The callback must accept that view again, and onViewCaptured runs
                // once more.
                if (dragState == 1 && pointerId == activePointerId) {
                    // Hand the drag over to another pointer on the captured view, if any
                    int newActivePointer = -1;
                    final int limit = event.getPointerCount();
                    for (int i = 0; i < limit; ++i) {
                        final int nextPointerId = MotionEventCompat.getPointerId(event, i);
                        if (nextPointerId == activePointerId) {
                            continue;
                        }
                        final float x = MotionEventCompat.getX(event, i);
                        final float y = MotionEventCompat.getY(event, i);
                        if (findTopChildUnder((int)x, (int)y) == capturedView) {
                            if (tryCaptureView(capturedView, nextPointerId)) {
                                // tryCaptureView has just set activePointerId to nextPointerId.
                                newActivePointer = activePointerId;
                                break;
                            }
                        }
                    }
                    // No finger took over, so the view is released with the lifted pointer's
                    // velocity.
                    if (newActivePointer == -1) {
                        releaseViewForPointerUp();
                    }
                }
                clearMotionState(pointerId);
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // The release runs before cancel, so a settle started by the callback keeps going
                // after the pointer data is cleared.
                if (dragState == 1) {
                    releaseViewForPointerUp();
                }
                cancel();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // While dragging, only the active pointer moves the view, by its change since the
                // last saved position.
                if (dragState == 1) {
                    final int idx = MotionEventCompat.findPointerIndex(event, activePointerId);
                    int pointerIndex;
                    if (idx < event.getPointerCount()) {
                        pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                    } else {
                        pointerIndex = 0;
                    }
                    final float x = MotionEventCompat.getX(event, pointerIndex);
                    final float y = MotionEventCompat.getY(event, pointerIndex);
                    final int dx = (int)(x - lastX[activePointerId]);
                    final int dy = (int)(y - lastY[activePointerId]);
                    int top = capturedView.getTop() + dy;
                    final int oldLeft = capturedView.getLeft();
                    final int oldTop = capturedView.getTop();
                    if (dx != 0) {
                        // The horizontal clamp receives only the view and returns an absolute
                        // left. The view is shifted by the difference from its old left.
                        final int newLeft = callback.clampViewPositionHorizontal(capturedView);
                        capturedView.offsetLeftAndRight(newLeft - oldLeft);
                    }
                    if (dy != 0) {
                        // The proposed top is the current top plus dy, and the callback returns
                        // the final top. Example: top 100 and dy 15 propose 115, and if 115 comes
                        // back the view moves down 15.
                        top = callback.clampViewPositionVertical(capturedView, top);
                        capturedView.offsetTopAndBottom(top - oldTop);
                    }
                    if (dx != 0 || dy != 0) {
                        callback.onViewPositionChanged(capturedView, top);
                    }
                    saveLastPosition(event);
                    break;
                }
                // Not dragging: this runs the same scan as the intercept path, but checkTouchSlop
                // also covers a null topChild here.
                final int length = event.getPointerCount();
                for (int k = 0; k < length; ++k) {
                    final int pointerId = MotionEventCompat.getPointerId(event, k);
                    final float x = MotionEventCompat.getX(event, k);
                    final float y = MotionEventCompat.getY(event, k);
                    final float xDiff = x - initialX[pointerId];
                    final float yDiff = y - initialY[pointerId];
                    reportEdgeDrags(xDiff, yDiff, pointerId);
                    if (dragState == 1) {
                        break;
                    }
                    final View topChild = findTopChildUnder((int)x, (int)y);
                    if (checkTouchSlop(topChild, yDiff) && tryCaptureView(topChild, pointerId)) {
                        break;
                    }
                }
                saveLastPosition(event);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                if (dragState == 1) {
                    // A cancelled drag is released with zero velocity.
                    dispatchRelease(0.0f);
                }
                cancel();
                break;
            }
        }
    }
    
	/**
	 * Each call advances the scroller and shifts the view to its current position. When the
	 * scroller has reached its final point early, the animation is aborted so it ends now. Until
	 * settleRunnable runs, the state stays 2 and this keeps returning true.
	 */
	public final boolean continueSettling() {
		if (dragState == 2 && capturedView != null) {
			boolean keepGoing = scroller.computeScrollOffset();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			int dx = x - capturedView.getLeft();
			int dy = y - capturedView.getTop();
			if (dx != 0)
				capturedView.offsetLeftAndRight(dx);
			if (dy != 0)
				capturedView.offsetTopAndBottom(dy);
			if (dx != 0 || dy != 0)
				callback.onViewPositionChanged(capturedView, y);
			if (keepGoing && x == scroller.getFinalX() && y == scroller.getFinalY()) {
				scroller.abortAnimation();
				keepGoing = scroller.isFinished();
			}
			if (!keepGoing)
				parentView.post(settleRunnable);
		}
		return dragState == 2;
	}
	
	/**
	 * True when any pointer that is still down started in at least one of the given edges.
	 */
	public final boolean isEdgeTouched(int edges) {
		if (initialEdges != null) {
			int i = 0;
			for (int length = initialEdges.length; i < length; i++) {
				if (isPointerDown(i) && (initialEdges[i] & edges) != 0)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares squared distances to avoid a square root. With slop 8 the limit is 64, and a move
	 * of (6, 6) gives 72, which is past it. initialX must be non-null, so this may be called only
	 * after a down has been recorded.
	 */
	public final boolean hasMovedBeyondSlop() {
		for (int i = 0; i < initialX.length; i++) {
			if (isPointerDown(i)) {
				float dx = lastX[i] - initialX[i];
				float dy = lastY[i] - initialY[i];
				if (dx * dx + dy * dy > (float) (touchSlop * touchSlop))
					return true;
			}
		}
		return false;
	}
}
