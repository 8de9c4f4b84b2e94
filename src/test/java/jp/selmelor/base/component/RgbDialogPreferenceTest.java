/*
 * A Robolectric test of the colour preference: its three seek bars set the red, green and blue of
 * the preview, the positive button stores the colour as an int under memo_rgb, and the neutral
 * button writes back the default that the preference's XML gives.
 */
package jp.selmelor.base.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selmelor.base.AppResources.IdResources;
import jp.selmelor.base.preference.SettingsHost;

@RunWith(RobolectricTestRunner.class)
public class RgbDialogPreferenceTest {

	@Test
	public void seekBarsTintThePreviewOkStoresTheColourAndDefaultRestoresTheXmlOne() {
		final SettingsHost host = SettingsHost.show();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host);
		final RgbDialogPreference memoColour = (RgbDialogPreference) host.find("memo_rgb");
		host.click(memoColour);
		final AlertDialog dialog = (AlertDialog) memoColour.getDialog();
		((SeekBar) dialog.findViewById(IdResources.SeekBarRed)).setProgress(0x12);
		((SeekBar) dialog.findViewById(IdResources.SeekBarGreen)).setProgress(0x34);
		((SeekBar) dialog.findViewById(IdResources.SeekBarBlue)).setProgress(0x56);
		// The bars' progress values go straight into the colour, so 0x12, 0x34 and 0x56 tint the
		// preview with Color.rgb(0x12, 0x34, 0x56) before anything is saved.
		assertEquals(Color.rgb(0x12, 0x34, 0x56), ((ViewColor) dialog.findViewById(IdResources.ColorView)).color);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The fallback 0 of getInt would show only if OK had stored nothing.
		assertEquals(Color.rgb(0x12, 0x34, 0x56), prefs.getInt("memo_rgb", 0));

		host.click(memoColour);
		((AlertDialog) memoColour.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The neutral button stores the XML default, a packed colour int, in place of the colour
		// saved above.
		assertEquals(-13154481, prefs.getInt("memo_rgb", 0));
	}
}
