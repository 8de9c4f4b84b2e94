package jp.selmelor.base.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.selmelor.base.AppResources;
import jp.selmelor.base.util.Base64Decoder;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.preference.XmlDefaultValues;

/**
 * Preference implementation that lets user choose a color in RGB format.
 */
public class RgbDialogPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	/**
	 * The SharedPreferences instance used for storing the color.
	 */
	private static SharedPreferences prefs;
	
	/**
	 * Each label string is decoded once, at class load, and shared by every instance.
	 */
	private static final String redLabel = Base64Decoder.decode("UmVkOg=="),
	                            greenLabel = Base64Decoder.decode("R3JlZW46"),
	                            blueLabel = Base64Decoder.decode("Qmx1ZTo=");
	
	/**
	 * The default color for this preference.
	 */
	int defaultValue = 0x000000;
	
	/**
	 * Indicator view to be redrawn when the color is being changed.
	 */
	private View indicator;
	
	/**
	 * SeekBar to let the user choose the red, green and blue values for the color.
	 */
	private SeekBar redSeekBar, greenSeekBar, blueSeekBar;
	
	/**
	 * TextView that shows the numeric value (0-255 range) for each color
	 * component.
	 */
	private TextView redText, greenText, blueText;
	
	/**
	 * The ColorView drawn on the dialog box where the user can see the color
	 * they're choosing.
	 */
	private ViewColor colorView;
	
	/**
	 * Creates a RgbDialogPreference.
	 * @param context The context this Preference lives in.
	 * @param attrs Attributes to be read for this Preference.
	 */
	public RgbDialogPreference(Context context, AttributeSet attrs) { 
		super(context, attrs);
		// The store is held in a static field, so each new instance replaces it for all instances;
		// every read and write then uses the default shared preferences of the newest context.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		setDialogLayoutResource(AppResources.LayoutResources.base_pref_rgbdlg);
	}
	
	/**
	 * Sets the rgb preference value to the persistent storage.
	 * @param color The RGB color to be stored in the persistent store in
	 *            packed format.
	 */
	private void saveColor(int color) {
		// commit() writes synchronously, so the getSavedColor() calls that follow it see the new
		// value.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(getKey(), color);
		editor.commit();
	}
	
	/**
	 * Retrieves the saved color from the preference store.
	 * @return The RGB color in packed representation.
	 */
	private int getSavedColor() {
		// Falls back to defaultValue when nothing has been stored under this key yet.
		return prefs.getInt(getKey(), defaultValue);
	}
	
	/**
	 * Draws the current selected color in the color view square
	 */
	private void updateColor() {
		// Color.rgb() sets alpha to 255, so the preview is always opaque whatever the stored value
		// holds.
		colorView.setColor(Color.rgb(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress()));
		redText.setText(redLabel + redSeekBar.getProgress());
		greenText.setText(greenLabel + greenSeekBar.getProgress());
		blueText.setText(blueLabel + blueSeekBar.getProgress());
		colorView.invalidate();
	}
	
	/**
	 * Binds the dialog widgets, then loads the saved color into them. A saved value of 0xFF336699
	 * gives the bars 0x33, 0x66 and 0x99 (51, 102, 153), with alpha dropped.
	 */
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		redSeekBar = (SeekBar)view.findViewById(AppResources.IdResources.SeekBarRed);
		redSeekBar.setOnSeekBarChangeListener(this);
		greenSeekBar = (SeekBar)view.findViewById(AppResources.IdResources.SeekBarGreen);
		greenSeekBar.setOnSeekBarChangeListener(this);
		blueSeekBar = (SeekBar)view.findViewById(AppResources.IdResources.SeekBarBlue);
		blueSeekBar.setOnSeekBarChangeListener(this);
		redText = (TextView)view.findViewById(AppResources.IdResources.RedTextView);
		greenText = (TextView)view.findViewById(AppResources.IdResources.GreenTextView);
		blueText = (TextView)view.findViewById(AppResources.IdResources.BlueTextView);
		colorView = (ViewColor)view.findViewById(AppResources.IdResources.ColorView);
		
		// Every setProgress() call can fire onProgressChanged, which calls updateColor(). All seek
		// bars, texts and colorView must therefore be bound before this point.
		redSeekBar.setProgress(Color.red(getSavedColor()));
		greenSeekBar.setProgress(Color.green(getSavedColor()));
		blueSeekBar.setProgress(Color.blue(getSavedColor()));
		
		redText.setText(redLabel + Color.red(getSavedColor()));
		greenText.setText(greenLabel + Color.green(getSavedColor()));
		blueText.setText(blueLabel + Color.blue(getSavedColor()));
		
		// Redraws the preview, because setProgress() does not notify the listener when the
		// progress value is unchanged.
		updateColor();
	}
	
	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		
		// The indicator is found only here, so onClick relies on the preference row having been
		// bound before the dialog closes.
		indicator = view.findViewById(AppResources.IdResources.indicator);
		indicator.setBackgroundColor(getSavedColor());
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		super.onClick(dialogInterface, which);
		// The stored color is rebuilt from the seek bars with alpha 255. Cancel leaves the store
		// untouched.
		if (which == DialogInterface.BUTTON_POSITIVE) {	// OK
			saveColor(Color.rgb(redSeekBar.getProgress(),
								greenSeekBar.getProgress(),
								blueSeekBar.getProgress()));
			indicator.setBackgroundColor(getSavedColor());
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {	// Default
			// Default restores the value declared in the preferences XML for this key, from the
			// pro file when PackageFlavor.isProPackage() is true. With no such value, nothing
			// changes.
			String value = XmlDefaultValues.findXmlDefaultValue(getContext(), RgbDialogPreference.class.getName(), getKey(),
																PackageFlavor.isProPackage() ? AppResources.XmlResources.propreferences
																			 				 : AppResources.XmlResources.preferences);
			if (value != null) {
				// Integer.parseInt() needs a plain decimal string; any other format throws
				// NumberFormatException.
				saveColor(Integer.parseInt(value));
				indicator.setBackgroundColor(getSavedColor());
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// -1 is returned when the attribute has no int value. As a packed color, -1 is opaque
		// white (0xFFFFFFFF).
		return a.getInt(index, -1);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		// Passing this as listener sends the Default button to onClick() with BUTTON_NEUTRAL.
		builder.setNeutralButton(AppResources.StringResources.dialog_button_default, this);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		updateColor();
	}

	@Override
	protected void onSetInitialValue(boolean restorePersisted, Object defaultValue) {
		super.onSetInitialValue(restorePersisted, defaultValue);
		int value;
		if (restorePersisted) {
			value = 0;
		} else {
			// Not restoring means the XML default is written to the store right away.
			value = ((Integer) defaultValue).intValue();
			saveColor(value);
		}
		this.defaultValue = value;
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
	
}
