/*
 * Runs one silent install on the installer's worker thread and reports the outcome to the callback
 * once.
 */
package cn.lanvitor.biz.install;

import cn.lanvitor.biz.listener.ResultCallback;
import cn.lanvitor.biz.util.SilentInstaller;
import cn.lanvitor.module.debug.Logger;

class SilentInstallByPathTask implements Runnable {
    final PackageInstaller owner;
    final String path;
    final ResultCallback callback;

    SilentInstallByPathTask(PackageInstaller installer, String pathParam, ResultCallback callbackParam) {
        owner = installer;
        path = pathParam;
        callback = callbackParam;
    }

    @Override
    public void run() {
        boolean ok;
        try {
            ok = SilentInstaller.install(path);
        } catch (Exception ex) {
            Logger.error("Pkg#silentInstallByPath Exception:" + ex);
            callback.onResult(false);
            return;
        } catch (Throwable t) {
            callback.onResult(false);
            throw t;
        }
        callback.onResult(ok);
    }
}
