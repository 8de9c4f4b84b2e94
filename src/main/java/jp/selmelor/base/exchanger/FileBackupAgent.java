/*
 * Plugs into Android's key-value backup. onCreate registers a helper for shared preferences and
 * another for the database files, each only when BackupPrefs marks that part as pending. onBackup
 * records the backup time for each pending part and clears both flags. It then runs the helpers
 * while holding lock, and onRestore holds the same lock.
 */
package jp.selmelor.base.exchanger;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.database.SqlStrings;
import jp.selmelor.base.log.Logger;
import jp.selmelor.base.preference.BackupPrefs;
import jp.selmelor.base.util.Base64Decoder;

public class FileBackupAgent extends BackupAgentHelper {

    /**
     * Package-visible, so other code in this package can synchronize on the same object.
     */
    static final Object[] lock = new Object[0];
    static final String prefsHelperKey = Base64Decoder.decode("cHJlZnM=");
    static final String databaseHelperKey = Base64Decoder.decode("ZGF0YWJhc2U=");

    public FileBackupAgent() {}

    @Override
    public File getFilesDir() {
        // FileBackupHelper resolves names against getFilesDir, so returning the database directory
        // lets it back up the database and journal.
        return getDatabasePath(SqlStrings.DB_NAME).getParentFile();
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        Logger.log("BackupState:" + oldState + "," + newState);

        if (BackupPrefs.getBackupStatePrefs(this))
            BackupPrefs.setBackupTimePrefs(this, System.currentTimeMillis());
        if (BackupPrefs.getBackupStateDatabase(this))
            BackupPrefs.setBackupTimeDatabase(this, System.currentTimeMillis());

        // The flags are cleared after onCreate has already chosen the helpers, so a later agent
        // skips a part until its flag is set again.
        BackupPrefs.setBackupStatePrefs(this, false);
        BackupPrefs.setBackupStateDatabase(this, false);

        synchronized (lock) {
            super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onCreate() {
        Logger.log("onCreate");
        if (BackupPrefs.getBackupStatePrefs(this)) {
            Logger.log("Pref backup");
            SharedPreferencesBackupHelper helper =
                    new SharedPreferencesBackupHelper(this, getPackageName() + Base64Decoder.decode("X3ByZWZlcmVuY2Vz"), BackupPrefs.servicePrefsFileName);
            addHelper(prefsHelperKey, helper);
        }
        if (BackupPrefs.getBackupStateDatabase(this)) {
            Logger.log("DB backup");
            FileBackupHelper helper =
                    new FileBackupHelper(this, SqlStrings.DB_NAME, SqlStrings.DB_NAME + AppKeys.journalSuffix);
            addHelper(databaseHelperKey, helper);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        Logger.log("RestoreState:" + appVersionCode + "," + newState);

        synchronized (lock) {
            super.onRestore(data, appVersionCode, newState);
        }
    }
}
