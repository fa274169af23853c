/*
 * Routes package broadcasts by action. Added and removed both mark the request center as not
 * loaded and move their work to TaskExecutor; added also shows an install dialog asynchronously.
 * Replaced takes no action.
 */
package cn.lanvitor.biz.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;

class PackageReceiver extends BroadcastReceiver {

    final InstallReceiverManager manager;

    /*package*/ PackageReceiver(InstallReceiverManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        Uri uri = intent.getData();
        // The filter requires the package scheme, so matching intents carry a data URI whose
        // scheme-specific part is the package name.
        String pkgName = uri.getSchemeSpecificPart();
        Logger.debug("Pkg#pkgName:" + pkgName);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            NineGameClientApplication.getInstance().getRequestCenter().setLoaded(false);
            InstallDialogHelper
                    .showDialogAsync(context.getApplicationContext(), pkgName);
            TaskExecutor.execute(new PackageAddedTask(this, pkgName));
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            NineGameClientApplication.getInstance().getRequestCenter().setLoaded(false);
            // UninstallTask gets the same receiver and package name as the added task.
            TaskExecutor.execute(new UninstallTask(this, pkgName));
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {

        }
    }
}
