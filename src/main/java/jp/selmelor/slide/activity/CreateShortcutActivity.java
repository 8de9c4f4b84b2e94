/*
 * Shows a list dialog of open-direction choices and, when one is picked, returns a launcher
 * shortcut result whose intent starts OpenSlideActivity with the picked index as its direction
 * extra. The list items and the shortcut name come from the same array resource, picked by
 * Features.verticalLayout, so the clicked index selects both. Dismissing the dialog finishes the
 * activity, so the activity lasts only as long as the dialog.
 */
package jp.selmelor.slide.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import jp.selmelor.base.data.DialogBuilder;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.base.preference.PreferenceFlags;
import jp.selmelor.base.util.Base64Decoder;
import jp.selmelor.base.util2.ThemeUtils;
import jp.selmelor.slide.AppResources.ArrayRes;
import jp.selmelor.slide.AppResources.StringRes;
import jp.selmelor.slide.data.Features;

public class CreateShortcutActivity extends Activity {
	
	/**
	 * These encoded names are decoded once when the class loads, and are then passed to
	 * getIdentifier as the icon's resource name and resource type.
	 */
	private static final String proIconName = Base64Decoder.decode("aWNfbGF1bmNoZXJfcHJv");
	private static final String iconName = Base64Decoder.decode("aWNfbGF1bmNoZXI=");
	private static final String resourceType = Base64Decoder.decode("ZHJhd2FibGU=");

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		
		final DialogBuilder dialog = new DialogBuilder(this, ThemeUtils.getThemeResId(PreferenceFlags.isFlagEnabled(this)));
		dialog.setTitle(StringRes.title_create_shortcut);
		
		// The same array feeds the dialog items and the shortcut name, so the two must keep
		// matching lengths and order.
		final int itemRes = Features.verticalLayout ? ArrayRes.shortcut_open_slide_vertical : ArrayRes.shortcut_open_slide_horizontal;
		final DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Start OpenSlideActivity
				final Intent intentExec = new Intent(getApplicationContext(), OpenSlideActivity.class);
				intentExec.putExtra(Features.openDirectionExtra, which);
				
				// Display icon
				int iconId = getResources().getIdentifier(PackageFlavor.isProPackage() ? proIconName : iconName, resourceType, getPackageName());
				// A build without the flavour's named icon falls back to the application's icon.
				if (iconId == 0) iconId = getApplicationInfo().icon;
				
				// Create Intent to send back to launcher
				final Intent result = new Intent();
				// The extras follow the launcher shortcut protocol: the intent to run, the icon by
				// resource, the icon as a bitmap, and the label.
				result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentExec);
				result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(CreateShortcutActivity.this, iconId));
				// The cast requires the icon resource to resolve to a BitmapDrawable.
				result.putExtra(Intent.EXTRA_SHORTCUT_ICON,
						((BitmapDrawable) getResources().getDrawable(iconId)).getBitmap());
				result.putExtra(Intent.EXTRA_SHORTCUT_NAME,
						getResources().getStringArray(itemRes)[which]);
				// setResult only records the result; the launcher receives it once the activity
				// finishes, which the dismiss listener does.
				setResult(RESULT_OK, result);
			}
		};
		
		dialog.items = dialog.context.getResources().getTextArray(itemRes);
		dialog.itemListener = itemListener;

		// Finishing on every dismiss means that closing the dialog without a pick returns the
		// default RESULT_CANCELED.
		dialog.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		};
		
		dialog.disableNegativeButton();
		
		DialogHelper.createDialog(dialog);
	}
}
