/*
 * Reports, on each size change, whether the view's height reaches the screen height from
 * ScreenUtils, storing the answer in AppState and passing it to an optional listener. While a
 * DialogHelper dialog is showing, it also caps that dialog's registered input field so the whole
 * dialog fits in the new height.
 */
package jp.selmelor.base.component;

import android.content.Context;
import android.view.View;

import jp.selmelor.base.data.AppState;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.base.callbacks.BooleanCallback;
import jp.selmelor.base.screen.ScreenUtils;

/**
 * Special View for detecting whether it covers the full screen height.
 */
public final class FullScreenView extends View {
	private final Context context;
	private BooleanCallback fullScreenListener;
	
	public FullScreenView(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected final void onSizeChanged(final int x, final int y, final int oldX, final int oldY) {
		super.onSizeChanged(x, y, oldX, oldY);
		boolean isFullScreen = y >= ScreenUtils.getScreenSize(context).y;
		AppState.setFullScreenDetected(isFullScreen);
		if (DialogHelper.isDialogShowing()) {
			if (DialogHelper.editText != null) {
				// The cap is the new height minus the rest of the dialog: with y=1200, a decor
				// height of 800 and a field height of 300, the cap is 1200-(800-300)=700.
				DialogHelper.editText.setMaxHeight(y - (DialogHelper.dialog.getWindow().getDecorView().getHeight() - DialogHelper.editText.getHeight()));
			}
		} else {
			DialogHelper.editText = null;
		}
		if (fullScreenListener != null) fullScreenListener.onResult(isFullScreen);
	}
	
	public final void setOnFullScreenDetectionListener(final BooleanCallback listener) {
		fullScreenListener = listener;
	}
	
}
