/*
 * Keeps the current account's followed games in a local table, reports follow changes, and turns
 * server pushes about those games into notifications and alarms. Follow and unfollow calls write
 * through InterestedGameDao and post FOLLOW_STATE_CHANGE on the event bus with a JSON array of
 * gameId/pkgName/isFollow objects. syncInterestedGames uploads a hasPkg flag for every followed
 * game. The response comes back through the RequestListener callbacks, and its scene, event and
 * apk lists are handled in that order. The server's reqTime is then saved for the next upload.
 * Game ids already sent an apk notice are kept in a set that is persisted to preferences and feeds
 * the hasPkg flag of later uploads.
 */
package cn.lanvitor.biz.install;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.listener.DefaultListener;
import cn.lanvitor.biz.listener.Listener;
import cn.lanvitor.biz.listener.StatusCallback;
import cn.lanvitor.biz.pkgstate.InstalledPkgManager;
import cn.lanvitor.biz.notify.NotificationsPushUtil;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.db.InterestedGameDao;
import cn.lanvitor.model.db.NetGameNotificationDao;
import cn.lanvitor.model.pojo.AppUpdateInfo;
import cn.lanvitor.model.pojo.FollowGame;
import cn.lanvitor.model.pojo.IntPair;
import cn.lanvitor.model.pojo.NetGameNotificationInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.net.request.ApiRequests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance from getInstance; it acts as listener for its own game-state upload, so its
 * callbacks only react to request type 3501.
 */
public class InterestManager implements cn.lanvitor.lib.datadroid.requestmanager.RequestListener {

    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    private static InterestManager instance;

    private InterestedGameDao interestedGameDao;

    private NetGameNotificationDao gameEventDao;

    /**
     * Game ids as decimal strings for which an apk notice was shown; persisted under
     * pre_key_apk_notified_list as a comma-separated string and read back in the constructor.
     */
    private HashSet notifiedApkIds = new HashSet();

    /**
     * Only ever assigned by getContext, so once set it holds the application instance.
     */
    private Context context = null;
    private Listener dispatcher = new DefaultListener();

    private InterestManager() {

        // The application must already be initialised, because the constructor reads its
        // preferences and getInstance builds the object on first call.
        String list = NineGameClientApplication.getInstance().getPrefs().getString(
                "pre_key_apk_notified_list", "");
        // An empty preference splits into one empty string, which never equals a game id; trailing
        // commas written by saveApkNotifiedList are dropped by split.
        String[] gameIds = list.split(",");

        Collections.addAll(notifiedApkIds, gameIds);
    }

    public static InterestManager getInstance() {

        // First caller creates the instance; later callers get the same object and its notified-id
        // set.
        if (instance == null) {
            instance = new InterestManager();
        }

        return instance;
    }

    public String getStatKey(int notifyType) {

        // The same key is returned for every notifyType.
        String key = "all_all_gz";
        return key;
    }

    public void reportOpenEvent(int notifyType, int gameId) {

        // Only the open event adds a timestamp as the last field of the stat line.
        long time = System.currentTimeMillis();
        // Notify types 1, 2 and 3 each select their own stat tag; any other type records nothing.
        // The install and enter-game reports below use the same mapping.
        switch (notifyType) {

            case 1:
                StatisticsManager.getInstance().addStat("btn_open`xqy_kc_gz_tz`" + gameId + "`" + time);
                break;

            case 2:
                StatisticsManager.getInstance().addStat("btn_open`xqy_lbfh_gz_tz`" + gameId + "`" + time);
                break;

            case 3:
                StatisticsManager.getInstance().addStat("btn_open`xqy_anb_gz_tz`" + gameId + "`" + time);
                break;

            default:
                break;
        }
    }

    public void reportInstallEvent(int notifyType, int gameId) {

        switch (notifyType) {

            case 1:
                StatisticsManager.getInstance().addStat("btn_install`xqy_kc_gz_tz`" + gameId + "`");
                break;

            case 2:
                StatisticsManager.getInstance().addStat("btn_install`xqy_lbfh_gz_tz`" + gameId + "`");
                break;

            case 3:
                StatisticsManager.getInstance().addStat("btn_install`xqy_anb_gz_tz`" + gameId + "`");
                break;

            default:
                break;
        }
    }

    public void reportEnterGameEvent(int notifyType, int gameId) {

        switch (notifyType) {

            case 1:
                StatisticsManager.getInstance().addStat("btn_entergame`xqy_kc_gz_tz`" + gameId + "`");
                break;

            case 2:
                StatisticsManager.getInstance().addStat("btn_entergame`xqy_lbfh_gz_tz`" + gameId + "`");
                break;

            case 3:
                StatisticsManager.getInstance().addStat("btn_entergame`xqy_anb_gz_tz`" + gameId + "`");
                break;

            default:
                break;
        }
    }

    /**
     * 是否感兴趣
     *
     * @param gameId
     * @return
     */
    public boolean isInterested(int gameId) {

        // The lookup is keyed by the logged-in account's ucid, so the answer changes when the
        // account changes.
        int userId = NineGameClientApplication.getInstance().getAccountManager().getUcid();
        return getInterestedGameDao().isInterested(gameId, userId);
    }

    /**
     * 遍历所有游戏，取感兴趣标志
     *
     * @param gameIds
     * @return
     */
    public HashMap getFollowStates(int[] gameIds) {
        // Returns the DAO's map for the given ids unchanged.
        return getInterestedGameDao().queryInterestedGameMap(gameIds);
    }

    /**
     * 所有感兴趣的新游
     *
     * @return
     */
    public ArrayList getInterestedGames() {
        ArrayList interestedGames = getInterestedGameDao().getAllInterestedGames();
        // A null result from the DAO is turned into an empty list, so callers can iterate without
        // a null check.
        if (interestedGames == null) {
            return new ArrayList(0);
        }
        return interestedGames;
    }

    public ArrayList getInterestedGamesByPkg(String pkg) {
        // Passes pkg straight to the DAO and, like getInterestedGames, never returns null.
        ArrayList interestedGames = getInterestedGameDao().getInterestedGamesByUser(pkg);
        if (interestedGames == null) {
            return new ArrayList(0);
        }
        return interestedGames;
    }

    private InterestedGameDao getInterestedGameDao() {

        // The DAO is fetched once and cached in the field.
        if (interestedGameDao == null) {
            interestedGameDao = DaoFactory.getDao(InterestedGameDao.class);
        }
        return interestedGameDao;
    }

    private NetGameNotificationDao getGameEventDao() {

        // Fetched and cached the same way as the interested-game DAO.
        if (gameEventDao == null) {
            gameEventDao = DaoFactory.getDao(NetGameNotificationDao.class);
        }
        return gameEventDao;
    }

    private JSONArray buildGameStateArray() {

        JSONObject jsonObject = null;

        JSONArray arr = null;
        List list = getInterestedGameDao().getAllInterestedGames();

        // With no followed games the method returns null, and uploadGameState then sends no
        // request at all.
        if (list != null && list.size() > 0) {

            DownloadDao downloadDao = DaoFactory.getDao(DownloadDao.class);
            InstalledPkgManager pkgMgr = NineGameClientApplication.getInstance().getRequestCenter();

            arr = new JSONArray();
            Iterator iterator = list.iterator();

            // hasPkg is recomputed from false-or-prior for each game in the loop below, so the
            // value from an earlier game never carries over.
            boolean hasPkg = false;
            while (iterator.hasNext()) {

                FollowGame interestedGame = (FollowGame) iterator.next();
                jsonObject = new JSONObject();

                // Three sources are tried in order and the later, costlier lookups run only while
                // hasPkg is still false: the notified-apk set, then a download record, then the
                // installed-package check.
                hasPkg = notifiedApkIds.contains(String.valueOf(interestedGame.gameId));
                if (!hasPkg) {
                    hasPkg = downloadDao.hasRecord(interestedGame.gameId);
                }
                if (!hasPkg) {

                    hasPkg = pkgMgr.hasGameId(interestedGame.gameId);
                }

                // A game whose JSON entry fails is logged and left out; the remaining games are
                // still added.
                try {

                    jsonObject.put("gameId", interestedGame.gameId);
                    jsonObject.put("hasPkg", hasPkg ? 1 : 0);

                    arr.put(jsonObject);
                } catch (JSONException e) {

                    Logger.error("Interest#add gameId error in getInterestedGameLocalState# gameId:%d, exception:%s",
                            interestedGame.gameId,
                            e);
                }
            }
        }

        return arr;
    }

    private void uploadGameState(Context context) {

        // A null array means nothing is followed, so no request is made.
        JSONArray jsonArray = buildGameStateArray();
        if (jsonArray != null) {

            // A missing IMEI is sent as an empty string; the separate 1/0 flag below calls getImei
            // again to tell the server whether one was available.
            String imei = AppUtils.getImei(getContext());
            if (imei == null) {
                imei = "";
            }

            try {

                NineGameClientApplication application = NineGameClientApplication.getInstance();

                // The upload carries the state array, the IMEI flag, the last reqTime saved by
                // handleGameResponse (the current time if none was ever saved), the IMEI, device
                // model, app versionCode and network type. The reply comes back to this object.
                application.getNetRequester().execute(
                        ApiRequests.getNetGameInfoList(
                                jsonArray.toString(),
                                AppUtils.getImei(getContext()) != null ? 1
                                        : 0,
                                application.getPrefs().getLong(
                                        "pre_key_last_post_interested_game_time",
                                        System.currentTimeMillis()), imei,
                                Build.MODEL, getContext().getPackageManager()
                                        .getPackageInfo(getContext().getPackageName(), 0).versionCode,
                                NetworkUtils.getInstance().getNetworkType()), this);
            } catch (Exception e) {

                // Any failure while building the request, such as the package lookup, is logged
                // and the upload is skipped.
                Logger.error("Interest#request check game events from server error# exception:" + e);
            }
        }
    }

    private void handleGameResponse(Bundle bundle) {

        if (bundle != null) {

            try {

                // The server payload is a JSON string under "data"; a null bundle or an empty
                // string leaves the saved reqTime untouched.
                String dataStr = bundle.getString("data");
                if (!TextUtils.isEmpty(dataStr)) {

                    JSONObject jsonObject = new JSONObject(dataStr);
                    // Each step catches its own JSONException, so a missing sceneList does not
                    // stop event or apk processing.
                    processSceneEvents(getContext(), jsonObject);
                    processGameEvents(getContext(), jsonObject);
                    processApkEvents(getContext(), jsonObject);

                    // reqTime is saved only after all three lists were handled. If an exception
                    // escapes them, the next upload sends the older time again.
                    long reqTime = JsonUtils.getLong(jsonObject, "reqTime");

                    SharedPreferences.Editor editor = NineGameClientApplication
                            .getInstance().getPrefs().edit();

                    editor.putLong(
                            "pre_key_last_post_interested_game_time",
                            reqTime);
                    editor.commit();
                }
            } catch (Exception e) {

                Logger.error("Interest#response check game events from server error# exception:"
                        + e);
            }
        }
    }

    /**
     * 同步游戏关注标志
     *
     * @param context
     */
    @Deprecated
    public synchronized void syncInterestedGames(Context context) {

        // The only path in this class that triggers the upload; uploadGameState is private and
        // called from nowhere else.
        uploadGameState(context);
    }

    /**
     * 解析礼包推送消息
     *
     * @param context
     * @param rspDataJson
     */
    private void processSceneEvents(Context context, JSONObject rspDataJson) {

        try {

            // getJSONArray throws when the key is absent or not an array, and the catch below then
            // skips the whole scene list.
            JSONArray sceneList = rspDataJson.getJSONArray("sceneList");
            if (sceneList != null) {

                for (int i = 0, len = sceneList.length(); i < len; i++) {

                    JSONObject sceneJson = sceneList.getJSONObject(i);
                    if (sceneJson == null) {

                        continue;
                    }

                    long sceneId = -1L;
                    if (sceneJson.has("sceneId")) {
                        sceneId = JsonUtils.getLong(sceneJson, "sceneId");
                    }
                    // -1 marks a missing gameId and keeps checkSceneLimit from being called for
                    // it.
                    int gameId = -1;
                    if (sceneJson.has("gameId")) {
                        gameId = sceneJson.getInt("gameId");
                    }

                    int alreadyCount = -1;
                    // Calling checkSceneLimit uses up one of the game's daily slots, because it
                    // writes the incremented count before returning.
                    if (gameId != -1) {
                        alreadyCount = checkSceneLimit(gameId);
                    }
                    // A notice is shown only when the daily limit allowed it, the gameId is
                    // positive and a sceneId was present.
                    if (alreadyCount != -1 && gameId > 0 && sceneId != -1) {

                        String title = "";
                        if (sceneJson.has("msg1")) {

                            title = sceneJson.getString("msg1");
                        }

                        String msg = "";
                        if (sceneJson.has("msg2")) {

                            msg = sceneJson.getString("msg2");
                        }

                        // The receive stat is recorded before the notice is shown and the display
                        // stat after it, both keyed by sceneId.
                        StatisticsManager.getInstance().addStat(
                                "noti_receive`gz_lbfh`"
                                        + sceneId + "`");

                        // Type 2 plus the day's count are passed in, so the first and second scene
                        // notices of a day are built from different inputs.
                        int msgType = NotificationsPushUtil.makeNotifyId(gameId,
                                2, alreadyCount);

                        // The notice opens a gift detail page for this scene and game; msg1 is the
                        // title and msg2 the body.
                        NotificationsPushUtil.showNotification(
                                3,
                                "/gift/detail.html?pagetype=game_article"
                                        + "&sceneId=" + sceneId + "&gameId="
                                        + gameId, title, msg, msgType,
                                msgType,
                                2,
                                sceneId, gameId, null, 0, "");

                        // msg2 also becomes the stored summary of the followed game.
                        updateSummary(gameId, msg);

                        StatisticsManager.getInstance().addStat(
                                "noti_display`gz_lbfh`"
                                        + sceneId + "`");
                    }
                }
            }
        } catch (JSONException e) {

            Logger.warn("Interest#process scene events failed# exception: " + e);
        }
    }

    /**
     * Counts scene notifications per game and day; returns the new count or -1 once two were shown today.
     */
    private int checkSceneLimit(int gameId) {

        NineGameClientApplication application = NineGameClientApplication.getInstance();

        String preValue = application.getPrefs().getString(
                "pre_key_scene_limit_count_" + gameId, "");
        String preDate = JsonUtils.formatDate(System.currentTimeMillis());

        int alreadyCount;

        // The stored value has the form date_count. For example, when today's formatDate result is
        // D and the stored value is D_1, the count 1 is read, raised to 2 and D_2 is written. The
        // next call sees D_2, matches this test's else branch and returns -1.
        if (!(preDate + "_2").equals(preValue)) {

            // An empty value, or one whose first six characters differ from today's date, starts a
            // new day at 0.
            if ("".equals(preValue) || !preDate.equals(preValue.substring(0, 6))) {

                alreadyCount = 0;
            } else {

                // The count is read from index 7 onward, right after the date and its underscore.
                alreadyCount = Integer.parseInt(preValue.substring(7));
            }

            SharedPreferences.Editor editor = application.getPrefs().edit();
            // The new count is written with commit before returning, so it is already stored when
            // the notice is shown.
            alreadyCount++;
            editor.putString("pre_key_scene_limit_count_" + gameId, preDate + "_"
                    + alreadyCount).commit();

            Logger.debug("Interest#could process this event# alreadyCount:"
                    + alreadyCount, new Object[0]);
        } else {

            Logger.debug("Interest#it is 2 times now# gameId:" + gameId, new Object[0]);

            alreadyCount = -1;
        }

        return alreadyCount;
    }

    /**
     * 解析开测推送消息
     */
    private void processGameEvents(Context context, JSONObject rspDataJson) {

        try {

            // As with scenes, a missing eventList throws and the catch skips the whole list.
            JSONArray eventList = rspDataJson.getJSONArray("eventList");
            if (eventList != null) {

                for (int i = 0, len = eventList.length(); i < len; i++) {

                    JSONObject eventJson = eventList.getJSONObject(i);
                    if (eventJson == null) {

                        continue;
                    }

                    long eventId;
                    if (eventJson.has("eventId")) {
                        eventId = JsonUtils.getLong(eventJson, "eventId");
                    } else {
                        eventId = -1;
                    }

                    int gameId;
                    if (eventJson.has("gameId")) {
                        gameId = eventJson.getInt("gameId");
                    } else {
                        gameId = -1;
                    }
                    long time;

                    if (eventJson.has("beginTime")) {
                        time = JsonUtils.getLong(eventJson, "beginTime");
                    } else {
                        time = -1;
                    }

                    String title = null;
                    if (eventJson.has("msg1")) {
                        title = eventJson.getString("msg1");
                    }

                    String msg = null;
                    if (eventJson.has("msg2")) {
                        msg = eventJson.getString("msg2");
                    }

                    // An event is used only when eventId, a positive gameId and beginTime are all
                    // present.
                    if (eventId != -1L && gameId > 0 && time != -1L) {

                        StatisticsManager.getInstance().addStat(
                                "noti_receive`gz_kc`"
                                        + eventId + "`");

                        long currentTime = System.currentTimeMillis();

                        NetGameNotificationInfo info = new NetGameNotificationInfo();

                        // The alarm at beginTime, type 1, is set only while that time is still in
                        // the future.
                        if (currentTime < time) {

                            info.url = "/game/detail.html?pagetype=game_detail"
                                    + "&gameId=" + gameId;
                            info.title = title;
                            info.content = msg;
                            info.gameId = gameId;

                            info.targetId = eventId;
                            info.alarmType = 1;
                            info.status = 0;
                            info.getGiftTime = time;

                            // The title, content and alarm time are passed as ContentValues along
                            // with the info object.
                            ContentValues values = new ContentValues();
                            values.put("title", title);
                            values.put("content", msg);
                            values.put("get_gift_time",
                                    time);

                            NotificationsPushUtil
                                    .updateNotifyInfoAndSetAlarm(context, values, info);
                        }

                        // 60 * 60 * 1000 = 3,600,000 ms, so a second alarm one hour ahead is
                        // added. For example, beginTime two hours ahead gets both alarms, while
                        // beginTime thirty minutes ahead gets only the one at beginTime.
                        long msTimeBeforeOne = time - 60 * 60 * 1000;
                        if (currentTime < msTimeBeforeOne) {

                            // The same info object is reused, with alarmType switched to 4 and the
                            // time moved one hour earlier; the first call has already used the
                            // earlier values.
                            info.alarmType = 4;
                            info.getGiftTime = msTimeBeforeOne;

                            ContentValues values = new ContentValues();
                            values.put("title", title);
                            values.put("content", msg);
                            values.put("get_gift_time",
                                    msTimeBeforeOne);

                            NotificationsPushUtil
                                    .updateNotifyInfoAndSetAlarm(context, values, info);
                        }
                    }
                }
            }
        } catch (JSONException e) {

            Logger.error("Interest#processGameEvents failed# exception: " + e);
        }
    }

    /**
     * 解析升级推送消息
     *
     * @param context
     * @param rspDataJson
     */
    private void processApkEvents(Context context, JSONObject rspDataJson) {

        try {

            // A missing apkList throws and the catch below skips every apk entry.
            JSONArray apkList = rspDataJson.getJSONArray("apkList");
            if (apkList != null) {

                for (int i = 0, len = apkList.length(); i < len; i++) {

                    JSONObject apkJson = apkList.getJSONObject(i);
                    if (apkJson == null) {

                        continue;
                    }

                    int gameId;
                    if (apkJson.has("gameId")) {
                        gameId = apkJson.getInt("gameId");
                    } else {
                        gameId = -1;
                    }

                    String title = "";
                    if (apkJson.has("msg1")) {
                        title = apkJson.getString("msg1");
                    }
                    String msg = "";
                    if (apkJson.has("msg2")) {
                        msg = apkJson.getString("msg2");
                    }

                    // Every entry with a positive gameId shows a notice; the notified set is not
                    // read here and only feeds hasPkg in buildGameStateArray.
                    if (gameId > 0) {

                        StatisticsManager.getInstance().addStat(
                                "noti_receive`gz_azb`"
                                        + gameId + "`");

                        // Type 3 with 0 as the third argument, so a given game's apk notice is
                        // always built from the same inputs.
                        int msgType = NotificationsPushUtil.makeNotifyId(gameId,
                                3, 0);

                        NotificationsPushUtil.showNotification(
                                3,
                                "/game/detail.html?pagetype=game_detail"
                                        + "&gameId=" + gameId, title, msg,
                                msgType,
                                msgType,
                                3,
                                -1L, gameId, null, 0, "");

                        updateSummary(gameId, msg);

                        // Recording the id makes later uploads report hasPkg = 1 for this game.
                        markApkNotified(gameId);

                        StatisticsManager.getInstance().addStat(
                                "noti_display`gz_azb`"
                                        + gameId + "`");
                    }
                }
            }
        } catch (JSONException e) {

            Logger.error("Interest#process Apk Events failed# exception:" + e);
        }
    }

    private void markApkNotified(int gameId) {

        // The set drops duplicates, and the whole set is written back on every call.
        notifiedApkIds.add(String.valueOf(gameId));
        saveApkNotifiedList();
    }

    private void saveApkNotifiedList() {

        StringBuilder strBuilder = new StringBuilder();

        Iterator iterator = notifiedApkIds.iterator();

        while (iterator.hasNext()) {

            // Each id is followed by a comma, so ids 12 and 7 become "12,7," (HashSet order is not
            // fixed); the constructor's split drops the trailing empty piece.
            strBuilder.append((String) iterator.next() + ",");
        }

        String notifiedApkList = strBuilder.toString();

        Logger.debug("Interest#syncApkNotifyListToPref: " + notifiedApkList,
                new Object[0]);

        SharedPreferences.Editor editor = NineGameClientApplication.getInstance().getPrefs()
                .edit();

        editor.putString("pre_key_apk_notified_list", notifiedApkList);
        editor.commit();
    }

    /**
     * 更新简介
     *
     * @param gameId
     * @param summary
     */
    public void updateSummary(int gameId, String summary) {

        // Scene and apk processing both call this with msg2, so the summary column holds the
        // latest pushed message.
        InterestedGameDao interestedGameDao = getInterestedGameDao();
        ContentValues contentValues = new ContentValues();
        contentValues.put("summary", summary);

        interestedGameDao.updateInterestedGame(contentValues, gameId);
    }

    /**
     * 新增一个感兴趣的新游
     *
     * @param interestedGame
     * @return
     */
    int addInterestedGame(FollowGame interestedGame, boolean report) {
        if (interestedGame != null) {

            InterestedGameDao interestedGameDao = getInterestedGameDao();
            // User and game ids are passed to the DAO as strings.
            ArrayList result = interestedGameDao.getInterestedGame(interestedGame.ucId
                    + "", interestedGame.gameId + "");

            // A row is inserted only when none exists for this ucId and gameId; an existing row is
            // only logged.
            if (result == null || result.size() == 0) {

                interestedGameDao.insertInterestedGame(interestedGame);

                Logger.debug("Interest#add to interested game table complete!# gameId:"
                                + interestedGame.gameId,
                        new Object[0]);
            } else {

                Logger.error("Interest#already has this game in interested game table# gameId:"
                                + interestedGame.gameId);
            }
            // The follow event is posted whenever report is true, even if the row already existed.
            if (report) {
                JSONArray followArray = buildFollowJsonArray(interestedGame.gameId, interestedGame.packageName, true);
                NineGameClientApplication.getInstance().getEventBus().postWithArg(EventType.FOLLOW_STATE_CHANGE, followArray, 3);
            }
        }

        // The return value is -1 on every path.
        return -1;
    }

    /**
     * 关注一条新游
     *
     * @param interestedGame
     */
    public void followGame(FollowGame interestedGame, boolean report, StatusCallback callback) {

        if (interestedGame != null) {
            // A ucId of 0 is filled with the logged-in account before the request, so the callback
            // has the account.
            if (interestedGame.ucId == 0) {
                interestedGame.ucId = NineGameClientApplication.getInstance().getAccountManager().getUcid();
            }
            Request request = ApiRequests.followGame(interestedGame.gameId + "");
            // Nothing is written locally here. FollowGameCallback receives this manager, the game,
            // the report flag and the caller's callback and handles the server's answer.
            NineGameClientApplication.getInstance().getNetRequester().execute(request, new FollowGameCallback(this, interestedGame, report, callback));

        }
    }

    /**
     * 新增多条感兴趣新游
     *
     * @param interestedGames
     * @return
     */
    public int addInterestedGames(ArrayList interestedGames, boolean report) {
        if (interestedGames != null && interestedGames.size() != 0) {
            getInterestedGameDao().insertInterestedGames(interestedGames);
            if (report) {
                JSONArray followArray = toFollowJsonArray(interestedGames);
                NineGameClientApplication.getInstance().getEventBus().postWithArg(EventType.FOLLOW_STATE_CHANGE, followArray, 3);
            }
        }
        // Returns -1 whether or not anything was inserted.
        return -1;
    }

    /**
     * 取消关注
     *
     * @param gameId
     * @return
     */
    final boolean removeInterestedGame(Context context, int gameId, String pkg, boolean report) {

        boolean should = true;
        int userId = NineGameClientApplication.getInstance().getAccountManager().getUcid();
        // getInstance() returns this same object. The DAO result is used below only to decide the
        // return value.
        int count = getInstance().queryFollowCount(userId + "", gameId + "");


        // Notifications are cancelled with type 6 when an account is logged in and type 1
        // otherwise.
        NotificationsPushUtil.cancelAllNotifications(context, gameId,
                NineGameClientApplication.getInstance().getAccountManager().isLoggedIn() ? 6
                        : 1);

        if (report) {
            JSONArray followArray = buildFollowJsonArray(gameId, pkg, false);
            NineGameClientApplication.getInstance().getEventBus().postWithArg(EventType.FOLLOW_STATE_CHANGE, followArray, 3);
        }

        // Returns false when the DAO reported 0 or fewer rows for this user and game; the
        // notifications are cancelled either way.
        if (count <= 0) {
            should = false;
        }
        return should;
    }

    /**
     * 取消多条关注
     *
     * @return
     */
    int removeInterestedGames(Context context, ArrayList interestGames, boolean report) {

        int count = 0;

        if (interestGames != null && interestGames.size() != 0) {

            int userId = NineGameClientApplication.getInstance().getAccountManager().getUcid();

            String[] gameIds = new String[interestGames.size()];
            for (int i = 0; i < interestGames.size(); i++) {

                // The DAO takes ids as strings, so each gameId is converted in list order.
                gameIds[i] = ((FollowGame) interestGames.get(i)).gameId + "";
            }
            // The count returned to the caller is the DAO's result for the current user and these
            // ids.
            count = getInstance().updateFollowState(userId + "", gameIds);

            Iterator iterator = interestGames.iterator();
            while (iterator.hasNext()) {

                FollowGame interestedGame = (FollowGame) iterator.next();
                // The flag is cleared on the caller's objects before serialising, so the posted
                // array reports isFollow false for each game.
                interestedGame.followed = false;
                NotificationsPushUtil.cancelAllNotifications(context,
                        interestedGame.gameId,
                        1);
            }
            if (report) {
                JSONArray followArray = toFollowJsonArray(interestGames);
                NineGameClientApplication.getInstance().getEventBus().postWithArg(EventType.FOLLOW_STATE_CHANGE, followArray, 3);
            }
        }

        return count;
    }

    public void unfollowGame(Context context, int gameId, String pkg, boolean report) {
        // Works only on the local table and notifications; no server request is sent.
        removeInterestedGame(context, gameId, pkg, report);
    }

    /**
     * 取消一条关注
     *
     * @param context
     * @param gameId
     */
    public void fetchFollowState(final Context context, final int gameId, final String pkg, final boolean report, final StatusCallback listener) {

        Request request = ApiRequests.unFollowGame(gameId + "");
        // FollowListCallback receives this manager, the context, report flag and listener, and
        // handles the server's reply.
        NineGameClientApplication.getInstance().getNetRequester().execute(request, new FollowListCallback(this, context, report, listener));

    }

    /**
     * 取消多条关注
     *
     * @param context
     * @param pager
     */
    public void fetchFollowStates(final Context context, ArrayList pager, final boolean report, final StatusCallback listener) {

        String gameIds = "";
        Iterator iterator = pager.iterator();
        while (iterator.hasNext()) {

            // Ids are joined with a trailing comma: games 12 and 7 give "12,7,".
            gameIds += ((FollowGame) iterator.next()).gameId + ",";
        }

        // An empty list never reaches the server; the listener gets status 2000000 at once.
        if (TextUtils.isEmpty(gameIds)) {
            listener.notifyStatus(2000000, "interested game list is empty");
        } else {
            Request request = ApiRequests.unFollowGame(gameIds + "");
            NineGameClientApplication.getInstance().getNetRequester().execute(request, new UnfollowListCallback(this, context, report, listener));
        }

    }

    @Override
    public void onRequestFinished(Request request, Bundle bundle) {

        // Only request type 3501 is handled, and every other request type is ignored.
        switch (request.getRequestType()) {
            case 3501:

                handleGameResponse(bundle);
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle bundle, int requestState, int responseCode) {
        // The error path also goes to handleGameResponse, which does nothing when the bundle is
        // null or has no data.
        switch (request.getRequestType()) {
            case 3501:

                handleGameResponse(bundle);
                break;

            default:
                break;
        }
    }

    /**
     * 将关注列表序列化，同步到服务端 [{"gameId":1731,"pkgName":"","isFollow":true}]
     *
     * @param list
     * @return
     */
    public static JSONArray toFollowJsonArray(ArrayList list) {
        // One object per element in list order, with isFollow taken from each element's followed
        // flag.
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            FollowGame follow = (FollowGame) list.get(i);
            array.put(buildFollowJsonObject(follow.gameId, follow.packageName, follow.followed));
        }
        return array;
    }

    public static JSONArray buildFollowJsonArray(int gameId, String pkg, boolean follow) {
        JSONArray array = new JSONArray();
        array.put(buildFollowJsonObject(gameId, pkg, follow));
        return array;
    }

    public static JSONArray buildFollowJsonArrayWithCode(int gameId, String pkg, boolean follow, int result) {
        JSONArray array = new JSONArray();
        JSONObject obj = buildFollowJsonObject(gameId, pkg, follow);
        try {
            // Same single-entry array as buildFollowJsonArray, plus the result under "code".
            obj.put("code", result);
        } catch (JSONException e) {
            Logger.error(e);
        }
        array.put(obj);
        return array;
    }

    public static JSONObject buildFollowJsonObject(int gameId, String pkg, boolean status) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("gameId", gameId);
            // With a null pkg, org.json's put removes the key, so the object then has no pkgName.
            obj.put("pkgName", pkg);
            obj.put("isFollow", status);
        } catch (JSONException e) {
            // On failure the partly filled object is still returned.
            Logger.logException(e);
        }

        return obj;
    }

    /**
     * Splits pushed messages into those posted at once and those stored as timed gift
     * notifications for the current account.
     */
    public void syncInterestedNotifyFromServer(JSONObject jsonObject) {
        Logger.debug("Interest#synInterestedNotifyForServer# jsonObject:" + jsonObject, new Object[0]);

        if (jsonObject == null) {
            return;
        }
        // Expected shape is {"data":{"list":[...]}}; a missing data or list returns without
        // effect.
        JSONObject dataJson = JsonUtils.getJSONObject(jsonObject, "data");
        if (dataJson != null) {
            JSONArray msgArray = JsonUtils.getJSONArray(dataJson, "list");
            if (msgArray != null) {
                NetGameNotificationInfo info;
                ArrayList<NetGameNotificationInfo> arr = new ArrayList<NetGameNotificationInfo>();
                for (int i = 0; i < msgArray.length(); i++) {
                    AppUpdateInfo appInfo = parseNotifyMessage(JsonUtils.getJSONObject(msgArray, i));
                    // messages with a display time are collected, the others are posted right away
                    if (appInfo.fileSize > 0) {
                        info = toNotifyEvent(appInfo);
                        arr.add(info);
                    } else {
                        NotificationsPushUtil.postNotification(appInfo);
                    }
                }
                if (arr.size() > 0) {
                    final int account = NineGameClientApplication.getInstance().getAccountManager().getUcid();
                    NetGameNotificationDao dao = getGameEventDao();
                    // The account's stored notifications of type 6 are passed along so new ones
                    // can be compared with them.
                    List notifies = dao.findByUcAndType(account, 6);
                    GiftNotificationManager.getInstance().notifyReceived(arr, notifies, null);

                    // The collected infos, the DAO and type 6 are handed over so
                    // GiftNotificationManager can update the stored records.
                    GiftNotificationManager.getInstance().refreshGifts(getContext(), arr, dao, 6);
                }
            }
        }

    }

    private AppUpdateInfo parseNotifyMessage(JSONObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }
        AppUpdateInfo updateInfo = new AppUpdateInfo();

        // The fields follow the mapping NotificationsPushUtil.postNotification reads: count = notify
        // id, startTime = msgId, flags = gameId, url = target, fileSize = display time, title2 =
        // logo, extra = typeId (stat key).
        // The notify id is built from gameId and type as they stand on the new object, before they
        // are assigned below, plus its hashCode. Moving this line changes the ids.
        updateInfo.count = NotificationsPushUtil.makeNotifyId(updateInfo.flags, updateInfo.type, updateInfo.hashCode());
        updateInfo.startTime = JsonUtils.getLong(jsonObject, "msgId", 0L);

        updateInfo.flags = JsonUtils.getInt(jsonObject, "gameId", 0);
        updateInfo.title = JsonUtils.getString(jsonObject, "title");
        updateInfo.content = JsonUtils.getString(jsonObject, "summary");
        updateInfo.url = JsonUtils.getString(jsonObject, "targetLocation");
        String timeStr = JsonUtils.getString(jsonObject, "displayTime");
        // The parsed display time is what the caller tests to decide between posting now and
        // storing.
        updateInfo.fileSize = JsonUtils.parseTime(timeStr);

        updateInfo.userId = NineGameClientApplication.getInstance().getAccountManager().getUcid();
        // Type 6 matches the type that syncInterestedNotifyFromServer queries and refreshes, so
        // these records fall in the same group.
        updateInfo.type = 6;
        updateInfo.state = 0;

        updateInfo.title2 = JsonUtils.getString(jsonObject, "logoUrl");
        updateInfo.extra = JsonUtils.getString(jsonObject, "typeId");

        return updateInfo;
    }

    /**
     * msgId becomes targetId and displayTime becomes getGiftTime.
     */
    private NetGameNotificationInfo toNotifyEvent(AppUpdateInfo appInfo) {
        NetGameNotificationInfo info = new NetGameNotificationInfo();

        info.gameId = appInfo.flags;
        info.title = appInfo.title;
        info.content = appInfo.content;

        info.url = appInfo.url;

        info.getGiftTime = appInfo.fileSize;
        info.ucId = appInfo.userId;

        // alarmType carries the message type (6 from parseNotifyMessage) and status carries its
        // state (0).
        info.alarmType = appInfo.type;
        info.status = appInfo.state;
        info.extra = appInfo.extra;
        info.targetId = appInfo.startTime;

        return info;
    }

    /**
     * parse game id / success pairs
     *
     * @param jsonArray
     * @return
     */
    public static ArrayList parseGameStates(JSONArray jsonArray) {
        ArrayList serverStates = new ArrayList();
        // A null or empty array gives an empty list.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Missing gameId or isSuccess keys become 0 through optInt; a failing element
                    // is printed and skipped while the rest are parsed.
                    JSONObject dataJson = (JSONObject) jsonArray.get(i);
                    IntPair pair = new IntPair();
                    pair.first = dataJson.optInt("gameId");
                    pair.second = dataJson.optInt("isSuccess");
                    serverStates.add(pair);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return serverStates;
    }

    public void cancelFollowByPkg(String pkg) {
        // The list comes from the DAO's getOtherUsersInterestedGames for pkg; no rows are removed
        // here.
        ArrayList games = getInterestedGameDao().getOtherUsersInterestedGames(pkg);
        for (int i = 0; i < games.size(); i++) {
            FollowGame follow = (FollowGame) games.get(i);
            follow.followed = false;
            Logger.debug("%s game: %s cancel follow status", "Follow#", follow.gameId);
            // Each game's notifications are cancelled with type 1.
            NotificationsPushUtil.cancelAllNotifications(NineGameClientApplication.getInstance(), follow.gameId, 1);
        }
        // The event is posted even when the list is empty, carrying an empty array.
        JSONArray followArray = toFollowJsonArray(games);
        NineGameClientApplication.getInstance().getEventBus().postWithArg(EventType.FOLLOW_STATE_CHANGE, followArray, 3);
    }

    /**
     * Deletes every follow of user uid and returns the DAO's result.
     */
    public int deleteByUid(String uid) {
        return getInterestedGameDao().deleteInterestedGamesByUser(uid);
    }

    public int updateFollowState(String uc, String[] ids) {
        // Delegates to the DAO's deleteInterestedGames for user uc and these ids;
        // removeInterestedGames uses the result as its count.
        return getInterestedGameDao().deleteInterestedGames(uc, ids);
    }

    public int queryFollowCount(String uc, String id) {
        // Delegates to the DAO's deleteInterestedGame for user uc and game id;
        // removeInterestedGame treats a result of 0 or less as false.
        return getInterestedGameDao().deleteInterestedGame(uc, id);
    }

    public int getInterestedGameCount() {
        // Returns the result of the DAO's clearInterestedGames; clearAllFollow calls it as its
        // last step.
        return getInterestedGameDao().clearInterestedGames();
    }

    public void notifyFollowChanged(ArrayList unfollows) {
        // Each element's current followed flag decides isFollow in the posted array.
        JSONArray followArray = toFollowJsonArray(unfollows);
        NineGameClientApplication.getInstance().getEventBus().postWithArg(EventType.FOLLOW_STATE_CHANGE, followArray, 3);
    }

    /**
     * parse Follow list
     *
     * @param jsonArray
     * @return
     */
    public static ArrayList parseFollowGames(JSONArray jsonArray) {
        ArrayList followList = new ArrayList();
        // One try wraps the whole loop, so a failing element ends parsing and the games read so
        // far are returned.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                FollowGame follow = new FollowGame();
                // Missing keys give gameId 0, an empty pkgName and isFollow false.
                follow.gameId = ((JSONObject) jsonArray.get(i)).optInt("gameId");
                follow.packageName = ((JSONObject) jsonArray.get(i)).optString("pkgName");
                follow.followed = ((JSONObject) jsonArray.get(i)).optBoolean("isFollow");
                followList.add(follow);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        return followList;
    }

    private Context getContext() {
        // Falls back to the application instance, so process methods get a context even when none
        // was passed in.
        if (context == null) {
            context = NineGameClientApplication.getInstance();
        }
        return context;
    }

    public void clearAllFollow(Context context) {
        // The follows are read before the table is cleared, because afterwards getInterestedGames
        // would return nothing to cancel.
        ArrayList follows = getInterestedGames();
        for (int i = 0; i < follows.size(); i++) {
            FollowGame item = (FollowGame) follows.get(i);
            NotificationsPushUtil.cancelAllNotifications(NineGameClientApplication.getInstance(), item.gameId, 1);
        }
        // Posts unfollow events for the games the DAO returns for "0".
        cancelFollowByPkg("0");
        // Called last for its effect on the table; the returned value is not used.
        getInterestedGameCount();
    }
}
