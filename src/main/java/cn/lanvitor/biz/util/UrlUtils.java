package cn.lanvitor.biz.util;

import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.dns.ApiHost;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * URL 拼串工具类
 */
public class UrlUtils {


    /**
     * 利用map构造url路径
     */
    public static String buildUrl(String url, Map parameters){
        StringBuffer buffer = new StringBuffer();
        // The HTML directory is placed directly before url, so url must supply any separator it
        // needs. The question mark is always appended and is trimmed below when no pairs follow.
        buffer.append("file://").append(NineGameClientApplication.getInstance().getHtmlDir()).append(url).append("?");
        Set<Map.Entry<String, String>> entrys = parameters.entrySet();
        // With the HashMaps the builders pass in, iteration order is unspecified, so the order of
        // pairs in the query is not fixed.
        for (Map.Entry<String, String> entry : entrys) {
            buffer.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        String strUrl = buffer.substring(0, buffer.length() - 1);
        return strUrl;
    }

    /**
     * 根据游戏ID和页面url构造游戏页面url
     */
    public static String buildGamePageUrl(String url, String pageType, String pageUrl, String a1, String a2, String a3, String gameId) {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("pageType", pageType);
        parameters.put("a1", a1);
        parameters.put("a2", a2);
        parameters.put("a3", a3);
        parameters.put("gameId", gameId);
        String strUrl = buildUrl(url, parameters);

        return strUrl;
    }

    /**
     * 根据游戏ID、opt和页面url构造游戏页面url
     */
    public static String buildGameOptPageUrl(String url, String pageType, String pageUrl,
                                          String a1, String a2, String a3, String gameId, String opt) {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("pageType", pageType);
        parameters.put("a1", a1);
        parameters.put("a2", a2);
        parameters.put("a3", a3);
        parameters.put("gameId", gameId);
        parameters.put("opt", opt);
        String strUrl = buildUrl(url, parameters);

        return strUrl;
    }

    /**
     * 根据游戏ID、channelid、opt和页面url构造游戏页面url
     */
    public static String buildGameChannelPageUrl(String url, String pageType, String pageUrl,
                                             String a1, String a2, String a3, String gameId,
                                             String chid, String opt) {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("pageType", pageType);
        parameters.put("a1", a1);
        parameters.put("a2", a2);
        parameters.put("a3", a3);
        parameters.put("gameId", gameId);
        parameters.put("chid", chid);
        parameters.put("opt", opt);
        String strUrl = buildUrl(url, parameters);

        return strUrl;
    }

    /**
     * 根据游戏ID、ucid、nickName、opt和页面url构造游戏页面url
     */
    public static String buildUserPageUrl(String url, String pageType, String pageUrl,
                                          String a1, String a2, String a3, String gameId,
                                          String ucid, String nickName, String opt) {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("pageType", pageType);
        parameters.put("a1", a1);
        parameters.put("a2", a2);
        parameters.put("a3", a3);
        parameters.put("gameId", gameId);
        // ucid is stored in decimal. An empty or non-positive value becomes an empty string, so
        // the key is still present.
        parameters.put("ucid", parseUcid(ucid));
        // nickName is added only when both the raw ucid and nickName are non-empty. The
        // single-argument URLEncoder.encode uses the platform default charset.
        if (!TextUtils.isEmpty(ucid) && !TextUtils.isEmpty(nickName)) {
            parameters.put("nickName", URLEncoder.encode(nickName));
        }
        parameters.put("opt", opt);
        String strUrl = buildUrl(url, parameters);

        return strUrl;
    }

    /**
     * 根据攻略场景ID和页面url构造攻略页面url
     */
    public static String buildScenePageUrl(String url, String pageType, String pageUrl, String a1, String a2, String a3, String sceneId) {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("pageType", pageType);
        parameters.put("a1", a1);
        parameters.put("a2", a2);
        parameters.put("a3", a3);
        parameters.put("sceneId", sceneId);
        String strUrl = buildUrl(url, parameters);

        return strUrl;
    }

    /**
     * 根据攻略场景Id、ucid、opt和页面url构造游戏页面url
     */
    public static String buildSceneUserPageUrl(String url, String pageType, String pageUrl,
                                               String a1, String a2, String a3, String sceneId,
                                               String ucid, String opt) {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("pageType", pageType);
        parameters.put("a1", a1);
        parameters.put("a2", a2);
        parameters.put("a3", a3);
        parameters.put("sceneId", sceneId);
        parameters.put("ucid", parseUcid(ucid));
        parameters.put("opt", opt);
        String strUrl = buildUrl(url, parameters);

        return strUrl;
    }

    /**
     * 根据文章ID和页面url构造文章页面url
     */
    public static String buildArticlePageUrl(String url, String pageType, String pageUrl,
                                          String a1, String a2, String a3, String articleId) {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("pageType", pageType);
        parameters.put("a1", a1);
        parameters.put("a2", a2);
        parameters.put("a3", a3);
        parameters.put("articleId", articleId);
        String strUrl = buildUrl(url, parameters);

        return strUrl;
    }

    /**
     * 只有pageId的页面URL
     */
    public static String buildPageUrl(String path, String pageId){
        // path is appended directly after the default API host, and pageId is appended without
        // encoding.
        StringBuffer buf = new StringBuffer(ApiHost.getInstance().getDefaultHost());
        buf.append(path).append("?").append("pageId=").append(pageId);
        return buf.toString();
    }

    /**
     * 带参数的页面URL
     */
    public static String buildPageUrlWithParams(String path, String pageId, String params){
        StringBuffer buf = new StringBuffer(ApiHost.getInstance().getDefaultHost());
        // params is appended raw after the &, so it must already be formatted as key=value pairs
        // joined by &.
        buf.append(path).append("?").append("pageId=").append(pageId).append("&").append(params);
        return buf.toString();
    }

    /**
     * 将16进制的ucid转换为10进制字符串，非正数时返回空串
     */
    private static String parseUcid(String ucid) {
        if (!TextUtils.isEmpty(ucid)) {
            // Parses ucid as base 16, so 1f gives 31. A string that is not valid hex, or that
            // exceeds the long range, throws NumberFormatException to the caller.
            long id = Long.parseLong(ucid, 16);
            // Zero, or a negative result such as -a giving -10, yields an empty string after a
            // debug log.
            if (id > 0) {
                return String.valueOf(id);
            } else {
                Logger.debug("%s Ucid need to be a positive number. The ucid is %d",
                        "PullUp#", id);
                return "";
            }
        } else {
            return "";
        }
    }

}
