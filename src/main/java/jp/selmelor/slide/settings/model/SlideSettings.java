/*
 * Holds slide, marker and menu settings, filled by snake_case setters and read through getters or
 * public fields. Percentage setters store fractions by multiplying by 0.01. Transparency setters
 * turn a percentage into an alpha from 255 down to 0. Boxed Float fields stay null until their
 * setter runs, and mark is the only field with an explicit initial value.
 */
package jp.selmelor.slide.settings.model;

import jp.selmelor.base.preference.settings.PreferenceSettings;

public abstract class SlideSettings extends PreferenceSettings {

	// ==========
// SLIDE
// ==========
	private boolean slideForeground;
	private boolean slideTouchOpen;
	private boolean slideChangeDuration;
	private int slideDuration;
	private boolean slideVibration;
	private int slideVibrationStrength;
	private boolean slideSensitivity;
	private boolean slideFullscreenDisable;
	/**
	 * Public fields such as this one are read directly, while the private and protected ones are
	 * exposed through getters below.
	 */
	public boolean slideForegroundOnStatusbar;
	/**
	 * SlideService compares this with DrawerOptions.SIDE_LEFT and SIDE_RIGHT when a drawer is
	 * opened by direction; it is null until set.
	 */
	public String slideIndication;
	protected boolean slideInNavigationbar;
	/**
	 * Fraction of the screen; 50 percent is stored as 0.5.
	 */
	public Float slideWidth;
	public boolean slideLandscapeChangeWidth;
	public Float slideLandscapeWidth;
	public int slideRgb;
	/**
	 * Alpha from 0 to 255, inverted from a transparency percentage by setSlide_transparent.
	 */
	public int slideTransparent;
	public boolean slideScreenEffect;
		public boolean slideItemSwitching;
	public boolean slideSleepDisable;
	protected boolean slideLock;
	protected int slideLockLevel;
	protected boolean slideOutsideTouch;

	// ==========
// MARK
// ==========
	public boolean mark = true;
	private boolean markUseSimple;
	private boolean markFullscreenHidden;
	/**
	 * Stored as fractions like the slide widths, each null until its percentage setter runs.
	 */
	public Float markPosition;
	public boolean markLandscapeChangePosition;
	public Float markLandscapePosition;
	public Float markHeight;
	public Float markWidth;
	public int markInsideRgb;
	public int markOutsideRgb;
	/**
	 * Alpha computed the same way as slideTransparent.
	 */
	public int markTransparent;

	// ==========
// MENU
// ==========
	protected String menuIndication;
	private boolean menuOpenClose;
	private int menuColor;

	// ==========
// SLIDE getters
// ==========

	/**
	 * スライドドロワーをナビゲーションバーの上に表示する
	 */
	public final boolean getSlideInNavigationbar() { return slideInNavigationbar; }

	/**
	 * サイドスライドをフォアグラウンドにする
	 */
	public boolean getSlideForeground() { return slideForeground; }

	/**
	 * スライドに触ってメニューを開く
	 */
	public boolean getSlideTouchOpen() { return slideTouchOpen; }

	public boolean getSlideChangeDuration() { return slideChangeDuration; }

	/**
	 * アニメの時間設定
	 */
	public int getSlideDuration() { return slideDuration; }

	/**
	 * 振動させる
	 */
	public boolean getSlideVibration() { return slideVibration; }

	/**
	 * 振動の強さ
	 */
	public int getSlideVibrationStrength() { return slideVibrationStrength; }

	/**
	 * 感度補正
	 */
	public boolean getSlideSensitivity() { return slideSensitivity; }

	public boolean getSlideFullscreenDisable() { return slideFullscreenDisable; }

	/**
	 * Final getters cannot be overridden by subclasses of this abstract class.
	 */
	public final boolean getSlideLock() { return slideLock; }

	/**
	 * SlideLockLevelを取得する
	 */
	public final int getSlideLockLevel() { return slideLockLevel; }

	public final boolean getSlideOutsideTouch() { return slideOutsideTouch; }

	// ==========
// MARK getters
// ==========

	public boolean getMarkUseSimple() { return markUseSimple; }

	public boolean getMarkFullscreenHidden() { return markFullscreenHidden; }

	// ==========
// MENU getters
// ==========

	/**
	 * メニューの表示位置
	 */
	public String getMenuIndication() { return menuIndication; }

	public boolean getMenuOpenClose() { return menuOpenClose; }

	/**
	 * MenuColorを取得する
	 */
	public int getMenuColor() { return menuColor; }

	public void setMark(boolean mark) {
		this.mark = mark;
	}

	public void setMark_fullscreen_hidden(boolean markFullscreenHidden) {
		this.markFullscreenHidden = markFullscreenHidden;
	}

	/**
	 * Example: 25 gives 0.25. The argument is unboxed, so it must not be null.
	 */
	public void setMark_height(Float percentage) {
		markHeight = percentage * 0.01f;
	}

	public void setMark_inside_rgb(int rgb) {
		this.markInsideRgb = rgb;
	}

	public void setMark_landscape_change_position(boolean landscapeChangePosition) {
		this.markLandscapeChangePosition = landscapeChangePosition;
	}

	public void setMark_landscape_position(Float percentage) {
		// Same fraction conversion as the portrait position.
		markLandscapePosition = percentage * 0.01f;
	}

	public void setMark_outside_rgb(int rgb) {
		this.markOutsideRgb = rgb;
	}

	public void setMark_position(Float percentage) {
		markPosition = percentage * 0.01f;
	}

	public void setMark_transparent(int transparent) {
		// Example: 40 gives 255 - 0.4 * 255 = 153, while 0 gives 255 and 100 gives 0. Inputs
		// outside 0 to 100 fall outside the alpha range.
		markTransparent = (int) ((255f) - (transparent * 0.01f) * 255f);
	}

	public void setMark_use_simple(boolean useSimple) {
		markUseSimple = useSimple;
	}

	public void setMark_width(Float percentage) {
		markWidth = percentage * 0.01f;
	}

	public void setMenu_color(int color) {
		menuColor = color;
	}

	public void setMenu_indication(String indication) {
		this.menuIndication = indication;
	}


	public void setMenu_open_close(boolean flag) {
		menuOpenClose = flag;
	}

	public void setSlide_change_duration(boolean flag) {
		slideChangeDuration = flag;
	}

	/**
	 * Stored as given, with no conversion.
	 */
	public void setSlide_duration(int duration) {
		slideDuration = duration;
	}

	public void setSlide_foreground(boolean foreground) {
		slideForeground = foreground;
	}

	public void setSlide_foreground_on_statusbar(boolean foreground) {
		slideForegroundOnStatusbar = foreground;
	}

	public void setSlide_fullscreen_disable(boolean flag) {
		slideFullscreenDisable = flag;
	}

	public void setSlide_in_navigationbar(boolean inNavigationbar) {
		slideInNavigationbar= inNavigationbar;
	}

	public void setSlide_indication(String indication) {
		this.slideIndication = indication;
	}

	public void setSlide_item_switching(boolean itemSwitching) {
		slideItemSwitching = itemSwitching;
	}

	public void setSlide_landscape_change_width(boolean landscapeChangeWidth) {
		this.slideLandscapeChangeWidth = landscapeChangeWidth;
	}

	/**
	 * Example: 80 gives 0.8 of the screen in landscape.
	 */
	public void setSlide_landscape_width(Float percentage) {
		this.slideLandscapeWidth = percentage * 0.01f;
	}

	public void setSlide_lock(boolean lock) {
		this.slideLock = lock;
	}

	/**
	 * Stored as given, with no range check.
	 */
	public void setSlide_lock_level(int level) {
		this.slideLockLevel = level;
	}

	public void setSlide_outside_touch(boolean flag) {
		slideOutsideTouch = flag;
	}

	public void setSlide_rgb(int rgb) {
		slideRgb = rgb;
	}

	public void setSlide_screen_effect(boolean screenEffect) {
		this.slideScreenEffect = screenEffect;
	}



	public void setSlide_sensitivity(boolean flag) {
		slideSensitivity = flag;
	}

	public void setSlide_sleep_disable(boolean disable) {
		this.slideSleepDisable = disable;
	}

	/**
	 * スライドに触ってメニューを開く
	 */
	public void setSlide_touch_open(boolean flag) {
		slideTouchOpen = flag;
	}

	/**
	 * Same inversion as setMark_transparent; for example 40 gives 153.
	 */
	public void setSlide_transparent(int transparent) {
		slideTransparent = (int) ((255f) - (transparent * 0.01f) * 255f);
	}

	public void setSlide_vibration(boolean flag) {
		slideVibration = flag;
	}

	public void setSlide_vibration_strength(int strength) {
		slideVibrationStrength = strength;
	}

	/**
	 * Example: 60 gives 0.6. The argument is unboxed, so it must not be null.
	 */
	public void setSlide_width(Float percentage) {
		this.slideWidth = percentage * 0.01f;
	}
}
