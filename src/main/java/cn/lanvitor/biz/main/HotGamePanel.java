/*
 * Drives the home page's hot-game block: a SlideView of focus images above a GridView of at most
 * four games, under a title bar whose tap opens the recommendation page in the common tab. load()
 * queues a HotGameLoader through TaskExecutor. showData() then reads the focusImages and gameList
 * fields, sets the load state, rebuilds itemMap and a fresh adapter, and posts HotGameRefresh and
 * HotGameAdapterUpdate tasks to the UI thread. Download, package, follow and upgrade events from
 * the application's MessagePump reach handleMessage(Message2). refreshContent() pushes the focus
 * image URLs into the slider and redraws the grid.
 */
package cn.lanvitor.biz.main;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.b.MessageListener;
import cn.lanvitor.biz.ad.GameItem;
import cn.lanvitor.biz.main.adapter.GameListAdapter;
import cn.lanvitor.biz.main.common.BasePanelView;
import cn.lanvitor.biz.main.common.ImageClickListener;
import cn.lanvitor.biz.main.common.PanelType;
import cn.lanvitor.biz.main.common.SlideView;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.ViewUtil;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.AdGameData;
import cn.lanvitor.model.pojo.AdStatData;
import cn.lanvitor.model.pojo.AdTextPicData;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadUtils;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessagePump;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 热门游戏
 */
public class HotGamePanel extends BasePanelView
        implements View.OnClickListener, AdapterView.OnItemClickListener, MessageListener, ImageClickListener, cn.lanvitor.module.message.MessageListener {

    private View headerView;
    GridView gameGrid;
    private SlideView slideView;
    /**
     * Raw focus entries, cast to AdTextPicData wherever they are read; onImageClick indexes this
     * list by the slider's current position.
     */
    List focusImages;
    /**
     * Raw game entries, read as AdGameData; grid clicks index it directly by position, and
     * showData pairs entry i's statData with merged item i.
     */
    List gameList;
    /**
     * Holds each focus entry's imageUrl, not a title, in list order; it stays null until
     * setFocusImageData sees a non-empty list.
     */
    private String[] focusTitles;
    GameListAdapter adapter;
    private Resources resources = getResources();

    private int itemMargin;
    private int focusHeight;

    /**
     * Keys come from AppUtils.concatIdAndString(gameId, downloadUrl); showData replaces the whole
     * map on each load, so entries from an earlier load do not survive.
     */
    Map itemMap = new HashMap<String, GameItem>();// 用于存放页面item数据

    public HotGamePanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 视图初始化
        inflater.inflate(R.layout.home_page_game_grid_pannel_slide, this);

        // 游戏列表
        this.gameGrid = (GridView) this.findViewById(R.id.gameGrid);
        // Grid clicks go to onItemClick, which reads gameList rather than the adapter.
        gameGrid.setOnItemClickListener(this);
        // 焦点图
        this.slideView = (SlideView) this.findViewById(R.id.slide_view);
        this.slideView.setmOnImageClickListner(this);
        this.focusHeight = getResources().getDimensionPixelSize(R.dimen.game_focus_height);
        this.itemMargin = JsonUtils.getScreenWidth(this.context);

        this.headerView = this.findViewById(R.id.headerLayout);
        this.headerView.setOnClickListener(this);
        // 设置头部
        ViewUtil.setupTitleBar(headerView, resources.getString(R.string.editor_recommend), null, null, null);

        // 初始化自定义事件
        MessagePump messagePump = NineGameClientApplication.getInstance().getEventBus();
        // Every registration below routes to handleMessage(Message2); only SLIDING_MENU_IS_CLOSED
        // is handled in place, and the rest become HotGameBinder tasks.
        messagePump.register(EventType.DOWNLOAD_EVENT_PREPARE, this);
        messagePump.register(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
        messagePump.register(EventType.DOWNLOAD_EVENT_PAUSE, this);
        messagePump.register(EventType.DOWNLOAD_EVENT_RESUME, this);
        messagePump.register(EventType.DOWNLOAD_EVENT_CANCEL, this);
        messagePump.register(EventType.DOWNLOAD_EVENT_COMPLETE, this);
        messagePump.register(EventType.DOWNLOAD_EVENT_ERROR, this);
        messagePump.register(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
        messagePump.register(EventType.DOWNLOAD_EVENT_PENDING, this);
        messagePump.register(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
        messagePump.register(EventType.PACKAGE_INSTALLED, this);
        messagePump.register(EventType.PACKAGE_UNINSTALLED, this);
        messagePump.register(EventType.PACKAGE_START_SILENT_INSTALL, this);
        // 创建开始解压文件包事件
        messagePump.register(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
        // 创建解压文件包事件
        messagePump.register(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
        // 创建清除下载状态事件
        messagePump.register(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
        messagePump.register(EventType.DOWNLOAD_EVENT_RETRY, this);
        messagePump.register(EventType.DOWNLOAD_EVENT_QUEUE, this);
        messagePump.register(EventType.DOWNLOAD_EVENT_STOP, this);
        messagePump.register(EventType.FOLLOW_STATE_CHANGE, this);
        messagePump.register(EventType.HAS_UPGRADE_APP_LIST, this);
        // 注册侧边栏关闭事件
        messagePump.register(EventType.SLIDING_MENU_IS_CLOSED, this);

        // 初始化默认4格
        this.adapter = new GameListAdapter(ViewUtil.createPlaceholderList(4), inflater, this.context);
        // Four placeholder cells fill the grid until showData builds an adapter from real items.
        gameGrid.setAdapter(this.adapter);
    }

    @Override
    public void loadInitial() {

    }

    @Override
    public void showAd(int scrollState) {
        // scrollState is ignored; showing the ad just resumes auto-sliding, and hideAd stops it,
        // ignoring its argument too.
        this.slideView.startAutoSlide();
    }

    @Override
    public void hideAd(int firstVisibleItem) {
        this.slideView.stopAutoSlide();
    }

    @Override
    protected int getPanelPosition() {
        return PanelType.PANEL_HOT_GAME.ordinal();
    }

    /**
     * The msg argument is ignored; each call queues a new HotGameLoader through TaskExecutor.
     */
    @Override
    public void load(int msg) {
        // 加载数据
        TaskExecutor.execute(new HotGameLoader(this));
    }

    @Override
    public void reset() {
        // Drops the slider's cached images and stops listening for MESSAGE_HOT_GAME replies from
        // MainHomePanel; the MessagePump registrations made in the constructor stay in place.
        slideView.clearImageCache();
        MainHomePanel.getInstance().removeListener(MainMessage.MESSAGE_HOT_GAME, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every MainHomePanel message is reported as handled without being read.
        return true;
    }

    /**
     * 显示热门游戏数据
     */
    public void showData() {

        int count = 0; // 游戏数量

        // State 5 is set only when both lists are null or empty; one non-empty list is enough for
        // state 2 and a render.
        if ((focusImages == null || focusImages.size() == 0) && (gameList == null || gameList.size() == 0)) {
            this.setLoadState(5, true);

        } else {
            this.setLoadState(2, true);
            // 更新焦点图
            setFocusImageData(focusImages);

            // 更新游戏数据
            if (gameList != null) {
                // The grid is bound to stat records built from the whole gameList, even though at
                // most four items reach the adapter.
                bindViewList(this.gameGrid, AdGameData.toStatListDefault("hotgame_list", gameList, "sy"));
                if (gameList.size() > 0) {
                    ViewUtil.bindFileLengthSpan(context, this.headerView, (AdGameData) gameList.get(0));
                }
            }

            // count is capped at 4 for the map below, and the adapter gets only that many merged
            // items. With 7 games, 4 reach the adapter and 4 are keyed in itemMap.
            List bizModels = DownloadUtils.mergeRecords(AdGameData.toBizModels(gameList));
            // mergeRecords may return null, which counts as zero and leaves the placeholder
            // adapter and the old itemMap untouched.
            count = bizModels == null ? 0 : bizModels.size();

            // 获取显示在列表中的item
            if (count > 0) {
                // 最多显示4个游戏
                if (count > 4)
                    count = 4;

                // 初始化Map
                itemMap = new HashMap();

                // Entry i of bizModels is paired with entry i of gameList by position; null items
                // are skipped and get neither a map key nor stat data.
                for (int i = 0; i < count; i++) {
                    GameItem gameItem = (GameItem) bizModels.get(i);
                    if (gameItem == null)
                        continue;

                    // 设置酷分推的统计信息
                    gameItem.setAdStatData(gameList != null ? ((AdGameData) gameList.get(i)).statData : null);
                    // A stored progress of 0 is rewritten as -1 before the item reaches the
                    // adapter; any other value, such as 35, stays as is.
                    if (gameItem.record.progress == 0)
                        gameItem.record.progress = -1;

                    // 以游戏id与下载地址拼接作为key
                    itemMap.put(
                            AppUtils.concatIdAndString(gameItem.record.gameId, gameItem.record.downloadUrl),
                            gameItem);
                }
                // setAdapter is not called here; the view change is left to HotGameAdapterUpdate,
                // which runs on the UI thread.
                this.adapter = new GameListAdapter(bizModels.subList(0, count), inflater, context);
                this.adapter.setStatTag("sy_rmyx");
                this.adapter.setStatParams("index", "sy_rmyx", 3);

                TaskExecutor.runOnUiThread(new HotGameAdapterUpdate(this));
            }
        }

    }

    /**
     * 设置焦点图数据
     */
    private void setFocusImageData(List focusImages) {
        // Null and empty lists both give 0, and then neither the slider binding nor focusTitles
        // changes, so a previous load's images stay.
        int count = focusImages == null ? 0 : focusImages.size();
        if (count != 0) {
            // 更新焦点图
            bindViewList(this.slideView, AdTextPicData.toStatList("hotgame_focus", this.focusImages, "sy"));
            // Rebuilt at the exact count, so three focus entries give a three-element array of
            // their image URLs, filled before HotGameRefresh is posted to the UI thread.
            focusTitles = new String[count];
            for (int i = 0; i < count; i++) {
                focusTitles[i] = ((AdTextPicData) focusImages.get(i)).imageUrl;
            }
            TaskExecutor.runOnUiThread(new HotGameRefresh(this));
        }

    }

    /**
     * Passes focusTitles, which is null until at least one focus image has been loaded.
     */
    final void updateSlideData() {
        // Called from refreshContent().
        this.slideView.setData(focusTitles);
    }

    public void onLoadStateChanged(int loadState) {

    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // Only the header id is acted on; clicks from any other view fall through to default and
        // do nothing.
        switch (v.getId()) {

            // 头部更多
            case R.id.headerLayout:
                // 进入完整游戏界面
                AppUtils.switchToTab("common", 0, "/collection/recommend.html", null);
                // 更多点击统计
                StatisticsManager.getInstance().addStat("btn_getmore`sy_rmyx``");
                // 新统计点击更多
                StatReporter.sendStatWithPositions(null, "index", "rmyx", null, null, "1");
                break;
            default:
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView
     * , android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Before the first load gameList is still null, so taps on the placeholder cells return
        // here without sending stats.
        if (gameList == null || gameList.size() <= 0) {
            return;
        }

        // Position indexes gameList directly, not the adapter, which holds at most four merged
        // items.
        AdGameData adGameData = (AdGameData) gameList.get(position);
        // 酷分推统计-游戏点击
        ViewUtil.sendAdStat("game_detail", adGameData.gameId, adGameData.gameName, "sy", "rmyx", adGameData.statData);

        // The new-style stat reports a one-based position, so the first grid cell, position 0, is
        // sent as "1".
        AdStatData.reportStat(adGameData.statData, "ad_click");
        // 新统计统计游戏点击
        StatReporter.sendStatWithPositions(null, "index", "rmyx", adGameData.gameId + "", null,
                String.valueOf(position + 1));
    }

    @Override
    public void handleMessage(Message2 message) {
        // The pump delivers on a worker thread: views change on the UI thread.
        if (!TaskExecutor.onUiThread(this, message)) {
            return;
        }
        EventType event = message.what;
        switch (event) {
            case SLIDING_MENU_IS_CLOSED:
                // 开始滚动
                this.slideView.startAutoSlide();
                break;
            default:
                Object obj = message.obj;
                TaskExecutor.execute(new HotGameBinder(this, event, obj));
        }
    }

    @Override
    public void refreshContent() {
        // Pushes focusTitles into the slider, then redraws whichever adapter the field holds,
        // which is the placeholder one before any load.
        updateSlideData();
        // 刷新adapter
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * 焦点图点击
     */
    @Override
    public void onImageClick() {
        int currentPosition = this.slideView.getCurrentPosition();
        if (focusImages != null) {
            // A position outside focusImages throws IndexOutOfBoundsException, which is caught and
            // logged instead of opening a page.
            try {
                AdTextPicData focusData = (AdTextPicData) focusImages.get(currentPosition);
                String linkUrl = focusData.url;
                // Entries with a null or empty url open nothing and send no stats.
                if (!TextUtils.isEmpty(linkUrl)) {
                    AppUtils.switchToPage(null, null, StatReporter.buildAdStatUrl(linkUrl, "sy", "rmyx", focusData.stat));
                    AdStatData.reportStat(focusData.stat, "ad_click");
                    // Incremented only for the stat, so the slide at position 0 is reported as
                    // "1".
                    currentPosition++;
                    // 新统计焦点图点击
                    StatReporter.sendStatWithPositions(null, "index", "rmyxjdt", null, null,
                            String.valueOf(currentPosition));
                }
            } catch (IndexOutOfBoundsException e) {
                Logger.logException(e);
            }
        }
    }
}
