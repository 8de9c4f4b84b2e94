/*
 * Derives package-based names and the data directory path that BackupExporter uses to label, check
 * and restore archives. Each name starts from getPackageName and strips or adds the flavor markers
 * from CommonStrings with replaceAll. PackageFlavor.isProPackage chooses the branch.
 */
package jp.selmelor.base.exchanger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.selmelor.base.data.CommonStrings;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.util.Base64Decoder;

final public class BackupNames {

    public static String getSafePackageName(Context context) {


        // Pro builds drop both markers and other builds drop only the az marker, which lets both
        // flavors arrive at one shared name.
        return PackageFlavor.isProPackage()
                ? context.getPackageName()
                    .replaceAll(CommonStrings.azFlavorMarker, "")
                    .replaceAll(CommonStrings.proFlavorMarker, "")
                : context.getPackageName()
                    .replaceAll(CommonStrings.azFlavorMarker, "");
    }

    /**
     * Names the other flavor's package: the pro one strips its marker and the other appends it.
     * replaceAll treats the markers as regular expressions.
     */
    public static String getOtherFlavorPackageName(Context context) {

        return PackageFlavor.isProPackage()
                ? context.getPackageName()
                .replaceAll(CommonStrings.azFlavorMarker, "")
                .replaceAll(CommonStrings.proFlavorMarker, "")

                : context.getPackageName()
                .replaceAll(CommonStrings.azFlavorMarker, "")
                + CommonStrings.proFlavorMarker;
    }

    public static String getPackageTag(Context context) {

        // Rebuilds the name as prefix plus az marker plus the bare remainder, whichever flavor
        // markers the current package carried.
        return  CommonStrings.selmelorPackagePrefix +
                CommonStrings.azFlavorMarker +
                context.getPackageName()
                        .replaceAll(CommonStrings.selmelorPackagePrefix, "")
                        .replaceAll(CommonStrings.azFlavorMarker, "")
                        .replaceAll(CommonStrings.proFlavorMarker, "");
    }

    public static String getDataDirPath(Context context) {
        PackageManager pm = context.getPackageManager();
        String dataDir = context.getPackageName();
        try {
            // On NameNotFoundException the package name itself stays as the path, which gives a
            // relative path.
            PackageInfo ai = pm.getPackageInfo(dataDir, 0);
            dataDir = ai.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.toString();
        }
        // The trailing separator lets callers append relative paths directly.
        return dataDir + Base64Decoder.decode("Lw==");
    }
}
