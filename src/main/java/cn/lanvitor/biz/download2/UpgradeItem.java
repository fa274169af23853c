package cn.lanvitor.biz.download2;

import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;

/**
 * Row model for the upgrade list. The adapter fills title once installedInfo.gameId is positive.
 * installedInfo may be null.
 */
public class UpgradeItem {
    public InstalledGameInfo installedInfo;
    
    public DownloadRecord downloadRecord;
    
    public UpgradeItemState state;
    
    public CharSequence title;
    
    final MyGamesUpgradePage owner;

    public UpgradeItem(MyGamesUpgradePage owner, InstalledGameInfo installedInfo, DownloadRecord downloadRecord) {
        this.owner = owner;
        this.downloadRecord = null;

        this.installedInfo = installedInfo;
        this.downloadRecord = downloadRecord;
    }
}
