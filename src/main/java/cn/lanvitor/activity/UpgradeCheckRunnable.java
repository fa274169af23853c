/*
 * Finishes the app's initialisation on the calling thread, then hands the version check and its
 * force flag to TaskExecutor through UpgradeRunnable.
 */
package cn.lanvitor.activity;

import cn.lanvitor.lib.task.TaskExecutor;

class UpgradeCheckRunnable implements Runnable {
    final MainActivity activity;
    final boolean force;

    UpgradeCheckRunnable(MainActivity mainActivity, boolean pForce) {
        this.activity = mainActivity;
        this.force = pForce;
    }

    @Override
    public void run() {
        this.activity.app.finishInit();
        TaskExecutor.execute(new UpgradeRunnable(this));
    }
}
