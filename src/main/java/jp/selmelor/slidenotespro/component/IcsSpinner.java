/*
 * Wraps Spinner so that a caller registers a TabSelectCallback instead of an AdapterView listener;
 * each selection is forwarded as its position alone.
 */
package jp.selmelor.slidenotespro.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import jp.selmelor.slidenotespro.component.tab.TabSelectCallback;

/**
 * The task-list selector of releases before Honeycomb, telling a TabSelectCallback what was picked.
 */
public class IcsSpinner extends Spinner {

	public IcsSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This overload replaces any listener set before it; onNothingSelected does nothing, so the
	 * callback never hears of a cleared selection.
	 */
	public void setOnItemSelectedListener(final TabSelectCallback callback) {
		super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				callback.onTabSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
