/*
 * Builds and runs a set of overlay windows for two edge drawers. Each side gets a thin marker, an
 * invisible touch strip over the marker, and a panel; both panels sit in one full-window
 * container, and optional strips cover the navigation-bar area. initViews sizes the marker and
 * touch windows from screen-size ratios, picks window types from settings and API level, adds the
 * markers, then calls buildDrawers. buildDrawers inflates both drawers, wires them to the
 * SlideListeners, and adds the touch strips and the container. openDrawer and closeDrawer flip the
 * touch flags in the shared mainLayoutParams and swap marker and panel visibility. detachViews and
 * reattachViews remove and re-add the same windows, skipping any that are null or already in the
 * target state.
 */
package jp.selmelor.slide.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.selmelor.base.util.DisplayUtils;
import jp.selmelor.base.overlay.OverlayManager;
import jp.selmelor.base.screen.ScreenUtils;
import jp.selmelor.base.util2.ColorUtils;
import jp.selmelor.slide.AppResources;
import jp.selmelor.slide.activity.SwipeImageActivity;
import jp.selmelor.slide.component.DrawerLayout;
import jp.selmelor.slide.component.EdgeShadowView;
import jp.selmelor.slide.component.VerticalDrawerLayout;
import jp.selmelor.slide.core.DrawerOptions;
import jp.selmelor.slide.data.Features;

import static jp.selmelor.slide.data.AppSettings.getAvailableHeight;
import static jp.selmelor.slide.data.AppSettings.getHandler;
import static jp.selmelor.slide.data.AppSettings.getLandscapeScreenWidth;
import static jp.selmelor.slide.data.AppSettings.getRealScreenHeight;
import static jp.selmelor.slide.data.AppSettings.getRealScreenWidth;
import static jp.selmelor.slide.data.AppSettings.getScreenHeight;
import static jp.selmelor.slide.data.AppSettings.getScreenWidth;
import static jp.selmelor.slide.data.AppSettings.getSettings;
import static jp.selmelor.slide.data.AppSettings.getVisibleScreenHeight;
import static jp.selmelor.slide.data.AppSettings.getVisibleScreenWidth;
import static jp.selmelor.slide.data.AppSettings.isFullScreen;
import static jp.selmelor.slide.data.AppSettings.isShowingDrawer;
import static jp.selmelor.slide.data.AppSettings.isSuspended;
import static jp.selmelor.slide.data.AppSettings.markOpened;
import static jp.selmelor.slide.data.AppSettings.setDragging;
import static jp.selmelor.slide.data.AppSettings.setShowingDrawer;
import static jp.selmelor.slide.settings.SlidePreferences.getReadOnlyState;
import static jp.selmelor.slide.settings.SlidePreferences.getTertiaryState;
import static jp.selmelor.slide.settings.SlidePreferences.getSecondaryState;
import static jp.selmelor.slide.settings.SlidePreferences.getPrimaryState;
import static jp.selmelor.slide.settings.SlidePreferences.setTertiaryState;
import static jp.selmelor.slide.settings.SlidePreferences.setSecondaryState;
import static jp.selmelor.slide.settings.SlidePreferences.setPrimaryState;

/**
 * Sides are physical, not layout-direction based: every "start" view sits at the right edge
 * (gravity RIGHT) and every "end" view at the left. So SIDE_RIGHT indication enables only the
 * start views, and the lint warning about hard-coded LEFT/RIGHT gravity is suppressed for the
 * class.
 */
@SuppressLint("RtlHardcoded")
public abstract class DrawerScreen extends OverlayManager implements SlideController {
	/**
	 * The one window added with mainLayoutParams. It holds both DrawerLayouts, start as child 0
	 * and end as child 1, stacked over each other at full size.
	 */
	protected RelativeLayout drawerContainer;
	/**
	 * In each DrawerLayout the panel is the child at index 1, which isDrawerOpen checks and
	 * toggleDrawer opens. When navigation strips exist, the layout's tag is a VerticalDrawerLayout
	 * array built in buildDrawers.
	 */
	protected DrawerLayout startDrawer, endDrawer;
	/**
	 * Marker windows: a framed LinearLayout in simple mode, otherwise an EdgeShadowView. Each is
	 * also stored as the tag of its side's panel, so openDrawer and closeDrawer can find the
	 * marker from the drawer alone.
	 */
	protected LinearLayout startEdgeView, endEdgeView;
	/**
	 * startDrawerView and endDrawerView are the panels found by IdRes.drawer inside each
	 * DrawerLayout. The touch areas are separate windows whose tag is the DrawerLayout they open.
	 */
	protected View startDrawerView, endDrawerView, startTouchArea, endTouchArea;
	/**
	 * Created only on KitKat and later with the navigation-bar option on, and null otherwise;
	 * every use checks for null. startNavContainer is a bottom strip holding one
	 * VerticalDrawerLayout per side (index 0 start, 1 end); endNavContainer is a strip at the
	 * right edge.
	 */
	protected RelativeLayout startNavContainer, endNavContainer;
	/**
	 * Touch-area size in pixels, taken from screen size times the touch ratios in initViews;
	 * computeTopOffset depends on markerHeight, so initViews must set it first.
	 */
	private int markerWidth, markerHeight;

	/**
	 * Set by setCallbacks. buildDrawers reads its touch, drawer and click listeners,
	 * setMarkerVisible reads pendingDrawer, and detachViews calls reset() when it discards the
	 * views.
	 */
	private SlideListeners listeners;

	/**
	 * Decides which drawer openPreferredDrawer opens when markers show on both sides.
	 * reopenPreferred records here which drawer was open.
	 */
	protected boolean preferStart = false;

	/**
	 * Picked once, when the object is built, from the slide color and transparency: white icons on
	 * a dark background. Later color changes do not swap these icons.
	 */
	private final int nextIconRes = ColorUtils.isDarkColor(getSettings().slideTransparent, getSettings().slideRgb) ? AppResources.drawable.ic_action_next_item_white : AppResources.drawable.ic_action_next_item;
	private final int previousIconRes = ColorUtils.isDarkColor(getSettings().slideTransparent, getSettings().slideRgb) ? AppResources.drawable.ic_action_previous_item_white : AppResources.drawable.ic_action_previous_item;

	/**
	 * Starts full screen, not touchable and not focusable, so the container lets touches fall
	 * through to apps while no drawer is open. openDrawer and closeDrawer flip those flags.
	 * Outside-touch mode narrows the width to the drawer width, and detachViews restores
	 * MATCH_PARENT when it discards views.
	 */
	private final LayoutParams mainLayoutParams = new LayoutParams(
		LayoutParams.MATCH_PARENT,
		LayoutParams.MATCH_PARENT,
		LayoutParams.TYPE_SYSTEM_ALERT,
		LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE,
		PixelFormat.TRANSLUCENT);
    /**
     * Marker window params start at 0x0. initViews sets their size to the marker size, their y to
     * computeTopOffset and their type from settings. The marker never takes touches; the touch
     * strip over it does.
     */
    protected WindowManager.LayoutParams startEdgeParams = new LayoutParams(
                0,
                0,
                LayoutParams.TYPE_SYSTEM_OVERLAY,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
    protected WindowManager.LayoutParams endEdgeParams = new LayoutParams(
                0,
                0,
                LayoutParams.TYPE_SYSTEM_OVERLAY,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
    /**
     * Touch strip params carry only FLAG_NOT_FOCUSABLE, so these windows receive touches.
     * initViews sizes them, and with sensitivity on the width is 1.5 times the marker width (a 40
     * px marker gives a 60 px strip).
     */
    protected final WindowManager.LayoutParams startTouchParams = new LayoutParams(
                0,
                0,
                LayoutParams.TYPE_SYSTEM_ALERT,
                LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
    protected final WindowManager.LayoutParams endTouchParams = new LayoutParams(
                0,
                0,
                LayoutParams.TYPE_SYSTEM_ALERT,
                LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
	/**
	 * Full-width bottom strip. updateInsets sets its height to the missing screen height and its y
	 * offset; the constructor sets its gravity to BOTTOM.
	 */
	private final LayoutParams startNavParams = new LayoutParams(
		LayoutParams.MATCH_PARENT,
		0,
		LayoutParams.TYPE_SYSTEM_ALERT,
		LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_LAYOUT_NO_LIMITS,
		PixelFormat.TRANSLUCENT);
	/**
	 * Full-height strip at the right edge. updateInsets sets its width to the missing screen width
	 * and its x offset.
	 */
	private final LayoutParams endNavParams = new LayoutParams(
		0,
		LayoutParams.MATCH_PARENT,
		LayoutParams.TYPE_SYSTEM_ALERT,
		LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS,
		PixelFormat.TRANSLUCENT);

	protected LayoutInflater inflater;

	/**
	 * Only sets the gravities of the navigation strips; no views exist until initViews runs.
	 */
	public DrawerScreen(final Context context, final LayoutInflater inflater) {
		super(context);
		this.inflater = inflater;
		startNavParams.gravity = Gravity.BOTTOM;
		endNavParams.gravity = Gravity.RIGHT;
	}

	/**
	 * Width of one side's panel. An expanded side (secondary state for start, tertiary for end)
	 * uses MATCH_PARENT. Otherwise, in landscape with slideLandscapeChangeWidth on, it is the
	 * landscape width times slideLandscapeWidth; in any other case, the screen width times
	 * slideWidth. Example: screen width 1080 and slideWidth 0.75 give 810 px.
	 */
	private int drawerWidthFor(final boolean isStart) {
		return (isStart && getSecondaryState()) || (!isStart && getTertiaryState()) ? ViewGroup.LayoutParams.MATCH_PARENT : context.getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE && getSettings().slideLandscapeChangeWidth ? (int) (getLandscapeScreenWidth() * getSettings().slideLandscapeWidth) : (int) (getScreenWidth() * getSettings().slideWidth);
	}

	/**
	 * Places the markers and touch areas vertically within the space they do not fill: with 1800
	 * px available, markerHeight 600 and ratio 0.5, the result is (1800 - 600) * 0.5 = 600 px from
	 * the top. The result goes negative if markerHeight is larger than the available height.
	 */
	private int computeTopOffset() {
		final float remainder = getAvailableHeight() - markerHeight;
		// The landscape ratio is used only when the device is in landscape and
		// markLandscapeChangePosition is set; otherwise markPosition applies.
		return((int) (remainder * (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && getSettings().markLandscapeChangePosition ? getSettings().markLandscapePosition : getSettings().markPosition)));
	}

	private boolean isEndOpen() {
		// Same check as isStartOpen, made on the end drawer's panel at child index 1.
		return DrawerLayout.isDrawerOpen(endDrawer.getChildAt(1));
	}

    @Override
    public final void broadcastSwipeImage() {
		// Skipped in read-only state. Otherwise it sends a local, in-process broadcast whose
		// action is SwipeImageActivity's class name.
		if (!getReadOnlyState())
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SwipeImageActivity.class.getName()));
    }

    /**
     * Hands the listeners to the base class's addViews first, then keeps them. Call this before
     * initViews, since buildDrawers reads listeners.touchListener and the other listeners from
     * this field.
     */
    public void setCallbacks(final SlideListeners listeners) {
		super.addViews(listeners);
        this.listeners = listeners;
    }

	@Override
	public void closeDrawer(final DrawerLayout drawerLayout) {
		// Hides the drawer layout and clears the shared showing and dragging flags, so other code
		// sees no drawer open.
		drawerLayout.setVisibility(View.INVISIBLE);
		setShowingDrawer(false);
		drawerLayout.setKeepScreenOn(false);
		drawerLayout.closeDrawers(false);
        // Reverses openDrawer: drops NOT_TOUCH_MODAL and sets NOT_TOUCHABLE and NOT_FOCUSABLE, so
        // the container lets every touch through again.
        mainLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mainLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// updateViewLayout throws for a view that is not attached, so the window is updated only
		// while it has a parent.
		if (drawerContainer.getParent() != null)
			windowManager.updateViewLayout(drawerContainer, mainLayoutParams);
		setDragging(false);
        // When suspended, closing also removes every overlay window, including the base class
        // views. References are kept (writeToPrefs false), so reattachViews can add them back.
        if (isSuspended())
            detachViews(true, false);
		// The marker comes back only if the user has not hidden it (primary state false), it is
		// not hidden by full screen, and markers are on. The panel's tag is that side's marker
		// view, set in buildDrawers.
		if (!getPrimaryState() && !(getSettings().getMarkFullscreenHidden() && isFullScreen()) && getSettings().mark) {
			final View drawer = drawerLayout.findViewById(AppResources.IdRes.drawer);
			((View) drawer.getTag()).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void openDrawer(final DrawerLayout drawerLayout, final boolean vibrate) {
		// Prepares the window for an open drawer; the slide itself is started by toggleDrawer. The
		// screen stays on while open only if slideSleepDisable is set.
		drawerLayout.setVisibility(View.VISIBLE);
		markOpened();
		setShowingDrawer(true);
		drawerLayout.setKeepScreenOn(getSettings().slideSleepDisable);
		if (vibrate && getSettings().getSlideVibration())
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(getSettings().getSlideVibrationStrength());
        // "~A & ~B" clears both bits at once. This makes the container touchable and focusable;
        // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
        mainLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mainLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		if (drawerContainer.getParent() != null)
			windowManager.updateViewLayout(drawerContainer, mainLayoutParams);
		// Hides this side's marker, reached through the panel's tag, while the panel is shown.
		final View drawer = drawerLayout.findViewById(AppResources.IdRes.drawer);
		((View) drawer.getTag()).setVisibility(View.INVISIBLE);
		setDragging(false);
		// The tag exists only when navigation strips were built, and a visible height of 0 means
		// the insets are not known yet. In that case the strip drawer (array index 0) takes the
		// panel's current width so the two line up.
		if (drawerLayout.getTag() != null && getVisibleScreenHeight() != 0) {
			final VerticalDrawerLayout navigationDrawerLayout = ((VerticalDrawerLayout[]) drawerLayout.getTag())[0];
			final View verticalDrawer = navigationDrawerLayout.findViewById(AppResources.IdRes.drawer);
			final VerticalDrawerLayout.LayoutParams verticalLlp = (VerticalDrawerLayout.LayoutParams) verticalDrawer.getLayoutParams();
            verticalLlp.width = drawer.getLayoutParams().width;
			verticalDrawer.setLayoutParams(verticalLlp);
		}
	}

	@Override
	public final void setMarkerVisible(final boolean show, final boolean writeToPrefs) {
		// writeToPrefs stores the hidden choice in the primary state: false when showing, true
		// when hiding.
		if (show) {
			if (writeToPrefs)
				setPrimaryState(false);
            // Showing still obeys suspension, full-screen hiding, the stored hidden state and the
            // mark setting. If any blocks it, nothing changes.
            if (!isSuspended() && !(getSettings().getMarkFullscreenHidden() && isFullScreen()) && !getPrimaryState() && getSettings().mark) {
                if (getSettings().slideIndication.equals(DrawerOptions.SIDE_RIGHT)) {
                    // The marker of the drawer in listeners.pendingDrawer stays hidden. With
                    // SIDE_RIGHT only the start marker can show, with SIDE_LEFT only the end one,
                    // otherwise both.
                    if (listeners.pendingDrawer != startDrawer)
                        startEdgeView.setVisibility(View.VISIBLE);
                } else if (getSettings().slideIndication.equals(DrawerOptions.SIDE_LEFT)) {
                    if (listeners.pendingDrawer != endDrawer)
                        endEdgeView.setVisibility(View.VISIBLE);
				} else {
                    if (listeners.pendingDrawer != startDrawer)
                        startEdgeView.setVisibility(View.VISIBLE);
                    if (listeners.pendingDrawer != endDrawer)
                        endEdgeView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (writeToPrefs)
				setPrimaryState(true);
			// Hiding always hides both markers, whatever the settings.
			startEdgeView.setVisibility(View.INVISIBLE);
            endEdgeView.setVisibility(View.INVISIBLE);
        }
    }

	@Override
	public final void setTouchAreasVisible(final boolean visible) {
		if (visible) {
            // Unlike the markers, full-screen hiding here needs both markFullscreenHidden and
            // slideFullscreenDisable, and the primary state is not checked. So the touch strips
            // stay active while the user has hidden the markers.
            if (!isSuspended() && !(getSettings().getMarkFullscreenHidden() && getSettings().getSlideFullscreenDisable() && isFullScreen()) && getSettings().mark) {
                if (getSettings().slideIndication.equals(DrawerOptions.SIDE_RIGHT))
                    startTouchArea.setVisibility(View.VISIBLE);
                else if (getSettings().slideIndication.equals(DrawerOptions.SIDE_LEFT))
                    endTouchArea.setVisibility(View.VISIBLE);
				else {
                    startTouchArea.setVisibility(View.VISIBLE);
                    endTouchArea.setVisibility(View.VISIBLE);
				}
			}
		} else {
            startTouchArea.setVisibility(View.INVISIBLE);
            endTouchArea.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final DrawerLayout getDrawer(final boolean start) {
        return start ? startDrawer : endDrawer;
    }

	@Override
	public final void reattachViews() {
		// Base views go first. Each window is then added only when it exists and has no parent, so
		// calling this twice, or after a partial detach, adds nothing twice.
		super.reattachViews();
		if (startNavContainer != null && startNavContainer.getParent() == null)
			windowManager.addView(startNavContainer, startNavParams);
		if (endNavContainer != null && endNavContainer.getParent() == null)
			windowManager.addView(endNavContainer, endNavParams);
        if (startTouchArea != null && startTouchArea.getParent() == null)
            windowManager.addView(startTouchArea, startTouchParams);
        if (endTouchArea != null && endTouchArea.getParent() == null)
            windowManager.addView(endTouchArea, endTouchParams);
        if (startEdgeView != null && startEdgeView.getParent() == null)
            windowManager.addView(startEdgeView, startEdgeParams);
		if (endEdgeView != null && endEdgeView.getParent() == null)
			windowManager.addView(endEdgeView, endEdgeParams);
		if (drawerContainer != null && drawerContainer.getParent() == null)
			windowManager.addView(drawerContainer, mainLayoutParams);
	}

	@Override
	public final void toggleDrawer(final DrawerLayout drawerLayout) {
		// Starts the DrawerLayout's own open of the panel at child index 1. It does not call this
		// class's openDrawer, which openPreferredDrawer calls first to prepare the window.
		drawerLayout.openDrawer(drawerLayout.getChildAt(1));
	}

    public void detachViews(final boolean fullScreen, final boolean writeToPrefs) {
        // fullScreen also removes the base class views; writeToPrefs is passed through to the base
        // class.
        if (fullScreen)
            super.removeViews(writeToPrefs);

        if (startNavContainer != null && startNavContainer.getParent() != null)
			windowManager.removeView(startNavContainer);
        if (endNavContainer != null && endNavContainer.getParent() != null)
            windowManager.removeView(endNavContainer);
        if (startTouchArea != null && startTouchArea.getParent() != null)
            windowManager.removeView(startTouchArea);
        if (endTouchArea != null && endTouchArea.getParent() != null)
            windowManager.removeView(endTouchArea);
        if (startEdgeView != null && startEdgeView.getParent() != null) {
            // A drawer still showing is closed before its marker is removed, which resets the
            // container flags and the shared showing and dragging state.
            if (isShowingDrawer())
                closeDrawer(startDrawer);
            windowManager.removeView(startEdgeView);
        }
        if (endEdgeView != null && endEdgeView.getParent() != null) {
            if (isShowingDrawer())
                closeDrawer(endDrawer);
            windowManager.removeView(endEdgeView);
        }
        if (drawerContainer != null && drawerContainer.getParent() != null)
			windowManager.removeView(drawerContainer);
        // With writeToPrefs every reference is dropped, the container width goes back to full, and
        // the listeners are reset. After this, initViews must build new views; reattachViews would
        // find only nulls.
        if (writeToPrefs) {
            startNavContainer = null;
            endNavContainer = null;
            startTouchArea = null;
            endTouchArea = null;
            startEdgeView = null;
            endEdgeView = null;
            drawerContainer = null;
            mainLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            listeners.reset();
        }
    }

    public final void setPreferStart(final boolean preferStart) {
        this.preferStart = preferStart;
    }

	@Override
	public final void applyColors() {
		// The alpha below is set on the background drawable installed by the setBackgroundColor
		// call just before it, so it has to come after that call.
		startDrawerView.setBackgroundColor(Color.TRANSPARENT);
		endDrawerView.setBackgroundColor(Color.TRANSPARENT);
		startDrawerView.setBackgroundColor(getSettings().slideRgb);
		endDrawerView.setBackgroundColor(getSettings().slideRgb);
		startDrawerView.getBackground().setAlpha(getSettings().slideTransparent);
		endDrawerView.getBackground().setAlpha(getSettings().slideTransparent);
	}

    public final boolean isStartDrawer(final DrawerLayout drawer) {
        // Identity comparison against the stored start layout; any other layout, including the end
        // drawer, gives false.
        return drawer == startDrawer;
    }

	@Override
	public final void refreshLayouts() {
		// Flips the expanded (full-width) states. With SYNC_FULL_SCREEN both sides always flip;
		// otherwise only the side whose drawer is open flips, and nothing flips when both are
		// closed.
		if (Features.SYNC_FULL_SCREEN) {
            setSecondaryState(!getSecondaryState());
            setTertiaryState(!getTertiaryState());
        } else {
            if (isStartOpen())
                setSecondaryState(!getSecondaryState());
            if (isEndOpen())
                setTertiaryState(!getTertiaryState());
        }
		// If start is open this is start's width, otherwise end's. Example: start open and
		// secondary state now true give MATCH_PARENT (-1).
		final int width = drawerWidthFor(isStartOpen());
		// The compact window is as wide as the drawer, so it takes the new width too.
		if (getSettings().getSlideOutsideTouch() && drawerContainer.getParent() != null) {
			mainLayoutParams.width = width;
			windowManager.updateViewLayout(drawerContainer, mainLayoutParams);
		}
		if (!Features.SYNC_FULL_SCREEN) {
			// If both drawers report open, the end drawer is the one updated.
			View target = isStartOpen() ? startDrawerView : null;
			if (isEndOpen())
				target = endDrawerView;
			if (target != null) {
				final DrawerLayout.LayoutParams flp = (DrawerLayout.LayoutParams) target.getLayoutParams();
				if (isStartOpen())
					flp.width = getSecondaryState() ? ViewGroup.LayoutParams.MATCH_PARENT : width;
				else
					flp.width = getTertiaryState() ? ViewGroup.LayoutParams.MATCH_PARENT : width;
				target.setLayoutParams(flp);
				// The matching strip drawer, found through the DrawerLayout's tag array, gets the
				// same width so it stays aligned with the panel.
				final View verticalDrawer = ((DrawerLayout) target.getParent()).getTag() != null ? ((VerticalDrawerLayout[]) ((DrawerLayout) target.getParent()).getTag())[0].findViewById(AppResources.IdRes.drawer) : null;
				if (verticalDrawer != null) {
					final VerticalDrawerLayout.LayoutParams verticalLlp = (VerticalDrawerLayout.LayoutParams) verticalDrawer.getLayoutParams();
					verticalLlp.width = flp.width;
					verticalDrawer.setLayoutParams(verticalLlp);
				}
				// Runs over the top and bottom menus, and not at all when menus are disabled.
				for (int i = 0; i < 2 && Features.MENU_ENABLED; i++) {
					final ImageButton operation1stButton = (ImageButton) ((LinearLayout) target.findViewById(i == 0 ? AppResources.IdRes.menuTop : AppResources.IdRes.menuBottom)).findViewById(AppResources.IdRes.menuBtn1);
					// The icons mirror each other: an expanded start drawer shows the next icon,
					// an expanded end drawer the previous icon.
					if (isStartOpen())
						operation1stButton.setImageResource(getSecondaryState() ? nextIconRes : previousIconRes);
					else
						operation1stButton.setImageResource(getTertiaryState() ? previousIconRes : nextIconRes);
				}
				// Returns after one open drawer is updated. The both-sides loop below runs for
				// synced mode or when no drawer is open.
				return;
			}
		}
		// no single open drawer was updated above, so both drawers are updated
		for (int side = 0; side < 2; side++) {
			// Side 0 is the start drawer and side 1 the end drawer. Each side's width is computed
			// on its own, not shared, because the two states can differ.
			final View target = side == 0 ? startDrawerView : endDrawerView;
			final DrawerLayout.LayoutParams flp = (DrawerLayout.LayoutParams) target.getLayoutParams();
			if (side == 0)
				flp.width = getSecondaryState() ? ViewGroup.LayoutParams.MATCH_PARENT : drawerWidthFor(true);
			else
				flp.width = getTertiaryState() ? ViewGroup.LayoutParams.MATCH_PARENT : drawerWidthFor(false);
			target.setLayoutParams(flp);
			final View verticalDrawer = ((DrawerLayout) target.getParent()).getTag() != null ? ((VerticalDrawerLayout[]) ((DrawerLayout) target.getParent()).getTag())[0].findViewById(AppResources.IdRes.drawer) : null;
			if (verticalDrawer != null) {
				final VerticalDrawerLayout.LayoutParams verticalLlp = (VerticalDrawerLayout.LayoutParams) verticalDrawer.getLayoutParams();
				verticalLlp.width = flp.width;
				verticalDrawer.setLayoutParams(verticalLlp);
			}
			for (int i = 0; i < 2 && Features.MENU_ENABLED; i++) {
				final ImageButton operation1stButton = (ImageButton) ((LinearLayout) target.findViewById(i == 0 ? AppResources.IdRes.menuTop : AppResources.IdRes.menuBottom)).findViewById(AppResources.IdRes.menuBtn1);
				if (side == 0)
					operation1stButton.setImageResource(getSecondaryState() ? nextIconRes : previousIconRes);
				else
					operation1stButton.setImageResource(getTertiaryState() ? previousIconRes : nextIconRes);
			}
		}
    }

	/**
	 * Removes the touch and drawer listeners, so these views stop calling into the SlideListeners.
	 * The null checks allow calls before initViews or after detachViews has dropped the
	 * references.
	 */
	public final void releaseListeners(final boolean fullscreenUnregistered) {
		if (fullscreenUnregistered)
			super.clearFullScreenListener();
		if (endTouchArea != null)
			endTouchArea.setOnTouchListener(null);
		if (startTouchArea != null)
			startTouchArea.setOnTouchListener(null);
		if (startDrawer != null)
			startDrawer.setDrawerListener(null);
		if (endDrawer != null)
			endDrawer.setDrawerListener(null);
	}

	@Override
	public final void reopenPreferred() {
		// Clears touch tracking on both drawers, then closes whichever is open and records its
		// side in preferStart. When markers show on both sides, the next openPreferredDrawer
		// reopens that same side.
		startDrawer.resetTouchState();
		endDrawer.resetTouchState();
		if (isStartOpen()) {
			preferStart = true;
			startDrawer.closeDrawers(false);
		} else if (isEndOpen()) {
			preferStart = false;
			endDrawer.closeDrawers(false);
		}
	}

	@Override
	public final void openSettings() {
		// The main activity class comes from Features. NEW_TASK is needed to start an activity
		// from a non-activity context, and CLEAR_TOP reuses an existing instance in the task.
		final Intent preferenceIntent = new Intent(context, Features.mainActivityClass);
		preferenceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(preferenceIntent);
	}

	@Override
	public final boolean isStartOpen() {
        // True when the start panel, child 1 of the start DrawerLayout, is open.
        return DrawerLayout.isDrawerOpen(startDrawer.getChildAt(1));
	}

	@Override
	public final void updateInsets() {
		// Missing size between the real and the visible display, such as system bars. Example:
		// real height 1920 and visible 1794 give 126 px.
		final int paddingHeight = getRealScreenHeight() - getVisibleScreenHeight();
		final int paddingWidth = getRealScreenWidth() - getVisibleScreenWidth();
		// Top padding is rebuilt from the bottom padding each time, so repeated calls do not
		// stack. In full screen, when the missing height is not just the status bar, top equals
		// bottom; otherwise the status bar height is added on top.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !getSettings().getSlideForeground() && getVisibleScreenHeight() != 0) {
			if (isFullScreen() && paddingHeight != ScreenUtils.getStatusBarHeight(context)) {
				startDrawerView.setPadding(startDrawerView.getPaddingLeft(), startDrawerView.getPaddingBottom(), startDrawerView.getPaddingRight(), startDrawerView.getPaddingBottom());
				endDrawerView.setPadding(endDrawerView.getPaddingLeft(), endDrawerView.getPaddingBottom(), endDrawerView.getPaddingRight(), endDrawerView.getPaddingBottom());
			} else {
				startDrawerView.setPadding(startDrawerView.getPaddingLeft(), ScreenUtils.getStatusBarHeight(context) + startDrawerView.getPaddingBottom(), startDrawerView.getPaddingRight(),
						startDrawerView.getPaddingBottom());
				endDrawerView.setPadding(endDrawerView.getPaddingLeft(), ScreenUtils.getStatusBarHeight(context) + endDrawerView.getPaddingBottom(), endDrawerView.getPaddingRight(), endDrawerView.getPaddingBottom());
			}
		}
		if (startNavContainer != null && getVisibleScreenHeight() != 0) {
			// With a bottom gap the strip is shown at that height, with y set to minus the gap
			// against its bottom gravity.
			if (paddingHeight != 0) {
				startNavContainer.setVisibility(View.VISIBLE);
				startNavParams.y = -paddingHeight;
				startNavParams.height = paddingHeight;
				if (startNavContainer.getParent() != null)
					windowManager.updateViewLayout(startNavContainer, startNavParams);
				for (int i = 0; i < startNavContainer.getChildCount(); i++) {
					// Heights are written straight into each strip drawer's existing params, index
					// 0 for start and 1 for end, without a setLayoutParams call.
					final VerticalDrawerLayout.LayoutParams verticalLlp = (VerticalDrawerLayout.LayoutParams) startNavContainer.getChildAt(i).findViewById(AppResources.IdRes.drawer).getLayoutParams();
					verticalLlp.height = paddingHeight;
				}

				// The strip drawer for the open side is opened later, through a post to the
				// handler, not during this call.
				if (isStartOpen()) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							((VerticalDrawerLayout) startNavContainer.getChildAt(0)).openDrawer();
						}
					});
				} else if (isEndOpen()) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							((VerticalDrawerLayout) startNavContainer.getChildAt(1)).openDrawer();
						}
					});
				}
            } else if (paddingWidth == 0)
                startNavContainer.setVisibility(View.INVISIBLE);
        }
		if (endNavContainer != null && getVisibleScreenWidth() != 0) {
			// The side strip works the same way horizontally. Example: real width 1920 and visible
			// 1794 give a 126 px strip at x -126.
			if (paddingWidth != 0) {
				endNavContainer.setVisibility(View.VISIBLE);
				endNavParams.x = -paddingWidth;
				endNavParams.width = paddingWidth;
				if (endNavContainer.getParent() != null)
					windowManager.updateViewLayout(endNavContainer, endNavParams);
			} else
				endNavContainer.setVisibility(View.INVISIBLE);
		}
	}

	public final void initViews() {
		// Unless in read-only state, setup starts SwipeImageActivity in a new task before building
		// any window.
		if (!getReadOnlyState()) {
			final Intent i = new Intent(context, SwipeImageActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
		// Marker size is the screen size times the ratios. Example: 1080 x 0.03 gives 32 px wide
		// and 1920 x 0.3 gives 576 px tall. computeTopOffset reads markerHeight, so this must run
		// before any offset is computed.
		markerWidth = (int) (getScreenWidth() * getSettings().markWidth);
		markerHeight = (int) (getScreenHeight() * getSettings().markHeight);
		// Sensitivity widens only the touch strips, by half: 32 px becomes 48 px. The marker
		// windows keep the marker width.
		startTouchParams.width = getSettings().getSlideSensitivity() ? (int) (markerWidth * 1.5f) : markerWidth;
		endTouchParams.width = getSettings().getSlideSensitivity() ? (int) (markerWidth * 1.5f) : markerWidth;
        startEdgeParams.width = markerWidth;
        endEdgeParams.width = markerWidth;
		startTouchParams.height = markerHeight;
		endTouchParams.height = markerHeight;
        startEdgeParams.height = markerHeight;
        endEdgeParams.height = markerHeight;

		// Foreground mode uses TYPE_SYSTEM_ERROR for the container and the touch strips, and the
		// translucent bar flags follow slideForegroundOnStatusbar. Otherwise the container and
		// strips use TYPE_SYSTEM_ALERT and the translucent flags are always set on KitKat and
		// later.
		if (getSettings().getSlideForeground()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (getSettings().slideForegroundOnStatusbar) {
					mainLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
				} else {
					mainLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS & ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
				}
			}
			mainLayoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
			startEdgeParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
			endEdgeParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
			startTouchParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
			endTouchParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				mainLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			}
			mainLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			// Markers use TYPE_SYSTEM_ALERT from API 25 on and TYPE_TOAST below it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				startEdgeParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
				endEdgeParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			} else {
				startEdgeParams.type = LayoutParams.TYPE_TOAST;
				endEdgeParams.type = LayoutParams.TYPE_TOAST;
			}
			startTouchParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			endTouchParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		}

		// Simple marker: a 5 dp outer frame, full marker height, holding an inner view with 1 dp
		// margins. Both are tinted with a SRC_ATOP color filter and given the marker alpha; the
		// edge view centers the frame.
		if (getSettings().getMarkUseSimple()) {
			final int width = DisplayUtils.dpToPx(context, 5);
			final int padding = DisplayUtils.dpToPx(context, 1);
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
			final LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			childLp.setMargins(padding, padding, padding, padding);

			startEdgeView = new LinearLayout(context);
			final LinearLayout startFrame = new LinearLayout(context);
			startFrame.setBackgroundResource(AppResources.drawable.mark_frame);
			((GradientDrawable) startFrame.getBackground()).setColorFilter(getSettings().markOutsideRgb, PorterDuff.Mode.SRC_ATOP);
			startFrame.setLayoutParams(lp);
			startFrame.getBackground().setAlpha(getSettings().markTransparent);
			final View startFrameInside = new View(context);
			startFrameInside.setBackgroundResource(AppResources.drawable.mark_frame);
			((GradientDrawable) startFrameInside.getBackground()).setColorFilter(getSettings().markInsideRgb, PorterDuff.Mode.SRC_ATOP);
			startFrameInside.setLayoutParams(childLp);
			startFrameInside.getBackground().setAlpha(getSettings().markTransparent);
			startFrame.addView(startFrameInside);
			startEdgeView.addView(startFrame);
			startEdgeView.setGravity(Gravity.CENTER);

			endEdgeView = new LinearLayout(context);
			final LinearLayout endFrame = new LinearLayout(context);
			endFrame.setBackgroundResource(AppResources.drawable.mark_frame);
			((GradientDrawable) endFrame.getBackground()).setColorFilter(getSettings().markOutsideRgb, PorterDuff.Mode.SRC_ATOP);
			endFrame.setLayoutParams(lp);
			endFrame.getBackground().setAlpha(getSettings().markTransparent);
			final View endFrameInside = new View(context);
			endFrameInside.setBackgroundResource(AppResources.drawable.mark_frame);
			((GradientDrawable) endFrameInside.getBackground()).setColorFilter(getSettings().markInsideRgb, PorterDuff.Mode.SRC_ATOP);
			endFrameInside.setLayoutParams(childLp);
			endFrameInside.getBackground().setAlpha(getSettings().markTransparent);
			endFrame.addView(endFrameInside);
			endEdgeView.addView(endFrame);
			endEdgeView.setGravity(Gravity.CENTER);
		} else {
			// Shadow marker sized to the marker. The start marker is built with Side.RIGHT and the
			// end marker with Side.LEFT, matching their window gravities.
			startEdgeView = new EdgeShadowView(context, markerWidth, markerHeight, getSettings().markOutsideRgb, getSettings().markTransparent, getSettings().markInsideRgb, getSettings().markTransparent, EdgeShadowView.Side.RIGHT);
			endEdgeView = new EdgeShadowView(context, markerWidth, markerHeight, getSettings().markOutsideRgb, getSettings().markTransparent, getSettings().markInsideRgb, getSettings().markTransparent, EdgeShadowView.Side.LEFT);
			// ViewGroups skip onDraw unless willNotDraw is cleared, so this lets the shadow views
			// draw.
			startEdgeView.setWillNotDraw(false);
			endEdgeView.setWillNotDraw(false);
		}

		// Both markers share the same top offset. They are added only when not suspended;
		// reattachViews adds them later otherwise.
		startEdgeParams.y = computeTopOffset();
		startEdgeParams.gravity = Gravity.TOP | Gravity.RIGHT;
        if (!isSuspended())
		    windowManager.addView(startEdgeView, startEdgeParams);
		endEdgeParams.y = computeTopOffset();
		endEdgeParams.gravity = Gravity.TOP | Gravity.LEFT;
        if (!isSuspended())
		    windowManager.addView(endEdgeView, endEdgeParams);

		// "&&" binds before "||". Full-screen hiding or markers off hide both; a stored hidden
		// state hides both; otherwise only the side that is not indicated is hidden.
		if (getSettings().getMarkFullscreenHidden() && isFullScreen() || !getSettings().mark) {
			startEdgeView.setVisibility(View.INVISIBLE);
			endEdgeView.setVisibility(View.INVISIBLE);
		} else if (getPrimaryState()) {
			startEdgeView.setVisibility(View.INVISIBLE);
			endEdgeView.setVisibility(View.INVISIBLE);
		} else if (getSettings().slideIndication.equals(DrawerOptions.SIDE_RIGHT))
			endEdgeView.setVisibility(View.INVISIBLE);
		else if (getSettings().slideIndication.equals(DrawerOptions.SIDE_LEFT))
			startEdgeView.setVisibility(View.INVISIBLE);

		// The navigation strips are created only on KitKat and later with the option on. They must
		// exist before buildDrawers, which fills them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getSettings().getSlideInNavigationbar()) {
			startNavContainer = new RelativeLayout(context);
            endNavContainer = new RelativeLayout(context);
            if (!isSuspended()) {
			    windowManager.addView(startNavContainer, startNavParams);
			    windowManager.addView(endNavContainer, endNavParams);
            }
		}
		buildDrawers();
	}

	/**
	 * Inflates the two drawer layouts and attaches the touch strips, strip drawers, menus and
	 * container. It reads the markers and navigation containers made by initViews and the
	 * listeners from setCallbacks, so it must follow both.
	 */
	public void buildDrawers() {
		final RelativeLayout.LayoutParams drawerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The touch strips use the same top offset and edges as the markers, so each sits over its
		// marker.
		startTouchParams.gravity = Gravity.TOP | Gravity.RIGHT;
		startTouchParams.y = computeTopOffset();
		endTouchParams.gravity = Gravity.TOP | Gravity.LEFT;
		endTouchParams.y = computeTopOffset();
		VerticalDrawerLayout endNavDrawerLayout = null;
		// One end-side strip drawer is inflated and shared: both drawer layouts' tag arrays point
		// to it at index 1.
		if (endNavContainer != null) {
			endNavDrawerLayout = (VerticalDrawerLayout) inflater.inflate(AppResources.layout.slide_navigation_drawer_right, endNavContainer, false);
			endNavDrawerLayout.setScrimColor(Color.TRANSPARENT);
			endNavDrawerLayout.setLayoutParams(drawerLayoutParams);
			endNavContainer.addView(endNavDrawerLayout);
			final View verticalDrawer = endNavDrawerLayout.findViewById(AppResources.IdRes.drawer);
			((VerticalDrawerLayout.LayoutParams) verticalDrawer.getLayoutParams()).gravity = Gravity.BOTTOM;
			verticalDrawer.setBackgroundColor(getSettings().slideRgb);
			verticalDrawer.getBackground().setAlpha(getSettings().slideTransparent);
		}

		drawerContainer = new RelativeLayout(context);
		// Pass 0 builds the start drawer and pass 1 the end drawer.
		for (int i = 0; i < 2; i++) {
			final DrawerLayout drawerLayout = (DrawerLayout) inflater.inflate(AppResources.layout.slide_drawer, drawerContainer, false);
			drawerLayout.setLayoutParams(drawerLayoutParams);
			// The dimming scrim is removed when the screen effect is off, or in outside-touch
			// mode, where the container is only as wide as the drawer.
			if (!getSettings().slideScreenEffect || getSettings().getSlideOutsideTouch())
				drawerLayout.setScrimColor(Color.TRANSPARENT);
			drawerContainer.addView(drawerLayout);
			// Each pass adds one strip drawer to startNavContainer, so child 0 belongs to start
			// and child 1 to end. updateInsets and updateWidths rely on this order.
			if (startNavContainer != null) {
				final VerticalDrawerLayout startNavDrawerLayout = (VerticalDrawerLayout) inflater.inflate(AppResources.layout.slide_navigation_drawer, startNavContainer, false);
				final LinearLayout verticalDrawer = (LinearLayout) startNavDrawerLayout.findViewById(AppResources.IdRes.drawer);
				verticalDrawer.setGravity(i == 0 ? Gravity.RIGHT : Gravity.LEFT);
				startNavDrawerLayout.setScrimColor(Color.TRANSPARENT);
				startNavDrawerLayout.setLayoutParams(drawerLayoutParams);
				startNavContainer.addView(startNavDrawerLayout);
				View drawer = startNavDrawerLayout.findViewById(AppResources.IdRes.drawer);
				((VerticalDrawerLayout.LayoutParams) drawer.getLayoutParams()).gravity = i == 0 ? Gravity.BOTTOM | Gravity.RIGHT : Gravity.BOTTOM;
				((VerticalDrawerLayout.LayoutParams) drawer.getLayoutParams()).width = drawerWidthFor(i == 0);
				drawer.setBackgroundColor(getSettings().slideRgb);
				drawer.getBackground().setAlpha(getSettings().slideTransparent);
				// Index 0 is this side's own strip drawer and index 1 the shared end-side one,
				// which is null without endNavContainer.
				final VerticalDrawerLayout[] verticalLayouts = { startNavDrawerLayout, endNavDrawerLayout };
				drawerLayout.setTag(verticalLayouts);
			}
			final View drawerTouchArea = new View(context);
			// The tag tells the shared touch listener which drawer layout this strip belongs to.
			drawerTouchArea.setTag(drawerLayout);
			drawerTouchArea.setOnTouchListener(listeners.touchListener);
            if (!isSuspended())
			    windowManager.addView(drawerTouchArea, i == 0 ? startTouchParams : endTouchParams);

			drawerLayout.setDrawerListener(listeners.drawerListener);

			final View drawer = drawerLayout.findViewById(AppResources.IdRes.drawer);
			// The panel's tag is its side's marker, so openDrawer and closeDrawer can hide and
			// show it.
			drawer.setTag(i == 0 ? startEdgeView : endEdgeView);
			((DrawerLayout.LayoutParams) drawer.getLayoutParams()).gravity = i == 0 ? Gravity.RIGHT : Gravity.LEFT;
			// Same top-padding rule as updateInsets outside full screen: status bar height plus
			// the bottom padding.
			if (!getSettings().getSlideForeground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				drawer.setPadding(drawer.getPaddingLeft(), ScreenUtils.getStatusBarHeight(context) + drawer.getPaddingBottom(), drawer.getPaddingRight(), drawer.getPaddingBottom());
			}
			((DrawerLayout.LayoutParams) drawer.getLayoutParams()).width = drawerWidthFor(i == 0);
			// control menu
			for (int j = 0; j < 2; j++) {
                if (!Features.MENU_ENABLED)
                    break;
				LinearLayout menuSlot = (LinearLayout) drawer.findViewById(j == 0 ? AppResources.IdRes.menuTop : AppResources.IdRes.menuBottom);
				LinearLayout drawerMenu = (LinearLayout) inflater.inflate(i == 0 ? AppResources.layout.slide_menu_right : AppResources.layout.slide_menu_left, null);
				final View operationContainer = drawer.findViewById(j == 0 ? AppResources.IdRes.menuOperationTop : AppResources.IdRes.menuOperationBottom);
				operationContainer.setOnClickListener(listeners.toggleListener);
				final ImageButton operation1stButton = (ImageButton) drawerMenu.findViewById(AppResources.IdRes.menuBtn1);
				operation1stButton.setOnClickListener(listeners.refreshClickListener);
				// Same icon rule as refreshLayouts: the start side shows next when expanded, the
				// end side shows previous when expanded.
				operation1stButton.setImageResource(i == 0 ? getSecondaryState() ? nextIconRes : previousIconRes : getTertiaryState() ? previousIconRes : nextIconRes);
				drawerMenu.findViewById(AppResources.IdRes.menuBtn5).setOnClickListener(listeners.popupListener);
				menuSlot.addView(drawerMenu);

				final LinearLayout menuContainer = (LinearLayout) menuSlot.getParent();

				// With BOTTOM indication the top menu container (j 0) is hidden, with TOP the
				// bottom one. Otherwise, in open-close mode, only the operation row stays visible,
				// tinted with the menu color and tagged false, and its siblings are hidden.
				if (j == 0 && getSettings().getMenuIndication().equals(DrawerOptions.BOTTOM) || j == 1 && getSettings().getMenuIndication().equals(DrawerOptions.TOP)) {
					menuContainer.setVisibility(View.GONE);
				} else if (getSettings().getMenuOpenClose()) {
					operationContainer.setTag(false);
					operationContainer.setVisibility(View.VISIBLE);
					((TextView) operationContainer.findViewById(AppResources.IdRes.menuOperationTextView)).setTextColor(getSettings().getMenuColor());
					((TextView) operationContainer.findViewById(AppResources.IdRes.menuOpenCloseTextView)).setTextColor(getSettings().getMenuColor());
					operationContainer.findViewById(AppResources.IdRes.menuOperationLine).setBackgroundColor(getSettings().getMenuColor());
					for (int k = 0; k < menuContainer.getChildCount(); k++) {
						final View v = menuContainer.getChildAt(k);
						if (operationContainer != v)
							v.setVisibility(View.GONE);
					}
				}
			}
			// References are stored only after each side is fully built.
			if (i == 0) {
				startTouchArea = drawerTouchArea;
				startDrawer = drawerLayout;
				startDrawerView = drawer;
			} else {
				endTouchArea = drawerTouchArea;
				endDrawer = drawerLayout;
				endDrawerView = drawer;
			}
		}
        if (!isSuspended()) {
            // In outside-touch mode the container is only as wide as the start drawer, so touches
            // beside it reach other apps.
            if (getSettings().getSlideOutsideTouch()) {
                mainLayoutParams.width = drawerWidthFor(true);
            }
            windowManager.addView(drawerContainer, mainLayoutParams);
        }

		// Same touch-strip visibility rule as setTouchAreasVisible: full-screen hiding needs both
		// settings, and the primary state is not checked.
		if (getSettings().getMarkFullscreenHidden() && getSettings().getSlideFullscreenDisable() && isFullScreen() || !getSettings().mark) {
			endTouchArea.setVisibility(View.INVISIBLE);
			startTouchArea.setVisibility(View.INVISIBLE);
		} else if (getSettings().slideIndication.equals(DrawerOptions.SIDE_RIGHT))
			endTouchArea.setVisibility(View.INVISIBLE);
		else if (getSettings().slideIndication.equals(DrawerOptions.SIDE_LEFT))
			startTouchArea.setVisibility(View.INVISIBLE);

		// Both calls use startDrawerView and endDrawerView, so they run last.
		applyColors();
		updateInsets();
	}

	public final void updateWidths() {
		// Despite its name, this also moves the four small windows to the current top offset;
		// attached windows get a layout update.
		final int y = computeTopOffset();
		startEdgeParams.y = y;
		if (startEdgeView.getParent() != null)
			windowManager.updateViewLayout(startEdgeView, startEdgeParams);
		endEdgeParams.y = y;
		if (endEdgeView.getParent() != null)
			windowManager.updateViewLayout(endEdgeView, endEdgeParams);
		startTouchParams.y = y;
		if (startTouchArea.getParent() != null)
			windowManager.updateViewLayout(startTouchArea, startTouchParams);
		endTouchParams.y = y;
		if (endTouchArea.getParent() != null)
			windowManager.updateViewLayout(endTouchArea, endTouchParams);
		// Panels are resized from their current states, and so are the strip drawers when the
		// insets are known. There are no null checks, so this needs built views.
		final DrawerLayout.LayoutParams startLlp = (DrawerLayout.LayoutParams) startDrawerView.getLayoutParams();
		startLlp.width = drawerWidthFor(true);
		startDrawerView.setLayoutParams(startLlp);
		final DrawerLayout.LayoutParams endLlp = (DrawerLayout.LayoutParams) endDrawerView.getLayoutParams();
		endLlp.width = drawerWidthFor(false);
		endDrawerView.setLayoutParams(endLlp);
		if (startNavContainer != null && getVisibleScreenHeight() != 0) {
			for (int i = 0; i < startNavContainer.getChildCount(); i++) {
				((VerticalDrawerLayout.LayoutParams) startNavContainer.getChildAt(i).findViewById(AppResources.IdRes.drawer).getLayoutParams()).width = drawerWidthFor(i == 0);
			}
		}
	}

	public final void openPreferredDrawer() {
		// Does nothing if either drawer is already open. SIDE_RIGHT forces the start drawer and
		// SIDE_LEFT the end drawer; otherwise the stored preferStart decides.
		if (!isStartOpen() && !isEndOpen()) {
			if (getSettings().slideIndication.equals(DrawerOptions.SIDE_RIGHT))
				preferStart = true;
			else if (getSettings().slideIndication.equals(DrawerOptions.SIDE_LEFT))
				preferStart = false;
			if (preferStart) {
				openDrawer(startDrawer, false);
				// openDrawer first makes the window touchable and hides the marker. In
				// outside-touch mode the slide is posted to the handler to run later; otherwise it
				// starts at once.
				if (getSettings().getSlideOutsideTouch())
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							toggleDrawer(startDrawer);
						}
					});
				else
					toggleDrawer(startDrawer);
			} else {
				openDrawer(endDrawer, false);
				if (getSettings().getSlideOutsideTouch())
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							toggleDrawer(endDrawer);
						}
					});
				else
					toggleDrawer(endDrawer);
			}
		}
	}
}
