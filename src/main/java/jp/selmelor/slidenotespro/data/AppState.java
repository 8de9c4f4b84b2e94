/*
 * Process-wide static holder for shared app state: six SimpleDateFormat instances built from
 * string resources, the sign-in, login-request and trash-mode flags, the launch intent, the Google
 * Tasks API client and a current EditText. Fields are written and read through static accessors,
 * so every caller sees the last value set by any component. The date formats need
 * App.getInstance() to be set before this class first loads. getSlideApp depends on the inherited
 * preferences object.
 */
package jp.selmelor.slidenotespro.data;

import android.content.Intent;
import android.widget.EditText;

import com.google.api.services.tasks.Tasks;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import jp.selmelor.slide.data.AppSettings;
import jp.selmelor.slidenotespro.R;
import jp.selmelor.slidenotespro.settings.tasks.SettingsValues;

public final class AppState extends AppSettings
{

	/**
	 * Not final because refreshDateFormats replaces these three with new instances; a caller that
	 * keeps a reference instead of calling the getter again will not see the refresh.
	 */
	private static SimpleDateFormat dateTimeFormat;
	private static SimpleDateFormat dateFormat;
	private static SimpleDateFormat localDateFormat;
	/**
	 * These three are built once in the static block, pinned to UTC there and never rebuilt.
	 */
	private static final SimpleDateFormat calendarDateTimeFormat;
	private static final SimpleDateFormat calendarDateTimeUtcFormat;
	private static final SimpleDateFormat calendarDateFormat;

	/**
	 * Runs on the first use of AppState and reads string resources through App.getInstance(), so
	 * the App must already exist; the three non-final formats keep the default time zone until
	 * refreshDateFormats runs.
	 */
	static
	{
		dateTimeFormat = new SimpleDateFormat(App.getInstance().getResources().getString(R.string.time_ymdhms),
				Locale.getDefault());
		calendarDateTimeFormat = new SimpleDateFormat(App.getInstance().getResources().getString(R.string.time_ymdhms_cal),
				Locale.getDefault());
		dateFormat = new SimpleDateFormat(App.getInstance().getResources().getString(R.string.time_ymd),
				Locale.getDefault());
		localDateFormat = new SimpleDateFormat(App.getInstance().getResources().getString(R.string.time_ymd),
				Locale.getDefault());
		calendarDateFormat = new SimpleDateFormat(App.getInstance().getResources().getString(R.string.time_ymd_cal),
				Locale.getDefault());
		calendarDateTimeUtcFormat = new SimpleDateFormat(App.getInstance().getResources().getString(R.string.time_ymdhms_cal),
				Locale.getDefault());
		calendarDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendarDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendarDateTimeUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	//boolean

	private static boolean loginRequested = false;
	private static boolean signedIn = false;
	private static boolean trashMode = false;

	// Else

	private static Intent launchIntent = null;
	/**
	 * Null until setApiClient is called; getApiClient returns whatever was last stored, including
	 * null.
	 */
	private static Tasks apiClient;
	/**
	 * Starts null; a view stored here stays reachable until setEditText(null) replaces it.
	 */
	private static EditText editText=null;

	public static SimpleDateFormat getLocalDateFormat()
	{
		return localDateFormat;
	}

	public static SimpleDateFormat getCalendarDateFormat()
	{
		return calendarDateFormat;
	}

	public static SimpleDateFormat getCalendarDateTimeUtcFormat()
	{
		return calendarDateTimeUtcFormat;
	}

	public static boolean isLoginRequested()
	{
		return loginRequested;
	}

	public static boolean isSignedIn()
	{
		return signedIn;
	}

	public static Intent getLaunchIntent()
	{
		return launchIntent;
	}

	public static boolean isTrashMode()
	{
		return trashMode;
	}

	public static EditText getEditText()
	{
		return editText;
	}

	public static void setLaunchIntent(Intent launchIntent)
	{
		AppState.launchIntent = launchIntent;
	}

	public static void setEditText(EditText editText)
	{
		AppState.editText = editText;
	}

	public static void setApiClient(Tasks apiClient)
	{
		AppState.apiClient = apiClient;
	}

	public static void setLoginRequested(boolean loginRequested)
	{
		AppState.loginRequested = loginRequested;
	}

	public static void setSignedIn(boolean signedIn)
	{
		AppState.signedIn = signedIn;
	}

	public static void setTrashMode(boolean trashMode)
	{
		AppState.trashMode = trashMode;
	}

	/**
	 * Rebuilds the three non-final formats with the current string resources and default locale.
	 * After this call dateTimeFormat and dateFormat render in UTC, while localDateFormat uses the
	 * same time_ymd pattern as dateFormat but renders in the device's zone.
	 */
	public static void refreshDateFormats()
	{
		dateTimeFormat = new SimpleDateFormat(App.getInstance().getResources().getString(R.string.time_ymdhms),
				Locale.getDefault());
		dateFormat = new SimpleDateFormat(App.getInstance().getResources().getString(R.string.time_ymd), Locale
				.getDefault());
		localDateFormat = new SimpleDateFormat(App.getInstance().getResources().getString(R.string.time_ymd),
				Locale.getDefault());
		dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		localDateFormat.setTimeZone(TimeZone.getDefault());
	}

	/**
	 * The cast holds only if the shared settings object was built from SettingsValues, as PrefDefaults
	 * sets through settingsValuesClass.
	 */
	public static SettingsValues getSlideApp()
	{
		return (SettingsValues) preferences;
	}

	public static SimpleDateFormat getCalendarDateTimeFormat()
	{
		return calendarDateTimeFormat;
	}

	public static SimpleDateFormat getDateTimeFormat()
	{
		return dateTimeFormat;
	}

	public static Tasks getApiClient()
	{
		return apiClient;
	}

	public static SimpleDateFormat getDateFormat()
	{
		return dateFormat;
	}

}
