/*
 * Forwards storage changes to the back process as one Boolean, true only for ACTION_MEDIA_MOUNTED;
 * every other registered media action, eject and unmount included, sends false.
 */
package cn.lanvitor.biz.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;

class MediaReceiver extends BroadcastReceiver {

    final InstallReceiverManager manager;

    MediaReceiver(InstallReceiverManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean isMounted = !Intent.ACTION_MEDIA_EJECT.equals(action)
                && Intent.ACTION_MEDIA_MOUNTED.equals(action);
        BackProcMessenger
                .sendBoolean(EventType.EXTERNAL_STORAGE_STATE.ordinal(), isMounted);
    }
}
