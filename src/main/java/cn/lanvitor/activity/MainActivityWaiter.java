package cn.lanvitor.activity;

import cn.lanvitor.module.debug.Logger;

class MainActivityWaiter implements Runnable{

    final MainActivity activity;

    MainActivityWaiter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Wait until the recommend page has been closed before checking for a new version
        while (!activity.recommendClosed) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
        }
        activity.checkNewVersion(false);
    }
}
