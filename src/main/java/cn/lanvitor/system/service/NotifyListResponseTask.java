/*
 * Parses the "notification_list" JSON carried in the bundle. When its total is non-zero, it passes
 * the "noticelist" array to sortByMsgId and then to saveAndSchedule. Afterwards it always clears
 * the network-state flag that IntentActionTask sets when it resets on Wi-Fi.
 */
package cn.lanvitor.system.service;

import android.os.Bundle;

import cn.lanvitor.module.debug.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

class NotifyListResponseTask implements Runnable {
    final NotificationsPushService service;
    final Bundle bundle;

    NotifyListResponseTask(NotificationsPushService service, Bundle bundle) {
        this.service = service;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        String response = bundle.get("notification_list").toString();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject != null) {
                Logger.debug("Notify#NotificationsPushService onRequestFinished response: "
                        + jsonObject.toString());
                // A missing or zero total leaves the stored notifications untouched.
                if (jsonObject.has("total") && (0 != jsonObject.getInt("total"))) {
                    JSONArray noticeList = jsonObject.getJSONArray("noticelist");
                    NotificationsPushService.sortByMsgId(noticeList);
                    service.saveAndSchedule(noticeList);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        // Runs after the try block, so the flag is cleared even when parsing or saving fails.
        service.application.getPrefs().edit()
                .putBoolean("notifications_push_network_state", false).commit();
    }
}
