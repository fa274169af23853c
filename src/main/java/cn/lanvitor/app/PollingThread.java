/*
 * Background thread that repeatedly posts SD card sizes and then sleeps for sdcardLock's value in
 * milliseconds, until the app's sdcardCheckStarted flag is cleared.
 */
package cn.lanvitor.app;

import android.os.SystemClock;

import cn.lanvitor.module.debug.Logger;

class PollingThread extends Thread
{
    final NineGameClientApplication app;
    
    PollingThread(final NineGameClientApplication app, final String s) {
        super(s);
        this.app = app;
    }
    
    @Override
    public void run() {
        while (this.app.sdcardCheckStarted) {
            try {
                this.app.postSdcardSizes();
                SystemClock.sleep(this.app.sdcardLock.intValue());
            }
            catch (Exception ex) {
                // Exceptions are logged and the loop continues, so one failed post does not end
                // polling.
                Logger.warn(ex);
            }
        }
    }
}
