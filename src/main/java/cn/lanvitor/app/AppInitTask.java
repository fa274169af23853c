/*
 * Initializes shared app resources under initLock: it flags initDone, builds and initializes the
 * CacheManager, and registers the install receivers, so code that locks on initLock sees them
 * together. Outside the lock it starts the push and download services, ensures the session
 * tracker, data syncer and config loader, refreshes flex params and stops the notify checker.
 */
package cn.lanvitor.app;

import cn.lanvitor.biz.install.InstallReceiverManager;
import cn.lanvitor.module.flex.FlexParamManager;
import cn.lanvitor.module.imagecache.CacheManager;
import cn.lanvitor.module.notify.NotifyChecker;

class AppInitTask implements Runnable
{
    final NineGameClientApplication app;
    
    AppInitTask(final NineGameClientApplication app) {
        this.app = app;
    }
    
    @Override
    public void run() {
        synchronized (NineGameClientApplication.initLock) {
            this.app.initDone = true;
            this.app.resourceLoader = new CacheManager(102400);
            this.app.resourceLoader.init();
            this.app.configReader = new InstallReceiverManager();
            this.app.configReader.registerReceivers();
        }
        this.app.startPushService();
        this.app.startDownloadService();
        this.app.ensureSessionTracker();
        this.app.ensureDataSyncer();
        this.app.ensureConfigLoader();
        FlexParamManager.refreshIfNeeded(false);
        NotifyChecker.getInstance().stop();
    }
}
