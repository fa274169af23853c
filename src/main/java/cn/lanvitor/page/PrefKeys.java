package cn.lanvitor.page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrefKeys {
    /**
     * Raw List holding Strings. It is copied into an ArrayList so entries can be added or removed,
     * which the fixed-size Arrays.asList view would reject.
     */
    public static List packageWhitelist = new ArrayList(Arrays.asList(
            new String[]{"com.carrot.carrotfantasy", "com.yodo1.FW004.timetravel", "com.yodo1.FW018.timetravel", "com.yodo1tier1.YY001.timetravel", "com.ning.crazyActress"}
    ));

    /**
     * These keys are public and not final. Reassigning one makes every later use read the new
     * string.
     */
    public static String activityIdKey = "prefs_key_activity_id"; // 活动的ID

    public static String msgRequestStatTimeKey = "prefs_key_msg_request_stat_time";

    public static String imeiSyncBookedListMsgKey = "prefs_key_imei_sync_booked_list_msg";

    // 推广应用关键字:代码
    public static String promoteSplashCodeKey = "prefs_key_promote_splash_code";
    // 推广应用关键字:启动页的展示次数
    public static String promoteSplashShowNumKey = "prefs_key_promote_splash_show_num";
    // 推广应用关键字:启动页的展示方式
    public static String promoteSplashShowModeKey = "prefs_key_promote_splash_show_mode";
    // 推广应用关键字:启动页的展示间隔次数
    public static String promoteSplashPaceTimesKey = "prefs_key_promote_splash_pace_times";
    // 推广应用关键字:启动页的展示后是否点击了
    public static String promoteSplashIsClickKey = "prefs_key_promote_splash_is_click";
    // 推广应用关键字:启动时是否展示
    public static String promoteSplashIsShowStartupKey = "prefs_key_promote_splash_is_show_startup";
    // 推广应用关键字:开始时间
    public static String promoteSplashStartTimeKey = "prefs_key_promote_splash_start_time";
    // 推广应用关键字:结束时间
    public static String promoteSplashEndTimeKey = "prefs_key_promote_splash_end_time";
    // 推广应用关键字:数组列表
    public static String promoteSplashInfoListKey = "prefs_key_promote_splash_info_list";
}
