/*
 * Wraps a game's JSON description in BridgeParams views and builds that description from a server
 * response. The root view holds the "gameInfo" object. Each getter creates a view over one child
 * object (key, base, detail, status, pkg) on first use and caches it; apk is nested inside pkg.
 * buildGameInfo fills these views from the response's "game" and optional "gpkg" objects and
 * returns the root JSON, and resolvePlayType reads them back to classify how the game is played.
 */
package cn.lanvitor.api.bridge.handlers;

import android.text.TextUtils;

import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameInfo {

    private BridgeParams baseInfo;
    private BridgeParams apkInfo;
    private BridgeParams statusInfo;
    private BridgeParams pkgInfo;
    private BridgeParams detailInfo;
    private BridgeParams keyInfo;


    /**
     * This is the root view. Every child view is looked up from its JSON, and both constructors
     * set it.
     */
    BridgeParams gameInfo;

    /**
     * 初始化游戏基本信息
     */
    public GameInfo() {
        gameInfo = new BridgeParams(this, "gameInfo");
    }

    /**
     * 构造方法
     *
     * @param inputParams 映射参数
     */
    public GameInfo(JSONObject inputParams) {
        gameInfo = new BridgeParams(this, inputParams, "gameInfo");
    }

    /**
     * 获取游戏信息
     *
     * @return
     */
    public BridgeParams getGameInfo() {
        return gameInfo;
    }

    /**
     * 获取游戏关键信息
     *
     * @return
     */
    public BridgeParams getKeyInfo() {
        // Each child view is built once and then reused, so a later replacement of the root's
        // "key" object is not picked up.
        if (keyInfo == null) {
            JSONObject keyJSON = JsonUtils.getJSONObject(gameInfo.getJson(), "key");
            keyInfo = new BridgeParams(this, keyJSON, "key");
        }
        return keyInfo;
    }

    /**
     * 获取基本游戏基本信息
     *
     * @return
     */
    public BridgeParams getBaseInfo() {
        if (baseInfo == null) {
            JSONObject baseJSON = JsonUtils.getJSONObject(gameInfo.getJson(), "base");
            baseInfo = new BridgeParams(this, baseJSON, "base");
        }
        return baseInfo;
    }

    /**
     * 获取基本游戏详细信息
     *
     * @return
     */
    public BridgeParams getDetailInfo() {
        if (detailInfo == null) {
            JSONObject statusJSON = JsonUtils.getJSONObject(gameInfo.getJson(), "detail");
            detailInfo = new BridgeParams(this, statusJSON, "detail");
        }
        return detailInfo;
    }

    /**
     * 获取基本游戏状态信息
     *
     * @return
     */
    public BridgeParams getStatusInfo() {
        if (statusInfo == null) {
            JSONObject statusJSON = JsonUtils.getJSONObject(gameInfo.getJson(), "status");
            statusInfo = new BridgeParams(this, statusJSON, "status");
        }
        return statusInfo;
    }

    /**
     * 获取游戏安装包信息
     *
     * @return
     */
    public BridgeParams getApkInfo() {
        if (apkInfo == null) {
            // apk is read from the pkg view's JSON, so this call also creates the pkg view.
            JSONObject apkJSON = JsonUtils.getJSONObject(getPkgInfo().getJson(), "apk");
            apkInfo = new BridgeParams(this, apkJSON, "apk");
        }
        return apkInfo;
    }

    /**
     * 获取游戏包信息
     *
     * @return
     */
    public BridgeParams getPkgInfo() {
        if (pkgInfo == null) {
            JSONObject apkJSON = JsonUtils.getJSONObject(gameInfo.getJson(), "pkg");
            pkgInfo = new BridgeParams(this, apkJSON, "pkg");
        }
        return pkgInfo;
    }

    /**
     * resolvePlayType: 获取游戏的 playType
     *
     * @return 1 playType 为 0 或 1 且有下载地址
     * 2 playType 为 -1 且有服务地址
     * 0 其他情况
     */
    public int resolvePlayType() {
        // -1 is the fallback when base has no playType. For example, playType 0 with a download
        // url gives 1, -1 with a server url gives 2, and 1 without a download url gives 0.
        int playType = getBaseInfo().getInt("playType", -1);
        String downloadUrl = getApkInfo().getString("downloadUrl");
        String svrUrl = getBaseInfo().getString("serverUrl");
        if ((playType == 1 || playType == 0)
                && !TextUtils.isEmpty(downloadUrl)) {
            playType = 1;
        } else if (playType == -1 && !TextUtils.isEmpty(svrUrl)) {
            playType = 2;
        } else {
            playType = 0;
        }
        return playType;
    }

    /**
     * 构建GameInfo的方法，将json对象构建为GameInfo对象。
     *
     * @param response
     * @param wirpConfig
     * @return
     */
    public static JSONObject buildGameInfo(JSONObject response, boolean wirpConfig) {
        JSONObject gameInfoJSON = null;
        try {
            // "game" is required, and without it the method returns null; "gpkg" may be absent.
            JSONObject gameJSON = response.getJSONObject("game");
            JSONObject gpkgJSON = response.optJSONObject("gpkg");
            GameInfo gameInfo = new GameInfo();
            int gameId = gameJSON.getInt("id");
            // Without gpkg, the key view keeps -1 for pkgId and versionCode, a null pkgName and no
            // totalFileSize.
            int gpkgId = -1;
            int versionCode = -1;
            String pkgName = null;

            if (gpkgJSON != null) {
                gpkgId = gpkgJSON.getInt("id");
                versionCode = gpkgJSON.getInt("orgVersionCode");
                pkgName = gpkgJSON.getString("packageName");
                gameInfo.getApkInfo().put("isDefaultCh", JsonUtils.getBoolean(gpkgJSON, "isDefaultCh"));
                gameInfo.getApkInfo().put("pkgName", pkgName);
                gameInfo.getApkInfo().put("versionName", gpkgJSON.getString("versionName"));
                gameInfo.getApkInfo().put("versionCode", versionCode);
                gameInfo.getApkInfo().put("downloadUrl", gpkgJSON.getString("downUrl"));
                long totalSize = gpkgJSON.getLong("fileSize");
                gameInfo.getApkInfo().put("fileSize", totalSize);
                gameInfo.getApkInfo().put("pkgId", gpkgId);
                // These extras sit in their own try, so a missing description or a bad value is
                // logged and does not drop the rest of the package data.
                try {
                    gameInfo.getApkInfo().put("demoPackage", gpkgJSON.opt("demoPackage"));
                    gameInfo.getApkInfo().put("orientation", gpkgJSON.optInt("orientation", 0));
                    gameInfo.getApkInfo().put("demoSize",gpkgJSON.opt("demoSize"));
                    gameInfo.getDetailInfo().put("description", gameJSON.getString("description"));
                } catch (Exception ex) {
                    Logger.error(ex);
                }
                // Each data package becomes a {pkgId, downloadUrl, extractPath, fileSize} entry
                // under pkg.data, and its size is added to the total. For example, an apk of 100
                // bytes with data packages of 20 and 30 gives totalFileSize 150.
                if (gpkgJSON.has("dataPkgsField")) {
                    JSONArray gpkgArr = gpkgJSON.getJSONArray("dataPkgsField");
                    int datatPkgCount = gpkgArr != null ? gpkgArr.length() : 0;
                    JSONArray reserveAll = new JSONArray();
                    gameInfo.getPkgInfo().put("data", reserveAll);
                    for (int dat = 0; dat < datatPkgCount; dat++) {
                        JSONObject gpkgJSONObject = gpkgArr.getJSONObject(dat);
                        totalSize += gpkgJSONObject.getLong("fileSize");
                        JSONObject packageJSONObject = new JSONObject();
                        packageJSONObject.put("pkgId", gpkgJSONObject.getInt("id"));
                        packageJSONObject.put("downloadUrl", gpkgJSONObject.getString("downUrl"));

                        packageJSONObject.put("extractPath", gpkgJSONObject.getString("datapkgInstallPath"));
                        packageJSONObject.put("fileSize", gpkgJSONObject.getLong("fileSize"));
                        reserveAll.put(packageJSONObject);
                    }

                }
                gameInfo.getKeyInfo().put("totalFileSize", totalSize);
            }

            gameInfo.getKeyInfo().put("gameId", gameId);
            gameInfo.getKeyInfo().put("versionCode", versionCode);
            gameInfo.getKeyInfo().put("pkgId", gpkgId);
            gameInfo.getKeyInfo().put("pkgName", pkgName);

            gameInfo.getBaseInfo().put("gameId", gameId);
            // oldGameId is given the game id as its fallback when the response has no "oldId".
            gameInfo.getBaseInfo().put("oldGameId", JsonUtils.getInt(gameJSON, "oldId", gameId));
            gameInfo.getBaseInfo().put("gameName", gameJSON.getString("name"));
            gameInfo.getBaseInfo().put("gameShortName", gameJSON.getString("shortName"));
            gameInfo.getBaseInfo().put("gameIcon", gameJSON.getString("logourl"));
            // These getString and getBoolean calls require their keys, so any absent one aborts
            // the build and returns null.
            gameInfo.getBaseInfo().put("isSimple", gameJSON.getBoolean("issimple"));
            gameInfo.getBaseInfo().put("category", gameJSON.getString("category"));
            // playType is stored from "downtype" as a string, and resolvePlayType reads it back
            // through getInt.
            gameInfo.getBaseInfo().put("playType", gameJSON.getString("downtype"));
            gameInfo.getBaseInfo().put("opStatus", gameJSON.getString("operationStatus"));
            gameInfo.getBaseInfo().put("excellent", gameJSON.optInt("excellent", 0));
            gameInfo.getBaseInfo().put("serverUrl", gameJSON.optString("svrUrl"));
            gameInfo.getStatusInfo().put("avrgScore", gameJSON.getString("avrgScore"));

            // With wirpConfig the result is wrapped as {"gameInfo": ...}; otherwise the root JSON
            // itself is returned.
            if (wirpConfig) {
                gameInfoJSON = new JSONObject();
                JsonUtils.put(gameInfoJSON, "gameInfo", gameInfo.getGameInfo().getJson());
            } else {
                gameInfoJSON = gameInfo.getGameInfo().getJson();
            }
        } catch (JSONException e) {
            // Only JSONException is caught here, and the result is null on any missing required
            // field.
            gameInfoJSON = null;
            Logger.warn(e);
        }
        return gameInfoJSON;
    }

}
