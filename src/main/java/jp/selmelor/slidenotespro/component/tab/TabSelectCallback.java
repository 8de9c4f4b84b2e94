package jp.selmelor.slidenotespro.component.tab;

/**
 * Hears which task list the list selector picked.
 */
public interface TabSelectCallback {
	/**
	 * position is the zero-based index in the selector's adapter.
	 */
	void onTabSelected(int position);
}
