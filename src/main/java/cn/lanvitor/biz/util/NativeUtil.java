/*
 * Java entry points to native functions in the util library that take a file path: existence
 * check, last access time and MD5.
 */
package cn.lanvitor.biz.util;

import cn.lanvitor.module.debug.Logger;

public class NativeUtil {
    static {
        try {
            // A load failure is only logged, so the class still initializes, and calling a native
            // method afterwards throws UnsatisfiedLinkError.
            System.loadLibrary("util");
        }
        catch(Exception e) {
            Logger.debug(e);
        }
        catch(UnsatisfiedLinkError e) {
            Logger.debug(new Exception(e));
        }
    }
    
    public static native boolean fileExists(String path);
    public static native long lastAccessTime(String path);
    
    public static native String getMd5(String path);
    
}
