/*
 * Drives one preference dialog that serves four keys (import, backup, restore and reset), chosen
 * by comparing getKey() with the decoded key constants. showDialog first runs any pre-steps. For
 * backup and restore these are a method chooser that re-enters showDialog, followed by an
 * account-backup check or a direct file export or share. For import the pre-step checks that the
 * other flavor is installed. Only after those steps does it open the two-checkbox dialog and adapt
 * it to the key. onClick then acts on the ticked boxes when the positive button is pressed, using
 * the method that the chooser stored in the fields.
 */
package jp.selmelor.base.component;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import jp.selmelor.base.AppResources;
import jp.selmelor.base.callbacks.DialogAction;
import jp.selmelor.base.data.CommonStrings;
import jp.selmelor.base.data.DialogBuilder;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.database.SqlStrings;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.base.exchanger.BackupExporter;
import jp.selmelor.base.exchanger.BackupNames;
import jp.selmelor.base.preference.BackupPrefs;
import jp.selmelor.base.util.Base64Decoder;

public class DataManagementDialogPreference extends ThemedDialogPreference {

    /**
     * Decoded once at class load and compared with getKey() through equals. A key matching none of
     * them skips every pre-step, and on OK it falls into the file-restore branch because
     * accountSelected is never set for it.
     */
    private static final String EXCHANGER_KEY = Base64Decoder.decode("aW1wb3J0");
    private static final String BACKUP_KEY = Base64Decoder.decode("YmFja3Vw");
    private static final String RESET_KEY = Base64Decoder.decode("cmVzZXQ=");
    private static final String RESTORE_KEY = Base64Decoder.decode("cmVzdG9yZQ==");

    /**
     * Tells whether the backup/restore method is already known for this opening. It starts true in
     * the isAzPackage flavor, so that flavor never shows the chooser; with fileMethodSelected also
     * true and accountSelected false, it goes straight to the file method.
     */
    private boolean accountChecked = PackageFlavor.isAzPackage();
    /**
     * Set by the chooser and read both by showDialog and later by onClick, so it must keep its
     * value until OK is pressed.
     */
    private boolean accountSelected = false;
    private boolean fileMethodSelected = PackageFlavor.isAzPackage();

    public DataManagementDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Dialog preferenceDialog = getDialog();
            CheckBox accountCheckBox = (CheckBox) preferenceDialog.findViewById(android.R.id.text1);
            CheckBox databaseCheckBox = (CheckBox) preferenceDialog.findViewById(android.R.id.text2);
            // Encodes the ticked boxes as follows. Account unticked gives 2 whatever the database
            // box says, account ticked with database unticked gives 1, and both ticked gives 0.
            // Only the import and file-restore calls use it.
            int item = !accountCheckBox.isChecked() ? 2 : !databaseCheckBox.isChecked() ? 1 : 0;
            if (getKey().equals(EXCHANGER_KEY)) {
                settingsCallback.requestImport(item);
            } else if (getKey().equals(RESET_KEY)) {
                // The default preferences are cleared and then refilled by setDefaultValues.
                // readAgain is true so the defaults are applied again even though they were
                // applied before. commit writes synchronously, so the reload starts only after the
                // clear has finished.
                if (accountCheckBox.isChecked()) {
                    SharedPreferences.Editor defaultDataEditor = PreferenceManager
                            .getDefaultSharedPreferences(getContext()).edit();
                    defaultDataEditor.clear().commit();
                    final int prefResId = PackageFlavor.isProPackage()
                            ? AppResources.XmlResources.propreferences : AppResources.XmlResources.preferences;
                    PreferenceManager.setDefaultValues(getContext(), prefResId, true);
                    BackupPrefs.servicePreferences.edit().clear().commit();
                }
                if (databaseCheckBox.isChecked()) {
                    getContext().deleteDatabase(SqlStrings.DB_NAME);
                }
                Toast.makeText(getContext(), AppResources.StringResources.toast_completed, Toast.LENGTH_LONG).show();
                if (settingsCallback != null) settingsCallback.onSettingsChanged();
            } else {
                if (accountSelected) {
                    // Records the ticked parts in BackupPrefs before BackupManager is asked to
                    // act. The restore timeout below turns both flags back off.
                    BackupPrefs.setBackupStatePrefs(getContext(), accountCheckBox.isChecked());
                    BackupPrefs.setBackupStateDatabase(getContext(), databaseCheckBox.isChecked());
                    BackupManager bm = new BackupManager(getContext());
                    if (getKey().equals(BACKUP_KEY)) {
                        // dataChanged only tells the backup service that data has changed. The
                        // backup itself runs later, at a time the system chooses.
                        bm.dataChanged();
                    } else {
                        DialogBuilder builder = new DialogBuilder(getContext());
                        builder.setTitle(AppResources.StringResources.dialog_title_restore);
                        builder.setMessage(AppResources.StringResources.dialog_message_wait);
                        // Not cancelable, so only restoreFinished or the timeout can close the
                        // progress dialog.
                        builder.cancelable = false;
                        // Gives up waiting for the restore after the delay and reports the error.
                        builder.timeoutAction = new DialogAction() {
                            @Override
                            public void onDialogResult(final Context context, final Dialog dialog, long delayMillis, final int resId) {
                                // new Handler() binds to the calling thread's looper and runs the
                                // check after delayMillis (20000 here). If the restore ends at 5
                                // s, restoreFinished has already dismissed the dialog, isShowing
                                // is false at 20 s, and nothing happens. Otherwise the check
                                // cancels the dialog, clears both flags and shows the resId toast.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog.isShowing()) {
                                            dialog.cancel();
                                            BackupPrefs.setBackupStatePrefs(getContext(), false);
                                            BackupPrefs.setBackupStateDatabase(getContext(), false);
                                            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }, delayMillis);
                            }
                        };
                        builder.timeoutMillis = 20000;
                        builder.timeoutMessage = AppResources.StringResources.toast_restore_error_account;
                        // Copies each builder setting onto a new ProgressDialog. The optional
                        // settings are applied only when the builder reports them set.
                        DialogHelper.progressDialog = new ProgressDialog(builder.context);
                        if (builder.hasTitle()) {
                            DialogHelper.progressDialog.setTitle(builder.title);
                        }
                        if (builder.hasMessage()) {
                            DialogHelper.progressDialog.setMessage(builder.message);
                        }
                        DialogHelper.progressDialog.setProgressStyle(builder.progressStyle);
                        if (builder.hasWindowType()) {
                            DialogHelper.progressDialog.getWindow().setType(builder.windowType);
                        }
                        if (builder.noDimBehind) {
                            DialogHelper.progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        }
                        if (builder.hasGravity()) {
                            DialogHelper.progressDialog.getWindow().setGravity(builder.gravity);
                        }
                        DialogHelper.progressDialog.setCancelable(builder.cancelable);
                        DialogHelper.progressDialog.setOnDismissListener(builder.dismissListener);
                        DialogHelper.progressDialog.show();
                        // The timeout starts only after show(), so the 20 seconds count from the
                        // moment the dialog is visible.
                        if (builder.timeoutAction != null) {
                            builder.timeoutAction.onDialogResult(builder.context, DialogHelper.progressDialog,
                                    builder.timeoutMillis, builder.timeoutMessage);
                        }
                        // Held in a local final so the observer dismisses this dialog even if the
                        // static DialogHelper field is later replaced.
                        final ProgressDialog progress = DialogHelper.progressDialog;

                        bm.requestRestore(new RestoreObserver() {

                            @Override
                            public void restoreStarting(int i) {
                            }

                            @Override
                            public void onUpdate(int i, String s) {
                            }

                            @Override
                            public void restoreFinished(int error) {

                                // Dismissing here makes a later timeout run see isShowing false,
                                // so it does not report a second result.
                                progress.dismiss();
                                // Any nonzero error code counts as failure and 0 as success. In
                                // both cases the settings callback is told afterwards.
                                if (error != 0)
                                    Toast.makeText(getContext(), AppResources.StringResources.toast_restore_error_account, Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(getContext(), AppResources.StringResources.toast_completed, Toast.LENGTH_LONG).show();
                                if (settingsCallback != null) settingsCallback.onSettingsChanged();
                            }
                        });
                    }
                } else
                    settingsCallback.pickRestoreFile(item);
            }
        }
    }

    @Override
    protected void showDialog(final Bundle state) {
        if (getKey().equals(BACKUP_KEY) || getKey().equals(RESTORE_KEY)) {
            // On the first pass, shows the chooser and returns. Its click handler records the
            // choice and calls showDialog again, which then passes this check.
            if (!accountChecked) {
                DialogInterface.OnClickListener itemLis = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which 0 selects the account method and 1 the file method. Any other
                        // index, for example 2, leaves both false, which for backup leads to the
                        // share call below.
                        accountSelected = which == 0;
                        fileMethodSelected = which == 1;
                        accountChecked = true;
                        showDialog(state);
                    }
                };
                int resId = getKey().equals(BACKUP_KEY)
                        ? AppResources.StringResources.dialog_title_select_backup_method
                        : AppResources.StringResources.dialog_title_select_restore_method;
                String[] items = getContext().getResources()
                        .getStringArray(getKey().equals(BACKUP_KEY)
                                ? AppResources.ArrayResources.entries_backup_preference
                                : AppResources.ArrayResources.entries_restore_preference);
                DialogBuilder builder = new DialogBuilder(getContext());
                builder.setTitle(resId);
                builder.items = items;
                builder.itemListener = itemLis;
                builder.disableNegativeButton();
                DialogHelper.createDialog(builder);
                return;
            }
            // Restores the starting value so the next opening asks for the method again. In the
            // isAzPackage flavor it stays true.
            accountChecked = PackageFlavor.isAzPackage();
            if (accountSelected) {
                // Reads a secure setting with 0 as the default when it is absent. A value of 0
                // stops here with a dialog whose positive button opens the privacy settings
                // screen, and the checkbox dialog is not shown.
                int backupEnabled = Settings.Secure.getInt(getContext()
                                .getContentResolver(), Base64Decoder.decode("YmFja3VwX2VuYWJsZWQ="), 0);
                if (backupEnabled == 0) {
                    DialogInterface.OnClickListener posi = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int w) {
                            Intent i = new Intent();
                            i.setAction("android.settings.PRIVACY_SETTINGS");
                            getContext().startActivity(i);
                        }
                    };
                    DialogBuilder builder = new DialogBuilder(getContext());
                    builder.setTitle(AppResources.StringResources.dialog_title_check);
                    builder.setMessage(AppResources.StringResources.dialog_message_backup_enable);
                    builder.setPositiveButton(posi);
                    builder.disableNegativeButton();
                    DialogHelper.createDialog(builder);
                    return;
                }
            } else if (getKey().equals(BACKUP_KEY)) {
                if (fileMethodSelected) {
                    if (settingsCallback.checkStoragePermission())
                        BackupExporter.saveToStorage(getContext());
                } else {
                    BackupExporter.share(getContext());
                }
                return;
            }
        } else if (getKey().equals(EXCHANGER_KEY)) {
            // getApplicationInfo throws NameNotFoundException when the other flavor's package is
            // not installed. That case shows a dialog linking to its store page and returns; an
            // installed package falls through to the normal dialog.
            PackageManager packageManager = getContext().getPackageManager();
            try {
                packageManager.getApplicationInfo(BackupNames.getOtherFlavorPackageName(getContext()), 0);
            } catch (PackageManager.NameNotFoundException e) {
                DialogInterface.OnClickListener posi = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) {
                        Uri uri = Uri.parse(CommonStrings.marketDetailsUrl
                                + BackupNames.getOtherFlavorPackageName(getContext()));
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(marketIntent);
                    }
                };
                DialogBuilder builder = new DialogBuilder(getContext());
                builder.setTitle(AppResources.StringResources.dialog_title_check);
                builder.setMessage(AppResources.StringResources.dialog_message_app_not_found);
                builder.setPositiveButton(posi);
                builder.disableNegativeButton();
                DialogHelper.createDialog(builder);
                return;
            }
        }
        // The checkbox views exist only after super.showDialog has built the dialog, so every
        // lookup must come after this call.
        super.showDialog(state);
        Dialog dialog = getDialog();
        final CheckBox accountCheckBox = (CheckBox) dialog.findViewById(android.R.id.text1);
        final CheckBox databaseCheckBox = (CheckBox) dialog.findViewById(android.R.id.text2);
        accountCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        databaseCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        if (getKey().equals(BACKUP_KEY)) {
            // A stored time of 0 means no backup was recorded. The last-backup suffix is appended
            // only for nonzero times, formatted with date, time and year, all abbreviated.
            if (BackupPrefs.getBackupTimePrefs(getContext()) != 0) {
                accountCheckBox.setText(accountCheckBox.getText() + getContext()
                        .getString(AppResources.StringResources.dialog_message_backup_lasttime,
                                DateUtils.formatDateTime(getContext(),
                                        BackupPrefs.getBackupTimePrefs(getContext()),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL)));
            }
            if (BackupPrefs.getBackupTimeDatabase(getContext()) != 0) {
                databaseCheckBox.setText(databaseCheckBox.getText() + getContext()
                        .getString(AppResources.StringResources.dialog_message_backup_lasttime,
                                DateUtils.formatDateTime(getContext(),
                                        BackupPrefs.getBackupTimeDatabase(getContext()),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL)));
            }
            // The hint view is made visible only on API levels 21 and 22.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                View hintView = dialog.findViewById(android.R.id.hint);
                hintView.setVisibility(View.VISIBLE);
            }
        } else if (getKey().equals(RESTORE_KEY)) {
            TableRow row = (TableRow) dialog.findViewById(AppResources.IdResources.restoreAccountTableRow);
            row.setVisibility(accountSelected ? View.VISIBLE : View.GONE);
        }
        TextView textView = (TextView) dialog.findViewById(AppResources.IdResources.dataExchangerTextView);
        // An empty dataExchangerTextView reduces the dialog to the account box. The database box
        // is unticked and hidden, the account box is disabled, and the text view is hidden.
        if (textView.getText().toString().equals("")) {
            accountCheckBox.setEnabled(false);
            databaseCheckBox.setChecked(false);
            databaseCheckBox.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
        Button okButton = (Button) dialog.findViewById(android.R.id.button1);
        // A non-account restore labels OK as choosing a file, since OK then leads to
        // pickRestoreFile. Every other case uses the preference title.
        okButton.setText(getKey().equals(RESTORE_KEY) && !accountSelected
                ? getContext().getString(AppResources.StringResources.dialog_button_choose_file)
                : getTitle());
    }

    /**
     * Runs on each tick change of either box and enables OK only while at least one box is ticked.
     * It does not run when the dialog opens, so the first button state comes from the layout.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener
            = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            final Dialog dialog = getDialog();
            final Button okButton = (Button) dialog.findViewById(android.R.id.button1);
            boolean enable = ((CheckBox) dialog.findViewById(android.R.id.text1)).isChecked()
                    || ((CheckBox) dialog.findViewById(android.R.id.text2)).isChecked();

            okButton.setEnabled(enable);
        }
    };
}
