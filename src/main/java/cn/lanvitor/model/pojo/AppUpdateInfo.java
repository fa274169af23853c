/*
 * Extends NotificationRecord with update-specific fields such as file size, time window, counters
 * and priority.
 */
package cn.lanvitor.model.pojo;

public class AppUpdateInfo extends NotificationRecord {

    public String title2;
    public int type2;
    public long fileSize;
    public long startTime;
    public long endTime;
    public int flags;
    public int count;
    public int state;
    public int priority = -1;
    public int userId;

    public AppUpdateInfo() {

    }

    /**
     * The type argument is stored in type2, while id, title, content, url, status and the valid
     * and show bounds go to inherited fields. This class's other fields keep their defaults, so
     * priority stays -1.
     */
    public AppUpdateInfo(int type, int id, String title, String content, long fileSize, String url,
            int status, long valid_start, long valid_end, String show_start, String show_end) {
        this.id = id;
        this.type2 = type;
        this.title = title;
        this.content = content;
        this.fileSize = fileSize;
        this.url = url;
        this.status = status;
        this.validStart = valid_start;
        this.validEnd = valid_end;
        this.showStart = show_start;
        this.showEnd = show_end;
    }
}
