/*
 * Routes messages to its LaunchMarketActivity on the handler's looper thread: what 2 shows the
 * network error, what 1 dispatches a result, and any other code is dropped.
 */
package cn.lanvitor.activity;

import android.os.Handler;
import android.os.Message;

class LaunchMarketHandler extends Handler {
    final LaunchMarketActivity activity;

    LaunchMarketHandler(LaunchMarketActivity launchMarketActivity) {
        this.activity = launchMarketActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                this.activity.showNetworkError();
                return;
            case 1:
                // A sender of what 1 must put a LaunchMarketItem in obj, or this cast throws.
                this.activity.dispatchResult((LaunchMarketItem) msg.obj);
                return;
            default:
                return;
        }
    }
}
