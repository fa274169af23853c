/*
 * Builds the user-agent text on the first call and caches it in a static field, so later calls
 * return the same string without reading package info again. The lock ensures concurrent first
 * calls build it only once.
 */
package cn.lanvitor.lib.datadroid.d;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The user agent sent with requests and downloads.
 */
public final class UserAgentUtils {

    private static String userAgent;

    private UserAgentUtils() {
    }

    /** "<system http.agent> <package>/<version name>". */
    public static synchronized String get(Context context) {
        // The cache is filled once and never reset, so the package version and system agent are
        // read only on the first call.
        if (userAgent == null) {
            String version;
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ex) {
                version = "0";
            }
            String system = System.getProperty("http.agent");
            // An unset or empty system property falls back to a text built from the Android
            // release and device model.
            if (system == null || system.length() == 0) {
                system = "Dalvik (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
            }
            userAgent = system + " " + context.getPackageName() + "/" + version;
        }
        return userAgent;
    }

}
