/*
 * A list preference whose dialog lists accounts from a map kept as element 1 of the "account"
 * default, where each map value is comma-separated label text. On API levels above 22 it first
 * checks the GET_ACCOUNTS runtime permission; if that is missing it sends a pause broadcast, asks
 * the hosting activity for it and returns without opening the dialog. Each constructor stores the
 * newest instance in a static field.
 */
package jp.selmelor.slidenotespro.component;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Map;

import jp.selmelor.base.broadcast.BroadcastSender;
import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.util2.PermissionUtils;
import jp.selmelor.slidenotespro.data.PrefDefaults;

public class AccountListPreference extends ListPreference {

	/**
	 * Newest instance; each constructor overwrites it.
	 */
	public static AccountListPreference current;

	public AccountListPreference(Context context) {
		super(context);
		current = this;
	}

	public AccountListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		current = this;
	}

	@Override
	@SuppressLint("NewApi")
	public void showDialog(Bundle state) {

		// Below API 23 the dialog opens with whatever entries are already set.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
		    if (!PermissionUtils.hasPermission(getContext(), Manifest.permission.GET_ACCOUNTS)) {
		    	// The cast requires the preference to live in an Activity; 12 is the request code
		    	// that activity receives with the permission result.
		    	BroadcastSender.sendPauseBroadcast(getContext());
		        ((Activity)getContext()).requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 12);
		        return;
		    }
			String currentValue = getValue();
			@SuppressWarnings("unchecked")
			Map<String, String> accountMap = (Map<String, String>) PrefDefaults.defaultValues.get("account")[1];
            // An unknown stored value falls back to the none key, which then drives both the label
            // choice and the summary lookup.
            if (!accountMap.containsKey(currentValue)) currentValue = AppKeys.noneValue;

			String[] entries = new String[accountMap.size()];
			String[] entryValues = new String[accountMap.size()];

			int i = 0;
			for (Map.Entry<String, String> entry : accountMap.entrySet()) {
				entryValues[i] = entry.getKey();

				String[] accountComp = entry.getValue().split(",");
				// For a value "A,B", B is shown once a real account is selected, and A while the
				// value is none or the text has no comma.
				entries[i] = (accountComp.length > 1 && !currentValue.equals(AppKeys.noneValue))
						? accountComp[1] : accountComp[0];

				i++;
			}
			setEntries(entries);
			setEntryValues(entryValues);
			// The summary always uses the first part of the current value's text.
			setSummary(accountMap.get(currentValue).split(",")[0]);
		}

		super.showDialog(state);
	}

}
