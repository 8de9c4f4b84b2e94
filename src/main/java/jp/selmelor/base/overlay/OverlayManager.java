/*
 * Places two invisible detector views in system overlay windows and forwards their detections to
 * one OverlayListener. addViews creates and attaches both views. removeViews detaches them, and it
 * can also drop them. reattachViews puts back the ones still held but detached. The layout
 * parameters live in fields and are reused for every add.
 */
package jp.selmelor.base.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import jp.selmelor.base.component.FullScreenView;
import jp.selmelor.base.component.ResizeView;

public class OverlayManager {

	protected final WindowManager windowManager;
	protected final Context context;
	/**
	 * Full-screen window that never takes focus; FLAG_LAYOUT_IN_SCREEN lets it cover the whole
	 * screen, including the status bar area.
	 */
	private final WindowManager.LayoutParams resizeLayoutParams = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.MATCH_PARENT, 
			WindowManager.LayoutParams.MATCH_PARENT, 
			WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 
			WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			PixelFormat.TRANSLUCENT
	);
	/**
	 * Zero width and full height, so this window is a thin strip that only measures height;
	 * addViews anchors it to the top left.
	 */
	protected WindowManager.LayoutParams fullScreenLayoutParams = new WindowManager.LayoutParams(
			0,
			WindowManager.LayoutParams.MATCH_PARENT, 
			WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			PixelFormat.TRANSLUCENT
	);
	
	private OverlayListener listener;
	
	private ResizeView resizeDetector;
	protected FullScreenView fullScreenDetector;

	public OverlayManager(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	/**
	 * Each call creates new views and overwrites the fields, so views added by an earlier call
	 * must be removed first, or they stay attached with no reference left.
	 */
	public final void addViews(OverlayListener overlayListener) {
		listener = overlayListener;
		
		// Create the ResizeView.
		resizeDetector = new ResizeView(context);
		// Add the callback.
		resizeDetector.setOnResizeDetectionListener(listener);
		// Add to WindowManager.
		windowManager.addView(resizeDetector, resizeLayoutParams);
		
		// Create the FullScreenView.
		fullScreenDetector = new FullScreenView(context);
		// Add the callback.
		fullScreenDetector.setOnFullScreenDetectionListener(listener);
		// Anchor it to the top left corner.
		fullScreenLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Add to WindowManager.
		windowManager.addView(fullScreenDetector, fullScreenLayoutParams);
	}
	
	/**
	 * The getParent checks skip views that are not attached, which WindowManager.removeView would
	 * reject with an exception.
	 */
	public final void removeViews(boolean toClear) {
		// Remove the ResizeView.
		if (resizeDetector != null && resizeDetector.getParent() != null)
			windowManager.removeView(resizeDetector);
		
		// Remove the FullScreenView.
		if (fullScreenDetector != null && fullScreenDetector.getParent() != null)
			windowManager.removeView(fullScreenDetector);
		
		// Drop the views as well if requested.
		if (toClear) {
			resizeDetector = null;
			fullScreenDetector = null;
		}
	}
	
	/**
	 * Works only after removeViews(false); after removeViews(true) both fields are null and
	 * nothing is added.
	 */
	public void reattachViews() {
		// Re-add the hidden/removed ResizeView.
		if (resizeDetector != null && resizeDetector.getParent() == null)
			windowManager.addView(resizeDetector, resizeLayoutParams);
		// Re-add the hidden/removed FullScreenView.
		if (fullScreenDetector != null && fullScreenDetector.getParent() == null)
			windowManager.addView(fullScreenDetector, fullScreenLayoutParams);
	}
	
	
	/**
	 * Only removes the callback; the view stays attached, and the resize listener keeps working.
	 */
	public final void clearFullScreenListener() {
		if (fullScreenDetector != null) {
			fullScreenDetector.setOnFullScreenDetectionListener(null);
		}
	}
}
