/*
 * Turns server JSON into gift records (MyGiftInfo) and booking records (BookGiftInfo).
 * parseGiftInfo builds a MyGiftInfo and hands it to one of two fill methods: fillGiftInfo reads a
 * flat list-shaped object, and fillGiftDetail reads an object with nested "detail" and "getInfo"
 * parts. It then adds the pickup type, the gift code and the account ucid. The two subscribe
 * parsers build BookGiftInfo the same way and also work out when the gift can be claimed. Missing
 * optional keys become 0 or "", and every method catches its own exceptions and logs them.
 */
package cn.lanvitor.biz.gift;

import cn.lanvitor.module.imagecache.BitmapLoader;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.BookGiftInfo;
import cn.lanvitor.model.pojo.MyGiftInfo;
import cn.lanvitor.model.pojo.NetGameNotificationInfo;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONObject;

public class GameInfoParser {
    /**
     * 1000 * 60 * 30 = 1800000 ms, thirty minutes; it is subtracted from getStartTime when no
     * preGetTime is given.
     */
    private static long preGetOffsetMs = 1000 * 60 * 30;

    /**
     * 解析礼包信息
     */
    public static MyGiftInfo parseGiftInfo(JSONObject jsonOb, boolean isDetail) {
        // The fill methods catch their own errors, so a failure inside them still returns a partly
        // filled object; only errors on the lines below make this return null.
        try {
            MyGiftInfo giftInfo = new MyGiftInfo();
            if (isDetail) {
                fillGiftDetail(giftInfo, jsonOb);
            } else {
                fillGiftInfo(giftInfo, jsonOb);
                // The list shape has no issueForm, so transfer is forced to 0; the detail shape
                // reads it in fillGiftDetail.
                giftInfo.isTransfer = 0;
            }
            giftInfo.pickupType = 0;
            // Null when jsonOb is null or has no giftCode key.
            giftInfo.giftCode = (jsonOb == null || !jsonOb.has("giftCode") ? null : jsonOb.getString("giftCode"));
            giftInfo.ucId = AccountComponent.getInstance().getUcid();
            return giftInfo;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * 填充礼包信息
     */
    public static void fillGiftInfo(MyGiftInfo giftInfo, JSONObject jsonOb) {
        try {
            if (giftInfo != null) {
                // The list shape identifies the gift by "sceneId"; the detail shape uses "id".
                giftInfo.giftId = JsonUtils.getLong(jsonOb, "sceneId");
                // Read as long and narrowed to int; absent means 0.
                giftInfo.gameId = (jsonOb.has("gameId") ? (int) JsonUtils.getLong(jsonOb, "gameId") : 0);
                giftInfo.title = (jsonOb.has("name") ? jsonOb.getString("name") : "");
                giftInfo.iconUrl = (jsonOb.has("icon") ? jsonOb.getString("icon") : "");
                giftInfo.packageName = "";

                // expired changes only when the key is present, with true giving 1 and false
                // giving 0; otherwise the object's current value stays.
                if (jsonOb.has("exchangeValid")) {
                    giftInfo.expired = (jsonOb.getBoolean("exchangeValid") ? 1 : 0);

                }

                // iconUrl is "" when there is no icon, and then no cache path is computed.
                if (!giftInfo.iconUrl.equals("")) {
                    giftInfo.iconDestPath = BitmapLoader.getCachePath(NineGameClientApplication.getInstance(), giftInfo.iconUrl);
                }

            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 填充礼包详情信息
     */
    public static void fillGiftDetail(MyGiftInfo giftInfo, JSONObject jsonOb) {
        try {
            if (giftInfo != null) {
                //基本信息
                JsonUtils.getJSONObject(jsonOb, "base");
                //内容信息
                JSONObject detailObject = JsonUtils.getJSONObject(jsonOb, "detail");
                //礼包期限
                JSONObject giftTimeObject = JsonUtils.getJSONObject(jsonOb, "getInfo");

                giftInfo.giftId = JsonUtils.getLong(jsonOb, "id");
                giftInfo.gameId = (detailObject.has("gameId") ? (int) JsonUtils.getLong(detailObject, "gameId") : 0);
                giftInfo.title = (detailObject.has("name") ? detailObject.getString("name") : "");
                giftInfo.summary = (detailObject.has("body") ? detailObject.getString("body") : "");
                giftInfo.iconUrl = (detailObject.has("icon") ? detailObject.getString("icon") : "");
                giftInfo.packageName = "";

                // Each bound defaults to 0 when the key is absent; the values are copied as the
                // server sends them.
                giftInfo.validTimeBegin = !giftTimeObject.has("getStarttime") ? 0 : JsonUtils.getLong(giftTimeObject, "getStarttime");
                giftInfo.validTimeEnd = !giftTimeObject.has("getEndtime") ? 0 : JsonUtils.getLong(giftTimeObject, "getEndtime");

                // issueForm is read as an int straight into isTransfer, defaulting to 0.
                giftInfo.isTransfer = detailObject.has("issueForm") ? detailObject.getInt("issueForm") : 0;

                if (jsonOb.has("exchangeValid")) {
                    giftInfo.expired = (jsonOb.getBoolean("exchangeValid") ? 1 : 0);
                }

                if (!giftInfo.iconUrl.equals("")) {
                    giftInfo.iconDestPath = BitmapLoader.getCachePath(NineGameClientApplication.getInstance(), giftInfo.iconUrl);
                }

            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 解析预约信息
     */
    public static BookGiftInfo parseSubscribeInfo(JSONObject jsonOb,
                                                  JSONObject msgOb) {
        // Ids and icon come from jsonOb, while text and times come from msgOb. If msgOb has no
        // message sub-object under msgKey, the result is null.
        try {
            BookGiftInfo giftInfo = new BookGiftInfo();
            giftInfo.giftId = JsonUtils.getLong(jsonOb, "sceneId");
            giftInfo.gameId = JsonUtils.getInt(jsonOb, "gameId", 0);
            giftInfo.iconUrl = JsonUtils.getString(jsonOb, "icon", "");


            //解析消息实体
            JSONObject msgObTemp = JsonUtils.getJSONObject(msgOb, NetGameNotificationInfo.msgKey);

            if (msgObTemp != null) {
                giftInfo.title = JsonUtils.getString(msgObTemp, NetGameNotificationInfo.titleKey, "");

                giftInfo.summary = JsonUtils.getString(msgObTemp, NetGameNotificationInfo.bodyKey, "");

                // If preGetTime reads as 0, the time is getStartTime minus thirty minutes; for
                // example 10000000 gives 8200000. Otherwise preGetTime is used as the time as it
                // stands.
                long preGetTimeGap = JsonUtils.getLong(msgOb, "preGetTime");
                giftInfo.getGiftTime = preGetTimeGap == 0 ? JsonUtils.getLong(msgOb, "getStartTime") - preGetOffsetMs : preGetTimeGap;
                giftInfo.packageName = "";
                // ucid comes from the application's account manager, not from AccountComponent as
                // in parseGiftInfo.
                giftInfo.ucId = NineGameClientApplication.getInstance().getAccountManager().getUcid();

                // Same mapping as exchangeValid: true gives 1, false gives 0, and an absent key
                // leaves expired unchanged.
                if (jsonOb.has("subscribeValid")) {
                    giftInfo.expired = (jsonOb.getBoolean("subscribeValid") ? 1 : 0);
                }

                if (!giftInfo.iconUrl.equals("")) {
                    giftInfo.iconDestPath = BitmapLoader.getCachePath(NineGameClientApplication.getInstance(), giftInfo.iconUrl);
                }
                return giftInfo;
            }
            return null;
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * 解析预约详细信息
     */
    public static BookGiftInfo parseSubscribeDetail(JSONObject jsonOb) {
        try {
            BookGiftInfo giftInfo = new BookGiftInfo();

            //基本信息
            JsonUtils.getJSONObject(jsonOb, "base");
            //内容详情
            JSONObject detailObject = JsonUtils.getJSONObject(jsonOb, "detail");
            //预约详情
            JsonUtils.getJSONObject(jsonOb, "bookingInfo");
            //预约时间
            JSONObject bookingTimeObject = JsonUtils.getJSONObject(jsonOb, "getInfo");
            // Unlike parseSubscribeInfo, everything is read from the one detail-shaped object, and
            // the times come from its "getInfo" part.
            giftInfo.giftId = JsonUtils.getLong(jsonOb, "id");
            giftInfo.gameId = (detailObject.has("gameId") ? (int) JsonUtils.getLong(detailObject, "gameId") : 0);

            JSONObject msgTempOb = JsonUtils.getJSONObject(jsonOb, NetGameNotificationInfo.msgKey);
            // The title read here is replaced two lines below by the detail name; only the summary
            // from the message object is kept.
            giftInfo.title = JsonUtils.getString(msgTempOb, NetGameNotificationInfo.titleKey, "");
            giftInfo.summary = JsonUtils.getString(msgTempOb, NetGameNotificationInfo.bodyKey, "");

            giftInfo.title = (detailObject.has("name") ? detailObject.getString("name") : "");
            giftInfo.iconUrl = (detailObject.has("icon") ? detailObject.getString("icon") : "");
            giftInfo.packageName = "";

            long preGetTimeGap = JsonUtils.getLong(bookingTimeObject, "preGetTime");
            // Same rule as in parseSubscribeInfo: a zero preGetTime falls back to getStartTime
            // minus preGetOffsetMs.
            giftInfo.getGiftTime = preGetTimeGap == 0 ? JsonUtils.getLong(bookingTimeObject, "getStartTime") - preGetOffsetMs : preGetTimeGap;
            giftInfo.ucId = NineGameClientApplication.getInstance().getAccountManager().getUcid();

            if (jsonOb.has("subscribeValid")) {
                giftInfo.expired = (jsonOb.getBoolean("subscribeValid") ? 1 : 0);
            }

            if (!giftInfo.iconUrl.equals("")) {
                giftInfo.iconDestPath = BitmapLoader.getCachePath(NineGameClientApplication.getInstance(), giftInfo.iconUrl);
            }
            // status comes from the detail object's stateKey, defaulting to 0.
            giftInfo.status = JsonUtils.getInt(detailObject, NetGameNotificationInfo.stateKey, 0);

            return giftInfo;
        } catch (Exception e) {
            // Any failure, including a null nested object, gives null rather than a partial
            // record.
            Logger.error(e);
        }
        return null;
    }

}
