/*
 * Handles the OK button of the module-install prompt by viewing the store page for the module
 * package, built from the flavor's store base URL plus package name. The intent starts from the
 * controller's context with NEW_TASK and CLEAR_TOP; any exception, such as no app to handle the
 * link, shows a long toast naming the missing store instead.
 */
package jp.selmelor.base.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import jp.selmelor.base.AppResources;
import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.CommonStrings;
import jp.selmelor.base.data.PackageFlavor;

final class StoreOpenListener implements DialogInterface.OnClickListener {
	final PreferenceController controller;

	StoreOpenListener(PreferenceController controller){
		this.controller = controller;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try{
			final Uri uri = Uri.parse(PackageFlavor.isAzPackage()?
					CommonStrings.amazonAppsUrl+AppKeys.azOnOffModulePackage
					: CommonStrings.marketDetailsUrl+AppKeys.onOffModulePackage);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			controller.context.startActivity(intent);
		}catch(Exception e){
			Toast.makeText(controller.context,
					(PackageFlavor.isAzPackage()?
							AppResources.StringResources.toast_store_not_found_amazon
							: AppResources.StringResources.toast_store_not_found),
					Toast.LENGTH_LONG).show();
		}
	}
}
