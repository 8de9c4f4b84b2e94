/*
 * A preference row that stores nothing and, when tapped, starts PrivacyActivity from the row's own
 * context; the constructor only forwards the XML attributes.
 */
package jp.selmelor.base.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import jp.selmelor.base.activity.PrivacyActivity;

public class InformationPrivacyPreference extends Preference{

	public InformationPrivacyPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClick() {
		getContext().startActivity(new Intent(getContext(), PrivacyActivity.class));
	}

}
