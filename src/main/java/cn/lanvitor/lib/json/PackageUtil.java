package cn.lanvitor.lib.json;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about installed packages.
 */
public final class PackageUtil {

    private static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final String GMS_VERSION_KEY = "com.google.android.gms.version";

    private PackageUtil() {
    }

    /** The installed package's info; null when it is not installed. */
    public static PackageInfo getPackageInfo2(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Whether Google Services Framework is installed. */
    public static boolean isGsfInstalled(Context context) {
        return getPackageInfo2(context, GSF_PACKAGE) != null;
    }

    /** Whether the installed app declares the Google Play services version meta-data. */
    public static boolean hasGmsMetaData(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.containsKey(GMS_VERSION_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's label; the package name when it is not installed. */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

}
