/*
 * Keeps the local list of followed games in step with the server. checkSync compares the
 * per-account last sync time in prefs with the clock and chooses between a full download of the
 * follow list, an incremental sync through RequestLauncher, or no work. The full list arrives in
 * onRequestFinished, replaces the rows for the current account and stamps the sync time. The skip,
 * not-logged-in and full-list paths end in markSyncComplete, which announces SYNC_FOLLOW_COMPLETE.
 */
package cn.lanvitor.api.bridge.handlers;

import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.biz.notify.NotificationsPushUtil;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.model.pojo.FollowGame;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.net.request.ApiRequests;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用关注数据同步工具类
 */
public class FollowSyncManager implements cn.lanvitor.lib.datadroid.requestmanager.RequestListener {

    /**
     * 时间间隔 一周
     * 超过时间间隔，同步全部
     */
    private final int syncWindowMillis = 7 * 24 * 60 * 60 * 1000;

    /**
     * 时间间隔 10分钟
     * 小于快速同步时间间隔，不作同步
     * 超过 大于快速时间间隔，同步增量
     */
    private final int quickSyncMillis = 10 * 60 * 1000;

    /**
     * 全量同步标记
     * true, 强制全量同步
     * false,增量同步
     */
    private boolean initialSync = false;

    /**
     * 为true时，快速同步时间间隔内不做同步
     */
    private boolean incrementalAllowed = true;

    /**
     * 最后同步时间key
     */
    private String lastSyncKey = "";

    /**
     * 应用关注同步逻辑
     *
     * @param isInitSync           全量同步
     * @param isIncrementalAllowed 10分钟间隔内忽略
     */
    public FollowSyncManager(boolean isInitSync, boolean isIncrementalAllowed) {
        initialSync = isInitSync;
        incrementalAllowed = isIncrementalAllowed;
        // The key is built from the account's ucid when the manager is created. Each account
        // therefore keeps its own last sync time, and this instance does not see a later account
        // change.
        lastSyncKey = NineGameClientApplication.getInstance().getAccountManager().getUcid() + "last_sync_follow_time";
    }

    /**
     * 应用后台运行时，直接退出
     */
    public void checkFollow(){
        // checkFollow does nothing in the background, even on first run. checkSyncIfForeground
        // also syncs in the background while no sync time has been recorded.
        if (SystemUtils.isAppInForeground()) {
            checkSync();
        } else {
            Logger.debug("%s# foreground not alive", "Follow");
        }
    }

    /**
     * 判断逻辑： 1、强制全量同步时，只在从未同步过时同步全部
     * 2、从未同步或大于7天，全量同步
     * 3、允许忽略时，小于10分钟不作同步
     * 4、其余情况增量同步，未登录则不作操作
     */
    public void checkSync() {
        Logger.debug("%s# foreground alive, start check follow request.", "Follow");
        // -1 means no sync time was ever stored under this account's key.
        long lastUpdateTime = NineGameClientApplication.getInstance().getPrefs()
                .getLong(lastSyncKey, -1);
        long currentTime = System.currentTimeMillis();
        boolean syncAll = false;
        // With initialSync set, only a first run forces a full sync. Otherwise the code falls
        // through to the login check and syncs incrementally for a logged-in user. For example, a
        // stored time from 3 days ago with ucid 0 sends no request and only calls
        // markSyncComplete.
        if (initialSync) {// 全量同步
            if (lastUpdateTime == -1) {// 无最后同步时间，需全量同步
                syncAll = true;
            }
        } else {//增量同步
            // A last sync 8 days ago exceeds the 604,800,000 ms week and forces a full sync. One 5
            // minutes ago (300,000 ms, within 600,000) is skipped when incrementalAllowed is set.
            // One 30 minutes ago syncs incrementally.
            if (lastUpdateTime == -1 || (currentTime - lastUpdateTime) > syncWindowMillis) {
                Logger.debug("%s# start sync all", "Follow");
                syncAll = true;
            } else if (incrementalAllowed && (currentTime - lastUpdateTime <= quickSyncMillis)) {
                Logger.debug("%s# not need to sync follow data", "Follow");
                markSyncComplete();
                return;
            } else {
                Logger.debug("%s# start sync increase", "Follow");
            }
        }
        // 游客模式，只同步所有数据。
        if (syncAll || (NineGameClientApplication.getInstance().getAccountManager().getUcid() != 0)) {
            syncFollow(syncAll);
        } else {
            Logger.debug("%s# not login, not need to do synchronize increase update.", "Follow");
            markSyncComplete();
        }
    }

    /**
     * Logic:
     * if 1. not first check follow data
     * 2. foreground is not alive
     * do not handle the request
     * else
     * check follow data
     */
    public void checkSyncIfForeground() {
        long lastUpdateTime = NineGameClientApplication.getInstance().getPrefs().getLong(lastSyncKey, -1);
        if (NineGameClientApplication.getInstance().isAppInForeground() || lastUpdateTime == -1) {
            checkSync();
        } else {
            Logger.debug("%s# foreground not alive || first sync not complete", "Follow");
        }
    }

    /**
     * 同步关注
     *
     * @param initialSync
     */
    private void syncFollow(boolean initialSync) {
        if (initialSync) {
            // The full list comes back to onRequestFinished as request type 7002. The incremental
            // path does not pass through this listener.
            NineGameClientApplication.getInstance().getNetRequester().execute(ApiRequests.getFollowList(), this);
        } else {
            RequestLauncher.syncAppState();
        }

    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            // Success and error both end in markSyncComplete, so completion is announced even when
            // the download fails.
            case 7002:
                Logger.debug("%s CheckFollowRequest REQUEST_GET_FOLLOW_GAME_LIST onRequestFinished result : %s", "Follow", resultData.toString());
                saveFollowList(resultData);
                markSyncComplete();
                break;
        }
    }

    /**
     * 标记同步完成，发送同步完成事件
     */
    private void markSyncComplete() {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        // The "isSyncingFollow" setting is written true on every completion.
        app.getSettingStore().putBoolean("isSyncingFollow", true);
        // Outside the main process the event goes on the local event bus. In the main process its
        // ordinal is sent through BackProcMessenger instead.
        if (!app.isInMainProcess()) {
            app.getEventBus().post(EventType.SYNC_FOLLOW_COMPLETE, null);
        } else {
            BackProcMessenger.sendString(EventType.SYNC_FOLLOW_COMPLETE.ordinal(), null);
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int failureCode, int responseCode) {
        switch (request.getRequestType()) {
            case 7002:
                markSyncComplete();
                break;
        }
    }

    /**
     * 保存关注应用
     *
     * @param resultData
     */
    private void saveFollowList(Bundle resultData) {
        int uid = NineGameClientApplication.getInstance().getAccountManager().getUcid();
        String strJson = resultData.getString("list");
        // An empty or missing "list" changes nothing, not even the sync time, so the next check
        // still sees the old timestamp.
        if (!TextUtils.isEmpty(strJson)) {
            try {
                InterestManager im = InterestManager.getInstance();
                JSONArray jsonArray = new JSONArray(strJson);
                ArrayList<FollowGame> followList = new ArrayList<FollowGame>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    FollowGame followGame = new FollowGame();
                    followGame.ucId = uid;
                    followGame.title = jsonObject.optString("gameName");
                    // Missing fields fall back to optString's empty string and optInt's 0.
                    followGame.gameId = jsonObject.optInt("gameId");
                    followGame.packageName = jsonObject.optString("packageId");
                    followGame.iconUrl = jsonObject.optString("logourl");
                    followList.add(followGame);
                }

                ArrayList<FollowGame> oldFollowList = im.getInterestedGames();
                for (FollowGame olderFollow: oldFollowList) {
                    // Every previously followed game has its notifications cancelled (state 1,
                    // as clearAllFollow does) before the local rows are replaced.
                    NotificationsPushUtil.cancelAllNotifications(NineGameClientApplication.getInstance(), olderFollow.gameId, 1);
                }
                // The account's old rows are deleted before the new list is added, so an empty
                // server list leaves the account with no follows.
                im.deleteByUid("" + uid);
                im.getInterestedGameCount();
                if (followList.size() > 0) {
                    im.addInterestedGames(followList, true);
                }
                // All parsing happens before the delete, so a JSONException leaves both the stored
                // rows and the sync time untouched.
                NineGameClientApplication.getInstance().getPrefs().edit()
                        .putLong(lastSyncKey, System.currentTimeMillis())
                        .commit();
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

}
