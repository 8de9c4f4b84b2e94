/*
 * Abstract type combining BooleanCallback and ActionCallback, so one object can serve as the
 * listener for both detector views that OverlayManager creates.
 */
package jp.selmelor.base.overlay;

import jp.selmelor.base.callbacks.ActionCallback;
import jp.selmelor.base.callbacks.BooleanCallback;

public abstract class OverlayListener implements BooleanCallback, ActionCallback {}
