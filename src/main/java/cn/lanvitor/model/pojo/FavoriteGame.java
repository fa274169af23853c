/*
 * Holds one row of the favorites table as public fields, all filled by the one constructor.
 */
package cn.lanvitor.model.pojo;

/**
 * A favorite game row. It sorts by dateTime together with the bookmarks, like every DatedItem.
 */
public class FavoriteGame extends DatedItem {
    /**
     * This field matches the primary key of the favorites table, so one object stands for at most
     * one stored row per game.
     */
    public int gameId;
    public String name;
    public String versionName;
    public int versionCode;
    public String detailUrl;
    public String appUrl;
    public String appIconUrl;
    public String iconPath;
    public int fileSize;
    public int gameType;
    public String category;

    public FavoriteGame(int gameId, String name, String versionName, int versionCode, String detailUrl,
            String appUrl, String appIconUrl, String iconPath, int fileSize, int gameType, String category,
            String dateTime) {
        this.gameId = gameId;
        this.name = name;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.detailUrl = detailUrl;
        this.appUrl = appUrl;
        this.appIconUrl = appIconUrl;
        this.iconPath = iconPath;
        this.fileSize = fileSize;
        this.gameType = gameType;
        this.category = category;
        // dateTime is inherited from DatedItem and receives the row's timestamp text, so favorites
        // can be ordered next to bookmarks.
        this.dateTime = dateTime;
    }
}
