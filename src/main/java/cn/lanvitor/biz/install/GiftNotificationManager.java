/*
 * Stores gift reminder rows in a local table and turns them into alarms, notifications and
 * statistics. Rows come from the booked-update request, whose JSON reply handleGiftData splits
 * into immediate notifications, rows to schedule and target ids to delete, or from saveGift and
 * saveGifts converting BookGiftInfo objects. refreshGifts cancels alarms for the current user's
 * stored rows of a type, inserts the batch and arms an alarm per stored row at its getGiftTime.
 * notifyBookGift takes a row id and expected time, notifies if the row still qualifies, and
 * deletes the row either way.
 */
package cn.lanvitor.biz.install;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.notify.NotificationsPushUtil;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.NetGameNotificationDao;
import cn.lanvitor.model.pojo.BookGiftInfo;
import cn.lanvitor.model.pojo.NetGameNotificationInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.request.ApiRequests;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GiftNotificationManager implements cn.lanvitor.lib.datadroid.requestmanager.RequestListener {

    private static GiftNotificationManager instance = null;
    /**
     * Fetched once here and used by handleGiftData and notifyAllGifts; the other methods look up
     * their own DAO.
     */
    private NetGameNotificationDao giftDao;
    private Context context;

    /**
     * Creates the instance on the first call, bound to the application object; later calls return
     * the same one.
     */
    public static GiftNotificationManager getInstance() {
        if (instance == null) {
            instance = new GiftNotificationManager(NineGameClientApplication.getInstance());
        }
        return instance;
    }

    public GiftNotificationManager(Context context) {
        giftDao = DaoFactory.getDao(NetGameNotificationDao.class);
        this.context = context;
    }

    /**
     * Starts the booked-update request with this object as listener, so the reply lands in
     * onRequestFinished; an exception while starting is only logged.
     */
    public void registerRequestListener() {
        try {
            NineGameClientApplication application = NineGameClientApplication.getInstance();
            application.getNetRequester().execute(ApiRequests.getBookedUpdateList(), this);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Shows a stored reminder only if the row exists with a title, belongs to no account (ucId 0)
     * or the current one, still has the expected time, and that time is at most two days old.
     */
    public void notifyBookGift(int _id, long getGiftTime) {
        NetGameNotificationDao dao = DaoFactory.getDao(NetGameNotificationDao.class);
        NetGameNotificationInfo gift = dao.findById(_id);
        long now = System.currentTimeMillis();
        if (!isInvalid(gift)) {
            if (gift.ucId == 0 || gift.ucId == NineGameClientApplication.getInstance().getAccountManager().getUcid()) {
                // 2*24*60*60*1000 is 172,800,000 ms and fits in an int. With now at
                // 1,000,000,000,000 the cutoff is 999,827,200,000, so 999,900,000,000 passes and
                // 999,800,000,000 does not.
                if (getGiftTime == gift.getGiftTime && now - 2 * 24 * 60 * 60 * 1000 <= gift.getGiftTime) {
                    Logger.debug("Notify#BookGiftManager showNetGameNotify notify Time  " + gift.getGiftTime);
                    int notifyId = NotificationsPushUtil.makeNotifyId(gift.gameId, gift.alarmType, gift.hashCode());
                    NotificationsPushUtil.showNotification(3, gift.url, gift.title, gift.content, gift.rowId, notifyId, gift.alarmType,
                            gift.targetId, gift.gameId, null, 0, gift.extra);
                    // Only alarm type 1 refreshes the interest summary; the rows this class builds
                    // are all type 0.
                    if (gift.alarmType == 1) {
                        InterestManager.getInstance().updateSummary(gift.gameId, gift.content);
                    }
                    trackNotiDisplay(gift);
                }
            }
        }
        // The row is deleted whether or not it was shown, so a stale time or another account's row
        // is dropped silently.
        dao.deleteById(_id);
    }

    public boolean isInvalid(NetGameNotificationInfo gift) {
        return gift == null || TextUtils.isEmpty(gift.title);
    }

    private void trackNotiDisplay(final NetGameNotificationInfo gift) {
        // Only types 0 and 1 record a display statistic, each keyed by targetId; other types
        // record nothing.
        switch (gift.alarmType) {
            case 0:
                StatisticsManager.getInstance().addStat("noti_display`yd_lbfh`" + gift.targetId + "`");
                break;
            case 1:
                StatisticsManager.getInstance().addStat("noti_display`gz_kc`" + gift.targetId + "`");
                break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            case 3701:
                handleGiftData(resultData);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int progress, int max) {

    }

    private void handleGiftData(Bundle resultData) {
        if (resultData != null) {
            try {
                // The data string must hold a JSON object whose keys are target ids and whose
                // values each describe one gift.
                String data = resultData.getString("data");
                JSONObject resultJson = new JSONObject(data);
                if (resultJson.names().length() > 0 && giftDao != null) {
                    List<NetGameNotificationInfo> infoList = new ArrayList<NetGameNotificationInfo>();
                    StringBuilder reservated = JsonUtils.obtainStringBuilder();
                    long now = System.currentTimeMillis();
                    for (Iterator keys = resultJson.keys(); keys.hasNext(); ) {
                        String key = (String) keys.next();
                        JSONObject gameJson = JsonUtils.getJSONObject(resultJson, key);
                        NetGameNotificationInfo info = new NetGameNotificationInfo();
                        // A key that is not a number throws, and the catch below drops the
                        // remaining entries and every later step.
                        info.targetId = Long.parseLong(key);
                        info.gameId = JsonUtils.getInt(gameJson, NetGameNotificationInfo.gameIdKey, 0);
                        JSONObject msgJson = JsonUtils.getJSONObject(gameJson, NetGameNotificationInfo.msgKey);
                        info.title = JsonUtils.getString(msgJson, NetGameNotificationInfo.titleKey, "");
                        info.content = JsonUtils.getString(msgJson, NetGameNotificationInfo.bodyKey, "");
                        String time = JsonUtils.getString(gameJson, NetGameNotificationInfo.preGetTimeKey, "");
                        info.getGiftTime = JsonUtils.parseLong(time);
                        info.flags = JsonUtils.getInt(gameJson, NetGameNotificationInfo.stateKey, 0);
                        info.alarmType = 0;
                        info.ucId = NineGameClientApplication.getInstance().getAccountManager().getUcid();
                        info.url = buildDetailUrl(info.targetId, info.gameId);
                        collectGift(infoList, reservated, now, info);
                    }
                    if (!TextUtils.isEmpty(reservated.toString())) {
                        // Drops the trailing comma, e.g. "101,102," becomes "101,102", before
                        // passing it to deleteByTargetIds with type 0.
                        String replace = reservated.toString().substring(0, reservated.toString().length() - 1);
                        giftDao.deleteByTargetIds(replace, 0);
                    }
                    if (infoList.size() > 0) {
                        int ucid = NineGameClientApplication.getInstance().getAccountManager().getUcid();
                        // Read before refreshGifts inserts the new rows, so notifyReceived can
                        // tell which targets were already stored.
                        List<NetGameNotificationInfo> delInfo = giftDao.findByUcAndType(ucid, 0);
                        notifyReceived(infoList, delInfo, "yd_lbfh");
                        refreshGifts(context, infoList, giftDao, 0);
                    }
                }
            } catch (Exception e) {
                Logger.warn(e);
            }
        }
    }

    private void collectGift(List<NetGameNotificationInfo> infoList, StringBuilder reservated, long now, NetGameNotificationInfo info) {
        // State 0 with time 0 is notified at once and never stored; state 0 with a time is kept
        // for scheduling; any other state adds its targetId to the comma list.
        if (info.flags == 0) {
            if (info.getGiftTime == 0) {
                int notifyId = NotificationsPushUtil.makeNotifyId(info.gameId, info.alarmType, info.hashCode());
                NotificationsPushUtil.showNotification(3, info.url, info.title, info.content,
                        info.rowId, notifyId, info.alarmType, info.targetId, info.gameId, null, 0, info.extra);
            } else {
                infoList.add(info);
            }
        } else {
            reservated.append(info.targetId).append(",");
        }
    }

    /**
     * Records a receive statistic for each info whose targetId is not in delInfo, tagged by extra
     * when non-empty. Example: targets 5 and 7 against stored 7 record only 5.
     */
    public void notifyReceived(List<NetGameNotificationInfo> infoList, List<NetGameNotificationInfo> delInfo, String extra) {
        for (NetGameNotificationInfo info : infoList) {
            boolean flag = true;
            long s = info.targetId;
            for (Iterator<NetGameNotificationInfo> j = delInfo.iterator(); j.hasNext(); ) {
                NetGameNotificationInfo netGameNotificationInfo = j.next();
                if (netGameNotificationInfo.targetId == s) {
                    flag = false;
                    // Removing the match mutates the caller's list, so one stored row offsets one
                    // incoming entry; a second entry with that targetId is counted.
                    j.remove();
                    break;
                }
            }
            if (flag) {
                if (!TextUtils.isEmpty(extra)) {
                    StatisticsManager.getInstance().addStat("noti_receive`" + extra + "`" + s + "`");
                } else {
                    StatisticsManager.getInstance().addStat("noti_receive`" + info.extra + "`" + s + "`");
                }
            }
        }
    }

    public int getGiftCount() {
        NetGameNotificationDao dao = DaoFactory.getDao(NetGameNotificationDao.class);
        // Returns what deleteNonDefault reports, or 0 when no DAO is available.
        return dao == null ? 0 : dao.deleteNonDefault();
    }

    public int getGiftCountByScene(long sceneId) {
        NetGameNotificationDao dao = DaoFactory.getDao(NetGameNotificationDao.class);
        return dao == null ? 0 : dao.deleteByTargetAndType(sceneId, 0);
    }

    /**
     * Succeeds when the insert returns a positive id; the row is then read back by gameId,
     * targetId, alarmType, getGiftTime and title, and its rowId arms the alarm.
     */
    public boolean saveGift(BookGiftInfo gift) {
        boolean success = false;
        if (gift != null) {
            NetGameNotificationDao dao = DaoFactory.getDao(NetGameNotificationDao.class);
            if (dao != null) {
                NetGameNotificationInfo info = toGiftInfo(gift);
                long _id = dao.insert(info);
                if (_id > 0) {
                    success = true;
                }
                if (success) {
                    info = dao.findByKey(info.gameId, info.targetId, info.alarmType, info.getGiftTime, info.title);
                    NotificationsPushUtil.setAlarm(NineGameClientApplication.getInstance(), info.getGiftTime, info.rowId);
                }
            }
        }
        return success;
    }

    /**
     * Returns false for a null or empty list and true whenever a DAO exists, even if no entry has
     * status 0.
     */
    public boolean saveGifts(List<BookGiftInfo> listInfo) {
        boolean saved = false;
        if (listInfo == null || listInfo.size() == 0)
            return saved;
        List<NetGameNotificationInfo> infoList = new ArrayList<NetGameNotificationInfo>(listInfo.size());
        for (BookGiftInfo info : listInfo) {
            if (info.status == 0) {
                infoList.add(toGiftInfo(info));
            }
        }
        NetGameNotificationDao dao = DaoFactory.getDao(NetGameNotificationDao.class);
        if (dao != null) {
            refreshGifts(context, infoList, dao, 0);
            saved = true;
        }
        return saved;
    }

    /**
     * Maps a booked gift to a type-0 row with an empty extra; null maps to null.
     */
    public NetGameNotificationInfo toGiftInfo(BookGiftInfo gift) {
        if (gift == null) {
            return null;
        }
        NetGameNotificationInfo info = new NetGameNotificationInfo();
        info.title = gift.title;
        info.content = gift.summary;
        info.gameId = gift.gameId;
        info.alarmType = 0;
        info.targetId = gift.giftId;
        info.url = buildDetailUrl(gift.giftId, gift.gameId);
        info.getGiftTime = gift.getGiftTime;
        info.ucId = gift.ucId;
        info.extra = "";
        return info;
    }

    /**
     * For sceneId 12 and gameId 34 this yields
     * /gift/detail.html?sceneId=12&gameId=34&pagetype=game_article.
     */
    private String buildDetailUrl(long sceneId, int gameId) {
        return "/gift/detail.html?sceneId=" + sceneId + "&gameId=" + gameId + "&pagetype=" + "game_article";
    }

    /**
     * Alarms are cancelled for rows found before the insert, then armed for every row the second
     * query returns, older rows included.
     */
    public void refreshGifts(Context context, List<NetGameNotificationInfo> infoList, NetGameNotificationDao dao, int aType) {
        int ucid = NineGameClientApplication.getInstance().getAccountManager().getUcid();
        List<NetGameNotificationInfo> delList = dao.findByUcAndType(ucid, aType);
        for (NetGameNotificationInfo info : delList) {
            NotificationsPushUtil.cancelAlarm(context, info.rowId);
        }
        dao.insertBatch(infoList);
        List<NetGameNotificationInfo> addList = dao.findByUcAndType(ucid, aType);
        for (NetGameNotificationInfo info : addList) {
            NotificationsPushUtil.setAlarm(context, info.getGiftTime, info.rowId);
        }
    }

    /**
     * Arms an alarm at getGiftTime for each row that queryList(null, null, null) returns.
     */
    public void notifyAllGifts() {
        List<NetGameNotificationInfo> gifts = giftDao.queryList(null, null, null);
        for (NetGameNotificationInfo gift : gifts) {
            NotificationsPushUtil.setAlarm(context, gift.getGiftTime, gift.rowId);
        }
    }
}
