package cn.lanvitor.biz.account.state;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide mutable statics with no locking; only cache is a concurrent map. Values reset to
 * these defaults when the process restarts.
 */
public class AccountGlobals {
    // 当前应用的上下文
    public static Context context = null;
    // 是否初始化配置
    public static boolean initialized = false;
    // 基础配置信息
    public static String baseUrl = "";
    // appKey
    public static String appKey = "";

    // 登录成功状态
    public static boolean loggedIn = false;
    // 渠道号
    public static String channel = "";

    // 已经登录用户的基本信息
    public static LoginParams loginParams = null;

    //是否打印日志
    public static boolean logEnabled = false;
    //test model
    public static boolean testMode = false;

    //allow user not login
    public static boolean offline = false;

    public static String deviceId = "";

    // Account to list first in the ucid history (consumed by the next listing)
    public static String pendingAccount = "";

    public static ConcurrentHashMap cache = new ConcurrentHashMap();

    public static boolean sdkReady = false;

    public static int retryCount = 0;
    public static boolean secure = false;
}
