/*
 * Base class for the service's settings screens. It rebuilds its options menu every time it is
 * prepared, choosing the menu from the stored primary state. Menu picks become either a refresh
 * request to the overlay service or a stop-and-finish.
 */
package jp.selmelor.slide.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import jp.selmelor.base.activity.BaseServicePreferenceActivity;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.data.AppKeys;
import jp.selmelor.slide.AppResources.IdRes;
import jp.selmelor.slide.AppResources.MenuRes;
import jp.selmelor.slide.data.Features;
import jp.selmelor.slide.settings.SlidePreferences;

public abstract class SlideServicePreferenceActivity extends BaseServicePreferenceActivity {
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, because the items are inflated each time in
		// onPrepareOptionsMenu.
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Clearing first keeps repeated prepares from stacking duplicate items.
		menu.clear();
		
		final MenuInflater inflater = getMenuInflater();
		
		inflater.inflate(SlidePreferences.getPrimaryState() ? MenuRes.main_display : MenuRes.main_hide, menu);
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		if (id == IdRes.action_mark_hide || id == IdRes.action_mark_display) {

			final Intent i = new Intent(this, PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass);
			// The hide item stores true and the display item stores false; the state is written
			// before the refresh request is sent.
			SlidePreferences.setPrimaryState(id == IdRes.action_mark_hide);
			i.putExtra(Features.extraRefresh, true);
			
			startService(i);

		} else if (id == IdRes.action_finish) {

			stopOverlayService();
			finish();

		} else {
			// Returning false lets other handlers process items this class does not know.
			return false;
		}

		return true;
	}
}
