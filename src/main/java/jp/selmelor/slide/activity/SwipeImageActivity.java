/*
 * Builds, in code, a shaded demo screen: centred text, a bottom button that opens ManualActivity,
 * and two swipe images at the left and right edges, all sized from one screen dimension. A local
 * broadcast whose action is this class's name finishes it from elsewhere. On destroy it marks the
 * demo done, unregisters that receiver, and sends a local broadcast whose action is
 * SlideServicePreferenceActivity's class name.
 */
package jp.selmelor.slide.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.selmelor.base.preference.BackupPrefs;
import jp.selmelor.base.screen.ScreenUtils;
import jp.selmelor.slide.AppResources.ColorRes;
import jp.selmelor.slide.AppResources.DrawableRes;
import jp.selmelor.slide.AppResources.StringRes;

@SuppressLint("Registered")
public class SwipeImageActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered here and unregistered in onDestroy; the filter's action is this class's fully
		// qualified name.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, new IntentFilter(SwipeImageActivity.class.getName()));
		
		Point size = ScreenUtils.getScreenSize(this);
		int min;
		// min is the height in portrait and the width otherwise, and every size below is a
		// fraction of it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			min = size.y;
		} else {
			min = size.x;
		}
		
		// Each image box is a quarter of min wide and twice that tall; with min 1000 that is 250
		// by 500 px.
		RelativeLayout.LayoutParams swipeLeftParam = new RelativeLayout.LayoutParams((int) (min * 0.25F), (int) (min * 0.25F * 2.0F));
		RelativeLayout.LayoutParams swipeRightParam = new RelativeLayout.LayoutParams((int) (min * 0.25F), (int) (min * 0.25F * 2.0F));
		
		// This box hugs the right edge with a 2% margin, while the other hugs the left edge with
		// 3%: 20 px and 30 px when min is 1000.
		swipeLeftParam.rightMargin = (int) (min * 0.02F);
		swipeLeftParam.addRule(RelativeLayout.CENTER_VERTICAL);
		swipeLeftParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		swipeRightParam.leftMargin = (int) (min * 0.03F);
		swipeRightParam.addRule(RelativeLayout.CENTER_VERTICAL);
		swipeRightParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(getResources().getColor(ColorRes.shadow));
		setContentView(root);
		
		TextView text = new TextView(this);
		text.setText(getString(StringRes.txt_demo));
		text.setTextColor(Color.WHITE);
		text.setTextSize(25);
		
		text.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		// The bottom padding of 30% of min moves the centred text upward, away from the button.
		text.setPadding(0, 0, 0, (int) (min * 0.3F));
		
		root.addView(text);
		
		RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The button sits at the bottom centre, lifted by 5% of min.
		btnParam.setMargins(0, 0, 0, (int) (min * 0.05F));
		
		Button button = new Button(this);
		button.setText(getString(StringRes.txt_view_manual));
		button.setTextSize(25);
		button.setLayoutParams(btnParam);
		button.getBackground().setAlpha(200);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SwipeImageActivity.this, ManualActivity.class));
				// Finishing here also runs onDestroy, so the demo is marked done when the manual
				// opens.
				finish();
			}
		});
		
		root.addView(button);
		
		ImageView swipeLeftImg = new ImageView(this);
		swipeLeftImg.setLayoutParams(swipeLeftParam);
		swipeLeftImg.setImageResource(DrawableRes.ic_swipe_left);
		// FIT_END pushes the image to the bottom right of its box, and FIT_START pushes the other
		// to the top left.
		swipeLeftImg.setScaleType(ImageView.ScaleType.FIT_END);
		
		// The top padding is 0.24 × 0.9 of min, truncated: 216 px when min is 1000, which leaves
		// 284 px of the 500 px box for the image.
		swipeLeftImg.setPadding(0, (int) (min * 0.24F * 0.9), 0, 0);
		
		root.addView(swipeLeftImg);
		
		ImageView swipeRightImg = new ImageView(this);
		swipeRightImg.setScaleType(ImageView.ScaleType.FIT_START);
		swipeRightImg.setLayoutParams(swipeRightParam);
		swipeRightImg.setImageResource(DrawableRes.ic_swipe_right);
		
		swipeRightImg.setPadding(0, (int) (min * 0.24F * 0.9), 0, 0);
		
		root.addView(swipeRightImg);
	}
	
	/**
	 * Any broadcast that matches the registered filter finishes the activity.
	 */
	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			finish();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Runs however the activity ends, whether by button, broadcast or back.
		BackupPrefs.markDemoDone();
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(SlideServicePreferenceActivity.class.getName()));
	}
}
