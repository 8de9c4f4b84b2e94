/*
 * Holds auto-start, auto-start delay, keyboard, on/off, specified-apps and theme flags read from
 * JSON. Jackson 1.x takes the property names from the snake_case setters, so JSON keys such as
 * auto_start and module_on_off fill the camelCase fields.
 */
package jp.selmelor.base.preference.settings;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Keys without a matching setter are skipped, so extra JSON entries do not fail deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class PreferenceSettings {

	private boolean autoStart;
	public void setAuto_start(boolean flag) {
		autoStart = flag;
	}

	private int autoStartDelay;
	public void setAuto_start_delay(int i) {
		autoStartDelay = i;
	}

	private boolean moduleKeyboard;
	public void setModule_keyboard(boolean flag) {
		moduleKeyboard = flag;
	}

	public boolean moduleOnOff;
	public void setModule_on_off(boolean flag) {
		moduleOnOff = flag;
	}

	private boolean moduleSpecifiedApps;
	public void setModule_specified_apps(boolean flag) {
		moduleSpecifiedApps = flag;
	}

	public boolean themeChange;
	public void setTheme_change(boolean flag) {
		themeChange = flag;
	}
}
