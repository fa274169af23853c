/*
 * Runnable that turns on WebView contents debugging for the app process; LogLevelConfig posts it
 * to the UI thread.
 */
package cn.lanvitor.module.debug;

import android.webkit.WebView;

class WebDebugEnabler implements Runnable {

    final LogLevelConfig owner;

    WebDebugEnabler(LogLevelConfig owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        WebView.setWebContentsDebuggingEnabled(true);
    }

}
