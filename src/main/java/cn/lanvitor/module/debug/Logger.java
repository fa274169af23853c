package cn.lanvitor.module.debug;

import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.webkit.ConsoleMessage;

import java.util.IllegalFormatException;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.stat.DebugLogUploader;

/**
 * Logging over android.util.Log. A message is printed when its level bit is in the print mask of
 * {@link LogLevelConfig}, and kept for {@link DebugLogUploader} when LogLevelConfig.shouldLog
 * passes. Level bits: verbose 1, debug 2, info 4, warn 8, error 16, stat 32.
 */
public final class Logger {

    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 4;
    public static final int WARN = 8;
    public static final int ERROR = 16;
    public static final int STAT = 32;

    private static final String TAG = "NineGame";

    private static Boolean debuggable;

    private static final ThreadLocal<Boolean> KEEPING = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    private Logger() {
    }

    public static void verbose(String format, Object... args) {
        print(VERBOSE, format, args);
    }

    public static void verbose(Throwable t) {
        print(VERBOSE, null, t);
    }

    public static void debug(String format, Object... args) {
        print(DEBUG, format, args);
    }

    public static void debug(Throwable t) {
        print(DEBUG, null, t);
    }

    public static void info(String format, Object... args) {
        print(INFO, format, args);
    }

    public static void warn(String format, Object... args) {
        print(WARN, format, args);
    }

    public static void warn(Throwable t) {
        print(WARN, null, t);
    }

    public static void error(String format, Object... args) {
        print(ERROR, format, args);
    }

    public static void error(Throwable t) {
        print(ERROR, null, t);
    }

    public static void stat(String format, Object... args) {
        print(STAT, format, args);
    }

    /** Same as {@link #error(Throwable)}; kept for its many callers. */
    public static void logException(Throwable t) {
        error(t);
    }

    /** Same as {@link #error(Throwable)}; kept for its many callers. */
    public static void logError(Throwable t) {
        error(t);
    }

    public static void logError(String format, Object... args) {
        error(format, args);
    }

    /** Debug-level log of a message, a throwable or an array of values. */
    public static void log(Object message, Object... args) {
        if (message instanceof Throwable) {
            print(DEBUG, null, message);
        } else if (message instanceof Object[]) {
            print(DEBUG, java.util.Arrays.toString((Object[]) message));
        } else {
            print(DEBUG, String.valueOf(message), args);
        }
    }

    public static void logConsole(ConsoleMessage message) {
        if (message != null) {
            debug("Console# %s (%s:%d) %s", message.messageLevel(), message.sourceId(),
                    message.lineNumber(), message.message());
        }
    }

    /** True for a debuggable build; it also selects the test hosts. */
    public static boolean isDebug() {
        if (debuggable == null) {
            NineGameClientApplication app = NineGameClientApplication.getInstance();
            if (app == null) {
                return false;
            }
            debuggable = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return debuggable;
    }

    /** Whether a kept entry of this level is uploaded (the current upload mask). */
    public static boolean isLoggable(int level) {
        return LogLevelConfig.isUploadEnabled(level);
    }

    /** Maps a level bit to the android.util.Log priority (1 -> VERBOSE ... 16 -> ERROR, 32 -> ASSERT). */
    public static int mapLevel(int level) {
        int bit = Integer.numberOfTrailingZeros(level);
        return bit > 5 ? Log.ASSERT : Log.VERBOSE + bit;
    }

    private static void print(int level, String format, Object... args) {
        // The level masks need the application and its event bus; nothing is logged before both exist.
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        if (app == null || app.getEventBus() == null) {
            return;
        }
        boolean printing = LogLevelConfig.isPrintEnabled(level);
        // Kept entries go to DebugLogUploader, which sends those in the upload mask (isLoggable).
        boolean keeping = LogLevelConfig.shouldLog(level) && !KEEPING.get();
        if (!printing && !keeping) {
            return;
        }
        Throwable t = null;
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            t = (Throwable) args[args.length - 1];
        }
        String message = format;
        if (format == null) {
            message = t != null ? t.toString() : "null";
        } else if (args != null && args.length > 0) {
            try {
                message = String.format(format, args);
            } catch (IllegalFormatException e) {
                message = format + " " + java.util.Arrays.toString(args);
            }
        }
        String text = t != null ? message + '\n' + Log.getStackTraceString(t) : message;
        if (printing) {
            Log.println(mapLevel(level), TAG, text);
        }
        if (keeping) {
            // Guards against logging done while the uploader itself is set up.
            KEEPING.set(Boolean.TRUE);
            try {
                DebugLogUploader.getInstance().log(System.currentTimeMillis(), level, TAG, text);
            } finally {
                KEEPING.set(Boolean.FALSE);
            }
        }
    }

}
