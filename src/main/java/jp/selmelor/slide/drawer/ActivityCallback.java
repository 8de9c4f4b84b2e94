/*
 * Hook that receives an activity; ManualActivity passes itself to the instance held in Features.
 */
package jp.selmelor.slide.drawer;

import android.app.Activity;

public abstract class ActivityCallback {
	
	public abstract void attachTo(Activity activity);
}
