/*
 * FragmentActivity counterpart of the finishing base activity: it finishes on the local
 * AppKeys.finishAction broadcast and on the Up button. Here the stored theme is applied on every
 * API level, and only the Up button depends on Honeycomb and finishOnHome. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package jp.selmelor.base.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.preference.PreferenceFlags;
import jp.selmelor.base.util2.ThemeUtils;

@SuppressLint("NewApi")
public abstract class BaseFinishFragmentActivity extends FragmentActivity {
	
	// Whether the action bar shows the Up button.
	protected boolean finishOnHome = true;

	
	/**
	 * One filter built per activity and reused for the registration in onCreate.
	 */
	protected final IntentFilter finishFilter = new IntentFilter(AppKeys.finishAction);
	
	/**
	 * Non-final and protected, so a subclass may supply its own receiver. It must be assigned
	 * before onCreate, since onDestroy unregisters whatever instance this field holds then.
	 */
	protected BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme comes from the flag stored in preferences, through PreferenceFlags and
		// ThemeUtils.
		setTheme(ThemeUtils.getThemeResId(PreferenceFlags.isFlagEnabled(this)));
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && finishOnHome)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The receiver is registered on the application-wide LocalBroadcastManager and removed in
		// onDestroy through the same shared instance.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, finishFilter);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
