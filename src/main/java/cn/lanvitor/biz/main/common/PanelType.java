package cn.lanvitor.biz.main.common;

/**
 * Home page panel kinds. Reordering the constants changes each ordinal().
 */
public enum PanelType {

	/**
	 * 搜索板块
	 */
	PANEL_SEARCH,
	/**
	 * 导航板块
	 */
	PANEL_NAVIGATION,
	/**
	 * 活动板块
	 */
	PANEL_ACTIVITY,
	/**
	 * 头条板块
	 */
	PANEL_HEAD_LINE,
	/**
	 * 每日精荐板块
	 */
	PANEL_DAILY_RECOMMEND,
	/**
	 * 热门游戏板块
	 */
	PANEL_HOT_GAME,
	/**
	 * 爆款板块
	 */
	PANEL_NEW_GAME_BROKE,
	/**
	 * 新游排行板块
	 */
	PANEL_NEW_GAME_RANK,
	/**
	 * 最新预约板块
	 */
	PANEL_NEW_GAME_EXPECT,
	/**
	 * 网游排行板块
	 */
	PANEL_NET_GAME_RANK,
	/**
	 * 开测板块
	 */
	PANEL_OPEN_TEST,
	/**
	 * 开服表板块
	 */
	PANEL_OPEN_SERVER 
}
