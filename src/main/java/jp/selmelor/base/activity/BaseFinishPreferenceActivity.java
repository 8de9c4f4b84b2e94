/*
 * Base preference screen that owns the settings UI and the backup, restore and import flows.
 * onCreate first checks the app's signing signature and exits the process on failure. It then
 * applies the theme and opens the single allowed settings fragment, or inflates the preference XML
 * below Honeycomb, and registers the finish receiver. File picking, importing from the other
 * flavor's package and the storage permission request each start a request with a code, and the
 * results come back to onActivityResult or onRequestPermissionsResult. Those methods then hand the
 * data to BackupExporter.
 */
package jp.selmelor.base.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.selmelor.base.AppResources.StringResources;
import jp.selmelor.base.AppResources.XmlResources;
import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.CommonStrings;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.exchanger.BackupExporter;
import jp.selmelor.base.exchanger.BackupNames;
import jp.selmelor.base.preference.BackupPrefs;
import jp.selmelor.base.preference.PreferenceController;
import jp.selmelor.base.preference.PreferenceFlags;
import jp.selmelor.base.preference.SettingsCallback;
import jp.selmelor.base.broadcast.BroadcastSender;
import jp.selmelor.base.util2.PermissionUtils;
import jp.selmelor.base.util2.ThemeUtils;

/**
 * Implements SettingsCallback, so the settings code can start file picks, imports and permission
 * checks through this activity.
 */
public abstract class BaseFinishPreferenceActivity extends PreferenceActivity implements SettingsCallback {
	/**
	 * Must be set before onResume and onPause run below Honeycomb, because they read its
	 * sharedPreferenceListener.
	 */
	protected PreferenceController settings;
	/**
	 * Tells importBackup whether the returned URI came from the file picker (true) or from the
	 * other flavor's ImportActivity (false).
	 */
	protected boolean restorePending = false;
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		// Request code 10 matches the requestPermissions call in checkStoragePermission. The resume
		// broadcast is sent whether or not the permission was granted.
		case 10:
			/*
			 *  Result of the storage permission request made in checkStoragePermission()
			 * */
			BroadcastSender.sendResumeBroadcast(this);
			// An empty grantResults, as when the request is interrupted, counts as denied and
			// skips the save.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				BackupExporter.saveToStorage(this);
			}
			break;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Quit unless one of the signatures is a known one.
		try {
            // Exits the process unless the SHA digest of some signing signature, in Base64, is in
            // excludedEntries. Trim removes the trailing newline that Base64.DEFAULT appends.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            boolean signatureFound = false;
            // Each signature gets a fresh digest, and the loop stops at the first match; with no
            // signatures the flag stays false and the process exits.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance(CommonStrings.shaAlgorithm);
                md.update(signature.toByteArray());
                final String currentSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
                if (AppKeys.excludedEntries.contains(currentSignature)) {
                    signatureFound = true;
                    break;
                }
            }
            if (!signatureFound)
                System.exit(0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            System.exit(0);
        } catch (NoSuchAlgorithmException e) {
            System.exit(0);
        }

		setTheme(ThemeUtils.getThemeResId(PreferenceFlags.isFlagEnabled(this)));
		// Stored in a static field shared through BackupPrefs, and set before super.onCreate,
		// where the settings fragment is created.
		BackupPrefs.servicePreferences = getSharedPreferences(BackupPrefs.servicePrefsFileName, Context.MODE_MULTI_PROCESS);
		
		// These extras must be in place before super.onCreate, because PreferenceActivity reads
		// them there to open the settings fragment directly instead of a header list; the intent's
		// own extras become the fragment arguments.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			final Intent intent = getIntent();
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AppKeys.settingsFragmentName);
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, intent.getExtras());
        }
		
		super.onCreate(savedInstanceState);
		
		// Class.forName loads and initialises the class named by CommonStrings.asyncTaskClass on
		// the main thread now; if the class is missing, the exception is ignored.
		try {
			Class.forName(CommonStrings.asyncTaskClass);
		} catch (ClassNotFoundException e) {
			e.toString();
		}
		
		// Below Honeycomb there are no fragments, so the preferences are inflated into this
		// activity in multi-process mode, using the pro or the free XML by flavor.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getPreferenceManager().setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
			addPreferencesFromResource(PackageFlavor.isProPackage() ? XmlResources.propreferences : XmlResources.preferences);
		}
		
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, new IntentFilter(AppKeys.finishAction));
	}
	
	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
	}

	/**
	 * Only the one settings fragment can be shown; PreferenceActivity refuses any other fragment
	 * name passed in an intent.
	 */
	@Override
    protected boolean isValidFragment(String fragmentName) {return AppKeys.settingsFragmentName.equals(fragmentName);}
	
	@Override
    public boolean onIsHidingHeaders() {return true;}
    
    @Override
    public boolean onIsMultiPane() {return false;}
	
	/* 
	 * Backup & Restore functions
	 * */

	@Override
	public final void pickRestoreFile(int requestCode){
		// Set before launching the picker, so onActivityResult treats the returned URI as a backup
		// file.
		restorePending = true;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(CommonStrings.zipMimeType);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			// The request code given by the caller comes back in onActivityResult, which only
			// accepts codes 0 to 2.
			startActivityForResult(Intent.createChooser(intent, getString(StringResources.dialog_title_select_backupfile)), requestCode);
		}
		catch (ActivityNotFoundException ex) {
			ex.toString();
			Toast.makeText(this, StringResources.toast_install_filemanager, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onSettingsChanged() {}

	@Override
	public final void requestImport(int requestCode) {
		// Cleared so the URI returned by the other flavor is handled as an import rather than a
		// file restore.
		restorePending = false;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Targets ImportActivity inside the other flavor's package; if that app is absent or the
		// launch is refused, the catch shows an import error toast.
		intent.setComponent(new ComponentName(BackupNames.getOtherFlavorPackageName(this), ImportActivity.class.getName()));
		try {
			startActivityForResult(intent, requestCode);
		}
		catch (Exception ex) {
			ex.toString();
			Toast.makeText(this, StringResources.toast_import_error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onSettingsRefresh() {}
	
	@SuppressLint("NewApi")
	@Override
	public final boolean checkStoragePermission() {
		// Returns true only when the permission is already held. Otherwise the service is paused,
		// the request is made with code 10, and false is returned; the save then happens in
		// onRequestPermissionsResult.
		boolean allowed = false;
		if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			BroadcastSender.sendPauseBroadcast(this);
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
		} else {
			allowed = true;
		}
		return allowed;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
		// The same request code is forwarded to importBackup, together with restorePending, so it
		// can tell which flow produced the URI.
		if (resultCode == RESULT_OK && (requestCode == 0 
				|| requestCode == 1 || requestCode == 2)) {
			
			BackupExporter.importBackup(this, data.getData(), requestCode, restorePending, this);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Below Honeycomb the listener is removed on pause and added again in onResume, so it is
		// registered only while the screen is in the foreground.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(settings.sharedPreferenceListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(settings.sharedPreferenceListener);
	}
}
