/*
 * Static helpers that read and write sync values in the servicePreferences store inherited from
 * SlidePreferences, saving each write with commit(). The two check-then-save methods write only
 * when the stored value differs, but they report that change with opposite booleans.
 */
package jp.selmelor.slidenotespro.settings;

import jp.selmelor.slide.settings.SlidePreferences;

public final class SyncPrefs extends SlidePreferences {
	
	public static void saveSyncTime(int sync_time){
	    servicePreferences.edit().putInt("sync_time", sync_time).commit();
	}
	
	/**
	 * アカウントの保存を試みる
	 * @param acc アカウント名
	 * @return 変更されたならtrue、そうでなければfalse
	 */
	public static boolean saveAccountName(String acc){
		// A null account is compared and stored as the empty string, which is also the read
		// default, so saving null when nothing was stored returns false and writes nothing.
		if(acc == null){
			acc = "";
		}
		
	    if(servicePreferences.getString("account_name", "").equals(acc)){
	    	return false;
	    }else{
	    	servicePreferences.edit().putString("account_name", acc).commit();
	    	return true;
	    }
	}
	
	/**
	 * 期限設定時間の保存を試みる
	 * @param time 期限設定時間
	 * @return 変更されたならfalse、そうでなければtrue
	 */
	public static boolean saveSettingTime(int time){		
	    // Because the default is 0, a first save of 0 writes nothing and returns true.
	    if(servicePreferences.getInt("setting_time", 0) != time){
	    	servicePreferences.edit().putInt("setting_time", time).commit();
	    	return false;
	    }else{
	    	return true;
	    }
	}
	
	public static void saveTasklistPosition(int position){
	    servicePreferences.edit().putInt("tasklist_position", position).commit();
	}
	
	public static int getSyncTime(){
	    return servicePreferences.getInt("sync_time", 0);
	}
	
	public static int getTasklistPosition(){
		return servicePreferences.getInt("tasklist_position", 0);
	}
	
}
