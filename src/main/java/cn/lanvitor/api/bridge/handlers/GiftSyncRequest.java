/*
 * Answers a page's request for the user's received gifts by merging the server's list with locally
 * stored gifts and calling back into the page's JavaScript. start keeps the page parameters and
 * sends the request. Success and error replies both go through callback, which first handles one
 * special server code. It then parses the server gifts, sorts them newest first, appends local
 * gifts whose id the server did not return, and serializes every gift that has a game id. start
 * must run before a reply arrives, since callback reads the kept params.
 */
package cn.lanvitor.api.bridge.handlers;

import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.api.bridge.NineGameClientJSBridge;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.gift.GameInfoParser;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.GiftDao2;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.model.pojo.MyGiftInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.request.ApiRequests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步礼包兑换记录
 * 服务器返回的记录与本地记录按礼包 id 去重合并后回调给页面.
 */
public class GiftSyncRequest implements RequestListener {
    private BrowserTab browserTab;
    /**
     * Set by start and read in callback for the callbackId.
     */
    private JSONObject params;

    public GiftSyncRequest(BrowserTab tab) {
        browserTab = tab;
    }

    public void start(JSONObject params) {
        this.params = params;
        NineGameClientApplication.getInstance().getNetRequester().execute(ApiRequests.listGot(), this);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            case 5201:
                // 200 is passed on success; the error path passes the request's own code instead.
                callback(resultData, 200);
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorCode, int i) {
        switch (request.getRequestType()) {
            case 5201:
                callback(resultData, errorCode);
                break;
        }
    }

    private void callback(Bundle resultData, int errorCode) {
        boolean result;
        String message = null;
        String callbackID = null;
        JSONArray jsonArray = null;
        try {
            // A missing callbackId is only logged, and the callbacks below then get a null id.
            callbackID = params.getString("callbackId");
        } catch (JSONException e) {
            Logger.warn(e);
        }
        try {
            if (resultData != null) {
                // 特定错误码直接把 code 和 msg 回调给页面
                JSONObject delJJson = new JSONObject();
                // Bundle.getInt gives 0 when no code is present, so such replies fall through to
                // the normal path.
                int code = resultData.getInt("code");
                // For this code the page gets the code and message, and the gift list is not built
                // at all.
                if (5000014 == code) {
                    delJJson.put("code", code);
                    delJJson.put("msg", resultData.getString("msg"));
                    NineGameClientJSBridge.callbackJS(browserTab, callbackID, true, "", delJJson);
                    return;
                }
            }
        } catch (JSONException e) {
            Logger.error(e);
        }


        JSONObject jsonObj = new JSONObject();
        try {

            List<MyGiftInfo> giftInfoList = new ArrayList<MyGiftInfo>();
            // With no bundle or empty data, for instance on a request error, the list starts empty
            // and only local gifts are returned.
            if (resultData != null && !TextUtils.isEmpty(resultData.getString("data"))) {
                JSONArray jsonArray2 = new JSONArray(resultData.getString("data"));
                for (int i = 0; i < jsonArray2.length(); i++) {
                    MyGiftInfo myGiftInfo = GameInfoParser.parseGiftInfo(jsonArray2.getJSONObject(i), true);
                    if (null != myGiftInfo) {
                        giftInfoList.add(myGiftInfo);
                        // jsonObj serves as a set of server gift ids; the empty-string values
                        // carry nothing.
                        jsonObj.put(myGiftInfo.giftId + "", "");
                    }
                }
                // Only the server gifts are sorted, newest first.
                sortByTime(giftInfoList);
            }

            GiftDao2 giftDao = DaoFactory.getDao(GiftDao2.class);
            List<MyGiftInfo> allGifts = giftDao.getAllGifts();
            for (int j = 0; j < allGifts.size(); j++) {
                // Local gifts the server already returned are dropped, so the server copy wins;
                // for example, server ids 1, 2 and local ids 2, 3 give 1 and 2 from the server,
                // then local 3.
                if (jsonObj.has(allGifts.get(j).giftId + "")) {
                    allGifts.remove(j);
                    // Steps back after the removal so the element shifted into index j is also
                    // checked.
                    j--;
                }
            }
            // Local gifts keep the DAO's order and are not sorted.
            giftInfoList.addAll(allGifts);

            List<InstalledGameInfo> installedGameInfoList = NineGameClientApplication.getInstance().getRequestCenter().getInstalledList();
            Map<Integer, String> map = new HashMap<Integer, String>();
            for (int j = 0; j < installedGameInfoList.size(); j++) {
                InstalledGameInfo gameInfo = installedGameInfoList.get(j);
                // A later installed game with the same id overwrites the
                // earlier package name.
                map.put(gameInfo.gameId, gameInfo.packageName);
            }
            jsonArray = new JSONArray();
            for (int j = 0; j < giftInfoList.size(); j++) {
                MyGiftInfo myGiftInfo = giftInfoList.get(j);
                // Gifts with game id -1 are left out of the reply.
                if (-1 != myGiftInfo.gameId) {
                    JSONObject jObj = new JSONObject();
                    jObj.put("gameId", myGiftInfo.gameId);
                    jObj.put("giftId", myGiftInfo.giftId + "");
                    // The installed package name takes priority; the gift's own package name is
                    // the fallback when the game is not installed or its name is empty.
                    String temp = map.get(myGiftInfo.gameId);
                    if (!TextUtils.isEmpty(temp)) {
                        jObj.put("packageName", temp);
                    } else {
                        jObj.put("packageName", myGiftInfo.packageName);
                    }
                    jObj.put("validTimeBegin", myGiftInfo.validTimeBegin);
                    jObj.put("validTimeEnd", myGiftInfo.validTimeEnd);
                    jObj.put("title", myGiftInfo.title);
                    jObj.put("summary", myGiftInfo.summary);
                    jObj.put("expired", myGiftInfo.expired);
                    // giftCode is parsed as a JSON object string, and a parse failure lands in the
                    // catch below and fails the whole reply.
                    jObj.put("giftCode", myGiftInfo.giftCode == null ? new JSONObject() : new JSONObject(myGiftInfo.giftCode));
                    jObj.put("pickupType", myGiftInfo.pickupType);
                    jObj.put("isTransfer", myGiftInfo.isTransfer);
                    jObj.put("codePairs", myGiftInfo.giftList);
                    jObj.put("iconUrl", myGiftInfo.iconUrl);
                    jObj.put("ucId", myGiftInfo.ucId);
                    jObj.put("timestamp", myGiftInfo.timestamp);
                    jsonArray.put(jObj);
                }
            }
            result = true;
            message = "";
        } catch (Exception e) {
            result = false;
            message = e.getMessage();
            Logger.error(e);
        }

        NineGameClientJSBridge.callbackJS(browserTab, callbackID, result, message, jsonArray);
        Logger.debug("%s SyncGiftGotRequest callbackJS: %s ", "Gift#", jsonArray);
    }

    private void sortByTime(List<MyGiftInfo> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        // The comparator sorts by descending timestamp, so newer gifts come first.
        Collections.sort(list, new GiftTimeComparator2());
    }
}
