/*
 * Builds, shares, saves and restores zip archives of the app's preference files and database.
 * createBackupFile gathers the preference, service preference, database and journal files from the
 * data directory into one zip, and share, saveToStorage and createBackupUri all start from that
 * zip. importBackup copies a chosen archive into the same working directory and accepts it only
 * when its zip comment matches getSafePackageName. It then extracts the entries to the paths that
 * createPathMap gives for the requested flags. Export and import share one working directory, and
 * each clears it first.
 */
package jp.selmelor.base.exchanger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.selmelor.base.AppResources.StringResources;
import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.CommonStrings;
import jp.selmelor.base.database.SqlStrings;
import jp.selmelor.base.preference.SettingsCallback;
import jp.selmelor.base.util.Base64Decoder;
import jp.selmelor.base.util.ZipUtils;
import jp.selmelor.base.util2.FileUtils;

public final class BackupExporter {

    /**
     * Created when the class loads, so it is bound to that thread's Looper; importBackup posts its
     * result through it from the worker thread.
     */
    private static final Handler mainHandler = new Handler();
    /**
     * Formats the timestamp part of the exported archive's file name in the default locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(Base64Decoder.decode("eXl5eS1NTS1kZC1ISC1tbS1zcw=="), Locale.getDefault());
    private static final String pathSeparator = Base64Decoder.decode("Lw==");
    private static final String fieldDelimiter = Base64Decoder.decode("Xw==");
    private static final String archiveExtension = Base64Decoder.decode("LnppcA==");

    private static final String backupPrefix = Base64Decoder.decode("YmFja3Vw");
    private static final String backupDirPath = pathSeparator + backupPrefix + pathSeparator;
    /**
     * Fixed name for the archive copied in during an import, inside the working directory.
     */
    private static final String backupZipName = backupPrefix + archiveExtension;

    // flags: 0 = everything, 1 = preferences only, 2 = database only
    private static Map createPathMap(Context context, int flags) {
        // Maps each name that may appear in an archive to the file it is written to here. A flags
        // value other than 0, 1 or 2 gives an empty map, so nothing is restored.
        String dataDirPath = BackupNames.getDataDirPath(context);
        Map map = new HashMap();
        if (flags == 0 || flags == 1) {
            // Four preference names, built from this and related package names, all restore to
            // this package's own preferences file, so an archive made under any of them lands in
            // the same place.
            map.put(context.getPackageName().replace(CommonStrings.azFlavorMarker, "") + AppKeys.preferencesXmlSuffix,
                    dataDirPath + AppKeys.sharedPrefsDir + context.getPackageName() + AppKeys.preferencesXmlSuffix);
            map.put(BackupNames.getOtherFlavorPackageName(context) + AppKeys.preferencesXmlSuffix,
                    dataDirPath + AppKeys.sharedPrefsDir + context.getPackageName() + AppKeys.preferencesXmlSuffix);
            map.put(BackupNames.getPackageTag(context) + AppKeys.preferencesXmlSuffix,
                    dataDirPath + AppKeys.sharedPrefsDir + context.getPackageName() + AppKeys.preferencesXmlSuffix);
            String packageTag = BackupNames.getPackageTag(context) + CommonStrings.proFlavorMarker;
            map.put(packageTag + AppKeys.preferencesXmlSuffix,
                    dataDirPath + AppKeys.sharedPrefsDir + context.getPackageName() + AppKeys.preferencesXmlSuffix);
            map.put(AppKeys.servicePrefsXml, dataDirPath + AppKeys.servicePrefsPath);
        }
        if (flags == 0 || flags == 2) {
            // The database and its journal both restore into the database directory.
            map.put(SqlStrings.DB_NAME, dataDirPath + AppKeys.databaseDirPath);
            map.put(SqlStrings.DB_NAME + AppKeys.journalSuffix, dataDirPath + AppKeys.journalPath);
        }
        return map;
    }

    /**
     * Zips the current data and offers it through a send chooser; when the zip can't be made, it
     * shows an error toast and stops.
     */
    public static void share(Context context) {
        File exportFile = createBackupFile(context);
        if (exportFile == null) {
            Toast.makeText(context, StringResources.toast_backup_error, Toast.LENGTH_LONG).show();
            return;
        }
        // The FileProvider authority is the package name, so the declared provider must use that
        // authority or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), exportFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(CommonStrings.zipMimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Grants read access to every package that can handle the send intent, in addition to the
        // flag set on the intent itself.
        for (ResolveInfo resInfo : resInfoList) {
            String packageName = resInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Runs on a new thread and reports back on mainHandler. flags selects which entries
     * createPathMap restores, and restoreFile only chooses which error text is shown.
     */
    public static void importBackup(final Context context, final Uri uri, final int flags, final boolean restoreFile, final SettingsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                File dir = new File(context.getFilesDir() + backupDirPath);
                // Clearing first removes anything left by an earlier export or import.
                FileUtils.deleteRecursively(dir);
                dir.mkdir();
                File backupZip = new File(context.getFilesDir() + backupDirPath + backupZipName);

                    if (FileUtils.copyUriToFile(context, uri, backupZip.getPath()) && backupZip.exists()) {
                        String comment = ZipUtils.readZipComment(backupZip);
                        // Rejects an archive whose comment is missing or differs from
                        // getSafePackageName, the same value createBackupFile passes to
                        // ZipUtils.createZip.
                        if (comment != null && comment.equals(BackupNames.getSafePackageName(context))) {
                            if (ZipUtils.extractEntries(backupZip, createPathMap(context, flags)))
                                success = true;
                        }
                    }
                // The working directory is removed whether or not the import succeeded.
                FileUtils.deleteRecursively(dir);
                final boolean result = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, result ? StringResources.toast_completed :
                                restoreFile ? StringResources.toast_restore_error_file : StringResources.toast_import_error, Toast.LENGTH_LONG).show();
                        // The callback runs only on success and on the main thread, so it must not
                        // be null when the import can succeed.
                        if (result) callback.onSettingsChanged();
                    }
                });
            }
        }).start();
    }

    public static void saveToStorage(Context context) {
        File exportFile = createBackupFile(context);

        String message = context.getString(StringResources.toast_backup_error);
        if (exportFile != null) {
            // The copy goes to the root of external storage under the archive's own name. The
            // message stays the generic error unless both zipping and copying succeed.
            File saveFile = new File(Environment.getExternalStorageDirectory().getPath() + pathSeparator + exportFile.getName());
            if (FileUtils.copyFile(exportFile, saveFile))
                message = context.getString(StringResources.toast_backup_save, saveFile.getPath());
        }

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns null when the archive can't be built, and otherwise a FileProvider URI for it.
     */
    public static Uri createBackupUri(Context context) {
        File exportFile = createBackupFile(context);
        return exportFile == null ? null : FileProvider.getUriForFile(context, context.getPackageName(), exportFile);
    }

    private static File createBackupFile(Context context) {
        File dir = new File(context.getFilesDir() + backupDirPath);
        // Deleting the directory first removes earlier archives, so only the newest zip exists
        // there.
        FileUtils.deleteRecursively(dir);
        dir.mkdir();
        // The delimiter joins the prefix, the package name without its common prefix and az
        // marker, the device model and a timestamp; the extension follows.
        File zipFile = new File(dir, backupPrefix + fieldDelimiter + context.getPackageName().replaceAll(CommonStrings.selmelorPackagePrefix, "").replaceAll(CommonStrings.azFlavorMarker, "") + fieldDelimiter + Build.MODEL + fieldDelimiter + dateFormat.format(new Date()) + archiveExtension);
        String dataDirPath = BackupNames.getDataDirPath(context);
        List<File> files = new ArrayList<>();
        files.add(new File(dataDirPath + AppKeys.sharedPrefsDir + context.getPackageName() + AppKeys.preferencesXmlSuffix));
        files.add(new File(dataDirPath + AppKeys.servicePrefsPath));
        files.add(new File(dataDirPath + AppKeys.databaseDirPath));
        files.add(new File(dataDirPath + AppKeys.journalPath));
        // Returns null if ZipUtils.createZip reports failure; the safe package name given here is
        // what importBackup later expects as the comment.
        return !ZipUtils.createZip(files, zipFile, BackupNames.getSafePackageName(context)) ? null : zipFile;
    }
}
