/*
 * Extends the base notification record with a database row id, game and target ids, alarm type,
 * claim time, flags and user-center id, plus static key names. toString mixes its own fields with
 * inherited ones, leaving out flags, ucId and the inherited id, type and extra.
 */
package cn.lanvitor.model.pojo;

/**
 * 提醒信息
 * 
 */
public class NetGameNotificationInfo extends NotificationRecord {
    public int rowId; // 在数据库中的id
    public int gameId;
    public long targetId;
    public int alarmType; // 提醒的事件类型
    public long getGiftTime; // 领取礼包时间
    public int flags;
    public int ucId; // 用户中心id，0表示不区分账户

    public static String gameIdKey = "gameId";
    public static String msgKey = "msg";
    public static String titleKey = "title";
    public static String bodyKey = "body";
    public static String preGetTimeKey = "preGetTime";
    public static String stateKey = "state";

    @Override
    public String toString() {
        return "NetGameNotificationInfo [_id=" + rowId + ", gameId=" + gameId + ", targetId=" + targetId
                + ", alarmType=" + alarmType + ", title=" + title + ", content=" + content + ", getGiftTime="
                + getGiftTime + ", url=" + url + ", status=" + status + ", validStart=" + validStart + ", validEnd="
                + validEnd + ", showStart=" + showStart + ", showEnd=" + showEnd + "]";
    }
}
