/*
 * Runnable that refreshes three static fields on MainActivity: the new-version flag, the
 * upgradable package count and the number of download records. It then drops the
 * "actionMoreClicked" cache entry. Readers of those fields see the new values only after run
 * returns.
 */
package cn.lanvitor.activity;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.pkgstate.InstalledPkgManager;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;

 class MainDataLoader implements Runnable
{ 
    final MainActivity mainActivity;
    
    MainDataLoader(MainActivity activity)
    {
        mainActivity = activity;
    }

    @Override
    public void run()
    {
        MainActivity.hasNewVersion = InstalledPkgManager.hasNewVersion();
        MainActivity.upgradeAppCount = InstalledPkgManager.getUpgradableCount();
        MainActivity.myGamesDownloadCount = DaoFactory.getDao(DownloadDao.class).countAllRecords();
        NineGameClientApplication.removeCache("actionMoreClicked");
    }
}
