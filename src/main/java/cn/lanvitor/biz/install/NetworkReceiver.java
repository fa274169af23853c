/*
 * On each connectivity broadcast, reads the current network state and publishes it three times:
 * its ordinal to the back process, the same ordinal on the app event bus, and a settings JSON
 * string holding the state's type name.
 */
package cn.lanvitor.biz.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkReceiver extends BroadcastReceiver {

    final InstallReceiverManager manager;

    /*package*/ NetworkReceiver(InstallReceiverManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkState networkState = NetworkUtils.getNetworkState();
        // The enum ordinal is what listeners receive, so reordering NetworkState changes the value
        // sent.
        final int networkType = networkState.ordinal();
        BackProcMessenger.sendInt(EventType.NETWORK_STATE_CHANGED.ordinal(), networkType);
        manager.app.getEventBus().postWithArg(EventType.NETWORK_STATE_CHANGED, Integer.valueOf(networkType), 2);
        try {
            JSONObject settingsJson = new JSONObject();
            settingsJson.put("network_type", networkState.getTypeName());
            BackProcMessenger.sendString(EventType.SETTINGS_CHANGED.ordinal(),
                    settingsJson.toString());
        } catch (JSONException e) {
            // A JSON error only skips the settings message; the two state messages have already
            // gone out.
            Logger.error(e);
        }
    }
}
