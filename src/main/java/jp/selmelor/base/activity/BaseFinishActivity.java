/*
 * Base activity that closes itself on a local broadcast carrying AppKeys.finishAction, so one
 * broadcast can finish every open screen built on it. onCreate applies the stored theme, shows the
 * action bar Up button and registers the receiver. onDestroy unregisters it, and the Up button
 * also finishes the activity.
 */
package jp.selmelor.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.preference.PreferenceFlags;
import jp.selmelor.base.util2.ThemeUtils;

public abstract class BaseFinishActivity extends Activity {
	
	/**
	 * Read only in onCreate, so a subclass must change it before super.onCreate runs; when false,
	 * neither the theme nor the Up button is applied.
	 */
	protected boolean finishOnHome = true;
	

	/**
	 * Registered in onCreate and removed in onDestroy; because it is final, the same instance is
	 * used for both calls.
	 */
	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is applied here only together with the Up button, on Honeycomb or later and
		// when finishOnHome is true.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && finishOnHome){
			setTheme(ThemeUtils.getThemeResId(PreferenceFlags.isFlagEnabled(this)));
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// Registered through the application context; LocalBroadcastManager keeps one instance per
		// application, so the activity context used in onDestroy reaches the same manager.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, new IntentFilter(AppKeys.finishAction));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(BaseFinishActivity.this).unregisterReceiver(finishReceiver);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Below Honeycomb there is no action bar, so every item goes to the superclass.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			switch (item.getItemId()) {
			case android.R.id.home:
	            // Respond to the action bar's Up/Home button
	            finish();
	            return true;
	        }
		}
		
        return super.onOptionsItemSelected(item);
    }
}
