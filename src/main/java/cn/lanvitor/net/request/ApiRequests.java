/*
 * Static factories that build the client's network Request objects, one per server call. Each
 * creates a Request with its own numeric type code, usually sets a server path, sometimes a max
 * age and cache and persistence flags, then stores its arguments under parameter keys. Some keys
 * come from operation and handler classes' constants, so the builder and the code reading the
 * request use the same names. The methods only build and return requests and keep no state.
 * Several factories share a path such as /combine or /tclient.html and differ only in type code,
 * cache settings and parameters.
 */
package cn.lanvitor.net.request;

import android.os.Build;

import cn.lanvitor.R;
import cn.lanvitor.api.bridge.handlers.SyncGiftBookRequest;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.operation.GameIdByPackageOperation;
import cn.lanvitor.net.operation.GameCommentOperation;
import cn.lanvitor.net.operation.FeedbackOperation;
import cn.lanvitor.net.operation.GameInfoByParamsOperation;
import cn.lanvitor.net.operation.GameListOperation;
import cn.lanvitor.net.operation.HtmlTemplateHandler;
import cn.lanvitor.net.operation.NewVersionHandler;
import cn.lanvitor.net.operation.ReportOperation;
import cn.lanvitor.net.operation.SearchAutoCompleteOperation;
import cn.lanvitor.net.operation.SplashUpdateOperation;

/**
 * 集中处理各个Request请求对象
 * 
 */
public final class ApiRequests {
    
    /**
     * Package names and the update type are keyed by GameIdByPackageOperation's constants; the
     * result is cacheable with a max age of 300.
     */
    public static Request getGameIdForPkg(String packageNames, int updateType) {
        Request req = new Request(1401);
        req.setPath("/api/game.basic.getGameIdForPkg");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.put(GameIdByPackageOperation.GAME_LIST_KEY, packageNames);
        req.put(GameIdByPackageOperation.UPDATE_TYPE_KEY, updateType);
        return req;
    }
    
    /**
     * Sets a max age of 300 but never calls setCacheEnabled, so caching stays at whatever the
     * Request default is.
     */
    public static Request getUpdatableApps(String gameUpdateInfos) {
        Request req = new Request(1201);
        req.setPath("/api/game.basic.getUpdatableApps");
        req.setMaxAge(300);
        req.put("gameUpdateInfos", gameUpdateInfos);
        return req;
    }
    
    /**
     * Both values are keyed by NewVersionHandler's constants; cid goes under versionCodeKey.
     */
    public static Request upgradeCheck(String apiVersion, String cid) {
        Request req = new Request(1501);
        req.setPath("/upgrade.html");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.put(NewVersionHandler.apiVersionKey, apiVersion);
        req.put(NewVersionHandler.versionCodeKey, cid);
        return req;
    }
    
    /**
     * No max age or cache settings; cid is sent as the "body" parameter.
     */
    public static Request getNoticeList(String cid) {
        Request req = new Request(1601);
        req.setPath("/tclient/getnoticelist.html");
        req.put("body", cid);
        return req;
    }
    
    public static Request getSplashUpdate(String resourceId) {
        Request req = new Request(1701);
        req.setPath("/tclient/splashupdate.html");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        // resourceId is keyed by SplashUpdateOperation.resKey.
        req.put(SplashUpdateOperation.resKey, resourceId);
        return req;
    }
    
    /**
     * Caching is switched off explicitly for this comment submission; ucid is sent under
     * GameCommentOperation.sourceKey.
     */
    public static Request addCommentScore(String gameId, String score, String content, String version,
            String ucid) {
        Request req;
        req = new Request(1801);
        req.setPath("/api/user.comment.addCommentScore");
        req.setCacheEnabled(false);
        req.put(GameCommentOperation.gameIdKey, gameId);
        req.put(GameCommentOperation.scoreKey, score);
        req.put(GameCommentOperation.commentKey, content);
        req.put(GameCommentOperation.gameVersionKey, version);
        req.put(GameCommentOperation.sourceKey, ucid);
        return req;
    }
    
    /**
     * Shares its report.html path with reportDetail; the two differ in type code and in which
     * class's keys hold the arguments. Here cid, resourceId and timestamp fill FeedbackOperation's
     * content, email and model keys in that order.
     */
    public static Request reportEvent(String cid, String resourceId, String timestamp) {
        Request req = new Request(1901);
        req.setPath("/tpl/android/tclient/evolution/other/report.html");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.put(FeedbackOperation.contentKey, cid);
        req.put(FeedbackOperation.emailKey, resourceId);
        req.put(FeedbackOperation.modelKey, timestamp);
        return req;
    }
    
    /**
     * The nine strings map by position onto ReportOperation keys, from cid under gameIdKey down to
     * timeStamp under emailKey, so swapping two arguments at a call site swaps the fields the
     * server receives.
     */
    public static Request reportDetail(String cid, String resourceId, String timestamp,
            String sign, String accountId, String versionCode, String status, String siteId, String timeStamp) {
        Request req = new Request(2001);
        req.setPath("/tpl/android/tclient/evolution/other/report.html");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.put(ReportOperation.gameIdKey, cid);
        req.put(ReportOperation.gameNameKey, resourceId);
        req.put(ReportOperation.gameVersionKey, timestamp);
        req.put(ReportOperation.contentKey, sign);
        req.put(ReportOperation.modelKey, accountId);
        req.put(ReportOperation.reportTypeKey, versionCode);
        req.put(ReportOperation.uidKey, status);
        req.put(ReportOperation.telKey, siteId);
        req.put(ReportOperation.emailKey, timeStamp);
        return req;
    }
    
    /**
     * desp is sent as the autocomplete keyword under SearchAutoCompleteOperation's key.
     */
    public static Request getAutocomplete(String desp) {
        Request req = new Request(2101);
        req.setPath("/autocomplete.html");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.put(SearchAutoCompleteOperation.keyword, desp);
        return req;
    }
    
    public static Request getUpgradeTemplates(String resourceId) {
        Request req = new Request(2201);
        req.setPath("/upgrade_templates.html");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        // resourceId is sent under HtmlTemplateHandler.platformKey.
        req.put(HtmlTemplateHandler.platformKey, resourceId);
        return req;
    }
    
    /**
     * Uses the same /tclient.html path as getTclientParams but type 2301 and
     * GameInfoByParamsOperation's key constants instead of the literal "key" and "params".
     */
    public static Request getTclientPage(String resultDescription, String taskDesp) {
        Request req = new Request(2301);
        req.setPath("/tclient.html");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.put(GameInfoByParamsOperation.KEY_NAME, resultDescription);
        req.put(GameInfoByParamsOperation.PARAMS_KEY, taskDesp);
        return req;
    }
    
    /**
     * Arguments map by position, not by name: page goes under columnId, key under extReview, descp
     * under orderBy, fnotfy under page and filesize under size.
     */
    public static Request getAdGameList(int page, int key, String descp, int fnotfy, int filesize) {
        Request req = new Request(2501);
        req.setPath("/api/op.ad.adm.getGameList");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.put("columnId", page);
        req.put("extReview", key);
        req.put("orderBy", descp);
        req.put("page", fnotfy);
        req.put("size", filesize);
        return req;
    }
    
    /**
     * Cached with a max age of 3600, twelve times the 300 that most factories here use.
     */
    public static Request getStrategyArticle(String packageName) {
        Request req = new Request(2401);
        req.setPath("/api/article.strategy");
        req.setMaxAge(3600);
        req.setCacheEnabled(true);
        req.put("apk", packageName);
        return req;
    }
    
    public static Request getDataPkgInfo(String installedGames) {
        Request req = new Request(2601);
        req.setPath("/tclient/getdatapkginfo.html");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        // installedGames is sent as datapkgInstallPaths.
        req.put("datapkgInstallPaths", installedGames);
        return req;
    }

    /**
     * Has no fixed path: the target travels as the "url" parameter with data, page and service.
     * Caching is turned on only when cacheDuration is positive; for example 600 gives max age 600
     * with caching and persistence on, while 0 or a negative value leaves all three at the Request
     * defaults. The raw cacheDuration is still sent as "cache" in every case.
     */
    public static Request getUrlData(String msg, String params, String flag, String method, int cacheDuration) {
        Request req = new Request(3101);
        // Both debug lines pass an empty argument array to Logger.debug.
        Logger.debug("URL: " + msg, new Object[0]);
        Logger.debug("CACHE_TIME: " + cacheDuration, new Object[0]);
        if (cacheDuration > 0) {
            req.setMaxAge(cacheDuration);
            req.setCacheEnabled(true);
            req.setPersistent(true);
        }
        req.put("url", msg);
        req.put("data", params);
        req.put("page", flag);
        req.put("service", method);
        req.put("cache", cacheDuration);
        return req;
    }
    
    /**
     * Paged search: pageIndex and pageSize become page and size next to the package names.
     */
    public static Request listGamesByPkgName(String pkgNames, int pageIndex, int pageSize) {
        Request req = new Request(3201);
        req.setPath("/api/game.search.listByPkgName");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.put("pkgName", pkgNames);
        req.put("page", pageIndex);
        req.put("size", pageSize);
        return req;
    }
    
    /**
     * params goes under "key" and siteId under "params".
     */
    public static Request getTclientParams(String params, String siteId) {
        Request req = new Request(3301);
        req.setPath("/tclient.html");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.put("key", params);
        req.put("params", siteId);
        return req;
    }
    
    /**
     * Mixes caller values with device data read at call time: userId under lastTime, postType
     * under imei, the MAC from AppUtils, the build string resource and the SDK level. It calls
     * getString on NineGameClientApplication.getInstance(), so the application object must exist
     * before this runs.
     */
    public static Request getBasicConfigList(String userId, String postType) {
        NineGameClientApplication application = NineGameClientApplication.getInstance();
        Request req = new Request(3401);
        req.setPath("/api/client.basic.config.list");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.put("lastTime", userId);
        req.put("imei", postType);
        req.put("mac_address", AppUtils.getMac(application));
        req.put("build", application.getString(R.string.build));
        req.put("api_level", String.valueOf(Build.VERSION.SDK_INT));
        // uid is always sent as an empty string.
        req.put("uid", "");
        return req;
    }
    
    /**
     * Seven arguments map by position: status to gameList, accountId to hasIMEI, lastTime, imsi to
     * imei, resource to model, zoneId to systemversion and siteId to network.
     */
    public static Request getNetGameInfoList(String status, int accountId, long lastTime, String imsi,
            String resource, int zoneId, String siteId) {
        Request req = new Request(3501);
        req.setPath("/api/game.msg.getNetGameInfoList");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.put("gameList", status);
        req.put("hasIMEI", accountId);
        req.put("lastTime", lastTime);
        req.put("imei", imsi);
        req.put("model", resource);
        req.put("systemversion", zoneId);
        req.put("network", siteId);
        return req;
    }
    
    /**
     * No parameters; a max age is set without enabling caching.
     */
    public static Request getBookedUpdateList() {
        Request req = new Request(3701);
        req.setPath("/api/op.ka.msg.bookedUpdateList");
        req.setMaxAge(300);
        return req;
    }
    
    /**
     * The activity factories from here to cancelActivity set no cache options and identify the
     * activity by scene id; cancelActivity alone uses the plural key "sceneIds".
     */
    public static Request dredgeActivity(String sceneId) {
        Request req = new Request(3801);
        req.setPath("/api/op.ka.activity.dredge");
        req.put("sceneId", sceneId);
        return req;
    }
    
    /**
     * vsginfo is sent as the scene id, megcode as content and baseinfo as imei.
     */
    public static Request registerActivity(String vsginfo, String megcode, String baseinfo) {
        Request req = new Request(3901);
        req.setPath("/api/op.ka.activity.register");
        req.put("sceneId", vsginfo);
        req.put("content", megcode);
        req.put("imei", baseinfo);
        return req;
    }
    
    public static Request subscribeActivity(String sceneId, String baseinfo) {
        Request req = new Request(4001);
        req.setPath("/api/op.ka.activity.subscribe");
        req.put("sceneId", sceneId);
        req.put("imei", baseinfo);
        return req;
    }
    
    public static Request getActivity(String sceneId, String baseinfo) {
        Request req = new Request(4101);
        req.setPath("/api/op.ka.activity.get");
        req.put("sceneId", sceneId);
        req.put("imei", baseinfo);
        return req;
    }
    
    public static Request cancelActivity(String sceneId, String baseinfo) {
        Request req = new Request(4201);
        req.setPath("/api/op.ka.activity.cancel");
        req.put("sceneIds", sceneId);
        req.put("imei", baseinfo);
        return req;
    }
    
    /**
     * Caching and persistence are both switched off, as in listBooked.
     */
    public static Request listGot() {
        Request req = new Request(5201);
        req.setPath("/api/op.ka.basic.listGot");
        req.setCacheEnabled(false);
        req.setPersistent(false);
        return req;
    }
    
    /**
     * tag is sent as the sync type under SyncGiftBookRequest.syncTypeKey, which GetGiftListBookedOperation reads.
     */
    public static Request listBooked(int tag) {
        Request req = new Request(5301);
        req.setPath("/api/op.ka.basic.listBooked");
        req.put(SyncGiftBookRequest.syncTypeKey, tag);
        req.setCacheEnabled(false);
        req.setPersistent(false);
        return req;
    }
    
    /**
     * This and the next five combined batches share one shape: the /combine path, max age 300,
     * caching and persistence on, and no parameters, so within this code only the type code tells
     * them apart.
     */
    public static Request getCombinedBatch4301() {
        Request req = new Request(4301);
        req.setPath("/combine");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.setPersistent(true);
        return req;
    }
    
    public static Request getCombinedBatch4401() {
        Request req = new Request(4401);
        req.setPath("/combine");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.setPersistent(true);
        return req;
    }
    
    public static Request getCombinedBatch4501() {
        Request req = new Request(4501);
        req.setPath("/combine");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.setPersistent(true);
        return req;
    }
    
    public static Request getCombinedBatch4601() {
        Request req = new Request(4601);
        req.setPath("/combine");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.setPersistent(true);
        return req;
    }
    
    public static Request getCombinedBatch4901() {
        Request req = new Request(4901);
        req.setPath("/combine");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.setPersistent(true);
        return req;
    }
    
    public static Request getCombinedBatch5001() {
        Request req = new Request(5001);
        req.setPath("/combine");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.setPersistent(true);
        return req;
    }
    
    /**
     * desp is sent as lastTime; cached and persistent.
     */
    public static Request getIncrCount(String desp) {
        Request req = new Request(5101);
        req.setPath("/api/op.ka.basic.getIncrCount");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.setPersistent(true);
        req.put("lastTime", desp);
        return req;
    }
    
    /**
     * No parameters; cached and persistent with max age 300.
     */
    public static Request getNavigationInfo() {
        Request req = new Request(10004);
        req.setPath("/api/layout.navigation.getNavigationInfo");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.setPersistent(true);
        return req;
    }
    
    /**
     * systemVersion is the fixed string "3" and apiLevel the device SDK level as a string, read at
     * call time; no cache options are set.
     */
    public static Request logStat(String stat, String sid) {
        Request req = new Request(5401);
        req.setPath("/api/client.log.stat");
        req.put("business_stat_data", stat);
        req.put("business_stat_ids", sid);
        req.put("systemVersion", "3");
        req.put("apiLevel", String.valueOf(android.os.Build.VERSION.SDK_INT));
        return req;
    }
    
    /**
     * Sends the same systemVersion and apiLevel pair as logStat, plus device identifiers from
     * AppUtils and the build string resource; like getBasicConfigList it needs the application
     * instance to exist.
     */
    public static Request logDebug(String stat, String sid) {
        NineGameClientApplication application = NineGameClientApplication.getInstance();
        Request req = new Request(5501);
        req.setPath("/api/client.log.debug");
        req.put("debug_log_data", stat);
        req.put("debug_log_ids", sid);
        req.put("imei", AppUtils.getImei(application));
        req.put("imsi", AppUtils.getImsi(application));
        req.put("macAddress", AppUtils.getMac(application));
        req.put("systemVersion", "3");
        req.put("apiLevel", String.valueOf(android.os.Build.VERSION.SDK_INT));
        // ucid, bindUserId and bindUserType are sent blank.
        req.put("ucid", "");
        req.put("bindUserId", "");
        req.put("bindUserType", "");
        req.put("build", application.getString(R.string.build));
        return req;
    }
    
    public static Request getCombinedBatch5601() {
        Request req = new Request(5601);
        req.setPath("/combine");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.setPersistent(true);
        return req;
    }
    
    /**
     * Same settings as the other combined batches except a max age of 3600.
     */
    public static Request getCombinedBatch2102() {
        Request req = new Request(2102);
        req.setPath("/combine");
        req.setMaxAge(3600);
        req.setCacheEnabled(true);
        req.setPersistent(true);
        return req;
    }
    
    public static Request getCombinedBatch5701() {
        Request req = new Request(5701);
        req.setPath("/combine");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.setPersistent(true);
        return req;
    }
    
    /**
     * Max age 600 instead of 300.
     */
    public static Request getCombinedBatch6001() {
        Request req = new Request(6001);
        req.setPath("/combine");
        req.setMaxAge(600);
        req.setCacheEnabled(true);
        req.setPersistent(true);
        return req;
    }
    
    /**
     * Despite the getCombinedBatch name, this one targets /api/article.basic.list, not /combine.
     */
    public static Request getCombinedBatch5801() {
        Request req = new Request(5801);
        req.setPath("/api/article.basic.list");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.setPersistent(true);
        return req;
    }
    
    /**
     * The one combined batch here with paging: title goes under cateTag, feature under rankTag,
     * updateInfo under page and filesize under size.
     */
    public static Request getCombinedBatch5901(String title, String feature, int updateInfo, int filesize) {
        Request req = new Request(5901);
        req.setPath("/combine");
        req.setMaxAge(300);
        req.put("cateTag", title);
        req.put("rankTag", feature);
        req.put("page", updateInfo);
        req.put("size", filesize);
        req.setCacheEnabled(true);
        req.setPersistent(true);
        return req;
    }
    
    /**
     * The six getCustomRequest factories take the whole path from the caller and set no parameters
     * or cache options; they differ only in type code.
     */
    public static Request getCustomRequest6101(String url) {
        Request req = new Request(6101);
        req.setPath(url);
        return req;
    }
    
    public static Request getCustomRequest6201(String url) {
        Request req = new Request(6201);
        req.setPath(url);
        return req;
    }
    
    public static Request getCustomRequest6301(String url) {
        Request req = new Request(6301);
        req.setPath(url);
        return req;
    }
    
    public static Request getCustomRequest6302(String url) {
        Request req = new Request(6302);
        req.setPath(url);
        return req;
    }
    
    public static Request getCustomRequest6401(String url) {
        Request req = new Request(6401);
        req.setPath(url);
        return req;
    }
    
    public static Request getCustomRequest6501(String url) {
        Request req = new Request(6501);
        req.setPath(url);
        return req;
    }

    /**
     * type is the only parameter; cached and persistent with max age 300.
     */
    public static Request getActivityAd(int type) {
        Request req = new Request(7201);
        req.setPath("/api/op.ad.adm.getActivityAd");
        req.setMaxAge(300);
        req.put("type", type);
        req.setCacheEnabled(true);
        req.setPersistent(true);
        return req;
    }
    
    /**
     * typeId is optional: null leaves the key out entirely, otherwise it is unboxed to an int.
     * Caching and persistence are off.
     */
    public static Request getFollowMsgList(Integer typeId) {
        Request req = new Request(7005);
        req.setPath("/api/game.msg.getFollowMsgList");
        if(typeId != null) {
            req.put("typeId", typeId.intValue()); 
        }
        req.setPersistent(false);
        req.setCacheEnabled(false);
        return req;
    }
    
    /**
     * The game ids go under gameIds; unFollowGame below uses the same key with type 7001.
     */
    public static Request followGame(String resultDescription) {
        Request req = new Request(7000);
        req.setPath("/api/user.follow.followGame");
        req.put("gameIds", resultDescription);
        return req;
    }
    
    public static Request unFollowGame(String resultDescription) {
        Request req = new Request(7001);
        req.setPath("/api/user.follow.unFollowGame");
        req.put("gameIds", resultDescription);
        return req;
    }
    
    public static Request getFollowList() {
        Request req = new Request(7002);
        req.setPath("/api/user.follow.getFollowList");
        return req;
    }
    
    /**
     * lastTime is stored as a long.
     */
    public static Request getFollowOperationList(long lastTime) {
        Request req = new Request(7003);
        req.setPath("/api/user.follow.getFollowOperationList");
        req.put("lastTime", lastTime);
        return req;
    }

    /**
     * One URL to shorten; ShortenUrlOperation sends it as a one-element "list". The path is not
     * named anywhere else in the client.
     */
    public static Request shortenUrl(String originalUrl) {
        Request req = new Request(6601);
        req.setPath("/api/client.basic.getShortUrl");
        req.put("originalUrl", originalUrl);
        return req;
    }

    /**
     * Carries only its type code and path.
     */
    public static Request getUserInfo() {
        Request request = new Request(10011);
        request.setPath("/api/user.basic.getUserInfo");
        return request;
    }
    
    /**
     * Same settings as the other combined batches, applied in a different order.
     */
    public static Request getCombinedBatch10005() {
        Request req = new Request(10005);
        req.setPath("/combine");
        req.setPersistent(true);
        req.setCacheEnabled(true);
        req.setMaxAge(300);
        return req;
    }

    /**
     * gid is the only parameter; max age 600 with caching and persistence on.
     */
    public static Request getCombinedBatch7101(String gid) {
        Request req = new Request(7101);
        req.setPath("/combine");
        req.put("gid", gid);
        req.setMaxAge(600);
        req.setPersistent(true);
        req.setCacheEnabled(true);
        return req;
    }

    /**
     * No path is set: only sid and the timeout are stored.
     */
    public static Request getSessionRequest(String sid, int timeOut) {
        Request req;
        req = new Request(10001);
        req.put("sid", sid);
        req.put("timeout", timeOut);
        return req;
    }
    
    /**
     * Carries only its type code, with no path, parameters or cache settings; getRequest1003,
     * getRequest1005, getRequest1006 and getRequest10010 follow the same pattern.
     */
    public static Request getRequest10003() {
        Request req = new Request(10003);
        return req;
    }

    /**
     * appF goes under uuid, the int orientation under ucid and uridcard under nt; caching and
     * persistence are off.
     */
    public static Request checkNotify(String appF, int orientation, String uridcard) {
        Request req = new Request(8000);
        req.setPath("/api/notify.check");
        req.put("uuid", appF);
        req.put("ucid", orientation);
        req.put("nt", uridcard);
        req.setPersistent(false);
        req.setCacheEnabled(false);
        return req;
    }
    
    /**
     * Shares /api/client.upload.applist with getNewGameList but uses type 8001 and a single "data"
     * parameter.
     */
    public static Request uploadAppList(String req_text) {
        Request req = new Request(8001);
        req.setPath("/api/client.upload.applist");
        req.put("data", req_text);
        return req;
    }
    
    /**
     * Cached and persistent with max age 300.
     */
    public static Request getCombinedBatch11001(long syncTime) {
        Request req = new Request(11001);
        req.setPath("/combine");
        req.setMaxAge(300);
        req.setCacheEnabled(true);
        req.setPersistent(true);
        return req;
    }
    
    /**
     * Posts to /combine with no cache settings: inputTimestamp goes under lastTime, packageId
     * under gameIds and launchTime under gameInfoList.
     */
    public static Request getCombinedBatch1002(String packageId, String launchTime, long inputTimestamp) {
        Request req = new Request(1002);
        req.setPath("/combine");
        req.put("lastTime", inputTimestamp);

        req.put("gameIds", packageId);
        req.put("gameInfoList", launchTime);
        return req;
    }
    
    public static Request getRequest1003() {
        Request req = new Request(1003);
        return req;
    }
    
    /**
     * Reported with the installed-app uploads, and "new_game_source" is always 1. pkgnames goes
     * under GameListOperation.gameIdsKey and result under gameListKey.
     */
    public static Request getNewGameList(String pkgnames, String result) {
        Request req = new Request(1004);
        req.setPath("/api/client.upload.applist");
        req.put(GameListOperation.gameIdsKey, pkgnames);
        req.put(GameListOperation.gameListKey, result);
        req.put("new_game_source", 1);
        return req;
    }
    
    /**
     * pkg goes under imsi, position under build and the int retryAlarmType under initState.
     */
    public static Request uploadInfo(String pkg, String position, int retryAlarmType) {
        Request req = new Request(8002);
        req.setPath("/api/client.upload.info");
        req.put("imsi", pkg);
        req.put("build", position);
        req.put("initState", retryAlarmType);
        return req;
    }
    
    /**
     * launch is sent as a long under launchTime.
     */
    public static Request uploadLaunchTime(long launch) {
        Request req = new Request(8003);
        req.setPath("/api/client.upload.launchTime");
        req.put("launchTime", launch);
        return req;
    }
    
    public static Request getRequest1005() {
        Request req = new Request(1005);
        return req;
    }
    
    public static Request getRequest1006() {
        Request request = new Request(1006);

        return request;
    }
    
    public static Request getRequest10010() {
        Request request = new Request(10010);

        return request;
    }

    /**
     * Path only; no parameters or cache options.
     */
    public static Request getSplashList() {
        Request request = new Request(10012);
        request.setPath("/api/client.basic.getSplashList");
        return request;
    }


}
