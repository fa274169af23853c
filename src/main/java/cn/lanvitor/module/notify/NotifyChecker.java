/*
 * Singleton that polls a server for notification commands and runs them. checkNotify adds a
 * request statistic once a day and sends a check request with this object as listener.
 * handleResponse takes a parsed reply, adjusts the polling interval from "next", and turns each
 * entry of "cmds" into a NotifyCommand. Each command goes to NotifyDispatcher with scheduling
 * allowed.
 */
package cn.lanvitor.module.notify;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.model.pojo.NotifyCommand;
import cn.lanvitor.module.alarm.AlarmScheduler;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.request.ApiRequests;
import cn.lanvitor.net.request.NineGameRequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyChecker implements cn.lanvitor.lib.datadroid.requestmanager.RequestListener {
    /**
     * Last interval taken from a response, kept so that a repeated value does not reschedule.
     */
    private static int nextId = 0;
    private static NotifyChecker ins;

    private NotifyChecker() {
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public synchronized static NotifyChecker getInstance() {
        if (ins == null) {
            ins = new NotifyChecker();
        }
        return ins;
    }

    public void stop() {
        AlarmScheduler.getInstance().startNotifyPolling();
    }

    public void checkNotify(Context cx) {
        Logger.debug(">>>> Start CheckNotify");
        // The statistic is added only when JsonUtils.isToday says the stored time is not today;
        // the new timestamp is saved first, so later calls that day skip it.
        if (!JsonUtils.isToday(NineGameClientApplication.getInstance().getPrefs().getLong("notifications_push_last_time", 0))) {
            // Builds a backquote-separated line of tag, formatted current time, initial version
            // name and network type.
            String logString = String.format("msg_request`%s`%s`%s",
                    JsonUtils.formatTime(System.currentTimeMillis()),
                    NineGameClientApplication.getInstance().getInitVersionName(),
                    NetworkUtils.getInstance().getNetworkType());

            Logger.debug("add stat msg_request: %s", logString);
            NineGameClientApplication.getInstance().getPrefs().edit().putLong("notifications_push_last_time", System.currentTimeMillis()).commit();
            StatisticsManager.getInstance().addStat(logString);
        }
        String bid = NineGameClientApplication.getInstance().getOrCreateUuid();
        NineGameRequestManager.getInstance(cx).execute(ApiRequests.checkNotify(bid,
                NineGameClientApplication.getInstance().getAccountManager().getUcid(),
                NetworkUtils.getInstance().getNetworkType()), this);
    }

    private void runCommands(ArrayList commands) {
        for (int i = 0; i < commands.size(); i++) {
            Logger.debug("Command: %s", ((NotifyCommand) commands.get(i)).getName());
            // Passing true lets the dispatcher hand commands with a positive type to the alarm
            // scheduler instead of running them now.
            NotifyDispatcher.getInstance().dispatch((NotifyCommand) commands.get(i), true);
        }
    }

    @Override
    public void onRequestFinished(Request r, Bundle resultData) {
        r.getRequestType();
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int progress, int total) {
    }

    public void handleResponse(JSONObject result) {
        if (result == null) return;
        Logger.debug(result.toString());
        try {
            if (result.has("next")) {
                int th = result.getInt("next");
                // Example: next=300 while nextId is 0 stores 300 and reschedules; a second 300
                // does nothing; 0 or a negative value is ignored.
                if (th > 0) {
                    if (th != nextId) {
                        nextId = th;
                        AlarmScheduler.getInstance().startNotifyPollingInterval(nextId);
                    }
                }
            }
            if (result.has("cmds")) {
                ArrayList commands = new ArrayList();

                JSONArray cmds = result.getJSONArray("cmds");
                // Each entry needs a "cmd" string and an "execDelay" int. A missing one throws
                // JSONException, which is caught below, and then no command from the batch runs,
                // because dispatch happens only after the loop.
                for (int i = 0; i < cmds.length(); i++) {
                    HashMap ext = null;
                    JSONObject cmd = cmds.getJSONObject(i);
                    // An optional "ext" object is copied key by key into a map; without one, ext
                    // stays null.
                    if (cmd.has("ext")) {
                        ext = new HashMap();
                        JSONObject sec = cmd.getJSONObject("ext");
                        Iterator keyItor = sec.keys();
                        while (keyItor.hasNext()) {
                            String skey = (String) keyItor.next();
                            ext.put(skey, sec.get(skey));
                        }
                    }

                    commands.add(new NotifyCommand(cmd.getString("cmd"), cmd.getInt("execDelay"), ext));
                }
                runCommands(commands);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
    }
}
