// Stand-in for appcompat-v7's internal ActionBarContainer view (not served by Maven Central): the frame
// that holds a compat action bar. The stand-in ActionBarActivity uses the platform action bar, so no
// window builds one of these.
package android.support.v7.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ActionBarContainer extends FrameLayout {

	public ActionBarContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
