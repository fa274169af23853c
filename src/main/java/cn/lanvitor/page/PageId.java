package cn.lanvitor.page;

/**
 * 页面枚举
 */
public enum PageId {
    /**
     * Declaration order fixes each constant's ordinal(). Inserting or reordering constants shifts
     * every later ordinal, so append new pages at the end if ordinals are ever stored or compared.
     * Renaming a constant changes the name valueOf() accepts.
     */
    PAGE_ID_GAME_DETAIL, // 游戏详情
    PAGE_ID_SPECIAL, // 专题
    PAGE_ID_FORUM,
    PAGE_ID_SLIDE_SHOW,
    PAGE_ID_FAVORITE,
    PAGE_ID_FEEDBACK, // 反馈
    PAGE_ID_SEARCH_VIEW, // 搜索页
    PAGE_ID_CATEGORY_DETAIL,
    PAGE_ID_ABOUT,
    PAGE_ID_MORE_PKGS, // 更多应用
    PAGE_ID_GAME_CHANNEL, // 游戏频道
    PAGE_ID_SETTINGS_PAGE, // 设置页面
    PAGE_ID_MYGAME_STYLE_PAGE, // 我的游戏页面
    PAGE_ID_SEARCH_RESULT, // 搜索结果页面
    PAGE_ID_TEST, // 测试页面
    PAGE_ID_TEST_LISTVIEW, // 测试页面ListView
    PAGE_ID_TEST_LISTVIEW_INFO, // 测试页面ListView的item对应的信息Page
    PAGE_ID_KEYWORDS_DETAIL, /* 热词详情列表页面 */
    PAGE_ID_SPECIAL_INNER, /* 专题页面的内部详情显示 */
    PAGE_ID_DATAPACKET, // 数据包
    PAGE_ID_NETWORK_MONITOR, // 网络监控
    PAGE_ID_SPECIAL_DOWNLOAD,
    PAGE_ID_SPACE_MANAGER,
    PAGE_ID_WEB_DIALOG_PAGE, // 对话框形式的WebPage页面
    PAGE_ID_MY_GIFT, // 我的礼包view
    PAGE_ID_GAME_CALENDAR_PAGE, // 游戏日历view
    PAGE_ID_MY_INSTERESTED_GAME, // 我关注的游戏
    PAGE_ID_RECOMMEND, // 推荐
    PAGE_ID_REMOTE,
    PAGE_ID_GIFT, // 礼包专区
    PAGE_ID_MAIN_TAB,
    PAGE_ID_FULLSCREEN_REMOTE, /* 全屏远程模式 */
    PAGE_ID_FULLSCREEN_COMMON,
    PAGE_ID_ACCOUNT_MANAGER,
    PAGE_ID_ACCOUNT_UCID_REGISTER, // UCID注册页
    PAGE_ID_ACCOUNT_UCID_LOGIN, // UCID登录页
    PAGE_ID_ACCOUNT_TICKET_LOGIN, // UCID ticket登录页
    PAGE_ID_ACCOUNT_SMSCODE_LOGIN, // UCID短信码登录页
    PAGE_ID_ACCOUNT_SMSCODE_SEND, // 发送UCID短信码页
    PAGE_ID_ACCOUNT_UCID_CHANGE_PASSWORD,// 修改密码
    PAGE_ID_ACCOUNT_UCID_FORGETPASSWORD,// 找回密码
    PAGE_ID_ACCOUNT_UCID_REGISTERSUCC,// 注册成功
    PAGE_ID_ACCOUNT_LICENCE,
    /**
     * The dialog forms below are separate constants from the matching page forms above. Code
     * handling one form does not cover the other.
     */
    PAGE_ID_ACCOUNT_UCID_REGISTER_DIALOG, // UCID注册对话框
    PAGE_ID_ACCOUNT_UCID_LOGIN_DIALOG, // UCID登录对话框
    PAGE_ID_ACCOUNT_TICKET_LOGIN_DIALOG, // UCID ticket登录对话框
    PAGE_ID_ACCOUNT_SMSCODE_LOGIN_DIALOG, // UCID短信码登录对话框
    PAGE_ID_ACCOUNT_SMSCODE_SEND_DIALOG, // 发送UCID短信码对话框
    PAGE_ID_ACCOUNT_UCID_REGISTERSUCC_DIALOG,// 注册成功对话框
    PAGE_ID_ACT_PAGE, // 活动页面
    PAGE_ID_TEST_DOWNLOAD_PAGE, // 测试下载页面
    PAGE_ID_GAME_ARTICAL_TYPE, // 游戏资讯 - 个别分类
    PAGE_ID_COMMENT_DIALOG, //评论发布对话框
    PAGE_ID_COMMON_SETTINGS, // 常用设置界面
    PAGE_ID_DOWNLOAD_SETTINGS, // 下载设置界面
    PAGE_ID_DOWNLOAD_UPGRADE, // 下载升级项目页面
    PAGE_ID_COMMENT_LIST, // 评论链表页
}
