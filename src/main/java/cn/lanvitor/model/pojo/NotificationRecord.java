package cn.lanvitor.model.pojo;

/**
 * 提醒的基类
 * 
 */
public class NotificationRecord {
    /**
     * Base reminder fields. validStart and validEnd are longs, while showStart and showEnd are
     * kept as text.
     */
    public int id;
    public String title; // 标题
    public String content; // 提醒内容
    public String url; // 链接地址
    public int status; // 提醒状态
    public long validStart; // 有效时间
    public long validEnd; // 有效时间
    public String showStart; // 展示时间
    public String showEnd; // 展示时间
    public int type; // 类型
    public String extra; // 额外信息
}
