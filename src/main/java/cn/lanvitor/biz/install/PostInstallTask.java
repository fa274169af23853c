/*
 * Defers one step for a download record: it passes the installed app's publicSourcePath and the
 * record label to the owner's check, and only on true calls installApk with that label.
 */
package cn.lanvitor.biz.install;

import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;

/**
 * Runnable that installs the downloaded package when its signature matches the installed one.
 */
class PostInstallTask implements Runnable {

    final PackageInstaller owner;
    final InstalledGameInfo info;
    final DownloadRecord record;

    PostInstallTask(PackageInstaller owner, InstalledGameInfo info, DownloadRecord record) {
        this.owner = owner;
        this.info = info;
        this.record = record;
    }

    @Override
    public void run() {
        if (PackageInstaller.access$600(owner, info.publicSourcePath, record.label)) {
            owner.installApk(record.label);
        }
    }
}
