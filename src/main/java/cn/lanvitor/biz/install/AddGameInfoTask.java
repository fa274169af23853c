/*
 * Worker-thread fallback that writes one package's game id record into the manager's preference
 * store while holding dataLock, so it cannot interleave with other locked writers; any exception
 * is logged and the lock is still released.
 */
package cn.lanvitor.biz.install;

import cn.lanvitor.module.debug.Logger;

import org.json.JSONObject;

class AddGameInfoTask implements Runnable {
    final InstalledGamesManager mgr;
    final String packageName;
    final JSONObject gameInfoJson;

    AddGameInfoTask(InstalledGamesManager mgr, String packageName, JSONObject gameInfoJson) {
        this.mgr = mgr;
        this.packageName = packageName;
        this.gameInfoJson = gameInfoJson;
    }

    @Override
    public void run() {
        mgr.dataLock.lock();
        try {
            mgr.saveGameIdInfo(packageName, gameInfoJson);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            mgr.dataLock.unlock();
        }
    }
}
