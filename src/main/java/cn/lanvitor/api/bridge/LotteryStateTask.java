/*
 * Runnable that waits until the main activity reports it is ready, then posts the lottery state
 * JSON and the view on the application's event bus.
 */
package cn.lanvitor.api.bridge;

import android.os.SystemClock;
import android.webkit.WebView;

import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.message.EventType;

import org.json.JSONObject;

final class LotteryStateTask implements Runnable {

    final JSONObject json;
    final WebView view;

    LotteryStateTask(JSONObject json, WebView view) {
        this.json = json;
        this.view = view;
    }

    @Override
    public void run() {
        // Polls every 50 ms with no timeout, blocking whichever thread runs it until the flag
        // turns true.
        while (!MainActivity.isMainReady) {
            SystemClock.sleep(50L);
        }

        // 发送抽奖信息更新消息
        NineGameClientApplication
                .getInstance()
                .getEventBus()
                .postWithArgs(EventType.LOTTERY_STATE, json, 3, view);

    }

}
