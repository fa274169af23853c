/*
 * Hosts a web page tab for a game topic or game detail page and keeps a bottom download button in
 * step with data posted by the page and by the download and package services. The page's script
 * posts a JSON download object. setDownloadObject parses it, picks the page type, and loads or
 * builds a DownloadRecord that becomes the shared state behind the button. Download, install and
 * extract events that match that record's game ID and download URL change its progress and speed
 * codes and call refreshDownloadButton. That method turns the record, the package state and the
 * page type into a label and icon on a TextProcessBar. Clicks dispatch on that label to start,
 * resume, install, open or enter the game, and send a statistics event chosen by how the page was
 * reached; onLoadData registers the event listeners and onRelease removes them and destroys the
 * web view.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.api.bridge.NineGameClientJSBridge;
import cn.lanvitor.api.bridge.handlers.GameInfo;
import cn.lanvitor.biz.base.browser.NavigationViewClient;
import cn.lanvitor.biz.base.ui.TextProcessBar;
import cn.lanvitor.biz.base.web.BrowserTabController;
import cn.lanvitor.biz.favorite.FavoriteUtil;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.biz.pkgstate.PackageStateHelper;
import cn.lanvitor.biz.menu.FavoriteCallback;
import cn.lanvitor.biz.menu.GameDetailShareMenu;
import cn.lanvitor.biz.menu.ShareCallback;
import cn.lanvitor.biz.share.base.ShareHelper;
import cn.lanvitor.biz.share.base.ShareParams;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.biz.util.PopupManager;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.DownloadEventData;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.model.pojo.ListItem;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadHelper;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.lib.task.TaskExecutor;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题下载页面，包括游戏专题页面，游戏详情页面
 */
public class SpecialDownloadPage extends BrowserTabController implements View.OnClickListener, View.OnTouchListener, ShareCallback, FavoriteCallback {

    private Resources mRes;

    /**
     * Shown as a popup under navBar by the More button; its shareAction and favoriteAction point
     * back to this page only after the web page has posted share or favorite info.
     */
    private GameDetailShareMenu shareHelper;//分享菜单
    private View navBar;//导航条
    private TextView titleView;//游戏专题标题，游戏标题
    /**
     * Receives the clicks and touches of the download area, but refreshDownloadButton blanks its
     * own text for every page type except 0; the visible label lives on downloadProgressBar.
     */
    private Button downloadButton;//下载按钮组：完整包的下载按钮，激活下载按钮，下载中按钮

    /**
     * Main bar that shows the label, icon and percent; its text is also the state that onClick
     * reads back to decide what a click does.
     */
    private TextProcessBar downloadProgressBar;//游戏下载按钮组：完整包的下载按钮，激活下载按钮，下载中按钮
    /**
     * Shown for the coming-soon state of page type 0; in progress state 1 it is also fed the byte
     * percent.
     */
    private TextProcessBar secondaryProgressBar;//游戏下载按钮组：完整包的下载按钮，激活下载按钮，下载中按钮

    private ViewGroup toolbar;//底部工具栏
    /**
     * Shared button state. progress is a state code, and speed picks between the progress switch
     * (100) and a second switch in refreshDownloadButton. After progress events, startTime and
     * endTime hold the downloaded and total byte counts. Stays null until a download object with
     * baseInfo arrives.
     */
    private DownloadRecord downloadRecord;//记录
    private boolean favorite = false;//默认不收藏
    /**
     * Only setDownloadObject assigns this, so it stays 0 until a download object with baseInfo
     * arrives, and the download button click does nothing before then.
     */
    private int pageType;//页面类型,0:普通的专题页，1:游戏下载类的专题, 2:游戏详情页
    private DownloadDao downloadDao;
    /**
     * Set by the retry event; while speed is 300, its presence selects Pause rather than Continue.
     */
    private Bundle retryBundle;
    private GameInfo gameDetail;
    /**
     * Whole parsed download object; used to build default statistics when no source page or
     * reminder type is known.
     */
    private JSONObject downloadJson;
    private ShareParams shareInfo;//分享信息
    private ListItem favoriteInfo;//收藏信息
    /**
     * Read once in the constructor; when true, a download click reports fromPage with the
     * notification ID as extra field.
     */
    private Boolean fromNotificationDetail = false;//是否从通知打开
    private Boolean fromNotificationSpecial = false;
    private String pageUrl;
    /**
     * Set true only when setDownloadObject finds a stored record or a new task event arrives, and
     * false after install or record deletion. While false, refreshDownloadButton ignores progress
     * and speed and uses the package state instead.
     */
    private boolean downloading = false;//是否在下载中
    /**
     * -1 means the page was not opened from a reminder; any other value sends the statistics for
     * install, open, download and enter through InterestManager.
     */
    private int alarmType = -1;//提醒任务类型
    private int notificationId = 0;
    /**
     * Latest extract percent from the extracting event; shown in place of the byte percent while
     * progress is 6.
     */
    private double extractProgress = 0;
    /**
     * True when statusInfo.canGift is 1; turns the plain Download label into the gift variant,
     * which isDownloadText treats the same.
     */
    private boolean canGift = false;
    /**
     * Filled lazily on the first click from preferences; stays null or empty until then.
     */
    private String fromPage;

    /**
     * Reads the notification-origin flags from preferences once. Later changes to those keys do
     * not reach this page, and onRelease clears them through app.clearFromNotificationKeys.
     */
    public SpecialDownloadPage(Context context) {
        super(context, R.layout.main_special_download_page);
        Logger.debug("H5Page#SpecialDownloadPage Constractors");

        // The DAO serves both record lookups in mergeRecords and the fresh lookup before
        // installing.
        downloadDao = DaoFactory.getDao(DownloadDao.class);
        mRes = context.getResources();
        //初始化浏览器tab视图
        browserTab.setWebViewClient(new NavigationViewClient());
        //初始化导航条
        navBar = this.findViewById2(R.id.nav_bar);
        this.findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        this.findViewById2(R.id.btnMore).setOnClickListener(this);
        shareHelper = new GameDetailShareMenu();
        titleView = (TextView) this.findViewById2(R.id.tvHeaderBarTitle);
        titleView.setOnClickListener(this);

        //工具栏
        toolbar = (ViewGroup)this.findViewById2(R.id.toolbar);
        //初始化界面
        downloadButton = (Button)this.findViewById2(R.id.btnSpecialDownload);
        downloadButton.setOnClickListener(this);
        downloadProgressBar = (TextProcessBar)this.findViewById2(R.id.pbDownloadProgress);
        secondaryProgressBar = (TextProcessBar)this.findViewById2(R.id.pbDownloadProgress3);
        // Forwards touches to the bar; onTouch returns false, so the button's onClick still fires.
        downloadButton.setOnTouchListener(this);

        fromNotificationDetail = app.getPrefs().getBoolean("pref_key_from_notifictions_detail",false);
        fromNotificationSpecial = app.getPrefs().getBoolean("pref_key_from_notifictions_special",false);
        notificationId = app.getPrefs().getInt("pref_key_from_notifictions_id", 0);
        // -1 is the default and means no reminder origin, which every alarmType check in this
        // class tests against.
        alarmType = app.getPrefs().getInt("pref_key_from_notifictions_alarm_type_detail",-1);
    }

    /**
     * Listeners are registered in the same UI-thread pass that starts the load in
     * BrowserTabController.onLoadData, so the page's first title and download-object events are
     * not missed. data must be a String URL. With null, nothing is loaded.
     */
    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        Logger.debug("H5Page#SpecialDownloadPage onShown");
        //注册我关心的事件
        eventBus.register(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.register(EventType.WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT, this);
        eventBus.register(EventType.WEBVIEW_EVENT_SHOW_SLIDE_SHOW, this);
        eventBus.register(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventBus.register(EventType.DOWNLOAD_EVENT_PREPARE, this);
        eventBus.register(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
        eventBus.register(EventType.DOWNLOAD_EVENT_PAUSE, this);
        eventBus.register(EventType.DOWNLOAD_EVENT_RESUME, this);
        eventBus.register(EventType.DOWNLOAD_EVENT_CANCEL, this);
        eventBus.register(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
        eventBus.register(EventType.DOWNLOAD_EVENT_COMPLETE, this);
        eventBus.register(EventType.DOWNLOAD_EVENT_ERROR, this);
        eventBus.register(EventType.PACKAGE_INSTALLED, this);
        eventBus.register(EventType.PACKAGE_START_SILENT_INSTALL, this);
        eventBus.register(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
        eventBus.register(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
        eventBus.register(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
        eventBus.register(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
        eventBus.register(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, this);
        eventBus.register(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
        eventBus.register(EventType.DOWNLOAD_EVENT_RETRY, this);
        eventBus.register(EventType.DOWNLOAD_EVENT_PENDING, this);
        eventBus.register(EventType.DOWNLOAD_EVENT_QUEUE, this);
        eventBus.register(EventType.DOWNLOAD_EVENT_STOP, this);

        // The URL itself is loaded by BrowserTabController.onLoadData.
        if (data != null){
            pageUrl = (String)data;
        }
    }

    @Override
    public void onRelease() {
        // The superclass runs first, then the same events registered in onLoadData are removed, so
        // this page stops reacting to events after release.
        super.onRelease();
        Logger.debug("H5Page#SpecialDownloadPage onHidden");

        //取消注册我关心的事件
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT, this);
        eventBus.unregister(EventType.WEBVIEW_EVENT_SHOW_SLIDE_SHOW, this);
        eventBus.unregister(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventBus.unregister(EventType.DOWNLOAD_EVENT_PREPARE, this);
        eventBus.unregister(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
        eventBus.unregister(EventType.DOWNLOAD_EVENT_PAUSE, this);
        eventBus.unregister(EventType.DOWNLOAD_EVENT_RESUME, this);
        eventBus.unregister(EventType.DOWNLOAD_EVENT_CANCEL, this);
        eventBus.unregister(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
        eventBus.unregister(EventType.DOWNLOAD_EVENT_COMPLETE, this);
        eventBus.unregister(EventType.DOWNLOAD_EVENT_ERROR, this);
        eventBus.unregister(EventType.PACKAGE_INSTALLED, this);
        eventBus.unregister(EventType.PACKAGE_START_SILENT_INSTALL, this);
        eventBus.unregister(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
        eventBus.unregister(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
        eventBus.unregister(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, this);
        eventBus.unregister(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
        eventBus.unregister(EventType.DOWNLOAD_EVENT_RETRY, this);
        eventBus.unregister(EventType.DOWNLOAD_EVENT_PENDING, this);
        eventBus.unregister(EventType.DOWNLOAD_EVENT_QUEUE, this);
        eventBus.unregister(EventType.DOWNLOAD_EVENT_STOP, this);

        // Both bars are released here, after the events that could still refresh them have been
        // unregistered.
        downloadProgressBar.release();
        secondaryProgressBar.release();

        app.clearFromNotificationKeys();
        //释放内存
        if (browserTab != null && !browserTab.isDestroyed()){
            // The web view is detached from its parent before destroy, so the view tree does not
            // keep a destroyed view. The isDestroyed check keeps a second release from destroying
            // it twice.
            ViewGroup v = (ViewGroup)browserTab.getParent();
            if (v!=null)
                v.removeView(browserTab);
            browserTab.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        // The source page is read from preferences only while it is null or empty; once it is
        // non-empty, later clicks reuse it.
        if (fromPage == null || "".equals(fromPage)){
            fromPage = app.getPrefs().getString("open_game_detail_page_from_which_page","");
        }
        switch (v.getId()){
            case R.id.btnHeaderBarBack:
                eventBus.postWithArg(EventType.POP_PAGE, null, 3);
                break;
            case R.id.tvHeaderBarTitle:
                // Tapping the title scrolls the page back only when it has been scrolled down.
                if (isScrolledDown()){
                    resetScroll();
                }
                break;
            case R.id.btnSearch:
                PageRouter.openSearchPage();
                StatisticsManager.getInstance().addStat("btn_newsearch`lby``");//自己的搜索
                break;
            case R.id.btnMore:
                PopupManager.getInstance().show(context2, navBar, shareHelper);
                break;
            case R.id.btnShare:
                // Same path as share(), which the share menu calls back.
                StatReporter.sendStat(shareInfo);
                ShareHelper.shareParams(shareInfo);
                break;
            case R.id.btnSpecialDownload:
                // Any exception in the button handling is logged and the click is dropped. This
                // covers the pageType 1 branch, which dereferences downloadRecord and gameDetail.
                try{
                    // The action comes from the label the last refresh wrote on the bar, not from
                    // the record. Pause means the download is running, Continue means it is paused
                    // or queued, and so on.
                    if (this.pageType == 1){
                        String downloadText = downloadProgressBar.getText();
                        if ("暂停".equals(downloadText)){
                            // While the label reads Pause, the click is passed to
                            // DownloadHelper.startDownloadById with true for this record's game
                            // and URL.
                            DownloadHelper.startDownloadById(downloadRecord.gameId, downloadRecord.downloadUrl, true);
                        }
                        else if ("继续".equals(downloadText)){
                            DownloadHelper.resumeDownloadById(downloadRecord.gameId, downloadRecord.downloadUrl);
                        }
                        else if (isDownloadText(downloadText) || "升级".equals(downloadText)){
                            // createDownloadCommand builds the statistics object from these four
                            // fields, or a default built from downloadJson when refer stays empty.
                            // For example, a download from a reminder gets action btn_down, the
                            // reminder's stat key as refer, the game ID, and an empty ext.
                            String action = "btn_down";
                            String refer = "";
                            String gameId = String.valueOf(downloadRecord.gameId);
                            String ext = "";
                            // Precedence for a download: a detail notification gives fromPage plus
                            // the notification ID, then a reminder gives its stat key, then any
                            // non-empty fromPage. Otherwise refer stays empty and default
                            // statistics apply.
                            if (isDownloadText(downloadText)){//下载
                                if (fromNotificationDetail){//来自详情页的桌面弹出的通知
                                    refer = fromPage;
                                    ext = String.valueOf(notificationId);
                                }else if (-1 != alarmType){//从提醒页面来
                                    refer = InterestManager.getInstance().getStatKey(alarmType);
                                }else if (fromPage != null && !"".equals(fromPage)){//从正常的入口过来
                                    refer = fromPage;
                                }
                            }else{//升级
                                // An upgrade always reports fromPage as refer; the notification
                                // and reminder origins are not consulted.
                                action = "btn_upgrade";
                                refer = fromPage;
                            }
                            //统计下载点击
                            Object statCommand = createDownloadCommand(action,refer,gameId,ext);
                            //开始下载逻辑
                            startDownloadTask(gameDetail.getGameInfo().getJson(),statCommand);
                        }
                        else if ("打开".equals(downloadText)){
                            //启动app
                            NineGameClientJSBridge.startupApp(app,downloadRecord.downloadUrl);
                            // Builds a 14-digit local timestamp in yyyyMMddHHmmss form, used as
                            // the last field of the open statistics.
                            Calendar ca = Calendar.getInstance();
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                            String currentDate = df.format(ca.getTime());
                            // Precedence: a reminder origin first, then a non-empty fromPage as a
                            // backtick-separated stat string, else default statistics from
                            // downloadJson.
                            if (-1 != alarmType){//如果是从提醒页面过来
                                InterestManager.getInstance().reportOpenEvent(alarmType, downloadRecord.gameId);
                            }else if (!TextUtils.isEmpty(fromPage)){
                                StatisticsManager.getInstance().addStat("btn_open`"+fromPage+"`"+downloadRecord.gameId+"`" + currentDate);
                            }else{
                                StatReporter.sendStatWithObject(downloadJson,"btn_open",null,null,currentDate);
                            }
                        }
                        else if ("安装".equals(downloadText)){
                            // The stored record is looked up fresh from the DAO rather than using
                            // the in-memory one. If none is stored, the click does nothing and no
                            // statistics are sent.
                            DownloadRecord record = downloadDao.findRecord(downloadRecord.gameId, downloadRecord.downloadUrl);
                            //开始安装逻辑
                            if (record!=null){
                                app.getIpcClient().sendMessage(20007, record);
                                // Same precedence as the open branch, but without the timestamp
                                // field.
                                if (-1 != alarmType){//如果是从提醒页面过来
                                    InterestManager.getInstance().reportInstallEvent(alarmType, downloadRecord.gameId);
                                }else if (fromPage!=null && !"".equals(fromPage)){
                                    StatisticsManager.getInstance().addStat("btn_install`"+fromPage+"`"+downloadRecord.gameId+"`");
                                }else{
                                    StatReporter.sendStatWithObject(downloadJson,"btn_install",null,null,null);
                                }
                            }
                        }
                    }
                    else if (this.pageType == 2){
                        // gameId falls back to -1 when baseInfo lacks it, and that value still
                        // goes into the statistics.
                        int gameId = gameDetail.getBaseInfo().getInt("gameId",-1);
                        //如果是专题页面 统计游戏ID 和来源
                        AppUtils.openInBrowser(gameDetail.getBaseInfo().getString("serverUrl", ""));
                        // A URL containing game_article is checked first, so it reports through
                        // fromPage even when the page came from a reminder.
                        if (pageUrl != null && pageUrl.contains("game_article")){
                            StatisticsManager.getInstance().addStat("btn_entergame`"+fromPage+"`"+gameId+"`");
                        }else if (-1 != alarmType){//从提醒页面过来的
                            InterestManager.getInstance().reportEnterGameEvent(alarmType, gameId);
                        }else if (fromPage!=null && !"".equals(fromPage)){
                            StatisticsManager.getInstance().addStat("btn_entergame`"+fromPage+"`"+gameId+"`");
                        }else{
                            StatReporter.sendStatWithObject(downloadJson,"btn_entergame",null,null,null);
                        }

                    }
                }catch (Exception e){
                    Logger.error(e);
                }
                break;
        }
    }

    /**
     * Derives label and icon in two stages. The first stage picks a label per page type: from the
     * package state when not downloading, from the progress code when speed is 100, otherwise from
     * the speed code. The second stage rewrites the bar for labels with a fixed appearance.
     * Requires a non-null downloadRecord when pageType is 1, which setDownloadObject sets up
     * before pageType can become 1.
     */
    private void refreshDownloadButton(){
        String downloadButtonText = "";
        int downloadButtonIconId = 0;

        if (this.pageType == 1){
            // Re-enables the button on every refresh of a type-1 page, so a caller that wants it
            // disabled must do so after this method returns.
            downloadButton.setEnabled(true);
            if(!downloading){
                //如果不在下载中
                //判断下载状态状态
                String packageStatus = PackageStateHelper.getPackageState(app, downloadRecord.gameId, downloadRecord.downloadUrl, downloadRecord.versionCode);
                if ("0".equals(packageStatus)){
                    downloadButtonText = canGift?"下载游戏领礼包":"下载";
                    downloadButtonIconId = R.drawable.game_detail_btn_icon_download;
                }
                else if("301".equals(packageStatus)){
                    downloadButtonText = "升级";
                    downloadButtonIconId = R.drawable.game_detail_btn_icon_download;
                }
                else if ("300".equals(packageStatus)){
                    downloadButtonText = "打开";
                    downloadButtonIconId = R.drawable.game_detail_btn_icon_open;
                }
                else if ("200".equals(packageStatus)){
                    downloadButtonText = "安装中...";
                    downloadButton.setEnabled(false);
                }
                else if ("301".equals(packageStatus)){
                    downloadButtonText = "升级";
                    downloadButton.setEnabled(true);
                }
            }
            else{
                //如果在下载中，就显示下载进度等
                if(downloadRecord.speed==100){
                    switch (downloadRecord.progress){
                        case 0://下载中
                            downloadButtonText = "暂停";
                            downloadButtonIconId = R.drawable.game_detail_btn_icon_pause;
                            break;
                        case 1:
                            downloadButtonText = "暂停";
                            downloadButtonIconId = R.drawable.game_detail_btn_icon_pause;
                            // In state 1 the secondary bar also gets the byte percent that
                            // JsonUtils.percent computes from downloaded and total bytes.
                            secondaryProgressBar.setProgress((int) JsonUtils.percent(downloadRecord.startTime,downloadRecord.endTime));
                            break;
                        case 2://暂停
                            downloadButtonText = "继续";
                            downloadButtonIconId = R.drawable.game_detail_btn_icon_start;
                            break;
                        case 3://下载完成
                            downloadButtonText = "安装";
                            downloadButtonIconId = R.drawable.game_detail_btn_icon_install;
                            break;
                        case 4://下载失败
                            downloadButtonText = "重试";
                            downloadButtonIconId = R.drawable.game_detail_btn_icon_start;
                            break;
                        case 5://安装中
                            downloadButtonText = "安装中...";
                            downloadButtonIconId = R.drawable.game_detail_btn_icon_install;
                            break;
                        case 6://解压数据包中
                            downloadButtonText = "解压中...";
                            downloadButtonIconId = R.drawable.game_detail_btn_icon_pause;
                            break;
                        case 7://等待中
                            downloadButtonText = "继续";
                            downloadButtonIconId = R.drawable.game_detail_btn_icon_start;
                            break;
                        case 8:
                            downloadButtonText = "暂停";
                            downloadButtonIconId = R.drawable.game_detail_btn_icon_pause;
                            break;
                        case 9:
                            downloadButtonText = "继续";
                            downloadButtonIconId = R.drawable.game_detail_btn_icon_start;
                            break;
                        default://未知，打开
                            downloadButtonText = "打开";
                            downloadButtonIconId = R.drawable.game_detail_btn_icon_open;
                            break;
                    }
                }
                else{
                    // Any speed other than 100: 200 shows Continue, 300 (set by the retry event)
                    // depends on retryBundle, 401 shows Install, and anything else shows Retry.
                    switch (downloadRecord.speed){
                        case 200:
                            downloadButtonText = "继续";
                            downloadButtonIconId = R.drawable.game_detail_btn_icon_start;
                            break;
                        case 300://重试中
                            if (retryBundle != null){
                                retryBundle.getInt("retryCount");
                                retryBundle.getInt("seconds");
                                downloadButtonText = "暂停";
                                downloadButtonIconId = R.drawable.game_detail_btn_icon_pause;
                            }else{
                                downloadButtonText = "继续";
                                downloadButtonIconId = R.drawable.game_detail_btn_icon_start;
                            }
                            break;
                        case 401:
                            downloadButtonText = "安装";
                            downloadButtonIconId = R.drawable.game_detail_btn_icon_install;
                            break;
                        default:
                            downloadButtonText = "重试";
                            downloadButtonIconId = R.drawable.game_detail_btn_icon_start;
                            break;
                    }
                }

                // While extracting (progress 6), the bar shows extractProgress instead of the byte
                // percent.
                if(downloadRecord.progress == 6){
                    //解析进度条
                    downloadProgressBar.updateText(extractProgress, downloadButtonText);
                }
                else{
                    // A zero total means the length is not known yet, so the label is drawn with
                    // no percent.
                    if(downloadRecord.endTime!=0){
                        double percent = JsonUtils.percent(downloadRecord.startTime,downloadRecord.endTime);
                        downloadProgressBar.updateText(percent, downloadButtonText);
                    }
                    else{
                        downloadProgressBar.updateText(null, downloadButtonText);
                    }
                }
            }
        }
        else if (this.pageType == 0){
            //普通的专题
            downloadButtonText = "即将开放";
            // Type 0 disables the button and shows only the secondary bar with the coming-soon
            // label; it skips the second stage below.
            downloadButton.setEnabled(false);
            secondaryProgressBar.updateText(null, "即将开放");
            secondaryProgressBar.setBitmap(-1);
            secondaryProgressBar.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.GONE);
        }
        else{
            // Reached by any page type other than 0 and 1, including 2.
            downloadButtonText = "进入";
            downloadButton.setEnabled(true);

            downloadProgressBar.setVisibility(View.VISIBLE);
            secondaryProgressBar.setVisibility(View.GONE);
            downloadProgressBar.setBitmap(0);
            downloadButton.setText("");
        }

        // For the fixed labels below, progress is forced to 100 so the bar is drawn full and the
        // secondary bar is hidden. Labels not listed, such as Pause, Continue, Retry and
        // Extracting, keep the percent set above.
        if (this.pageType != 0){

            // The icon is 0 for type 2 and for package states that set no icon.
            downloadProgressBar.setBitmap(downloadButtonIconId);
            downloadButton.setText("");

            //设置最新状态
            if (isDownloadText(downloadButtonText)) {
                downloadProgressBar.setProgress(100);
                downloadProgressBar.updateText(null, downloadButtonText);
                downloadProgressBar.setVisibility(View.VISIBLE);
                secondaryProgressBar.setVisibility(View.GONE);
            } else if ("安装".equals(downloadButtonText)) {
                downloadProgressBar.setProgress(100);
                downloadProgressBar.updateText(null, "安装");
                downloadProgressBar.setVisibility(View.VISIBLE);
                secondaryProgressBar.setVisibility(View.GONE);
            } else if ("安装中...".equals(downloadButtonText)) {
                downloadProgressBar.setProgress(100);
                downloadProgressBar.updateText(null, "安装中...");
                downloadProgressBar.setVisibility(View.VISIBLE);
                secondaryProgressBar.setVisibility(View.GONE);
            } else if ("打开".equals(downloadButtonText)) {
                downloadProgressBar.setProgress(100);
                downloadProgressBar.updateText(null, "打开");
                downloadProgressBar.setVisibility(View.VISIBLE);
                secondaryProgressBar.setVisibility(View.GONE);
            } else if ("进入".equals(downloadButtonText)) {
                downloadProgressBar.setProgress(100);
                downloadProgressBar.updateText(null, "进入");
                downloadProgressBar.setVisibility(View.VISIBLE);
                secondaryProgressBar.setVisibility(View.GONE);
            } else if ("升级".equals(downloadButtonText)) {
                downloadProgressBar.setProgress(100);
                downloadProgressBar.updateText(null, "升级");
                // Upgrade replaces the icon set above with -1, the same value the coming-soon
                // state uses.
                downloadProgressBar.setBitmap(-1);
                downloadProgressBar.setVisibility(View.VISIBLE);
                secondaryProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the bar gets the touch and the click
        // listener still runs.
        downloadProgressBar.handleTouch(event);
        return false;
    }

    @Override
    public void handleMessage(Message2 message){
        // The pump delivers on a worker thread: views change on the UI thread.
        if (!TaskExecutor.onUiThread(this, message)) {
            return;
        }
        switch(message.what){
            case WEBVIEW_EVENT_SET_TITLE:
                // obj2 carries the posting web view; the check keeps titles and objects from other
                // tabs off this page.
                if (message.obj2 == browserTab)
                    titleView.setText((String)message.obj);
                break;
            case WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT:
                if (message.obj2 == browserTab){
                    setDownloadObject(message);
                    Logger.info("H5Page#SpecialDownloadPage onReceiveMessage message:" + message.obj.toString());
                }
                break;
            case DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK:
                DownloadRecord recordParam = (DownloadRecord)message.obj;
                // Only a first attempt (retryCount 0) starts the downloading state; a retried task
                // does not re-enter this path.
                if(isCurrentRecord(recordParam)&& recordParam.retryCount == 0){
                    //设置下载中状态
                    downloading = true;
                    // The merged stored record replaces the in-memory one, then the event's
                    // progress and speed are copied onto it. If no record is stored,
                    // downloadRecord becomes null and later events no longer match.
                    downloadRecord = mergeRecords(recordParam.gameId, recordParam.downloadUrl);
                    if (downloadRecord != null){
                        downloadRecord.progress = recordParam.progress;
                        downloadRecord.speed = recordParam.speed;
                        refreshDownloadButton();
                    }
                }
                break;

            case DOWNLOAD_EVENT_COMPLETE:
                recordParam = (DownloadRecord)message.obj;
                if(isCurrentRecord(recordParam)){
                    // Forces state 3 whatever the event says, and copies the byte fields so the
                    // bar keeps the final size.
                    downloadRecord.progress = 3;
                    downloadRecord.speed = recordParam.speed;
                    downloadRecord.startTime = recordParam.startTime;
                    downloadRecord.endTime = recordParam.endTime;
                    refreshDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_ERROR:
                recordParam = (DownloadRecord)message.obj;
                if(isCurrentRecord(recordParam)){
                    downloadRecord.progress = recordParam.progress;
                    downloadRecord.speed = recordParam.speed;
                    refreshDownloadButton();
                }
                break;

            case PACKAGE_INSTALLED:
                Bundle installedData = (Bundle)message.obj;
                InstalledGameInfo installedInfo = installedData.getParcelable("installed_game_info");
                //如果安装的游戏不是当前游戏，不处理。
                if(downloadRecord!=null&&downloadRecord.gameId==installedInfo.gameId&&pageType==1&&installedInfo.packageName.equals(downloadRecord.downloadUrl)){
                    downloading = false;
                    downloadRecord.progress = 3;
                    downloadRecord.speed = 100;
                    downloadButton.setEnabled(true);
                    refreshDownloadButton();
                }
                break;
            case PACKAGE_START_EXTRACTING_DATA_PACKAGE:
                DownloadRecord startExtractDataRecord = (DownloadRecord)message.obj;
                if(isCurrentRecord(startExtractDataRecord)){
                    // This sets the extracting state; refreshDownloadButton then runs and
                    // re-enables the button for page type 1.
                    downloadRecord.progress = 6;
                    downloadRecord.speed = 100;
                    downloadButton.setEnabled(false);
                    refreshDownloadButton();
                }
                break;
            case PACKAGE_START_SILENT_INSTALL:
                recordParam = (DownloadRecord)message.obj;
                if(isCurrentRecord(recordParam)){
                    downloadRecord.progress = 5;
                    downloadRecord.speed = recordParam.speed;
                    refreshDownloadButton();
                    // Disabling comes after the refresh because the refresh re-enables the button
                    // for page type 1.
                    downloadButton.setEnabled(false);
                }
                break;
            case PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE:
                recordParam = (DownloadRecord)message.obj;
                if(isCurrentRecord(recordParam)){
                    downloadRecord.progress = 3;
                    downloadRecord.speed = recordParam.speed;
                    refreshDownloadButton();
                    // Enabling comes after the refresh, mirroring the silent-install case.
                    downloadButton.setEnabled(true);
                }
                break;

            case DOWNLOAD_EVENT_PREPARE:
                recordParam = (DownloadRecord)message.obj;
                if(isCurrentRecord(recordParam)){
                    downloadRecord.progress = 0;
                    downloadRecord.speed = recordParam.speed;
                    refreshDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH:
                DownloadEventData data = (DownloadEventData)message.obj;
                recordParam = data.record;
                // This event and the resume and progress events carry a DownloadEventData, so the
                // record to match sits in its record field.
                if(isCurrentRecord(recordParam)){
                    // Only the progress code changes; speed keeps its last value, so this shows
                    // Pause only when speed is already 100.
                    downloadRecord.progress = 1;
                    refreshDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_PAUSE:
                recordParam = (DownloadRecord)message.obj;
                if(isCurrentRecord(recordParam)){
                    downloadRecord.progress = 2;
                    refreshDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_RESUME:
                data = (DownloadEventData)message.obj;
                recordParam = data.record;
                if(isCurrentRecord(recordParam)){
                    downloadRecord.progress = 0;
                    refreshDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_CANCEL:
                recordParam = (DownloadRecord)message.obj;
                if(isCurrentRecord(recordParam)){
                    // Nothing in the record changes; the refresh just redraws the current state.
                    refreshDownloadButton();
                }
                break;
            case DELETE_DOWNLOAD_RECORD_COMPLETE:
                if (isCurrentRecord((DownloadRecord)message.obj)){
                    // Keeps only the identity and URL fields, so bytes and state reset and the
                    // label falls back to the package status.
                    DownloadRecord newRecord = new DownloadRecord();
                    newRecord.versionCode = downloadRecord.versionCode;
                    newRecord.gameId = downloadRecord.gameId;
                    newRecord.downloadUrl = downloadRecord.downloadUrl;
                    newRecord.savePath = downloadRecord.savePath;
                    newRecord.md5 = downloadRecord.md5;
                    downloadRecord = newRecord;
                    downloading = false;
                    refreshDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_PROGRESS_UPDATE:
                data = (DownloadEventData)message.obj;
                recordParam = data.record;
                // Forces speed 100 and state 1, so the refresh takes the normal flow with the byte
                // percent. startTime and endTime become the downloaded and total byte counts.
                if(isCurrentRecord(recordParam)){
                    downloadRecord.progress = 1;
                    downloadRecord.speed = 100;
                    downloadRecord.startTime = data.downloadedBytes;
                    downloadRecord.endTime = data.totalBytes;
                    refreshDownloadButton();
                }
                break;
            case PACKAGE_EXTRACTING_DATA_PACKAGE:
                Bundle bundle = (Bundle)message.obj;
                // A null bundle is ignored.
                if (bundle != null){
                    DownloadRecord extractingRecord = (DownloadRecord)(bundle.getParcelable("download_record"));
                    int progress = bundle.getInt("progress");
                    if(isCurrentRecord(extractingRecord)){
                        // The record from the bundle replaces the in-memory one entirely, so its
                        // fields, not the merged ones, back later refreshes.
                        downloadRecord = extractingRecord;
                        downloadRecord.progress = 6;
                        extractProgress = progress;
                        refreshDownloadButton();
                    }
                }
                break;

            case DOWNLOAD_EVENT_RETRY:
                bundle = (Bundle)message.obj;
                int gameId = bundle.getInt("gameId");
                String pkgName = bundle.getString("pkgName");
                // Matches on game ID only, unlike the other download events, which also compare
                // the download URL.
                if (downloadRecord != null && downloadRecord.gameId == gameId){
                    retryBundle = bundle;
                    downloadRecord.speed = 300;
                    refreshDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_PENDING:
                recordParam = (DownloadRecord)message.obj;
                if(isCurrentRecord(recordParam)){
                    // State 8 shows Pause, the same as a running download.
                    downloadRecord.progress = 8;//这时候显示暂停
                    downloadRecord.speed = recordParam.speed;
                    refreshDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_QUEUE:
                recordParam = (DownloadRecord)message.obj;
                if(isCurrentRecord(recordParam)){
                    // State 7 shows Continue.
                    downloadRecord.progress = 7;
                    downloadRecord.speed = recordParam.speed;
                    refreshDownloadButton();
                }
                break;

            case DOWNLOAD_EVENT_STOP:
                recordParam = (DownloadRecord)message.obj;
                if (isCurrentRecord(recordParam)){
                    // Stop copies the event's own progress and speed, so the label follows
                    // whichever codes the download service sent.
                    downloadRecord.progress = recordParam.progress;
                    downloadRecord.speed = recordParam.speed;
                    refreshDownloadButton();
                }
                break;

            case WEBVIEW_EVENT_SET_SHARE_INFO:
                if (message.obj2 == browserTab){
                    try{
                        shareInfo = (ShareParams) message.obj;
                        // From here on, the share menu calls back share() on this page.
                        shareHelper.shareAction = this;
                    }catch (Exception e){
                        Logger.logException(e);
                    }
                }
                break;
            case WEBVIEW_EVENT_SET_FAVORITE_INFO:
                if (message.obj2 == browserTab){
                    try{
                        favoriteInfo = (ListItem) message.obj;
                        shareHelper.favoriteAction = this;
                        // Favorite status is keyed by the item's icon URL, the same key
                        // removeFavorite uses.
                        favorite = FavoriteUtil.isFavorite(favoriteInfo.iconUrl);
                    }catch (Exception e){
                        Logger.logException(e);
                    }
                }
                break;
            default:
                // Events without a case here reach the superclass. This includes the slide-show
                // event this page registers for.
                super.handleMessage(message);
                break;
        }
    }

    /**
     * An empty refer selects default statistics built from downloadJson; any other refer,
     * including null, goes into an explicit stat object with the action and the two extra fields.
     */
    private Object createDownloadCommand(String actionId,String refer, String extra1, String extra2){
        if (!"".equals(refer)){
            return StatReporter.buildStatJson(actionId,refer,extra1,extra2);
        }else{
            return StatReporter.buildDefaultStat(downloadJson);
        }
    }

    /**
     * A record is the current one only when both are non-null and both game ID and downloadUrl
     * match. This check gates most download and package events.
     */
    private boolean isCurrentRecord(DownloadRecord downloadRecordParam){
        return downloadRecordParam!=null&&downloadRecord!=null&&downloadRecordParam.gameId == downloadRecord.gameId&&downloadRecordParam.downloadUrl.equals(downloadRecord.downloadUrl);
    }

    /**
     * message.obj must be the JSON text of the download object. A parse failure is caught below,
     * and the button is redrawn from the state that existed before.
     */
    private void setDownloadObject(Message2 message){
        try{
            String data = (String)message.obj;
            downloadJson = new JSONObject(data);
            JSONObject gameInfo = JsonUtils.getJSONObject(downloadJson, "gameInfo");
            gameDetail = new GameInfo(gameInfo);
            if (gameDetail.getBaseInfo().getJson() == null){
                //如果不存在baseInfo，不要工具栏
                toolbar.setVisibility(8);
                Logger.warn("H5Page#SpecialDownloadPage setDownloadObject doesn't have gameInfo or baseInfo");
            }else{
                toolbar.setVisibility(0);
                pageType = gameDetail.resolvePlayType();
                // Read before the refresh below, so the first label already shows the gift
                // variant.
                canGift = gameDetail.getStatusInfo().getInt("canGift",0) == 1;
                //游戏ID
                int gameId = gameDetail.getBaseInfo().getInt("gameId",-1);
                //包名
                String pkgName = gameDetail.getApkInfo().getString("pkgName", "");
                //组装记录
                DownloadRecord existRecord = mergeRecords(gameId, pkgName);
                // A stored record means a download exists, so the page starts in the downloading
                // state with the merged byte counts.
                if (existRecord != null){
                    downloadRecord = existRecord;
                    downloading = true;
                }else{
                    // With nothing stored, a fresh record is built from the page data. Its
                    // downloadUrl holds the package name, which is what isCurrentRecord and the
                    // install event compare. downloading keeps its previous value, so the label
                    // normally comes from the package state.
                    downloadRecord = new DownloadRecord();
                    downloadRecord.versionCode = gameDetail.getApkInfo().getInt("versionCode",-1);
                    downloadRecord.gameId = gameId;
                    downloadRecord.downloadUrl = pkgName;
                    downloadRecord.savePath = gameDetail.getBaseInfo().getString("gameName", "");
                    downloadRecord.md5 = gameDetail.getApkInfo().getString("downloadUrl", "");
                }
                //刷新当前下载信息
                refreshDownloadButton();
            }
        }catch(JSONException e){
            // On a parse failure the button is still redrawn, from whatever record and page type
            // were already set.
            refreshDownloadButton();
            Logger.error(e);
        }
    }

    /**
     * Wraps the game JSON under a gameInfo key, as a single-game object, before attaching the
     * statistics and handing it to DownloadHelper.
     */
    private void startDownloadTask(JSONObject gameObj,Object downloadCommand){
        try{
            JSONObject tempSingleGame = new JSONObject();
            tempSingleGame.put("gameInfo", gameObj);
            StatReporter.setStatInfo(tempSingleGame,downloadCommand);
            //开始下载逻辑
            DownloadHelper.startDownload(tempSingleGame,true);

        }catch(JSONException e){
            // The toast text reads "Failed to start download task." The download is not started.
            app.showAnimationsToast("启动下载任务失败.", null, 0, 0);
            Logger.error(e);
        }
    }

    /**
     * Combines the main record with the data-package record that shares the game ID and package
     * name. Sums are applied only when both totals are positive: for example, 40 of 100 bytes plus
     * 10 of 50 gives 50 of 150. If the main record is complete (3) but the package record is not,
     * the package record's state wins, so the button does not show Install early. Returns null
     * whenever no main record exists, even if a package record does.
     */
    private DownloadRecord mergeRecords(int id, String pkgName) {
        DownloadRecord record = downloadDao.findRecord(id, pkgName);
        DownloadRecord cacheRecord = downloadDao.findPacketRecord(id,pkgName);
        if (record != null && cacheRecord != null){
            if (record.endTime > 0 && cacheRecord.endTime > 0){
                record.startTime = record.startTime + cacheRecord.startTime;
                record.endTime = record.endTime + cacheRecord.endTime;
                if (record.progress == 3 && cacheRecord.progress != 3){
                    record.progress = cacheRecord.progress;
                }
            }
        }
        return record;
    }

    private boolean isDownloadText(String downText){
        // Both the plain and the gift label count as Download, in refreshDownloadButton and in
        // onClick.
        return "下载".equals(downText) || "下载游戏领礼包".equals(downText);
    }

    @Override
    public boolean isFavorite() {
        // Reflects the favorite-info check and later add or remove calls from this page only.
        return favorite;
    }

    @Override
    public void addFavorite() {
        // Stores the item posted by the web page; the flag is set without re-checking the result.
        FavoriteUtil.addFavorite(favoriteInfo);
        favorite = true;
    }

    @Override
    public void removeFavorite() {
        // Removes by icon URL, the same key used when the favorite info arrived.
        FavoriteUtil.removeFavorite(favoriteInfo.iconUrl);
        favorite = false;
    }

    @Override
    public void share() {
        // Same statistics and share call as the share button in onClick.
        StatReporter.sendStat(shareInfo);
        ShareHelper.shareParams(shareInfo);
    }
}
