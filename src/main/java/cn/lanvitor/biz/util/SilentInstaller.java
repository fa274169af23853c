package cn.lanvitor.biz.util;

/**
 * Installs an APK without the system dialog through "pm install" in a root shell.
 */
public class SilentInstaller {

    /** True when pm reported Success for the APK at path. */
    public static boolean install(String path) {
        String output = ShellCommandExecutor.execute("pm install -r '" + path.replace("'", "'\\''") + "'");
        return output != null && output.contains("Success");
    }
}
