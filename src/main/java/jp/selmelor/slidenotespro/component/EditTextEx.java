/*
 * An EditText whose input filter, on every edit, repaints the background colour and alpha of its
 * fourth ancestor from shared app state, then repeats that repaint ten times through the app
 * handler. All touches also go to a GestureDetector: a single tap sets a static flag and
 * re-enables focus scrolling on the enclosing ObservableScrollView, and a long press shows a paste
 * popup when the paste-auxiliary setting is on. On release of the back key it unlocks the
 * enclosing DrawerLayout and either clears that flag or turns swiping off. The casts require the
 * nesting EditText, LinearLayout, LinearLayout, ObservableScrollView, LinearLayout, DrawerLayout
 * and throw otherwise.
 */
package jp.selmelor.slidenotespro.component;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.support.v7.widget.PopupMenu;

import jp.selmelor.slide.data.AppSettings;
import jp.selmelor.slide.component.DrawerLayout;
import jp.selmelor.slide.component.ObservableScrollView;
import jp.selmelor.slidenotespro.R;
import jp.selmelor.slidenotespro.data.AppState;

public class EditTextEx extends EditText implements GestureDetector.OnGestureListener {
	// インスタンス変数、フラグなど
	public static boolean singleTapped = false;
	/**
	 * Built in each constructor with this view as listener; onTouchEvent passes it every event.
	 */
	private final GestureDetector gestureDetector;
	/**
	 * Installed by both constructors; a later setFilters call would replace it.
	 */
	private InputFilter[] inputFilters = {
			new BackgroundFilter()
	};

	@SuppressLint("NewApi")
	public EditTextEx(Context context) {
		super(context);
		super.setFilters(inputFilters);
		gestureDetector = new GestureDetector(context, this);
		initEditBehavior();
	}

	@SuppressLint("NewApi")
	public EditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setFilters(inputFilters);
		gestureDetector = new GestureDetector(context, this);
		initEditBehavior();
	}

	/**
	 * Used only as a per-edit hook: filter always returns source, so typed text is kept as is.
	 */
	private final class BackgroundFilter implements InputFilter {

		/**
		 * Alpha is set after the colour because it acts on the background drawable that
		 * setBackgroundColor has just set.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {

			// 入力のたびに背景色と透明度を再設定し、少しずつ遅らせてさらに繰り返す
			if (EditTextEx.this.getParent() != null && ((LinearLayout) EditTextEx.this.getParent()).getParent() != null
					&& ((LinearLayout) ((LinearLayout) EditTextEx.this.getParent()).getParent()).getParent() != null
					&& ((ObservableScrollView) ((LinearLayout) ((LinearLayout) EditTextEx.this.getParent()).getParent()).getParent()).getParent() != null) {
				((LinearLayout) ((ObservableScrollView) ((LinearLayout) ((LinearLayout) EditTextEx.this.getParent()).getParent()).getParent()).getParent()).setBackgroundColor(Color.TRANSPARENT);
				((LinearLayout) ((ObservableScrollView) ((LinearLayout) ((LinearLayout) EditTextEx.this.getParent()).getParent()).getParent()).getParent()).setBackgroundColor(AppState.getSlideApp().drawerRgb); // 元の色を代入
				((LinearLayout) ((ObservableScrollView) ((LinearLayout) ((LinearLayout) EditTextEx.this.getParent()).getParent()).getParent()).getParent()).getBackground().setAlpha(AppState.getSlideApp().drawerAlpha);
				// Repaints at 0, 10, ... 90 ms; each new thread only posts to the handler, so the
				// repaint itself runs on the handler's thread.
				for (int i=0; i < 10; i++) {
					final int millis = i * 10;
					new Thread(new Runnable() {
						public void run() {
							AppState.getHandler().postDelayed(new Runnable() {
								public void run() {
									// The view may have been detached by the time the post runs,
									// so the ancestor chain is checked again.
									if (EditTextEx.this.getParent() != null && ((LinearLayout) EditTextEx.this.getParent()).getParent() != null
											&& ((LinearLayout) ((LinearLayout) EditTextEx.this.getParent()).getParent()).getParent() != null
											&& ((ObservableScrollView) ((LinearLayout) ((LinearLayout) EditTextEx.this.getParent()).getParent()).getParent()).getParent() != null) {
										((LinearLayout) ((ObservableScrollView) ((LinearLayout) ((LinearLayout) EditTextEx.this.getParent()).getParent()).getParent()).getParent()).setBackgroundColor(Color.TRANSPARENT);
										((LinearLayout) ((ObservableScrollView) ((LinearLayout) ((LinearLayout) EditTextEx.this.getParent()).getParent()).getParent()).getParent()).setBackgroundColor(AppState.getSlideApp().drawerRgb); // 元の色を代入
										((LinearLayout) ((ObservableScrollView) ((LinearLayout) ((LinearLayout) EditTextEx.this.getParent()).getParent()).getParent()).getParent()).getBackground().setAlpha(AppState.getSlideApp().drawerAlpha);
									}
								}
							}, millis);
						}
					}).start();
				}
			}

			return source;
		}

	}

	/**
	 * The detector's result is ignored in onTouchEvent, so these false returns do not change the
	 * EditText's own touch handling.
	 */
	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
						   float velocityX, float velocityY) {
		return false;
	}

	@SuppressLint("NewApi")
	private void initEditBehavior() {

		// The setting is read once, at construction. When on, a long click only takes focus and is
		// consumed, and the action mode callback refuses to start, so the built-in selection menu
		// gives way to the paste popup from onLongPress.
		if (AppState.getSlideApp().memoPasteAuxiliary) {
			setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					requestFocus();
					return true;
				}
			});
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
				setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {

					}

				});
			}
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Back is seen here before the IME; returning false on release lets the IME still close
		// the keyboard, while key-down goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {

				final DrawerLayout drawerLayout = (DrawerLayout) ((LinearLayout) ((ObservableScrollView) ((LinearLayout) ((LinearLayout) EditTextEx.this.getParent()).getParent()).getParent()).getParent()).getParent();

				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

				// A single tap since the last back keeps swiping as it is and clears the flag;
				// without one, swiping is turned off.
				if (EditTextEx.singleTapped) {
					EditTextEx.singleTapped = false;
				}
				else {
					drawerLayout.setSwipeEnabled(false);
				}

				return false;
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Unlike initEditBehavior, this checks the setting at each long press.
		if (AppState.getSlideApp().memoPasteAuxiliary) {
			if (isFocusable()) {
				PopupMenu popupMenu = new PopupMenu(AppSettings.getContext(), EditTextEx.this);
				popupMenu.getMenuInflater().inflate(R.menu.popup_paste, popupMenu.getMenu());
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@SuppressLint("NewApi")
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.popupPaste:
								String data;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData clip = clipboardManager.getPrimaryClip();
									// Text of the first clip item, or "" when the clip is null,
									// empty or holds no text.
									data = clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null ? clip.getItemAt(0).getText().toString() : "";
								}
								else {
									android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
									data = clipboardManager.getText() != null ? clipboardManager.getText().toString() : "";
								}

								int afterSelectionStart;
								String mutableText;
								// Clipboard text is inserted at the selection end without
								// replacing the selection. The cursor target is computed before
								// setText moves the cursor: text "abc", cursor 1, clipboard "XY"
								// gives "aXYbc" with the cursor at 3.
								afterSelectionStart = getSelectionEnd() + data.length();
								mutableText = getText().toString();
								StringBuilder stringBuilder = new StringBuilder(mutableText);
								stringBuilder.insert(getSelectionEnd(), data);
								// setText passes through the input filter, so a paste also
								// triggers the background repaint.
								setText(stringBuilder);

								setSelection(afterSelectionStart);

								break;
							default:
								break;
						}
						// Every item counts as handled, including unknown ones.
						return true;
					}
				});
				popupMenu.show();
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Consumed by onKeyPreIme on the next back release.
		EditTextEx.singleTapped = true;

		// The third ancestor must be the ObservableScrollView.
		ObservableScrollView scrollView = (ObservableScrollView) ((LinearLayout) ((LinearLayout) EditTextEx.this.getParent()).getParent()).getParent();
		scrollView.setNotFocusScroll(false);

		return false;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees each event first; super alone decides the return value.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
