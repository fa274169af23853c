/*
 * Holds one claimed gift-pack record: ids tying it to a game and package, display text, an icon
 * URL with a local path, an expiry flag and the claim time. The full constructor sets every field
 * except status, extra, ucId and timestamp, which keep their Java defaults. toString prints all
 * fields except status and extra.
 */
package cn.lanvitor.model.pojo;

public class BookGiftInfo {
    public int id;
    public long giftId;
    public int gameId;
    public String packageName;
    public String title;
    public String summary;
    public String iconUrl;
    public String iconDestPath;
    /**
     * Starts at 1 for both constructors, unless the full constructor is given another value.
     */
    public int expired = 1;
    public long getGiftTime; // 领取礼包的时间
    public int status;
    public String extra;
    public int ucId;
    public long timestamp;

    public BookGiftInfo() {
        super();
    }

    public BookGiftInfo(int id, long giftId, int gameId, String packageName, String title, String summary,
            String iconUrl, String iconDestPath, int expired, long getGiftTime) {
        super();
        this.id = id;
        this.giftId = giftId;
        this.gameId = gameId;
        this.packageName = packageName;
        this.title = title;
        this.summary = summary;
        this.iconUrl = iconUrl;
        this.iconDestPath = iconDestPath;
        this.expired = expired;
        this.getGiftTime = getGiftTime;
    }

    @Override
    public String toString() {
        return "BookGiftInfo [_id=" + id + ", giftId=" + giftId + ", gameId=" + gameId + ", packageName="
                + packageName + ", title=" + title + ", summary=" + summary + ", iconUrl=" + iconUrl
                + ", iconDestPath=" + iconDestPath + ", expired=" + expired + ", getGiftTime=" + getGiftTime + ",ucId="
                + ucId + ",timestamp=" + timestamp + "]";
    }
}
