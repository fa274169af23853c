/*
 * Task that startSidRefreshTimer runs every minute; when shouldRefreshSid agrees, it logs in again
 * in the background.
 */
package cn.lanvitor.biz.account;

import java.util.TimerTask;

class SidRefreshTask extends TimerTask {
    final AccountManager manager;
    final int timeoutMs;

    SidRefreshTask(AccountManager manager, int timeoutMs) {
        this.manager = manager;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void run() {
        if (manager.shouldRefreshSid(timeoutMs)) {
            boolean result = manager.tryBackgroundLogin();
            if (result) {
                // Only success resets the refresh time, so a failed attempt is retried on the next
                // tick.
                manager.setSidRefreshTime(System.currentTimeMillis());
            }
        }
    }
}
