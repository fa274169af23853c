/*
 * Runnable that logs and then calls the application's postSdcardSizes, so the check runs on
 * whatever thread executes it.
 */
package cn.lanvitor.module.download;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.debug.Logger;

final class SdcardSizeCheckTask implements Runnable {

    final NineGameClientApplication application;

    SdcardSizeCheckTask(NineGameClientApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        Logger.debug("Download#check sdcard size");
        application.postSdcardSizes();
    }
}
