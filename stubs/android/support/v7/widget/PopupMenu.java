// Stand-in for appcompat-v7's PopupMenu (not served by Maven Central): hands on to the platform
// android.widget.PopupMenu.
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}

	public interface OnDismissListener {
		void onDismiss(PopupMenu menu);
	}

	private final android.widget.PopupMenu popup;

	public PopupMenu(Context context, View anchor) {
		popup = new android.widget.PopupMenu(context, anchor);
	}

	public MenuInflater getMenuInflater() {
		return popup.getMenuInflater();
	}

	public Menu getMenu() {
		return popup.getMenu();
	}

	public void show() {
		popup.show();
	}

	public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
		popup.setOnMenuItemClickListener(listener == null ? null : new android.widget.PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return listener.onMenuItemClick(item);
			}
		});
	}

	public void setOnDismissListener(final OnDismissListener listener) {
		popup.setOnDismissListener(listener == null ? null : new android.widget.PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(android.widget.PopupMenu menu) {
				listener.onDismiss(PopupMenu.this);
			}
		});
	}
}
