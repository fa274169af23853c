/*
 * Builds the "client" description of the device and app that is attached to bridge requests, and
 * merges it into request parameters. buildClientParams caches one object for native callers and
 * one for H5 callers, so later calls in the process return the same instance. mergeClientParams
 * copies that object beneath the caller's own keys, and injectClientParams writes the result back
 * into params under "client".
 */
package cn.lanvitor.api.bridge.handlers;

import cn.lanvitor.biz.util.InstalledAppsCollector;
import android.content.Context;
import android.os.Build;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.module.debug.Logger;

import java.util.Iterator;

import org.json.JSONObject;

@Deprecated
public class ClientParams {
    private static JSONObject cache;
    private static JSONObject h5Cache;

    public static JSONObject buildClientParams(Context context, boolean isFromClient) {
        JSONObject clientParams = null;
        // The cached object is returned as is, without a copy, so a caller that changes it changes
        // what every later call sees.
        if (isFromClient && cache != null) {// just build clientParams once, will not consider user info.
            return cache;
        }
        if (!isFromClient && h5Cache != null) {
            return h5Cache;
        }

        try {
            clientParams = new JSONObject();
            clientParams.put("caller", isFromClient ? "native" : "h5");
            clientParams.put("os", "android");
            clientParams.put("ver", InstalledAppsCollector.getVersionName(context));
            clientParams.put("uuid", NineGameClientApplication.getInstance().getOrCreateUuid());
            clientParams.put("ch", AppUtils.getChannel(context));
            clientParams.put("tpl_ver", AppUtils.getTemplateVersion(context));
            JSONObject ex = new JSONObject();
            String imei = AppUtils.getImei(context);
            // A null IMEI becomes an empty string, so the key is always present.
            ex.put("imei", (imei == null) ? "" : imei);
            ex.put("model", JsonUtils.sanitize(android.os.Build.MODEL));
            ex.put("systemversion", android.os.Build.VERSION.SDK);
            ex.put("network", NetworkUtils.getInstance().getNetworkType());
            ex.put("appName", "jy_gamemanager");
            ex.put("appFlag", "0");
            ex.put("imsi", AppUtils.getImsi(context));
            clientParams.put("ex", ex);
            // Only a fully built object is cached. If any step throws, null is returned and the
            // next call tries again.
            if (isFromClient) {
                cache = clientParams;
            } else {
                h5Cache = clientParams;
            }
        } catch (Exception e) {
            clientParams = null;
            Logger.error(e);
        }
        return clientParams;
    }

    /**
     * Merge the client input js parameters with the generated clientParams. if clientPrarms is null, just return a copy
     * of paramJSON. if clientParams is not null and paramJSON is null, return a copy of clientParams
     *
     * @return the merged jsonobject or null if both ParamJSON and clientParams are null or merging fails;
     */
    private static JSONObject mergeClientParams(JSONObject paramJSON, boolean isFromClient) {
        JSONObject merged = null;

        try {
            JSONObject clientParams = buildClientParams(NineGameClientApplication.getInstance(), isFromClient);
            if (paramJSON != null) {
                // Copying through toString keeps the merge from changing the cached client object.
                merged = new JSONObject(paramJSON.toString());
                if (clientParams != null) {
                    Iterator<String> it = clientParams.keys();
                    String key = null;
                    while (it.hasNext()) {
                        key = it.next();
                        // Keys from the page win. For a page client {"ch":"x"}, the result keeps
                        // ch "x" and gains os, ver, uuid and the other generated keys.
                        if (key != null && !merged.has(key)) {
                            merged.put(key, clientParams.get(key));
                        }
                    }
                }
            } else {
                if (clientParams != null) {
                    merged = new JSONObject(clientParams.toString());
                }
            }
        } catch (Exception e) {
            merged = null;
            Logger.error(e);
        }

        return merged;
    }

    public static boolean injectClientParams(JSONObject params, boolean isFromClient) {
        boolean injected = false;
        try {
            if (params != null) {
                // A missing or non-object "client" gives null here, so merged becomes a copy of
                // the generated params alone.
                JSONObject merged = mergeClientParams(params.optJSONObject("client"),isFromClient);
                if (merged != null) {
                    // The method returns true only when "client" was replaced. Null params or a
                    // failed merge leave params unchanged and return false.
                    params.put("client", merged);
                    injected = true;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return injected;
    }

}
