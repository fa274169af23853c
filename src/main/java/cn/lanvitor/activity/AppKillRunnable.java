/*
 * Shuts down StatSender, waits 800 ms, then kills this app's own process; an interrupted sleep is
 * only logged and the kill still happens.
 */
package cn.lanvitor.activity;

import android.os.Process;

import cn.lanvitor.biz.stat.StatSender;
import cn.lanvitor.module.debug.Logger;

class AppKillRunnable implements Runnable {
    final MainActivity activity;

    AppKillRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        StatSender.shutdown();
        try {
            Thread.sleep(800);
        } catch (InterruptedException ex) {
            Logger.error(ex);
        }
        Process.killProcess(Process.myPid());
    }
}
