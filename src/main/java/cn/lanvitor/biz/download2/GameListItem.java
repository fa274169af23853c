/*
 * Row model for one installed game in the PlayGamesPage list; GameListAdapter caches the display
 * label here and reads showNewIcon, which starts false.
 */
package cn.lanvitor.biz.download2;

import cn.lanvitor.model.pojo.InstalledGameInfo;

/**
 * 已安装的应用
 */
public class GameListItem
{
    public CharSequence label;
    public Long sortKey;
    public boolean showNewIcon;

    public InstalledGameInfo gameInfo;

    final PlayGamesPage owner;

    public GameListItem(PlayGamesPage owner, InstalledGameInfo app)
    {
        this.owner = owner;
        this.showNewIcon = false;
        this.gameInfo = app;
    }
}
