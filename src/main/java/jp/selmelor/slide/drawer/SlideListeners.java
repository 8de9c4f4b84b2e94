/*
 * Bundles the overlay's listeners, all acting through the SlideController given to the
 * constructor: click listeners that refresh layouts, fold menu sections or open a popup; a touch
 * listener for each touch area; and a drawer listener. The touch listener opens a drawer on press,
 * toggles or closes it on release, and shows a choice dialog as the finger moves vertically. The
 * touch and drawer listeners coordinate through the shared fields touching, drawerOpened,
 * drawerState and pendingDrawer, which reset clears.
 */
package jp.selmelor.slide.drawer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.selmelor.base.overlay.OverlayListener;
import jp.selmelor.base.util.DisplayUtils;
import jp.selmelor.slide.AppResources.IdRes;
import jp.selmelor.slide.AppResources.MenuRes;
import jp.selmelor.slide.AppResources.StringRes;
import jp.selmelor.slide.component.DrawerLayout;
import jp.selmelor.slide.data.AppSettings;
import jp.selmelor.slide.data.Features;
import jp.selmelor.slide.settings.SlidePreferences;

/**
 * Listener of drawers, touch-area, etc.
 */
public abstract class SlideListeners extends OverlayListener {
	
	public SlideListeners(SlideController controller) {
		this.controller = controller;
	}
	
	protected final Handler handler = new Handler();
	protected SlideController controller;
	
	protected boolean drawerOpened = false;
	protected boolean touching = false;
	protected boolean dragging = false;
	
	/**
	 * The last value from onDrawerStateChanged. Both listeners act only when it is 0: the release
	 * path closes the drawer, and the state listener closes the pending drawer.
	 */
	int drawerState = 0;
	/**
	 * Set on press to the touched area's drawer and cleared after that drawer has been closed once
	 * its state settles.
	 */
	DrawerLayout pendingDrawer;
	
	/** Refresh touch-area, etc. */
	@Override
	public final void onDone() {
		controller.updateInsets();
	}
	
	@Override
	public final void onResult(boolean portrait) {
		controller.updateInsets();
		// When both preferences are set, the touch areas are shown only when portrait is false.
		if (AppSettings.prefs().getMarkFullscreenHidden() && AppSettings.prefs().getSlideFullscreenDisable()) {
			controller.setTouchAreasVisible(!portrait);
		}
		if (AppSettings.prefs().getMarkFullscreenHidden() && !SlidePreferences.getPrimaryState()) {
			controller.setMarkerVisible(!portrait, false);
		}
	}
	
	public View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			controller.refreshLayouts();
		}
	};
	
	/** Toggle visibility of the narrowed menu items. */
	public View.OnClickListener toggleListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			final LinearLayout parent = (LinearLayout) v.getParent();
			
			// The tag must already hold a Boolean. When it is true, this click hides the sibling
			// views, shows the plus text, and stores false.
			final boolean toggled = (Boolean) v.getTag();
			v.setTag(!toggled);
			
			((TextView) parent.findViewById(IdRes.menuOpenCloseTextView)).setText(toggled ? StringRes.txt_plus : StringRes.txt_minus);
			for (int i = 0; i < parent.getChildCount(); i++) {
				final View child = parent.getChildAt(i);
				if (v != child) child.setVisibility(toggled ? View.GONE : View.VISIBLE);
			}
			
			// Applies the same fold to the matching view, by id, in the other drawer, giving it
			// the same new tag so that both sides stay in step.
			if (Features.syncBothSides) {
				final DrawerLayout otherDrawer = controller.getDrawer(!controller.isStartOpen());
				final View otherToggle = otherDrawer.findViewById(v.getId());
				final LinearLayout otherParent = (LinearLayout) otherToggle.getParent();
				otherToggle.setTag(!toggled);
				
				((TextView) otherParent.findViewById(IdRes.menuOpenCloseTextView)).setText(toggled ? StringRes.txt_plus : StringRes.txt_minus);
				for (int i = 0; i < otherParent.getChildCount(); i++) {
					final View child = otherParent.getChildAt(i);
					if (otherToggle != child) child.setVisibility(toggled ? View.GONE : View.VISIBLE);
				}
			}
		}
	};
	
	/** Popup a menu. */
	@SuppressLint("NewApi")
	public View.OnClickListener popupListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			PopupMenu popup = new PopupMenu(AppSettings.getService(), v);
			popup.getMenuInflater().inflate(SlidePreferences.getPrimaryState() ? MenuRes.popup_display : MenuRes.popup_hide, popup.getMenu());
			// When the mark preference is off, both marker items are hidden if the inflated menu
			// has them.
			if (!AppSettings.prefs().mark) {
				MenuItem item;
				if ((item = popup.getMenu().findItem(IdRes.popupMarkDisplay)) != null) item.setVisible(false);
				if ((item = popup.getMenu().findItem(IdRes.popupMarkHide)) != null) item.setVisible(false);
			}
			popup.show();
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public final boolean onMenuItemClick(MenuItem menu) {
					int id = menu.getItemId();
					if (id == IdRes.popupMarkDisplay) {
						controller.setMarkerVisible(true, true);
					} else if (id == IdRes.popupMarkHide) {
						controller.setMarkerVisible(false, true);
					} else if (id == IdRes.popupSettings) {
						controller.reopenPreferred();
						controller.openSettings();
					} else if (id == IdRes.popupEnd) {
						// The broadcast is sent before the service stops itself; the cast requires
						// AppSettings.getService() to be a Service.
						LocalBroadcastManager.getInstance(AppSettings.getService()).sendBroadcast(new Intent(Features.broadcastAction));
						((Service) AppSettings.getService()).stopSelf();
					}
					
					return true;
				}
			});
			popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
				@Override
				public void onDismiss(PopupMenu menu) {
				}
			});
		}
	};
	
	@SuppressLint("ClickableViewAccessibility")
	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		// The vertical distance for one choice step, computed once when the listener is created,
		// so AppSettings.getService() must already be available by then.
		private int stepPx = DisplayUtils.dpToPx(AppSettings.getService(), 30);
		
		private int startRawX;
		private int startRawY;
		private int lastStep;
		
		private boolean movedFar;
		
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public final boolean onTouch(View v, MotionEvent e) {
			
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN :
					
					// Each touch area's tag must be its DrawerLayout.
					pendingDrawer = (DrawerLayout) v.getTag();
					
					startRawX = (int) e.getRawX();
					startRawY = (int) e.getRawY();
					lastStep = 0;
					
					movedFar = false;
					touching = true;
					
					controller.openDrawer((DrawerLayout) v.getTag(), true);
					break;
				
				case MotionEvent.ACTION_UP :
					// ACTION_UP falls through into default, so release and every other action not
					// matched here share the closing logic below.
					v.performClick();
				default :
					if (e.getPointerCount() > 1) {
						break;
					}
					
					// The branches are checked in order: an open choice dialog is dismissed and
					// the drawer toggled; otherwise a short tap toggles the drawer when touch-open
					// is enabled; otherwise the drawer closes only when drawerState is 0.
					if (AppSettings.prefs().slideItemSwitching && ListDialogs.isShowing()) {
						ListDialogs.dismiss();
						controller.toggleDrawer((DrawerLayout) v.getTag());
					} else if (!movedFar && AppSettings.prefs().getSlideTouchOpen()) {
						controller.toggleDrawer((DrawerLayout) v.getTag());
					} else if (drawerState == 0) {
						controller.closeDrawer((DrawerLayout) v.getTag());
					}
					
					touching = false;
					break;
				
				case MotionEvent.ACTION_MOVE :
					if (!movedFar) {
						final int dx = Math.abs((int) e.getRawX() - startRawX);
						// Only horizontal travel from the press point counts: over 10 dp with the
						// sensitivity preference, otherwise over 5 dp.
						if (dx > DisplayUtils.dpToPx(AppSettings.getService(), AppSettings.prefs().getSlideSensitivity() ? 10 : 5)) {
							movedFar = true;
						}
					}
					
					if (AppSettings.prefs().slideItemSwitching) {
						final int delta = (int) e.getRawY() - startRawY;
						// With stepPx 90, a delta of −200 gives step 2 in reverse, and a delta of
						// 50 gives step 0, which dismisses the dialog; the dialog is touched only
						// when the step changes.
						final int step = Math.abs(delta) / stepPx;
						if (lastStep != step) {
							lastStep = step;
							final boolean reverse = delta < 0;
							showChoiceDialog(reverse, lastStep);
						}
					}
					break;
			}
			
			// Every event is also passed to the drawer, and its return value becomes this
			// listener's result.
			return ((DrawerLayout) v.getTag()).onTouchEvent(e);
		}
	};
	
	public void showChoiceDialog(final boolean reverse, final int count) {
		if (count == 0) {
			ListDialogs.dismiss();
		} else if (ListDialogs.isShowing()) {
			ListDialogs.listView.setItemChecked(ListDialogs.checkedPosition(reverse, count), true);
		} else {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(AppSettings.getService());
			// A null click listener means the list only displays the current choice, and taps do
			// nothing.
			dialog.setSingleChoiceItems(Features.choiceItems, ListDialogs.checkedPosition(reverse, count), null);
			ListDialogs.dialog = dialog.create();
			ListDialogs.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// The context is a service rather than an activity, so the dialog needs a system
			// window type: the error type when the foreground preference is set, the alert type
			// otherwise.
			ListDialogs.dialog.getWindow().setType(AppSettings.prefs().getSlideForeground()
					? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			ListDialogs.dialog.show();
			ListDialogs.listView = ListDialogs.dialog.getListView();
		}
	}
	
	public DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
		@Override
		public final void onDrawerStateChanged(int state) {
			
			// When the state reaches 0 with no drawer open and no finger down, the drawer from the
			// last press is closed once.
			if (state == 0 && !drawerOpened) {
				if (!touching && pendingDrawer != null) {
					controller.closeDrawer(pendingDrawer);
					pendingDrawer = null;
				}
			}
			
			drawerState = state;
			
			SlideListeners.this.onDrawerStateChanged();
		}
		
		@Override
		public final void onDrawerOpened(View drawerView) {
			
			((View) drawerView.getParent()).requestFocus();
			
			SlideListeners.this.onDrawerOpened(drawerView);
			
			drawerOpened = true;
			
			controller.broadcastSwipeImage();
		}
		
		@Override
		public final void onDrawerClosed(View drawerView) {
			
			// The closing order is the onClick hook, then onDrawerClosed, then the flag is
			// cleared, then the controller closes the drawer's parent DrawerLayout.
			SlideListeners.this.onClick(drawerView);
			SlideListeners.this.onDrawerClosed(drawerView);
			
			drawerOpened = false;
			
			controller.closeDrawer((DrawerLayout) drawerView.getParent());
			
		}
	};
	
	/**
	 * These empty hooks are called by drawerListener; subclasses override the ones they need.
	 */
	public void onDrawerStateChanged() {
	}
	
	public void onDrawerOpened(View drawerView) {
	}
	
	public void onDrawerClosed(View drawerView) {
	}
	
	/** Called with the drawer as it comes to rest closed, before onDrawerClosed. */
	public void onClick(View drawerView) {
	}
	
	/** Discard drawer and touch state. */
	public final void reset() {
		// Clears only this object's fields; it neither closes drawers nor dismisses the choice
		// dialog.
		drawerOpened = false;
		touching = false;
		dragging = false;
		
		drawerState = 0;
		
		pendingDrawer = null;
	}
}
