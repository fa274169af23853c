/*
 * Fetches the discovery list and keeps a merged copy in shared preferences, so that an unchanged
 * list is not rebuilt. execute sends one gzip POST with two batched calls: server info, and the
 * discovery list. The discovery-list call sends flag data that buildFlagInfos derives from the
 * stored list. parseResult compares the server's currTime with the stored
 * pref_key_discovery_last_time. If they match, it returns the stored list; otherwise
 * mergeDiscoveryList rebuilds the list, saves it with the new time, and returns it. The two
 * preference keys hold the state shared between these methods and between calls.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.datadroid.b.ConnectionException;
import cn.lanvitor.lib.datadroid.b.DataException;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.cache.CacheDataOperation;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页数据操作
 */
public class DiscoveryOperation implements Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        // The URL comes from the request path alone; the CacheDataOperation built from it carries
        // the request and makes the single network call below.
        String url = RequestHelper.buildUrl(request.getPath());
        CacheDataOperation cacheDataOperation = new CacheDataOperation(context, url, request);
        cacheDataOperation.setGzipEnabled(true);
        cacheDataOperation.setFollowRedirects(true);
        ApiRequest apiRequest = RequestHelper.getClient(context);
        // The ids "serverInfo" and "DiscoveryData" given to the two sub-requests are the keys that
        // parseCurrTime and mergeDiscoveryList later read from the response data.
        JSONArray requests = new JSONArray();
        try {
            requests.put(RequestHelper.buildRequestJson("serverInfo", "client.basic.getServerInfo", null, null));
            requests.put(RequestHelper.buildRequestJson("DiscoveryData", "layout.discovery.getList", buildFlagInfos(), null));
            apiRequest.setDataArray(requests);
        } catch (Exception ex) {
            // A failure while building the batch is only logged, and the POST below is still sent.
            Logger.warn(ex);
        }
        cacheDataOperation.setPostText(apiRequest.toString());
        // The body of the one network call goes straight to parseResult, which throws
        // DataException unless the top-level response reports success.
        return parseResult(cacheDataOperation.execute().body);
    }

    /**
     * 解析返回数据
     *
     * @param result 请求返回数据
     * @return 请求返回信息
     * @throws c 返回数据校验失败
     */
    private Bundle parseResult(String result) throws DataException {
        Bundle bundle = new Bundle();
        ApiResponse apiResponse = new ApiResponse(result);
        // A failed response stops here, before any preference is read or written.
        if (!apiResponse.isSuccess()) {
            throw new DataException();
        }
        SharedPreferences sharedPreferences = NineGameClientApplication.getInstance().getPrefs();
        // Before any merge, the stored time falls back to the placeholder time, which is the same
        // value parseCurrTime returns when it cannot read currTime. In that case the stored list
        // is returned, and it is null when nothing has been saved.
        String lastTime = sharedPreferences.getString("pref_key_discovery_last_time", "0000-00-00 00:00:00");
        String currTimeInfo = parseCurrTime(apiResponse.getData().toString());
        // Equal times mean the server time has not changed since the last merge, so the cached
        // list is reused and nothing is written.
        if (lastTime.equals(currTimeInfo)) {
            bundle.putString("discovery_list", sharedPreferences.getString("pref_key_discovery_list", null));
        } else {
            // The merge also saves the new list and time, so a later call that sees the same
            // currTime takes the branch above.
            String currList = mergeDiscoveryList(apiResponse.getData().toString());
            bundle.putString("discovery_list", currList);
        }
        return bundle;
    }

    /**
     * 构建发现页缓存数据JSONObject
     *
     * @return JSONObject对象
     */
    private JSONObject buildFlagInfos() {
        JSONArray data;
        JSONObject jsonObj = new JSONObject();
        JSONObject json;
        data = new JSONArray();
        SharedPreferences sharedPreferences = NineGameClientApplication.getInstance().getPrefs();
        // With no stored list, the returned object is empty and has no flagInfos key.
        String listStr = sharedPreferences.getString("pref_key_discovery_list", null);
        if (null != listStr) {
            try {
                JSONArray listArr = new JSONArray(listStr);
                for (int i = 0; i < listArr.length(); i++) {
                    json = new JSONObject();
                    JSONObject listObj = listArr.getJSONObject(i);
                    // Entries whose lasttime is still the placeholder are skipped;
                    // mergeDiscoveryList gives that value to every entry it adds. A missing
                    // lasttime throws JSONException and ends the loop.
                    if (!listObj.get("lasttime").equals("0000-00-00 00:00:00")) {
                        json.put("code", listObj.get("code"));
                        json.put("lastTime", listObj.get("lasttime"));
                        data.put(json);
                    }
                }
                // flagInfos is only set once every stored entry has been read; a JSONException on
                // any entry leaves the returned object empty.
                jsonObj.put("flagInfos", data);
            } catch (JSONException e) {
                Logger.warn(e);
            }
        }
        return jsonObj;
    }

    /**
     * 增量更新发现页缓存数据
     *
     * @param result 网络请求返回数据
     * @return 合并后发现页数据
     */
    private String mergeDiscoveryList(String result) {
        JSONObject dataObj = null;
        JSONArray mergeListArr;
        JSONObject innerJsonObj;
        SharedPreferences sharedPreferences = NineGameClientApplication.getInstance().getPrefs();
        String listStr = sharedPreferences.getString("pref_key_discovery_list", null);
        // First merge: every server entry is stored as sent, plus a placeholder lasttime and
        // clickstate "0".
        if (null == listStr) {
            mergeListArr = new JSONArray();
            try {
                dataObj = new JSONObject(result);
                JSONObject jsonObj = dataObj.getJSONObject("DiscoveryData");
                JSONObject innerJson = jsonObj.getJSONObject("data");
                JSONArray dataArr = innerJson.getJSONArray("list");
                for (int i = 0; i < dataArr.length(); i++) {
                    innerJsonObj = dataArr.getJSONObject(i);
                    innerJsonObj.put("lasttime", "0000-00-00 00:00:00");
                    innerJsonObj.put("clickstate", "0");
                    mergeListArr.put(innerJsonObj);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse error, the list built so far is returned early, so nothing is saved
                // and the stored time keeps its old value.
                return mergeListArr.toString();
            }
        } else {
            // The merged list follows the server's order and membership. Local entries whose code
            // is absent from the response are dropped. A matched local entry keeps its own extra
            // fields, such as lasttime, but takes the server's display fields and has clickstate
            // reset to "0". An unmatched server entry is added with the placeholder lasttime.
            mergeListArr = new JSONArray();
            boolean exist = false;
            try {
                JSONArray localListArr = new JSONArray(listStr);
                dataObj = new JSONObject(result);
                JSONObject dataJson = dataObj.optJSONObject("DiscoveryData");
                JSONObject innerJson = dataJson.getJSONObject("data");
                JSONArray resultListArr = innerJson.getJSONArray("list");
                for (int j = 0; j < resultListArr.length(); j++) {
                    exist = false;
                    JSONObject json = new JSONObject();
                    JSONObject resultListObj = resultListArr.getJSONObject(j);
                    String resultCode = resultListObj.getString("code");
                    for (int i = 0; i < localListArr.length(); i++) {
                        JSONObject localListObj = localListArr.getJSONObject(i);
                        Object localCode = localListObj.get("code");
                        // resultCode is a String, so this matches only when the stored code is a
                        // JSON string equal to it.
                        if (resultCode.equals(localCode)) {
                            localListObj.put("summary", resultListObj.getString("summary"));
                            localListObj.put("flagNum", resultListObj.getString("flagNum"));
                            localListObj.put("imageUrl", resultListObj.getString("imageUrl"));
                            localListObj.put("iconUrl", resultListObj.getString("iconUrl"));
                            localListObj.put("name", resultListObj.getString("name"));
                            localListObj.put("groupCode", resultListObj.getString("groupCode"));
                            localListObj.put("code", resultListObj.getString("code"));
                            localListObj.put("effectType", resultListObj.getString("effectType"));
                            localListObj.put("flagType", resultListObj.getString("flagType"));
                            localListObj.put("url", resultListObj.getString("url"));
                            localListObj.put("clickstate", "0");
                            localListObj.put("loginFlag", resultListObj.getInt("loginFlag"));
                            localListObj.put("loginWord", resultListObj.getString("loginWord"));
                            // The local object itself is appended after being updated, which is
                            // how its lasttime carries into the merged list.
                            mergeListArr.put(localListObj);
                            exist = true;
                            // Only the first local entry with this code is used.
                            break;
                        }
                    }

                    if (!exist) {
                        json.put("summary", resultListObj.getString("summary"));
                        json.put("flagNum", resultListObj.getString("flagNum"));
                        json.put("imageUrl", resultListObj.getString("imageUrl"));
                        json.put("iconUrl", resultListObj.getString("iconUrl"));
                        json.put("name", resultListObj.getString("name"));
                        json.put("groupCode", resultListObj.getString("groupCode"));
                        json.put("code", resultListObj.getString("code"));
                        json.put("effectType", resultListObj.getString("effectType"));
                        json.put("flagType", resultListObj.getString("flagType"));
                        json.put("url", resultListObj.getString("url"));
                        json.put("clickstate", "0");
                        json.put("loginFlag", resultListObj.getInt("loginFlag"));
                        json.put("loginWord", resultListObj.getString("loginWord"));
                        json.put("lasttime", "0000-00-00 00:00:00");
                        mergeListArr.put(json);
                    }
                }
            } catch (JSONException e) {
                // A JSONException part-way through, such as a missing field on one server entry,
                // is only logged. The entries merged so far are still saved below together with
                // the new time.
                Logger.warn(e);
            }
        }

        // currTime is read again from the same response and stays null when the server data lacks
        // it.
        String currTime = null;
        try {
            JSONObject jsonObj = dataObj.optJSONObject("serverInfo");
            JSONObject dataJsonObj = jsonObj.getJSONObject("data");
            currTime = dataJsonObj.getString("currTime");
        } catch (JSONException e) {
            // 取不到服务器时间时保持为 null
        }
        SharedPreferences.Editor editor = NineGameClientApplication.getInstance().getPrefs().edit();
        editor.putString("pref_key_discovery_last_time", currTime);
        editor.putString("pref_key_discovery_list", mergeListArr.toString());
        // commit writes both keys in one step, so the next parseResult sees the new time and list
        // together.
        editor.commit();
        return mergeListArr.toString();

    }

    /**
     * 解析请求数据当前时间
     *
     * @param result 返回请求数据
     * @return 当前时间
     */
    private String parseCurrTime(String result) {
        // The placeholder is returned when currTime cannot be read.
        String currTime = "0000-00-00 00:00:00";
        try {
            JSONObject json = new JSONObject(result);
            JSONObject jsonObj = json.optJSONObject("serverInfo");
            JSONObject dataJsonObj = jsonObj.getJSONObject("data");
            currTime = dataJsonObj.getString("currTime");
        } catch (JSONException e) {
            Logger.warn(e);
        }
        return currTime;
    }
}
