/*
 * Runs one deferred log call: it maps an android.util.Log level to the matching Logger method and
 * forwards the message and args.
 */
package cn.lanvitor.biz.account.core.log;

import android.util.Log;

import cn.lanvitor.module.debug.Logger;

final class LogTask implements Runnable {

    final int level;
    final String message;
    final Object[] args;

    LogTask(int level, String message, Object[] args) {
        this.level = level;
        this.message = message;
        this.args = args;
    }

    @Override
    public void run() {
        // Levels outside the five handled here, such as Log.ASSERT, log nothing.
        switch (level) {
            case Log.VERBOSE:
                Logger.verbose(message, args);
                break;
            case Log.DEBUG:
                Logger.debug(message, args);
                break;
            case Log.INFO:
                Logger.info(message, args);
                break;
            case Log.WARN:
                Logger.warn(message, args);
                break;
            case Log.ERROR:
                Logger.error(message, args);
                break;
        }
    }
}
