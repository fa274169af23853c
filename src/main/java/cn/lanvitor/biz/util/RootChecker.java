package cn.lanvitor.biz.util;

import java.io.File;

/**
 * Tells whether the device is rooted, i.e. has an su binary, without running it (which would
 * ask the user for permission).
 */
public class RootChecker {

    private static final String[] SU_PATHS = {
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"
    };

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
