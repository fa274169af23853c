/*
 * Loads the crashlog native library once, when the class initializes, and exposes its native
 * setErrorDir call; a load failure is only logged, not rethrown.
 */
package cn.lanvitor.biz.error;

import cn.lanvitor.module.debug.Logger;

public class NativeCrashLogger {

	static {
		try {
			System.loadLibrary("crashlog");
		} catch (Exception e) {
			Logger.error(e);
		} catch (UnsatisfiedLinkError e) {
			Logger.error(new Exception(e));
		}
	}

	public static native void setErrorDir(String outputDir);
}
