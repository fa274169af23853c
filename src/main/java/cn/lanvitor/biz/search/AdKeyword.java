/*
 * Plain data holder for one advertised search keyword; autoSearch starts out false.
 */
package cn.lanvitor.biz.search;

public class AdKeyword
{
    public int gameId;

    public String gameName;

    public int admId;

    public String adWord;

    public int adpId;

    public boolean autoSearch = false;

    public AdKeyword()
    {
    }
}
