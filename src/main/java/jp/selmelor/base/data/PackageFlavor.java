/*
 * Tells the app's flavor by searching the package name for marker substrings. BaseApp.onCreate
 * must have run first, since the name comes from its instance.
 */
package jp.selmelor.base.data;

public final class PackageFlavor {
	
	public static boolean isProPackage() {
		return BaseApp.getInstance().getPackageName().indexOf(CommonStrings.proFlavorMarker) != -1;
	}
	
	public static boolean isAzPackage() {
		return BaseApp.getInstance().getPackageName().indexOf(CommonStrings.azFlavorMarker) != -1;
	}
	
}
