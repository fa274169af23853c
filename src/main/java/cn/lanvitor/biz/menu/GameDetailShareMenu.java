package cn.lanvitor.biz.menu;

import cn.lanvitor.biz.stat.StatInfo;

/**
 * The actions a page offers in its "more" menu. MoreMenuPopup lists an entry only when its action
 * is non-null.
 */
public class GameDetailShareMenu {
    public StatInfo statInfo;
    public ShareCallback shareAction;
    public FollowStateCallback followAction;
    public FavoriteCallback favoriteAction;
    public ReloadCallback refreshAction;
    public BrowserCallback browserAction;
}
