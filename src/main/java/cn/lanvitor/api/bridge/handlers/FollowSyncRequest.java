/*
 * Pulls the current account's follow changes since its last sync and applies them to the local
 * follow store. startSync reads a per-account last-sync time from preferences and sends the
 * request with this object as listener. On success the reply is split into follows and cancels,
 * games already followed locally are dropped, and the store is updated and notified. Success and
 * error both end in markSyncComplete, which sets a setting flag and signals completion by event
 * bus in the main process or by IPC elsewhere; only success moves the stored sync time forward.
 */
package cn.lanvitor.api.bridge.handlers;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.model.pojo.FollowGame;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.net.request.ApiRequests;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowSyncRequest implements RequestListener {
    /**
     * Account id taken once in the constructor; this instance does not see a later account change.
     */
    int userId;
    /**
     * Preference key prefixed with the account id, so each account keeps its own last-sync time;
     * for example, id 42 gives "42last_sync_follow_time".
     */
    private String syncTimeKey = "";

    public FollowSyncRequest() {
        userId = NineGameClientApplication.getInstance().getAccountManager().getUcid();
        syncTimeKey = userId + "last_sync_follow_time";
    }

    /**
     * 发起同步关注请求
     */
    public void startSync() {
        // An id of 0 sends no request, so markSyncComplete is never reached for it.
        if (userId == 0) {
            return;
        }
        // -1 is read when this account has never synced, and it is passed as is to the request
        // builder.
        long lastSyncTime = NineGameClientApplication.getInstance().getPrefs()
                .getLong(syncTimeKey, -1L);
        NineGameClientApplication.getInstance().getNetRequester().execute(ApiRequests.getFollowOperationList(lastSyncTime), this);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            // Only responses of request type 7003 are handled; any other type is ignored.
            case 7003:
                // saveFollows catches its own JSON errors, so the time below is written even when
                // the list was empty or failed to parse.
                saveFollows(resultData);
                // commit() writes synchronously, so the next startSync reads the new time.
                NineGameClientApplication.getInstance().getPrefs()
                        .edit()
                        .putLong(syncTimeKey, System.currentTimeMillis())
                        .commit();
                markSyncComplete();
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorCode, int i) {
        switch (request.getRequestType()) {
            case 7003:
                Logger.debug("%s SyncFollowRequest REQUEST_GET_INCREASE_FOLLOW_GAME_LIST error, statusCode: %s, errorType: %s",
                        "Follow",
                        errorCode, i);
                // The stored time is left unchanged, so the next sync asks again from the same
                // point, but listeners are still told the sync ended.
                markSyncComplete();
                break;
        }
    }


    private void saveFollows(Bundle resultData) {
        String followList = resultData.getString("list");
        if (!TextUtils.isEmpty(followList)) {
            try {
                // 更新关注
                InterestManager im = InterestManager.getInstance();

                // Local follows are looked up by the account id as a string; they are used only to
                // drop incoming follows that already exist.
                ArrayList<FollowGame> localFollows = im.getInterestedGamesByPkg(userId + "");
                JSONArray array = new JSONArray(followList);

                ArrayList<FollowGame> needToCancels = new ArrayList<FollowGame>();
                ArrayList<FollowGame> needToFollows = new ArrayList<FollowGame>();

                // No local change is made inside this loop, so a bad entry that throws here aborts
                // the whole update before anything is stored.
                for (int nIndex = 0; nIndex < array.length(); nIndex++) {
                    JSONObject game = array.getJSONObject(nIndex);
                    FollowGame follow = new FollowGame();

                    follow.ucId = userId;
                    follow.title = game.optString("gameName");
                    follow.gameId = game.optInt("gameId");
                    follow.packageName = game.optString("packageId");
                    follow.iconUrl = game.optString("logourl");
                    // Any type other than 1 counts as a cancel, including a missing one, for which
                    // optInt gives 0.
                    follow.followed = game.optInt("type") == 1;
                    if (follow.followed) {
                        needToFollows.add(follow);
                    } else {
                        needToCancels.add(follow);
                    }
                }

                // Removes each incoming follow that matches a local one on both ucId and gameId;
                // for example, local {game 5} and incoming follows {5, 8} leave only 8 to add.
                // Cancels are not filtered.
                for (FollowGame local : localFollows) {
                    for (Iterator<FollowGame> i = needToFollows.iterator(); i.hasNext();) {
                        FollowGame follow = i.next();
                        if (follow.ucId == local.ucId && follow.gameId == local.gameId) {
                            i.remove();
                        }
                    }
                }

                ArrayList<FollowGame> followGames = new ArrayList<FollowGame>();

                // 取消关注
                if (needToCancels.size() > 0) {
                    // Cancels are passed to the store as game ids in string form.
                    String[] ids = new String[needToCancels.size()];
                    for (int nIndex = 0; nIndex < needToCancels.size(); nIndex++) {
                        ids[nIndex] = needToCancels.get(nIndex).gameId + "";
                    }
                    im.updateFollowState(userId + "", ids);
                    followGames.addAll(needToCancels);
                }

                // 增加关注
                if (needToFollows.size() > 0) {
                    im.addInterestedGames(needToFollows, false);
                    followGames.addAll(needToFollows);
                }

                // 通知变化
                if (followGames.size() > 0) {
                    // The notification lists cancels first, then new follows.
                    im.notifyFollowChanged(followGames);
                }

            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }


    /**
     * 同步关注之后,根据的不同进程情况选择用事件总线还是 IPC 进行消息传递
     */
    private void markSyncComplete() {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        // The flag is set to true once the sync has ended, whether the request succeeded or
        // failed.
        app.getSettingStore().putBoolean("isSyncingFollow", true);
        if (app.isInMainProcess()) {
            app.getEventBus().post(EventType.SYNC_FOLLOW_COMPLETE, (Object) null);
        } else {
            // 非主进程用 IPC 传递消息
            BackProcMessenger.sendParcelable(EventType.SYNC_FOLLOW_COMPLETE.ordinal(), (Parcelable) null);
        }
    }
}
