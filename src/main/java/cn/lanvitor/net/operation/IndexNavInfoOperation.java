/*
 * Fetches navigation info and hands back the whole reply payload as one JSON string under
 * "nav_list". execute posts a data object with type "1" through a gzip-enabled CacheDataOperation,
 * logging the request, and parseResponse only checks the status before storing the payload.
 * parseNavPanel and the static parseNavList work on stored JSON instead: the first unwraps a
 * "navPanel" response and the second collects its "list" entries as strings.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.b.DataException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexNavInfoOperation implements Operation{

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        String url = RequestHelper.buildUrl(request.getPath());

        CacheDataOperation mCacheDataOperation = new CacheDataOperation(context, url, request);
        mCacheDataOperation.setGzipEnabled(true);
        mCacheDataOperation.setFollowRedirects(true);

        ApiRequest apiRequest = RequestHelper.getClient(context);

        try {
            JSONObject data = new JSONObject();
            // "type" is sent as the string "1", whereas the other operations here send integer
            // types.
            data.put("type", "1");
            apiRequest.setData(data);
        }catch (Exception e){
            Logger.error(e);
        }

        String body = apiRequest.toString();
        mCacheDataOperation.setPostText(body);
        Logger.debug("IndexNavInfoOperation>>>> body:"+apiRequest, new Object[0]);
        return parseResponse(mCacheDataOperation.execute().body);
    }

    private Bundle parseResponse(String data) throws DataException {

        Bundle bunlde = new Bundle();

        ApiResponse apiResponse = new ApiResponse(data);
        if (!apiResponse.isSuccess()){
            throw new DataException();
        }

        JSONObject dataJson = (JSONObject) apiResponse.getData();

        // The payload is stored without interpretation; no fields are checked at this stage.
        bunlde.putString("nav_list", dataJson.toString());
        Logger.debug("IndexNavInfoOperation>>>> data:"+dataJson, new Object[0]);

        return bunlde;
    }


    public ArrayList parseNavPanel(String data) {
        // The empty default is returned when "navPanel" is missing, its status fails or parsing
        // throws.
        ArrayList navList = new ArrayList();
        try {
            JSONObject dataJson = new JSONObject(data);
            JSONObject navPanel = dataJson.has("navPanel") ? dataJson.getJSONObject("navPanel") : null;
            if (navPanel != null) {
                ApiResponse apiResponse = new ApiResponse(navPanel.toString());
                if (apiResponse.isSuccess()) {
                    // The data is reparsed from its string form so parseNavList receives a plain
                    // JSONObject.
                    JSONObject json = new JSONObject(apiResponse.getData().toString());
                    navList = parseNavList(json);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return navList;
    }

    /**
     * Static, so it can be used without an instance; a missing "list" key yields an empty list.
     */
    public static ArrayList parseNavList(JSONObject json) {
        ArrayList list = new ArrayList();
        try {
            if (json.has("list")) {
                JSONArray ads = json.getJSONArray("list");
                int count = ads.length();
                for (int i = 0; i < count; i++) {
                    // Entries are coerced to text, e.g. the number 5 becomes "5"; if a read throws
                    // part way, the entries already added are kept and returned.
                    String ad = ads.getString(i);
                    list.add(ad);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
