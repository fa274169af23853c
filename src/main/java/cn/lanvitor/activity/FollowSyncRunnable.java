/*
 * Logs a debug line tagged with the Follow# prefix, then starts a game-info sync through
 * RequestLauncher.syncGameInfo(false, true) each time it runs.
 */
package cn.lanvitor.activity;

import cn.lanvitor.api.bridge.handlers.RequestLauncher;
import cn.lanvitor.module.debug.Logger;

class FollowSyncRunnable implements Runnable {

    final MainActivity activity;

    FollowSyncRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger.debug("%s MainActivity onResume, start sync follow data", "Follow#");
        RequestLauncher.syncGameInfo(false, true);
    }
}
