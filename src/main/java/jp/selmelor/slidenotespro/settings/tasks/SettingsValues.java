/*
 * Holds app settings that are loaded through snake_case setters, many of which keep a local copy
 * and also forward the value to the SlideSettings parent. The overridden getters return these
 * local copies instead of asking the parent. Percent inputs are stored scaled: sizes and positions
 * as fractions and transparency as an inverted 0–255 alpha. The parent setters still receive the
 * raw input.
 */
package jp.selmelor.slidenotespro.settings.tasks;

import jp.selmelor.slide.settings.model.SlideSettings;

/**
 * Each field ending in 2 mirrors a value that the matching overridden setter also hands to the
 * parent. The overridden getter therefore agrees with the parent only when that setter was the one
 * used to change the value.
 */
public class SettingsValues extends SlideSettings {
	
	/*
	 * オーバーライドしてキャッシュする箇所
	 */
	
	
	// SLIDE
	private boolean slideTouchOpen2;
	private boolean slideChangeDuration2;
	private int slideDuration2;
	private boolean slideVibration2;
	private int slideVibrationStrength2;
	private boolean slideSensitivity2;
	private boolean slideFullscreenDisable2;
	public boolean slideForeground2;
	public int drawerRgb;
	
	// HANDLE / MARK
	private boolean markUseSimple2;
	private boolean markFullscreenHidden2;
	/**
	 * These Float fields hold fractions, so an input of 35 is stored as about 0.35f. They stay
	 * null until their setter runs.
	 */
	private Float pinchPosition;
	private boolean pinchLandscapeChangePosition;
	private Float pinchLandscapePosition;
	private Float pinchHeight;
	private Float pinchWidth;
	private int pinchInsideRgb;
	private int pinchOutsideRgb;
	public int drawerAlpha;
	private int pinchAlpha;
	
	// MENU
	private String menuIndication2;
	private boolean menuOpenClose2;
	private int menuColor2;
	
	/**
	 * Package-private, unlike most fields, so other classes in this package can read it directly;
	 * it is set through setSymbolmark.
	 */
	String symbolMark;
	
	public boolean syncAuto;
	
	private String account;
	
	public int syncTime;
	
	public boolean listScrollTop;
	public boolean memoDueMove;
	
	public int memoTextRgb;
	public int memoTextSize;
	public int memoRgb;
	public int memoAlpha;
	
	public boolean memoPasteAuxiliary;
	
	public boolean voiceRecognitionNewLine;
	public String voiceRecognitionNewLineString;
	
	private String drawerIndication;
	private Float drawerWidth;
	private boolean drawerLandscapeChangeWidth;
	private boolean drawerScreenEffect;
	private Float drawerLandscapeWidth;
	
	@Override
	public final boolean getSlideForeground() {
		return slideForeground2;
	}
	@Override
	public final boolean getSlideTouchOpen() {
		return slideTouchOpen2;
	}
	@Override
	public final boolean getSlideChangeDuration() {
		return slideChangeDuration2;
	}
	@Override
	public final int getSlideDuration() {
		return slideDuration2;
	}
	@Override
	public final boolean getSlideVibration() {
		return slideVibration2;
	}
	@Override
	public final int getSlideVibrationStrength() {
		return slideVibrationStrength2;
	}
	@Override
	public final boolean getSlideSensitivity() {
		return slideSensitivity2;
	}
	@Override
	public final boolean getSlideFullscreenDisable() {
		return slideFullscreenDisable2;
	}
	@Override
	public final boolean getMarkUseSimple() {
		return markUseSimple2;
	}
	@Override
	public final boolean getMarkFullscreenHidden() {
		return markFullscreenHidden2;
	}
	@Override
	public final String getMenuIndication() {
		return menuIndication2;
	}
	@Override
	public final boolean getMenuOpenClose() {
		return menuOpenClose2;
	}
	@Override
	public final int getMenuColor() {
		return menuColor2;
	}
	
	/**
	 * Treats both a missing value and the literal "none" as no account, so callers need only a
	 * null check.
	 */
	public final String getAccount() {
		if (account == null || account.equals("none")) {
			return null;
		}
		
		return account;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}
	/**
	 * Drawer setters do not override the parent. Each one stores its own value and forwards to the
	 * matching setSlide_* method, so the parent sees drawer settings under its slide names.
	 */
	public void setDrawer_indication(String drawer_indication) {
		this.drawerIndication = drawer_indication;
		setSlide_indication(drawer_indication);
	}
	public void setDrawer_landscape_change_width(boolean drawer_landscape_change_width) {
		this.drawerLandscapeChangeWidth = drawer_landscape_change_width;
		setSlide_landscape_change_width(drawer_landscape_change_width);
	}
	/**
	 * The local field keeps the fraction (80 becomes about 0.8f), while setSlide_landscape_width
	 * gets the raw 80. A null argument throws NullPointerException when it is unboxed.
	 */
	public void setDrawer_landscape_width(Float drawer_landscape_width) {
		this.drawerLandscapeWidth = 0.01f * drawer_landscape_width;
		setSlide_landscape_width(drawer_landscape_width);
	}
	public void setDrawer_rgb(int drawer_rgb) {
		this.drawerRgb = drawer_rgb;
		setSlide_rgb(drawer_rgb);
	}
	public void setDrawer_screen_effect(boolean drawer_screen_effect) {
		this.drawerScreenEffect = drawer_screen_effect;
		setSlide_screen_effect(drawer_screen_effect);
	}
	public void setDrawer_transparent(int drawer_transparent) {
		// Turns a transparency percent into an alpha where 255 is opaque: 0 gives 255, 100 gives
		// 0, and 50 gives 255 - 127.5 = 127.5, which the int cast truncates to 127. The parent
		// receives the raw percent.
		this.drawerAlpha = (int) (255 - (0.01f * drawer_transparent) * 255);
		setSlide_transparent(drawer_transparent);
	}
	public void setDrawer_width(Float drawer_width) {
		this.drawerWidth = 0.01f * drawer_width;
		setSlide_width(drawer_width);
	}
	public void setList_scroll_top(boolean list_scroll_top) {
		this.listScrollTop = list_scroll_top;
	}
	@Override
	public void setMark_fullscreen_hidden(boolean mark_fullscreen_hidden) {
		this.markFullscreenHidden2 = mark_fullscreen_hidden;
		super.setMark_fullscreen_hidden(mark_fullscreen_hidden);
	}
	@Override
	public void setMark_use_simple(boolean mark_use_simple) {
		this.markUseSimple2 = mark_use_simple;
		super.setMark_use_simple(mark_use_simple);
	}
	public void setMemo_due_move(String memo_due_move) {
		// Boolean.valueOf(String) is true only for "true" in any letter case; null, "1" or "yes"
		// give false.
		this.memoDueMove = Boolean.valueOf(memo_due_move);
	}
	public void setMemo_paste_auxiliary(boolean memo_paste_auxiliary) {
		this.memoPasteAuxiliary = memo_paste_auxiliary;
	}
	public void setMemo_rgb(int memo_rgb) {
		this.memoRgb = memo_rgb;
	}
	public void setMemo_text_rgb(int memo_text_rgb) {
		this.memoTextRgb = memo_text_rgb;
	}
	public void setMemo_textsize(String memo_textsize) {
		// Integer.parseInt throws NumberFormatException for null or non-numeric text such as
		// "12sp", and the old size stays in place.
		this.memoTextSize = Integer.parseInt(memo_textsize);
	}
	public void setMemo_transparent(String memo_transparent) {
		// Uses the same alpha formula as setDrawer_transparent but parses the value from text, so
		// "50" gives 127 and "abc" throws NumberFormatException.
		this.memoAlpha = (int) (255 - (0.01f * Float.parseFloat(memo_transparent)) * 255);
	}
	@Override
	public void setMenu_color(int menu_color) {
		this.menuColor2 = menu_color;
		super.setMenu_color(menu_color);
	}
	@Override
	public void setMenu_indication(String menu_indication) {
		this.menuIndication2 = menu_indication;
		super.setMenu_indication(menu_indication);
	}
	@Override
	public void setMenu_open_close(boolean menu_open_close) {
		this.menuOpenClose2 = menu_open_close;
		super.setMenu_open_close(menu_open_close);
	}
	/**
	 * Pinch setters keep the scaled value locally and forward the raw value to the matching
	 * setMark_* method of the parent: 20 is stored as about 0.2f and passed on as 20.
	 */
	public void setPinch_height(Float pinch_height) {
		this.pinchHeight = 0.01f *  pinch_height;
		setMark_height(pinch_height);
	}
	public void setPinch_inside_rgb(int pinch_inside_rgb) {
		this.pinchInsideRgb = pinch_inside_rgb;
		setMark_inside_rgb(pinch_inside_rgb);
	}
	public void setPinch_landscape_change_position(boolean pinch_landscape_change_position) {
		this.pinchLandscapeChangePosition = pinch_landscape_change_position;
		setMark_landscape_change_position(pinch_landscape_change_position);
	}
	public void setPinch_landscape_position(Float pinch_landscape_position) {
		this.pinchLandscapePosition = 0.01f * pinch_landscape_position;
		setMark_landscape_position(pinch_landscape_position);
	}
	public void setPinch_outside_rgb(int pinch_outside_rgb) {
		this.pinchOutsideRgb = pinch_outside_rgb;
		setMark_outside_rgb(pinch_outside_rgb);
	}
	public void setPinch_position(Float pinch_position) {
		this.pinchPosition = 0.01f * pinch_position;
		setMark_position(pinch_position);
	}
	public void setPinch_transparent(int pinch_transparent) {
		this.pinchAlpha = (int) (255 - (0.01f * pinch_transparent) * 255);
		setMark_transparent(pinch_transparent);
	}
	public void setPinch_width(Float pinch_width) {
		this.pinchWidth = 0.01f * pinch_width;
		setMark_width(pinch_width);
	}
	@Override
	public void setSlide_change_duration(boolean slide_change_duration) {
		this.slideChangeDuration2 = slide_change_duration;
		super.setSlide_change_duration(slide_change_duration);
	}
	@Override
	public void setSlide_duration(int slide_duration) {
		this.slideDuration2 = slide_duration;
		super.setSlide_duration(slide_duration);
	}
	@Override
	public void setSlide_foreground(boolean slide_foreground) {
		this.slideForeground2 = slide_foreground;
		super.setSlide_foreground(slide_foreground);
	}
	@Override
	public void setSlide_fullscreen_disable(boolean slide_fullscreen_disable) {
		this.slideFullscreenDisable2 = slide_fullscreen_disable;
		super.setSlide_fullscreen_disable(slide_fullscreen_disable);
	}
	@Override
	public void setSlide_sensitivity(boolean slide_sensitivity) {
		this.slideSensitivity2 = slide_sensitivity;
		super.setSlide_sensitivity(slide_sensitivity);
	}
	@Override
	public void setSlide_touch_open(boolean slide_touch_open) {
		this.slideTouchOpen2 = slide_touch_open;
		super.setSlide_touch_open(slide_touch_open);
	}
	@Override
	public void setSlide_vibration(boolean slide_vibration) {
		this.slideVibration2 = slide_vibration;
		super.setSlide_vibration(slide_vibration);
	}
	@Override
	public void setSlide_vibration_strength(int slide_vibration_strength) {
		this.slideVibrationStrength2 = slide_vibration_strength;
		super.setSlide_vibration_strength(slide_vibration_strength);
	}
	public void setSymbolmark(String symbolmark) {
		this.symbolMark = symbolmark;
	}
	public void setSync_auto(String sync_auto) {
		// Follows the same string-to-boolean rule as setMemo_due_move, so any text other than
		// "true" in some letter case turns automatic sync off.
		this.syncAuto = Boolean.valueOf(sync_auto);
	}
	public void setSync_time(String sync_time) {
		// A malformed string throws NumberFormatException before syncTime changes.
		this.syncTime = Integer.parseInt(sync_time);
	}
	public void setVoice_recognition_new_line(String voice_recognition_new_line) {
		this.voiceRecognitionNewLine = Boolean.valueOf(voice_recognition_new_line);
	}
	public void setVoice_recognition_new_line_string(
			String voice_recognition_new_line_string) {
		this.voiceRecognitionNewLineString = voice_recognition_new_line_string;
	}
	
}
