/*
 * Binds a settings screen, hosted by either a PreferenceActivity or a PreferenceFragment, to
 * AppKeys.defaultValues, where element 0 of each entry is an integer type code: 0 and 1 lists, 2
 * and 3 checkboxes with dependents, 4 themed dialogs, 5 text fields. Construction picks the host
 * and runs initPreferences at once to set summaries and enabled states and to drop rows on older
 * API levels. sharedPreferenceListener reapplies the per-type rules on each stored change, then
 * calls callback.onSettingsRefresh; the host registers and unregisters it. dialogShowing is shared
 * with DialogDismissListener to keep one install prompt open at a time.
 */
package jp.selmelor.base.preference;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import jp.selmelor.base.AppResources;
import jp.selmelor.base.component.ThemedDialogPreference;
import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.log.Logger;
import jp.selmelor.base.util.Base64Decoder;

public abstract class PreferenceController {
	protected final PreferenceActivity activity;
	protected final PreferenceFragment fragment;
	/**
	 * Exactly one of activity and fragment is non-null, and this flag tells getScreen and
	 * findPreference which one to use.
	 */
	protected final boolean usesFragment;
	/**
	 * Set when the module-install prompt is shown and cleared only by DialogDismissListener, so
	 * repeated changes cannot stack dialogs.
	 */
	protected boolean dialogShowing = false;

	protected final Context context;
	protected final SettingsCallback callback;

	public PreferenceController(PreferenceActivity activity, SettingsCallback callback){
		usesFragment = false;
		{
			this.fragment = null;
			this.activity = activity;
		}
		this.callback = callback;
		context = activity;
		// Runs inside the constructor, so the host's preference screen must already be inflated,
		// and an override in a subclass runs before that subclass's own field initializers.
		initPreferences();
	}

	@SuppressLint("NewApi")
	public PreferenceController(PreferenceFragment fragment, SettingsCallback callback){
		usesFragment = true;
		{
			this.fragment = fragment;
			this.activity = null;
		}
		this.callback = callback;
		// The fragment must be attached here, since its activity becomes the context for dialogs,
		// package lookups and resources.
		context = fragment.getActivity();
		initPreferences();
	}

	protected final PreferenceScreen getScreen() {
		return usesFragment ?
				fragment.getPreferenceScreen() : activity.getPreferenceScreen();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected final Object findPreference(String key){
		return usesFragment ?
				fragment.findPreference(key) : activity.findPreference(key);
	}

	public SharedPreferences.OnSharedPreferenceChangeListener
	sharedPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		@SuppressLint("CommitPrefEdits")
		public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
			// A key with no preference on this screen leaves preference null, so no branch matches
			// and only the final refresh runs.
			final Preference preference = (Preference) findPreference(key);
			if(preference instanceof ListPreference && AppKeys.defaultValues.containsKey(key)){
				final ListPreference listPreference = (ListPreference) preference;

				// A theme change is passed to onSettingsChanged and returns before
				// onSettingsRefresh.
				if (key.equals(AppKeys.themeChangeKey)){
					callback.onSettingsChanged();
					return;
				}

				// Type 1 lists rebuild their entries from the map in element 1; other list types
				// only show the chosen entry as the summary.
				if(AppKeys.defaultValues.get(key)[0].equals(1))
					setupListEntries(listPreference, AppKeys.defaultValues.get(key), listPreference.getValue());
				else
					listPreference.setSummary(listPreference.getEntry().toString());
			}else if(preference instanceof CheckBoxPreference){
				final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
				// A module toggle stays on only when either module package is installed;
				// getApplicationInfo throwing NameNotFoundException is read as not installed.
				if (key.equals(AppKeys.moduleKeyboard) || key.equals(AppKeys.moduleOnOff)
						|| key.equals(AppKeys.moduleSpecifiedApps)) {
					boolean moduleInstalled;
					try {
						moduleInstalled = context.getPackageManager().getApplicationInfo(AppKeys.onOffModulePackage, 0) != null;
					}catch (PackageManager.NameNotFoundException e) {
						moduleInstalled = false;
					}
					if(!moduleInstalled){
						try {
							context.getPackageManager().getApplicationInfo(AppKeys.azOnOffModulePackage, 0);
							moduleInstalled = true;
						}catch (PackageManager.NameNotFoundException e) {
							moduleInstalled = false;
						}
					}
					if (moduleInstalled) {
						//nop
					}else {
						// Unchecking stores false, which can notify this listener again for the
						// same key; by then the box is off and dialogShowing is true, so no second
						// dialog opens.
						checkBoxPreference.setChecked(false);
						if(!dialogShowing){
							dialogShowing = true; 
							AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
							alertBuilder.setTitle(context.getString(AppResources.StringResources.dialog_title_check));
							alertBuilder.setMessage(context.getString(PackageFlavor.isAzPackage()?
									AppResources.StringResources.dialog_message_module_install_amazon
									: AppResources.StringResources.dialog_message_module_install));
							alertBuilder.setPositiveButton(context.getString(android.R.string.ok),
									new StoreOpenListener(PreferenceController.this));
							alertBuilder.setNegativeButton(context.getString(android.R.string.cancel), null);
							AlertDialog alertDialog = alertBuilder.create();	
							alertDialog.setOnDismissListener(new DialogDismissListener(PreferenceController.this));
							alertDialog.show();
						}
						// Skips onSettingsRefresh for a rejected module toggle.
						return;
					}
				}else if(AppKeys.defaultValues.containsKey(key)){
					// Type 3 enables dependents while the box is unchecked, type 2 while it is
					// checked.
					boolean dependencyMode = AppKeys.defaultValues.get(key)[0].equals(3);

					/**	XMLに指定された依存状態をセットする	 */
					final Set<String> walked = new HashSet<String>();
					// Keys from element 1 onward are dependents; when this box is in its enabling
					// state and a dependent is itself a type 2 or 3 box, that box's own dependents
					// follow its current state and go into walked.
					for (int i = 1; i < AppKeys.defaultValues.get(key).length; i++) {
						if((dependencyMode)? !checkBoxPreference.isChecked() : checkBoxPreference.isChecked()){
							final Object[] definedObjects
							= AppKeys.defaultValues.get(AppKeys.defaultValues.get(key)[i]);
							if (definedObjects!=null && (definedObjects[0].equals(2)
									|| definedObjects[0].equals(3))) {
								//XML上用意されたdelayedpreferenceの前提項目を取得
								final CheckBoxPreference dependency = (CheckBoxPreference)
										findPreference((String) AppKeys.defaultValues.get(key)[i]);
								final boolean reverseMode = definedObjects[0].equals(3);
								for (int j = 1; j < definedObjects.length; j++){Logger.reset();
									walked.add((String) definedObjects[j]);
									final Preference interrelatedPref = (Preference) 
											findPreference((String) definedObjects[j]);				
									if (interrelatedPref != null && dependency != null)
										interrelatedPref.setEnabled((reverseMode)?
											!dependency.isChecked() : dependency.isChecked());
								}
							}
						}
						// A key already set from its nearer parent keeps that state: if A lists B
						// and C and B lists C, checking A sets C from B, adds C to walked, and the
						// pass for C leaves it alone.
						if (walked.contains((String)AppKeys.defaultValues.get(key)[i])
								== false){
							final Preference dependantPreference = 
									(Preference) findPreference((String) AppKeys.defaultValues.get(key)[i]);
							if (dependantPreference != null)
								dependantPreference.setEnabled((dependencyMode)? 
									!checkBoxPreference.isChecked() : checkBoxPreference.isChecked());
						}
					}
				}
			}else if(preference instanceof EditTextPreference){
				final EditTextPreference editTextPreference = (EditTextPreference) preference;
				// Mirrors the stored text into the summary.
				editTextPreference.setSummary(editTextPreference.getText());
			}
			
			callback.onSettingsRefresh();
		}
	};

	/**
	 * Fills a list from the map in settings[1], keyed by stored value with labels of the form
	 * first or first,second. A missing current value is added mapped to itself, which changes the
	 * shared table entry. Rows show the second part when present and the current value is not
	 * noneValue; the summary always uses the first part. Example: x mapped to Long,Short with
	 * current x gives row Short and summary Long.
	 */
	@SuppressWarnings("deprecation")
	protected final void setupListEntries(ListPreference listPreference, Object[] settings, String currentValue) {
		@SuppressWarnings("unchecked")
		final Map<String, String> map = (Map<String, String>) settings[1];
		if (!map.containsKey(currentValue)) map.put(currentValue, currentValue);
		// Arrays are sized after the possible insertion, and entries follow the map's iteration
		// order.
		String[] entries = new String[map.size()];
		String[] entriesValues = new String[map.size()];

		int i = 0;
		for (Entry<String, String> entry : map.entrySet()) {
			entriesValues[i] = entry.getKey();
			String[] value = entry.getValue().split(",");
			entries[i] = (value.length > 1
					// show values only on the preference row except None
					&& !currentValue.equals(AppKeys.noneValue))
					? value[1] : value[0];
					i++;
		}
		listPreference.setEntries(entries);
		listPreference.setEntryValues(entriesValues);
		listPreference.setSummary(map.get(currentValue).split(",")[0]);

		// Keys from settings[2] onward are enabled only while the current value is not noneValue.
		for (int j = 2; j < settings.length; j++) {
			getScreen().findPreference((String) settings[j]).setEnabled(
					(!currentValue.equals(AppKeys.noneValue)));
		}
	}

	/**
	 * プリファレンス画面のラベルをセットする。
	 * リストの場合のみ、画面上の表示とリソース上の値を一致させるため、見つからなければカレントの値をセットする。
	 */
	@SuppressWarnings("deprecation")
	public void initPreferences() {
		// Each table entry is handled by its type code; keys absent from this screen are skipped
		// by the null checks.
		for (Entry<String, Object[]> map : AppKeys.defaultValues.entrySet()) {

			switch ((Integer)map.getValue()[0]) {
			case 4:
				final ThemedDialogPreference themedDialogPreference = ((ThemedDialogPreference) findPreference(map.getKey()));
				if (themedDialogPreference != null)
					themedDialogPreference.setSettingsCallback(callback);
				break;
			case 0:
			case 1:
				final ListPreference listPreference = ((ListPreference) findPreference(
						map.getKey()));
				if (listPreference != null) {
					String preferenceValue = listPreference.getValue();
					int valueIndex;

					// Type 0 takes its summary from the string array whose resource ID is element
					// 1, at the stored value's index; a value not in the list is shown as is.
					if((Integer)map.getValue()[0] == 1){
						setupListEntries(listPreference, map.getValue(), preferenceValue);
					}else if((valueIndex = listPreference.findIndexOfValue(
							preferenceValue)) >= 0){
						listPreference.setSummary(context.getResources()
								.getStringArray((Integer)map.getValue()[1])[valueIndex]);
					}else{
						listPreference.setSummary(preferenceValue);
					}
				}
				break;
			case 5:
				final EditTextPreference editTextPreference = (EditTextPreference) findPreference(
						map.getKey());
				if (editTextPreference != null)
					editTextPreference.setSummary(editTextPreference.getText());
				break;
			case 2:
			case 3:
				final CheckBoxPreference checkBoxPreference =
				((CheckBoxPreference) findPreference(
						map.getKey()));
				if (checkBoxPreference != null) {
					boolean dependencyMode
					= map.getValue()[0].equals(3);
					for (int i = 1; i < map.getValue().length; i++) {
						Preference dependantPreference =
						(Preference) findPreference(
								(String) map.getValue()[i]);
						// A dependent already disabled on the screen stays disabled here even if
						// the box would enable it; only the change listener can enable it later.
						if (dependantPreference != null)
							if (!dependantPreference.isEnabled())
								continue;//XMLで無効になっている場合
							else
								dependantPreference.setEnabled((dependencyMode)? 
										!checkBoxPreference.isChecked() : checkBoxPreference.isChecked());
					}
				}
				break;
			}
		}

		// Below Lollipop the pinning option is stored as false and then removed, so no stored true
		// outlives its hidden row.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			final PreferenceCategory categoryModule = (PreferenceCategory)
					findPreference(Base64Decoder.decode("Y2F0ZWdvcnlfbW9kdWxl"));
			if(categoryModule != null){
				PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(AppKeys.modulePinning, false).commit();
				categoryModule.removePreference((Preference)
						findPreference(AppKeys.modulePinning));
			}
		
			// Below Ice Cream Sandwich the keyboard module is likewise forced off and removed, and
			// the import row leaves the data-management category.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				if(categoryModule != null){
					PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putBoolean(AppKeys.moduleKeyboard, false).commit();
					categoryModule.removePreference((Preference)
							findPreference(AppKeys.moduleKeyboard));
				}
				
				final PreferenceCategory categoryDataManagement = (PreferenceCategory)
						findPreference(Base64Decoder.decode("Y2F0ZWdvcnlfZGF0YV9tYW5hZ2VtZW50"));
				if(categoryDataManagement != null)
					categoryDataManagement.removePreference((Preference)findPreference(AppKeys.importKey));
				
			}
		}
	}

}
