/*
 * Builds request URLs, the JSON client envelope and batch sub-requests for the operations in this
 * package, and splits batch replies. buildQuery and getClient each keep a static cache of the
 * parts fixed for the run, guarded by the class lock, and add session values (ucid, sid), network
 * type and template version fresh on every call, so a login or logout shows up on the next
 * request. clearClient drops only the cached envelope; the cached query stays until cachedQuery is
 * reset.
 */
package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.InstalledAppsCollector;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.dns.ApiHost;
import cn.lanvitor.lib.datadroid.b.DataException;
import cn.lanvitor.net.json.ApiRequest;
import cn.lanvitor.net.json.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {

    /**
     * Template envelope built on the first getClient call; callers only ever receive copies of it.
     */
    public static ApiRequest cachedClient = null;

    /**
     * Fixed part of the URL query, built once by buildQuery; clearClient does not reset it.
     */
    public static String cachedQuery = null;

    /**
     * Result is host, then path, then the query string from buildQuery, which begins with '?', so
     * the path should not carry its own query.
     */
    public static String buildUrl(final Context context, String path, int hostType) {
        StringBuilder sb = new StringBuilder(ApiHost.getInstance().getHost(hostType));
        sb.append(path);
        sb.append(buildQuery(context));
        return sb.toString();
    }

    /**
     * Same as the three-argument form with host type 0.
     */
    public static String buildUrl(final Context context, String path) {
        StringBuilder sb = new StringBuilder(ApiHost.getInstance().getHost(0));
        sb.append(path);
        sb.append(buildQuery(context));
        return sb.toString();
    }

    /**
     * No query string: used by operations that send client data in a JSON body instead.
     */
    public static String buildUrl(String path, int hostType) {
        StringBuilder sb = new StringBuilder(ApiHost.getInstance().getHost(hostType));
        sb.append(path);
        return sb.toString();
    }

    public static String buildUrl(String path) {
        StringBuilder sb = new StringBuilder(ApiHost.getInstance().getHost(0));
        sb.append(path);
        return sb.toString();
    }

    /**
     * Returns a new ApiRequest per call, parsed from the cached template's text, so data and
     * extras that callers set never reach the template or other requests; returns null if any JSON
     * step fails.
     */
    public static synchronized ApiRequest getClient(Context context) {
        JSONObject extra = new JSONObject();
        ApiRequest request = null;
        try {
            // First call builds the template with device and app fields, which are then reused
            // until clearClient runs.
            if (cachedClient == null) {
                cachedClient = new ApiRequest("native", "android", InstalledAppsCollector.getVersionName(context),
                        NineGameClientApplication.getInstance().getOrCreateUuid(), AppUtils.getChannel(context), AppUtils.getTemplateVersion(context));

                extra.put("width", String.valueOf(JsonUtils.getScreenWidth(context)));
                extra.put("height", String.valueOf(JsonUtils.getScreenHeight(context)));
                extra.put("model", JsonUtils.sanitize(Build.MODEL));
                extra.put("appName", context.getString(R.string.server_app_name));
                extra.put("appFlag", context.getString(R.string.server_app_flag));

                extra.put("mac", AppUtils.getMac(context));
                extra.put("imei", AppUtils.getImei(context));
                extra.put("imsi", AppUtils.getImsi(context));
                extra.put("defaultChFlag", "1");
                cachedClient.setExtra(extra);
            } else {
                // Template version is re-read on every later call, unlike the other template
                // fields.
                cachedClient.setTplVer(AppUtils.getTemplateVersion(context));
            }
            // ucid and sid are written into the template's client object on every call, before the
            // copy is taken, so the copy carries the current session.
            cachedClient.getJSONObject("client")
                    .put("ucid", NineGameClientApplication.getInstance().getAccountManager().getUcid());
            cachedClient.getJSONObject("client")
                    .put("sid", NineGameClientApplication.getInstance().getAccountManager().getSid());

            request = new ApiRequest(cachedClient.toString());
            request.putExtra("network", NetworkUtils.getInstance().getNetworkType());
            request.setExtra(JsonUtils.getDefaultParams());
        } catch (JSONException e) {
            Logger.log(e);
            request = null;
        }
        return request;
    }

    /**
     * Forces the next getClient to rebuild the template, re-reading device and app fields.
     */
    public synchronized static void clearClient() {
        cachedClient = null;
    }

    /**
     * Builds one sub-request for a batch body; the id becomes the key of that sub-reply in the
     * server's data object, which TopicOperation looks up by. page is left out when null.
     */
    public static JSONObject buildRequestJson(String id, String service, Object data,
            JSONObject page) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("id", id);
            ret.put("service", service);
            ret.put("data", data);
            if (page != null) {
                ret.put("page", page);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return ret;
    }

    /**
     * E.g. (1, 1, "") gives page 1, size 1 and an empty order.
     */
    public static JSONObject buildPageParams(int page, int size, String order) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("page", page);
            ret.put("size", size);
            ret.put("order", order);
        } catch (Exception e) {
            Logger.log(e);
        }
        return ret;
    }

    /**
     * The fixed part is built once under the class lock; network, ucid, sid and template version
     * are appended anew on each call.
     */
    private static synchronized String buildQuery(final Context context) {
        if (cachedQuery == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("?platform=android");
            sb.append("&version=").append(InstalledAppsCollector.getVersionName(context));
            sb.append("&uuid=").append(NineGameClientApplication.getInstance().getOrCreateUuid());
            sb.append("&ch=").append(AppUtils.getChannel(context));
            sb.append("&build=").append(context.getString(R.string.build));
            sb.append("&app_name=" + context.getString(R.string.server_app_name));
            sb.append("&app_flag=" + context.getString(R.string.server_app_flag));
            sb.append("&defaultChFlag=").append("1");
            cachedQuery = sb.toString();
        }
        String network = "&network=" + NetworkUtils.getInstance().getNetworkType();
        String ucid = "&ucid=" + NineGameClientApplication.getInstance().getAccountManager().getUcid();
        String sid = "&sid=" + NineGameClientApplication.getInstance().getAccountManager().getSid();
        String version = "&template_version=" + AppUtils.getTemplateVersion(context);
        return cachedQuery + network + ucid + sid + version;
    }

    /**
     * Each successful entry goes under "<key>Data", with its page under "<key>Page". Throws c when
     * no entry succeeded.
     */
    static Bundle parseBatch(String data, String... keys) throws DataException {
        Bundle bundle = new Bundle();
        ApiResponse apiResponse = new ApiResponse(data);
        // The top-level reply must succeed and carry an object whose members are the per-key
        // sub-replies.
        if (!apiResponse.isSuccess() || !(apiResponse.getData() instanceof JSONObject)) {
            throw new DataException();
        }
        JSONObject dataJson = (JSONObject) apiResponse.getData();
        boolean hasResult = false;
        for (String key : keys) {
            JSONObject entry = dataJson.optJSONObject(key);
            // A missing key is skipped, not treated as an error.
            if (entry == null) {
                continue;
            }
            ApiResponse entryResponse = new ApiResponse(entry.toString());
            // E.g. keys ("a","b") with only "a" succeeding gives aData (and aPage if paged); b is
            // left out and no exception is raised.
            if (entryResponse.isSuccess() && entryResponse.getData() != null) {
                hasResult = true;
                bundle.putString(key + "Data", entryResponse.getData().toString());
                if (entryResponse.getPage() != null) {
                    bundle.putString(key + "Page", entryResponse.getPage().toString());
                }
            }
        }
        if (!hasResult) {
            throw new DataException();
        }
        return bundle;
    }

}
