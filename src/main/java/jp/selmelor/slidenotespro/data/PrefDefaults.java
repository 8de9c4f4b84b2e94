/*
 * Fills the inherited static defaultValues table and the class, service and callback fields that
 * the Features base class reads. Each defaultValues entry maps a preference key to an array that
 * starts with an integer: entries starting with 0 carry an array resource of choices, entries
 * starting with 2 name another preference key, and the account entry carries an ordered map of
 * choices plus three more keys. The constructor runs from App.onCreate, so the object is created
 * for these side effects on shared static state rather than kept.
 */
package jp.selmelor.slidenotespro.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Patterns;

import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.slidenotespro.MainActivity;
import jp.selmelor.slidenotespro.R;
import jp.selmelor.slidenotespro.SlideNotesProService;
import jp.selmelor.slidenotespro.SlideNotesService;
import jp.selmelor.slidenotespro.dialogs.ManualDateLabelUpdater;
import jp.selmelor.slidenotespro.settings.MemoSettingsFragment;
import jp.selmelor.slidenotespro.settings.tasks.SettingsValues;

public final class PrefDefaults extends jp.selmelor.slide.data.Features
{
	public static final String ACTION_START_VOICE_RECOGNITION = "jp.selmelor.slidenotespro.action.START_VOICE_RECOGNITION";

	@SuppressLint("NewApi")
    public PrefDefaults(Context context)
	{
        // Account, sync_time and symbolmark defaults are registered only in the pro package; other
        // packages never get these keys.
        if (PackageFlavor.isProPackage()) {
            // On API 22 and below the account choices come from the device's accounts; on newer
            // releases the map holds only the no-setting choice, so no account lookup happens
            // here.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                putAccountOptions(context);
            } else {
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                // The value joins the no-setting label, a comma, then the same label followed by
                // the message; putAccountOptions builds identical text, so both places must change
                // together.
                map.put(AppKeys.noneValue,
                        context.getString(R.string.pref_no_setting) + ","
                                + context.getString(R.string.pref_no_setting) +
                                context.getString(R.string.pref_no_setting_message)
                );
                // Leading 1, then the ordered choices map, then the keys sync_auto, sync_time and
                // symbolmark, matching the layout in putAccountOptions.
                defaultValues.put("account", new Object[]{1,
                        map,
                        "sync_auto", "sync_time","symbolmark"});
            }
            defaultValues.put("sync_time", new Integer[]{0,
                    R.array.entries_refresh_time_list_preference});
            defaultValues.put("symbolmark", new Integer[]{0,
                    R.array.entries_symbolmark_preference});
        }
		// Points the base class at this app's activity and settings type; the service classes are
		// set at the end of the constructor.
		mainActivityClass = MainActivity.class;
		settingsClass = SettingsValues.class;
		// Below Honeycomb settingsFragmentName keeps its inherited value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			settingsFragmentName = MemoSettingsFragment.class.getName();
        MENU_ENABLED = true;

		defaultValues.put("auto_start_delay", new Integer[]
		{ 0, R.array.entries_auto_start_delay_preference });
		// Entries like this pair a leading 2 with another preference key name instead of an array
		// resource, as do the other leading-2 entries below.
		defaultValues.put("slide_foreground", new Object[]
		{ 2, "slide_foreground_on_statusbar" });

		defaultValues.put("drawer_indication", new Integer[]
		{ 0, R.array.entries_indication_list_preference });
		defaultValues.put("drawer_width", new Integer[]
		{ 0, R.array.entries_percent_slide_width_list_preference });
		defaultValues.put("drawer_landscape_change_width", new Object[]
		{ 2, "drawer_landscape_width" });
		defaultValues.put("drawer_landscape_width", new Integer[]
		{ 0, R.array.entries_percent_slide_width_list_preference });
		defaultValues.put("drawer_transparent", new Integer[]
		{ 0, R.array.entries_percent_max_list_preference });

		defaultValues.put("slide_vibration", new Object[]
		{ 2, "slide_vibration_strength" });
		defaultValues.put("slide_vibration_strength", new Integer[]
		{ 0, R.array.entries_vibration_strength_preference });

		defaultValues.put("slide_change_duration", new Object[]
		{ 2, "slide_duration" });
		defaultValues.put("slide_duration", new Integer[]
		{ 0, R.array.entries_percent_animation_time_preference });

		defaultValues.put("slide_lock", new Object[]
		{ 2, "slide_lock_level" });
		defaultValues.put("slide_lock_level", new Integer[]
		{ 0, R.array.entries_slide_lock_level_preference });

		defaultValues.put("mark_fullscreen_hidden", new Object[]
		{ 2, "slide_fullscreen_disable" });

		defaultValues.put("pinch_position", new Integer[]
		{ 0, R.array.entries_percent_max_list_preference });
		defaultValues.put("pinch_landscape_change_position", new Object[]
		{ 2, "pinch_landscape_position" });
		defaultValues.put("pinch_landscape_position", new Integer[]
		{ 0, R.array.entries_percent_max_list_preference });
		defaultValues.put("pinch_height", new Integer[]
		{ 0, R.array.entries_percent_one_max_list_preference });
		defaultValues.put("pinch_width", new Integer[]
		{ 0, R.array.entries_percent_mark_width_list_preference });
		defaultValues.put("pinch_transparent", new Integer[]
		{ 0, R.array.entries_percent_max_list_preference });

		defaultValues.put("menu_indication", new Integer[]
		{ 0, R.array.entries_menu_indication_list_preference });
		defaultValues.put("menu_open_close", new Object[]
		{ 2, "menu_color" });
		defaultValues.put("memo_textsize", new Integer[]
		{ 0, R.array.entries_percent_text_size_list_preference });
		defaultValues.put("memo_transparent", new Integer[]
		{ 0, R.array.entries_percent_max_list_preference });		
		
		defaultValues.put("voice_recognition_new_line", new Object[]
				{ 2, "voice_recognition_new_line_string" });
		// The only entry starting with 5, and the only one with no element after the leading
		// integer.
		defaultValues.put("voice_recognition_new_line_string", new Object[]
				{ 5 });

		// Each PrefDefaults construction replaces the callback held in this inherited field.
		manualCallback = new ManualDateLabelUpdater();

		publicKey = "YOUR_BASE64_LICENSE_PUBLIC_KEY";
		// App-specific salt
		encodedBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		// Both the pro and the standard service classes are registered regardless of package
		// flavor.
		proServiceClass = SlideNotesProService.class;
		serviceClass = SlideNotesService.class;
	}

    /**
     * Builds the account choices from AccountManager and stores them under "account", replacing
     * any earlier entry. An account is added only if its name matches the email pattern and its
     * type is com.google, keyed and labelled by that name, in the order getAccounts returns.
     * Example: an email-named Google account, an email-named account of another type and a Google
     * account with a non-email name give one account choice plus the no-setting choice.
     */
    public static void putAccountOptions(Context context) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();
        // A repeated account name overwrites the same map key, so each name appears once, at the
        // position where it was first inserted.
        for (Account account : accounts) {
            if (pattern.matcher(account.name).matches()) {
                if (account.type.equals("com.google")) {
                    map.put(account.name, account.name);
                }
            }
        }
        // Put after the loop, so the no-setting choice is listed last, and is the only choice when
        // no account qualifies.
        map.put(AppKeys.noneValue,
                context.getString(R.string.pref_no_setting) + ","
                        + context.getString(R.string.pref_no_setting) +
                        context.getString(R.string.pref_no_setting_message)
        );
        defaultValues.put("account", new Object[]{1,
                map,
                "sync_auto", "sync_time", "symbolmark"});
    }

}
