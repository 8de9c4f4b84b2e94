package jp.selmelor.base.preference;

/**
 * Hooks a settings screen uses to tell its host that settings changed or need refreshing.
 */
public interface SettingsCallback{
	public void onSettingChangedAt(int menuId);
	public void onSettingsChanged();
	public void onSettingRefreshAt(int menuId);
	public void onSettingsRefresh();
	public boolean isSettingEnabled();
}
