/*
 * Keeps the shared screen size in AppState matching this view: the constructor seeds it from
 * ScreenUtils, and each size change overwrites it with the view's own width and height before
 * notifying an optional listener.
 */
package jp.selmelor.base.component;

import android.content.Context;
import android.view.View;

import jp.selmelor.base.data.AppState;
import jp.selmelor.base.callbacks.ActionCallback;
import jp.selmelor.base.screen.ScreenUtils;

/**
 * Special View that keeps the stored screen size in sync with its own size.
 */
public final class ResizeView extends View {
	
	private ActionCallback resizeListener;
	
	public ResizeView(Context context) {
		super(context);
		AppState.getScreenSize().set(ScreenUtils.getScreenSize(context).x,
									 ScreenUtils.getScreenSize(context).y);
	}
	
	@Override
	protected final void onSizeChanged(final int x, final int y, final int oldX, final int oldY) {
		super.onSizeChanged(x, y, oldX, oldY);
		// Writes into the object AppState returns, so anything else reading it sees the new size.
		AppState.getScreenSize().x = x;
		AppState.getScreenSize().y = y;
		if (resizeListener != null) resizeListener.onDone();
	}
	
	public final void setOnResizeDetectionListener(final ActionCallback listener) {
		resizeListener = listener;
	}
	
}
