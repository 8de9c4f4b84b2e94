package jp.selmelor.base.util2;

import java.util.List;

import android.view.View;
import android.view.ViewGroup;

public final class ViewFinder {

	/**
	 * Adds to out, depth first, every view under root (root included) whose class name equals
	 * className.
	 */
	public static void collectViews(final View root, final String className, final List<View> out) {
		// Exact class name match, so subclasses of className are not collected.
		if (root.getClass().getName().equals(className)) out.add(root);
		if (root instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) collectViews(group.getChildAt(i), className, out);
		}
	}
}
