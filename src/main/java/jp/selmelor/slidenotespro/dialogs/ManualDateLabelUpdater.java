/*
 * Fills the date labels of the manual screen when the callback is attached. It takes one current
 * timestamp and writes it to two "updated" labels through DateFormatter.formatUpdatedDate and to
 * five "due" labels through DateFormatter.formatDueText.
 */
package jp.selmelor.slidenotespro.dialogs;

import android.app.Activity;
import android.widget.TextView;

import java.util.Date;

import jp.selmelor.slide.activity.ManualActivity;
import jp.selmelor.slide.drawer.ActivityCallback;
import jp.selmelor.slidenotespro.R;
import jp.selmelor.slidenotespro.util.DateFormatter;

public final class ManualDateLabelUpdater extends ActivityCallback {
	@Override
	public final void attachTo(final Activity activity) {
		// The cast throws ClassCastException if this callback is attached to any other activity.
		final ManualActivity context = (ManualActivity)activity;
				// One Date is shared, so all seven labels come from the same instant even if the
				// clock moves between calls.
				final Date curDate = new Date();
				((TextView)context.findViewById(R.id.updatedTextView1)).setText(DateFormatter.formatUpdatedDate(activity, curDate));
				((TextView)context.findViewById(R.id.updatedTextView2)).setText(DateFormatter.formatUpdatedDate(activity, curDate));
				((TextView)context.findViewById(R.id.dueTextView1)).setText(DateFormatter.formatDueText(activity, curDate));
				((TextView)context.findViewById(R.id.dueTextView2)).setText(DateFormatter.formatDueText(activity, curDate));
				((TextView)context.findViewById(R.id.dueTextView3)).setText(DateFormatter.formatDueText(activity, curDate));
				((TextView)context.findViewById(R.id.dueTextView4)).setText(DateFormatter.formatDueText(activity, curDate));
				((TextView)context.findViewById(R.id.dueTextView5)).setText(DateFormatter.formatDueText(activity, curDate));
	}
}
