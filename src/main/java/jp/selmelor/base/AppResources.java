/*
 * Holds the integer resource ids that the activities pass to the Android resource APIs, grouped
 * into nested classes by kind: strings, preference XML files, layouts, view ids and arrays. The
 * ids stand in for a generated R class. Each value must equal the id of the matching resource
 * packaged with the app. A mismatched value makes getString, setContentView, findViewById or
 * addPreferencesFromResource load a different resource or throw Resources.NotFoundException.
 */
package jp.selmelor.base;

public final class AppResources {

    /**
     * String ids are passed to getString or straight to Toast.makeText. For example,
     * dialog_title_select_backupfile titles the restore file chooser, and
     * toast_install_filemanager is shown when no activity can pick a file.
     */
    public static final class StringResources {
        /**
         * Ids used by the module, theme, colour and backup, restore, import and reset preferences
         * and their dialogs and toasts; the inline comment marks where the backup and restore
         * group begins.
         */
        public static final int app_name=2131165230, app_name_pro=2131165231, 
        		pref_category_module=2131165351, pref_module_on_off=2131165394, 
        		pref_module_on_off_message=2131165395, pref_category_other=2131165352, 
        		pref_theme_change=2131165442, pref_color_inside=2131165359, 
        		pref_color_outside=2131165360, pref_buy_pro=2131165343, 
        		pref_buy_pro_message=2131165344, pref_transmittance=2131165443, 
        		txt_point=2131165484, txt_hyphen=2131165475, menu_exit=2131165331,
        		txt_none=2131165482, dialog_checkbox_show_password=2131165240, 
        		toast_restore_error_account=2131165464,
        		dialog_button_delete=2131165237, dialog_button_delete_all=2131165238,
        		// for Backup & Restore
        		pref_category_information=2131165347, pref_information_privacy_title=2131165371,
            		pref_information_privacy_summary=2131165370, 
            	pref_category_data_management=2131165346, 
            		dialog_message_backup_enable=2131165251, 
            		dialog_message_backup_lasttime=2131165252, 
            		dialog_message_setting_failed=2131165271,
            	pref_backup=2131165341,
	        	pref_restore=2131165409, pref_restore_message=2131165410,
				pref_import=2131165367, pref_import_message=2131165368,
				pref_import_message_pro=2131165369, 
				pref_reset=2131165407, pref_reset_message=2131165408, 
            	pref_backup_message=2131165342, dialog_title_select_backup_method=2131165285, 
            	dialog_checkbox_not_show_again=2131165239, dialog_title_error=2131165277, dialog_title_check=2131165276, 
            	dialog_title_new_release=2131165281, dialog_message_new_release=2131165266, 
            	dialog_button_close=2131165235, dialog_discretion_new_release=2131165242, 
            	dialog_title_restore=2131165284, dialog_title_select_backupfile=2131165286, 
            	dialog_message_app_not_found=2131165245, dialog_message_wait=2131165272, 
            	toast_restore_error=2131165463, toast_backup_save=2131165456, 
            	toast_backup_error=2131165455, dialog_message_backup_description1=2131165247,
            	dialog_message_backup_description2=2131165248, 
				dialog_message_backup_description3=2131165249, 
				dialog_message_backup_description4=2131165250, 
            	dialog_title_select_restore_method=2131165288, dialog_message_item_settings = 2131165259,
            	dialog_message_item_data = 2131165258, dialog_subtitle_target_choice = 2131165275,
            	dialog_subtitle_description = 2131165274, pref_manual_message = 2131165383,
            	checkbox_settings=2131165233, checkbox_data=2131165232, 
            	toast_install_filemanager=2131165460, dialog_message_restore_description1=2131165270,
            	toast_completed=2131165458, dialog_message_import_description1=2131165256,  dialog_message_import_description2=2131165257,
            	dialog_message_module_install=2131165264,toast_import_error=2131165459,
				dialog_message_reset_description1=2131165269,
				toast_restore_error_file=2131165465,
				toast_store_not_found=2131165467,
				toast_store_not_found_amazon=2131165468,
				dialog_message_module_install_amazon=2131165265;
        /**
         * License screen and store-related strings.
         */
        public static final int pref_license_message=2131165380, market_amazon=2131165329, 
        		market_play=2131165330, title_activity_license=2131165451;
        /**
         * Strings for file choosing, auto start and the manual; the group after the inline comment
         * holds keys and package names used for installation.
         */
        public static final int dialog_button_choose_file=2131165234, dialog_button_default=2131165236, 
        		pref_auto_start=2131165334, pref_auto_start_message=2131165336, 
        		title_activity_manual=2131165452, 
        		// for installation
        		key_installbuttonunlocker=2131165493, package_installbuttonunlocker_play=2131165495, 
        		package_installbuttonunlocker_amazon=2131165494,
        		pref_auto_start_delay=2131165335,
				 pref_module_pinning=2131165396,
				 pref_module_pinning_message=2131165397,
				pref_module_specified_apps=2131165398,
				pref_module_specified_apps_message=2131165399,
				pref_module_keyboard=2131165392,
				pref_module_keyboard_message=2131165393;
    }

    /**
     * Ids of preference XML files inflated by addPreferencesFromResource.
     */
    public static final class XmlResources {
        /**
         * BaseFinishPreferenceActivity chooses propreferences when PackageFlavor.isProPackage() is
         * true and preferences otherwise, and only below Honeycomb.
         */
        public static final int preferences=2131034113, propreferences=2131034114;
        /**
         * XML resource id kept next to the preference files.
         */
        public static final int filepaths=2131034112;
    }

    /**
     * Layout ids passed to setContentView or used to inflate dialogs.
     */
    public static final class LayoutResources {
        public static final int base_pref_indicator=2130903074, base_pref_rgbdlg=2130903075, 
        		base_pref_argbdlg=2130903073;
        public static final int base_dialog_backup=2130903067, base_dialog_checkbox=2130903068, 
        		base_dialog_restore=2130903072, base_dialog_import=2130903070, 
        		base_dialog_reset=2130903071, base_dialog_edit=2130903069;
        /**
         * Set as the content of LicenseActivity, which expects it to contain the licenseWebView
         * id.
         */
        public static final int base_activity_license=2130903066;
    }

    /**
     * View ids resolved with findViewById against an inflated layout; an id the layout does not
     * contain yields null.
     */
    public static final class IdResources {
        public static final int ColorView=2131624039, RedTextView=2131624040, AlphaTextView=2131624046, SeekBarAlpha=2131624047,
        		GreenTextView=2131624042, BlueTextView=2131624044, SeekBarRed=2131624041, SeekBarGreen=2131624043, SeekBarBlue=2131624045;
        public static final int indicator=2131624048;
        public static final int restoreAccountTableRow=2131624038, dataExchangerTextView=2131624037;
        /**
         * Looked up in LicenseActivity after base_activity_license is set, then cast to WebView.
         */
        public static final int licenseWebView=2131624036;
    }

    /**
     * Array ids for list preferences. Each entries_ array pairs with the entryvalues_ array of the
     * same name, and both must have the same length for a ListPreference to map a shown label to
     * its stored value.
     */
    public static final class ArrayResources {
        public static final int entries_vibration_strength_preference=2131230731,  
        		entryvalues_vibration_strength_preference=2131230752,
        		entries_indication_list_preference=2131230723, 
        		entryvalues_indication_list_preference=2131230740;
        public static final int entries_auto_start_delay_preference=2131230721, 
        		entryvalues_auto_start_delay_preference=2131230739;
        public static final int entries_percent_max_list_preference=2131230735, 
        		entryvalues_percent_max_list_preference=2131230744,
        		entries_percent_one_max_list_preference=2131230736, 
        		entryvalues_percent_one_max_list_preference=2131230745;
        public static final int entries_theme_preference=2131230730, entryvalues_theme_preference=2131230751;
        /**
         * Only the entries side exists for the backup and restore choices.
         */
        public static final int entries_backup_preference=2131230722;
        public static final int entries_restore_preference=2131230727;
    }
}
