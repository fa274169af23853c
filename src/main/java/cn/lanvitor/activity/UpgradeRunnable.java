/*
 * Background task that calls checkNewVersion on the activity held by its UpgradeCheckRunnable,
 * passing that runnable's force flag.
 */
package cn.lanvitor.activity;

class UpgradeRunnable implements Runnable {
    final UpgradeCheckRunnable task;

    UpgradeRunnable(UpgradeCheckRunnable upgradeCheckRunnable) {
        this.task = upgradeCheckRunnable;
    }

    @Override
    public void run() {
        this.task.activity.checkNewVersion(this.task.force);
    }
}
