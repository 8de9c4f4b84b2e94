/*
 * Host callbacks: the controller calls onSettingsChanged on theme changes and onSettingsRefresh
 * after other handled changes.
 */
package jp.selmelor.base.preference;

public interface SettingsCallback{
	public void pickRestoreFile(int requestCode);
	public void onSettingsChanged();
	public void requestImport(int requestCode);
	public void onSettingsRefresh();
	public boolean checkStoragePermission();
}
