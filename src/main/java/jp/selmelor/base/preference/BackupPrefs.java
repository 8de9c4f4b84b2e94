/*
 * Keeps backup bookkeeping in one private SharedPreferences file: a done flag and a time value for
 * the preferences backup, another pair for the database backup, plus a demo marker. The
 * Context-taking accessors reopen that file by name on each call, while markDemoDone writes
 * through the static handle. Every write uses commit(), so the value is on disk when the setter
 * returns, and readers get defaults when nothing was stored.
 */
package jp.selmelor.base.preference;

import android.content.Context;
import android.content.SharedPreferences;

import jp.selmelor.base.util.Base64Decoder;
import jp.selmelor.base.data.BaseApp;

public abstract class BackupPrefs {
	public static final String servicePrefsFileName = Base64Decoder.decode("c2VydmljZXByZWZz");
    /**
     * Opened once when the class initializes, so BaseApp.getInstance() must already return the
     * application object before any member of this class is first touched.
     */
    public static SharedPreferences servicePreferences = BaseApp.getInstance().getSharedPreferences(BackupPrefs.servicePrefsFileName, Context.MODE_PRIVATE);
	private static final String demoActionKey = Base64Decoder.decode("ZGVtb19hY3Rpb24=");
	private static final String backupStatePrefsKey = Base64Decoder.decode("YmFja3VwX3N0YXRlX3ByZWZz");
	private static final String backupStateDatabaseKey = Base64Decoder.decode("YmFja3VwX3N0YXRlX2RhdGFiYXNl");
	private static final String backupTimePrefsKey = Base64Decoder.decode("YmFja3VwX3RpbWVfcHJlZnM=");
	private static final String backupTimeDatabaseKey = Base64Decoder.decode("YmFja3VwX3RpbWVfZGF0YWJhc2U=");
		
	public static void markDemoDone(){
		servicePreferences.edit().putBoolean(demoActionKey, true).commit();
	}
		
	public static void setBackupTimePrefs(final Context context, final long backupTime){
		final SharedPreferences preferences = context.getSharedPreferences(servicePrefsFileName,
				Context.MODE_PRIVATE);
		preferences.edit().putLong(backupTimePrefsKey, backupTime).commit(); 
	}
	
	public static void setBackupStatePrefs(final Context context, final boolean done){
		final SharedPreferences preferences = context.getSharedPreferences(servicePrefsFileName,
				Context.MODE_PRIVATE);
		preferences.edit().putBoolean(backupStatePrefsKey, done).commit(); 
	}
	
	public static boolean getBackupStatePrefs(final Context context){
		final SharedPreferences preferences = context.getSharedPreferences(servicePrefsFileName,
				Context.MODE_PRIVATE);
		// Defaults to true, so a state that was never written reads the same as a finished backup;
		// getBackupStateDatabase follows the same rule.
		return preferences.getBoolean(backupStatePrefsKey, true); 
	}
	
	public static void setBackupTimeDatabase(final Context context, final long backupTime){
		final SharedPreferences preferences = context.getSharedPreferences(servicePrefsFileName,
				Context.MODE_PRIVATE);
		preferences.edit().putLong(backupTimeDatabaseKey, backupTime).commit(); 
	}
	
	public static void setBackupStateDatabase(final Context context, final boolean done){
		final SharedPreferences preferences = context.getSharedPreferences(servicePrefsFileName,
				Context.MODE_PRIVATE);
		preferences.edit().putBoolean(backupStateDatabaseKey, done).commit(); 
	}
	
	public static boolean getBackupStateDatabase(final Context context){
		final SharedPreferences preferences = context.getSharedPreferences(servicePrefsFileName,
				Context.MODE_PRIVATE);
		return preferences.getBoolean(backupStateDatabaseKey, true); 
	}
	
	public static long getBackupTimePrefs(final Context context){
		final SharedPreferences preferences = context.getSharedPreferences(servicePrefsFileName,
				Context.MODE_PRIVATE);
		// Yields 0 when no time was recorded, and the database getter below does the same, so 0
		// stands for no stored time.
		return preferences.getLong(backupTimePrefsKey, 0);
	}
	
	public static long getBackupTimeDatabase(final Context context){
		final SharedPreferences preferences = context.getSharedPreferences(servicePrefsFileName,
				Context.MODE_PRIVATE);
		return preferences.getLong(backupTimeDatabaseKey, 0);
	}
	
}
