/*
 * Defines named int constants for other code to read, all as public static final fields of one
 * nested class. Most fields get their value in their own declaration, so each is a compile-time
 * constant. Eleven are blank finals that receive their values in a static initializer when
 * StringRes is first initialised, which changes how callers see them, as noted at that block.
 * Neither class holds instance state or declares methods.
 */
package jp.selmelor.res;

/**
 * The outer class declares no members of its own and only groups StringRes under one name.
 */
public final class AppResources {

	/**
	 * No two fields here share a value, checked across both the inline and the static-block
	 * assignments. A new field that reused an existing value could not be told apart from the old
	 * one by any code that compares these ints.
	 */
	public static final class StringRes {

		/**
		 * app_name and app_name_pro take the consecutive values 2131165230 and 2131165231.
		 * Declaration order mostly follows ascending value, but not everywhere, as the notes below
		 * show.
		 */
		public static final int app_name =								2131165230;
		public static final int app_name_pro =							2131165231;
		
		public static final int checkbox_data =							2131165232;
		
		public static final int checkbox_settings =						2131165233;
		
		public static final int dialog_button_choose_file =			2131165234;
		
		public static final int dialog_button_close =					2131165235;

		public static final int dialog_button_default =				2131165236;
		
		public static final int dialog_button_delete =					2131165237;
		
		public static final int dialog_button_delete_all =				2131165238;
		
		/**
		 * Declared before dialog_checkbox_not_show_again yet one higher (2131165240 against
		 * 2131165239), so a value's position in this list cannot be worked out from its
		 * neighbours.
		 */
		public static final int dialog_checkbox_show_password =		2131165240;

		public static final int dialog_checkbox_not_show_again =	2131165239;
		
		public static final int dialog_discretion_new_release =		2131165242;
		
		public static final int dialog_message_app_not_found =		2131165245;
		
		public static final int dialog_message_backup_description1= 2131165247;

		public static final int dialog_message_backup_description2= 2131165248;
		
		public static final int dialog_message_backup_description3= 2131165249;
		
		public static final int dialog_message_backup_description4= 2131165250;
		
		public static final int dialog_message_backup_enable =			2131165251;
		
		public static final int dialog_message_backup_lasttime =		2131165252;
		
		public static final int dialog_message_import_description1=	2131165256;
		
		public static final int dialog_message_import_description2=	2131165257;

		public static final int dialog_message_item_data =				2131165258;
		
		public static final int dialog_message_item_settings =		2131165259;
			
		public static final int dialog_message_module_install =		2131165264;
		
		public static final int dialog_message_module_install_amazon =		2131165265;
		
		public static final int dialog_message_new_release =			2131165266;
		
		public static final int dialog_message_reset_description1=	2131165269;
		
		public static final int dialog_message_restore_description1=	2131165270;
		
		public static final int dialog_message_setting_failed =		2131165271;
		
		public static final int dialog_message_wait =					2131165272;
		
		public static final int dialog_subtitle_description =			2131165274;

		public static final int dialog_subtitle_target_choice =		2131165275;
		
		public static final int dialog_title_check =					2131165276;
		
		public static final int dialog_title_new_release =			2131165281;
		
		public static final int dialog_title_restore =					2131165284;
		
		public static final int dialog_title_select_backup_method =2131165285;	
		
		public static final int dialog_title_select_backupfile =	2131165286;
		
		public static final int dialog_title_select_restore_method =2131165288;
		
		/**
		 * At 2131165493 this value sits far above the fields around it, such as market_amazon at
		 * 2131165329. A field's place in this list says nothing about its value, so every new
		 * field needs its own explicit number.
		 */
		public static final int key_installbuttonunlocker =					2131165493;
		
		public static final int market_amazon =							2131165329;

		public static final int market_play =								2131165330;
			
		public static final int menu_exit =								2131165331;

		/**
		 * The amazon and play package fields take 2131165494 and 2131165495, directly after
		 * key_installbuttonunlocker's 2131165493, though they are declared apart from it.
		 */
		public static final int package_installbuttonunlocker_amazon=					2131165494;
		
		public static final int package_installbuttonunlocker_play=					2131165495;
		
		public static final int pref_auto_start =						2131165334;

		public static final int pref_auto_start_delay =				2131165335;

		public static final int pref_auto_start_message =				2131165336;
		
		public static final int pref_backup =							2131165341;
		
		public static final int pref_backup_message =					2131165342;
		
		public static final int pref_buy_pro =							2131165343;
		
		public static final int pref_buy_pro_message =					2131165344;
		
		public static final int pref_category_data_management =		2131165346;
		
		public static final int pref_category_information =			2131165347;
		
		public static final int pref_category_module =					2131165351;
		
		public static final int pref_category_other =					2131165352;

		public static final int pref_color_inside =					2131165359;

		public static final int pref_color_outside =					2131165360;
		
		public static final int pref_import =							2131165367;
		
		public static final int pref_import_message =					2131165368;
		
		public static final int pref_import_message_pro =				2131165369;
		
		public static final int pref_information_privacy_title =	2131165371;
		
		/**
		 * The summary value 2131165370 is one below the title's 2131165371, even though it is
		 * declared after it.
		 */
		public static final int pref_information_privacy_summary =			2131165370;
				
		public static final int pref_license_message =					2131165380;
		
		public static final int pref_manual_message =					2131165383;
		
		public static final int pref_module_keyboard =					2131165392;
		
		public static final int pref_module_keyboard_message =		2131165393;
		
		public static final int pref_module_on_off =					2131165394;
		
		public static final int pref_module_on_off_message =			2131165395;
		
		public static final int pref_module_pinning =					2131165396;
		
		public static final int pref_module_pinning_message =			2131165397;
		
		public static final int pref_module_specified_apps =			2131165398;
		
		public static final int pref_module_specified_apps_message =2131165399;
		
		public static final int pref_reset =							2131165407;
		
		public static final int pref_reset_message =					2131165408;
		
		public static final int pref_restore =							2131165409;
		
		public static final int pref_restore_message =					2131165410;
		
		public static final int pref_theme_change =					2131165442;
		
		public static final int pref_transmittance =					2131165443;

		public static final int title_activity_license =				2131165451;
		
		public static final int title_activity_manual =				2131165452;
		
		public static final int txt_hyphen =							2131165475;

		public static final int txt_none =								2131165482;
		
		public static final int txt_point =							2131165484;

		/**
		 * A blank final with no initializer here, so the compiler requires exactly one assignment
		 * to it in the static block below. Code elsewhere reads it as a field at run time instead
		 * of having its value copied in as a constant.
		 */
		public static final int dialog_message_activation_exception;
		
		public static final int dialog_message_activation_retry;
		
		public static final int dialog_message_billing_error;
		
		public static final int dialog_message_not_licensed;
		
		public static final int dialog_message_purchase_completed;
		
		public static final int dialog_title_error;
		
		public static final int dialog_title_not_licensed;
		
		public static final int dialog_title_purchase_completed;
		
		public static final int toast_already_purchased;
		
		/**
		 * Inline initialisation resumes at 2131165455, one above toast_already_purchased
		 * (2131165454), which is assigned in the static block.
		 */
		public static final int toast_backup_error =					2131165455;
		
		public static final int toast_backup_save =					2131165456;
		
		public static final int toast_completed =						2131165458;
		
		public static final int toast_import_error =					2131165459;
		
		public static final int toast_install_filemanager =			2131165460;
		
		/**
		 * Another blank final. Its value 2131165461 falls between toast_install_filemanager
		 * (2131165460) and toast_restore_error (2131165463), with toast_purchase_completed taking
		 * 2131165462.
		 */
		public static final int toast_purchase_canceled;
		
		public static final int toast_purchase_completed;
		
		public static final int toast_restore_error =					2131165463;
		
		public static final int toast_restore_error_account =			2131165464;
		
		public static final int toast_restore_error_file =			2131165465;

		/**
		 * The two store-not-found fields take consecutive values, 2131165467 and 2131165468.
		 */
		public static final int toast_store_not_found =			2131165467;

		public static final int toast_store_not_found_amazon =			2131165468;

		static {
			// Runs once when StringRes is initialised and assigns each of the eleven blank finals
			// exactly once. Because these fields are not constant expressions, they cannot serve
			// as case labels in a switch, and callers read their current values at run time. The
			// inline fields above differ, since the compiler may copy their values into calling
			// classes.
			dialog_message_activation_exception =					2131165243;
			dialog_message_activation_retry =						2131165244;
			dialog_message_billing_error =							2131165253;
			dialog_message_not_licensed =								2131165267;
			dialog_message_purchase_completed =						2131165268;
			dialog_title_error =										2131165277;
			dialog_title_not_licensed =								2131165282;
			dialog_title_purchase_completed =						2131165283;
			toast_already_purchased =									2131165454;
			toast_purchase_canceled =									2131165461;
			// This is the last of the eleven assignments. Dropping any line in this block leaves a
			// blank final unassigned, which the compiler rejects, and assigning one twice is
			// rejected too.
			toast_purchase_completed =									2131165462;
		}
	}
}
