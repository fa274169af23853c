/*
 * Watches package-removed broadcasts and hands the removed package name to a background task that
 * clears its stored record and file. App updates are ignored.
 */
package cn.lanvitor.system.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.task.TaskExecutor;

/**
 * 自动删除卸载游戏安装包
 */
public class UninstallAutoDeletePacketReceiver extends BroadcastReceiver {

    public static final String UNINSTALL_APP_ACTION = "android.intent.action.PACKAGE_REMOVED";
    /**
     * Set before the task is queued, so the task can read preferences and show toasts.
     */
    NineGameClientApplication mAPP;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // EXTRA_REPLACING is true during an app update, so those removals keep their packet.
        if (intent.getAction().equals(UNINSTALL_APP_ACTION) && intent.getDataString() != null
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            mAPP = NineGameClientApplication.getInstance();
            String packetName = intent.getDataString();
            // Strips the scheme, so "package:com.example.game" becomes "com.example.game". Without
            // a colon, indexOf returns -1 and the whole string is kept.
            packetName = packetName.substring(packetName.indexOf(":") + 1);
            TaskExecutor.execute(new DeletePacketTask(this, packetName));
        }
    }
}
