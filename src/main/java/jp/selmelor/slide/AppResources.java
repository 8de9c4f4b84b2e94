/*
 * Gathers the app's string, array, layout, view id, style, menu, color and drawable ids into
 * nested holder classes, one per kind, each field copying the R field of the same name. Code that
 * reads these holders rather than R itself needs only the import above changed when the R package
 * differs. The fields are only read; nothing here holds state or needs any call order.
 */
package jp.selmelor.slide;

import jp.selmelor.slidenotespro.R;

/**
 * The slide library's resource ids, taken from the app's generated R.
 */
public final class AppResources {

	public static final class StringRes {
		public static final int title_create_shortcut = R.string.title_create_shortcut, toast_cannot_open_slide = R.string.toast_cannot_open_slide,
				txt_demo = R.string.txt_demo, txt_minus = R.string.txt_minus, txt_plus = R.string.txt_plus, txt_view_manual = R.string.txt_view_manual;
	}

	public static final class ArrayRes {
		public static final int shortcut_open_slide_horizontal = R.array.shortcut_open_slide_horizontal,
				shortcut_open_slide_vertical = R.array.shortcut_open_slide_vertical;
	}

	public static final class LayoutRes {
		public static final int activity_contents = R.layout.activity_contents, activity_manual = R.layout.activity_manual;
	}

	/**
	 * Each name equals its R.id field, so an id renamed or removed in a layout or menu file must
	 * change here too, or this class no longer compiles.
	 */
	public static final class IdRes {
		public static final int action_finish = R.id.action_finish, action_mark_display = R.id.action_mark_display, action_mark_hide = R.id.action_mark_hide,
				activity_contents = R.id.activity_contents, drawer = R.id.drawer, menuBottom = R.id.menuBottom, menuBtn1 = R.id.menuBtn1,
				menuBtn5 = R.id.menuBtn5, menuOpenCloseTextView = R.id.menuOpenCloseTextView, menuOperationBottom = R.id.menuOperationBottom,
				menuOperationLine = R.id.menuOperationLine, menuOperationTextView = R.id.menuOperationTextView, menuOperationTop = R.id.menuOperationTop,
				menuTop = R.id.menuTop, popupEnd = R.id.popupEnd, popupMarkDisplay = R.id.popupMarkDisplay, popupMarkHide = R.id.popupMarkHide,
				popupSettings = R.id.popupSettings;
	}

	public static final class StyleRes {
		/**
		 * Theme_AppCompat and Theme_AppCompat_Light come from the AppCompat library's resources,
		 * which the app's R carries next to its own SlideBaseTheme styles.
		 */
		public static final int SlideBaseTheme = R.style.SlideBaseTheme, SlideBaseThemeLight = R.style.SlideBaseThemeLight,
				Theme_AppCompat = R.style.Theme_AppCompat, Theme_AppCompat_Light = R.style.Theme_AppCompat_Light;
	}

	public static final class MenuRes {
		public static final int main_display = R.menu.main_display, main_hide = R.menu.main_hide, popup_display = R.menu.popup_display,
				popup_hide = R.menu.popup_hide;
	}

	public static final class ColorRes {
		public static final int shadow = R.color.shadow;
	}

	public static final class DrawableRes {
		public static final int ic_swipe_left = R.drawable.ic_swipe_left, ic_swipe_right = R.drawable.ic_swipe_right;
	}

	/**
	 * Unlike the Res-suffixed holders, this class and layout below use R's own lowercase class
	 * names, so a reference such as drawable.mark_frame reads as it would against R.
	 */
	public static final class drawable {
		public static final int ic_action_next_item = R.drawable.ic_action_next_item, ic_action_next_item_white = R.drawable.ic_action_next_item_white,
				ic_action_previous_item = R.drawable.ic_action_previous_item, ic_action_previous_item_white = R.drawable.ic_action_previous_item_white,
				mark_frame = R.drawable.mark_frame;
	}

	/**
	 * Holds the drawer and side-menu layouts, apart from LayoutRes, which has the two activity
	 * layouts.
	 */
	public static final class layout {
		public static final int slide_drawer = R.layout.slide_drawer, slide_menu_left = R.layout.slide_menu_left, slide_menu_right = R.layout.slide_menu_right,
				slide_navigation_drawer = R.layout.slide_navigation_drawer, slide_navigation_drawer_right = R.layout.slide_navigation_drawer_right;
	}
}
