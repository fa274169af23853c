/*
 * Holds one row of interested_game plus two fields, followed and notifyChange, that are not
 * columns of that table.
 */
package cn.lanvitor.model.pojo;

/**
 * A followed (预约) game of one user, as stored in the interested_game table.
 */
public class FollowGame {
    public int id;
    public int gameId;
    public String packageName;
    public String title;
    public String summary;
    public String iconUrl;
    public String iconDestPath;
    public int ucId;
    public boolean followed;
    /**
     * Starts true whichever constructor is used, while followed starts false.
     */
    public boolean notifyChange = true;

    public FollowGame() {
    }

    public FollowGame(int id, int gameId, String packageName, String title, String summary, String iconUrl,
            String iconDestPath, int ucId) {
        this.id = id;
        this.gameId = gameId;
        this.packageName = packageName;
        this.title = title;
        this.summary = summary;
        this.iconUrl = iconUrl;
        this.iconDestPath = iconDestPath;
        this.ucId = ucId;
    }
}
