/*
 * Renders the home page's online-game hot list: a CustomListView of ranked games under a title bar
 * whose tap opens the rank page with rankTag "wyrb". Five placeholder rows show until load()
 * queues a NetGameRankLoadTask. showData() then reads rankList, sets the load state, builds
 * itemMap from the merged download records, and posts them to the UI thread in a
 * NetGameRankBindTask. Each download, package, follow or upgrade event from the application's
 * MessagePump becomes a NetGameRankEventTask. refreshContent() redraws the adapter and fits the
 * list's height to its content.
 */
package cn.lanvitor.biz.main;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.b.MessageListener;
import cn.lanvitor.biz.base.ui.CustomListView;
import cn.lanvitor.biz.ad.GameItem;
import cn.lanvitor.biz.main.adapter.GameListAdapter;
import cn.lanvitor.biz.main.common.BasePanelView;
import cn.lanvitor.biz.main.common.PanelType;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.ViewUtil;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.AdGameData;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.download.DownloadUtils;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessagePump;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NetGameRankPanel extends BasePanelView
        implements View.OnClickListener, AdapterView.OnItemClickListener, MessageListener, cn.lanvitor.module.message.MessageListener {

    /**
     * Raw AdGameData entries; showData pairs entry i's statData with merged item i by position.
     */
    List rankList;// 网游热榜游戏数据
    private Resources resources = getResources();
    CustomListView listView;// 热榜List
    GameListAdapter rankAdapter;

    private View headerView;

    /**
     * Keyed by AppUtils.concatIdAndString(gameId, downloadUrl) and replaced wholesale on each
     * non-empty showData, so keys from earlier loads do not survive.
     */
    Map itemMap = new HashMap<String, GameItem>();// 用于存放页面item数据

    public NetGameRankPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 视图层初始化
        inflater.inflate(R.layout.home_page_game_rank_list, this);

        // 热门排行列表初始化
        listView = (CustomListView) this.findViewById(R.id.gameListView);
        // 初始化默认5格排行
        rankAdapter = new GameListAdapter(ViewUtil.createPlaceholderList(5), inflater, this.context);
        rankAdapter.setRankMode(2);
        rankAdapter.setStatTag("sy_wyrb");
        rankAdapter.setStatParams("index", "wyrb", 2);
        rankAdapter.setLayoutRes(R.layout.merge_layout_rank_item);
        listView.setAdapter(rankAdapter);
        listView.setOnItemClickListener(this);

        // 设置头部
        this.headerView = findViewById(R.id.headerLayout);
        ViewUtil.setupTitleBar(headerView, resources.getString(R.string.home_page_net_game_hot_rank), null, null, this);// 网游热榜

        // 初始化自定义事件
        MessagePump messagePump = NineGameClientApplication.getInstance().getEventBus();
        // Unlike HotGamePanel, no SLIDING_MENU_IS_CLOSED registration is made; every event
        // registered here goes to handleMessage(Message2).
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
        // 注册重新开始下载事件
        messagePump.register(EventType.DOWNLOAD_EVENT_RETRY, this);
        messagePump.register(EventType.DOWNLOAD_EVENT_QUEUE, this);
        // 注册停止下载事件
        messagePump.register(EventType.DOWNLOAD_EVENT_STOP, this);
        messagePump.register(EventType.FOLLOW_STATE_CHANGE, this);
        messagePump.register(EventType.HAS_UPGRADE_APP_LIST, this);
    }

    @Override
    public void loadInitial() {

    }

    @Override
    public void refreshContent() {
        this.refreshList();

    }

    @Override
    protected int getPanelPosition() {
        return PanelType.PANEL_NET_GAME_RANK.ordinal();
    }

    /**
     * msg is ignored; each call queues a fresh NetGameRankLoadTask.
     */
    @Override
    public void load(int msg) {
        TaskExecutor.execute(new NetGameRankLoadTask(this));
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // MainHomePanel messages are reported as handled without being read.
        return true;
    }

    public void onLoadStateChanged(int loadState) {

    }

    /*
     * (non-Javadoc) 排行列表的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 游戏页面id
        String gameId = null;

        // 拼接gameId
        if (rankList != null && rankList.size() > 0) {
            // Rows are read from the adapter, not from rankList, which only guards against clicks
            // before data is loaded. The stat position is position + 2, so the first row, position
            // 0, is sent as "2", while the header's more tap sends "1".
            GameItem itemData = (GameItem) rankAdapter.getItem(position);
            DownloadRecord record = itemData.record;
            if (record != null) {
                // A gameId of 0 is reported as a null id.
                gameId = record.gameId == 0 ? null : (record.gameId + "");
                // 酷分推明细统计-点击游戏图标
                ViewUtil.sendAdStat("game_detail", record.gameId, record.savePath, "sy", "wyrb",
                        itemData.getAdStatData());

            }
        }

        // 新统计-网游热榜游戏点击
        StatReporter.sendStatWithPositions(null, "index", "wyrb", gameId, null, String.valueOf(position + 2));
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // Only headerLayout is acted on; other ids do nothing.
        switch (v.getId()) {
            // 网游热榜更多
            case R.id.headerLayout:
                // 进入排行榜
                JSONObject params = new JSONObject();
                // The rank page is opened with params {"rankTag":"wyrb"} and no URL.
                JsonUtils.put(params, "rankTag", (Object) "wyrb");
                AppUtils.switchToPage("rank", params, null);
                // 网游热榜更多统计
                StatisticsManager.getInstance().addStat("btn_getmore`sy_wyrb``");
                // 新统计
                StatReporter.sendStatWithPositions(null, "index", "wyrb", null, null, "1");
                break;
            default:
                break;
        }

    }

    @Override
    public void handleMessage(Message2 message) {
        // Unlike HotGamePanel, no UI-thread check is made here; each event and its payload go
        // straight to a NetGameRankEventTask on TaskExecutor.
        EventType event = message.what;
        Object obj = message.obj;
        TaskExecutor.execute(new NetGameRankEventTask(this, event, obj));
    }

    /**
     * 刷新排行列表
     */
    final void refreshList() {
        // Redraws the adapter and then calls fitHeightToContent on the list; a null adapter skips
        // both.
        if (rankAdapter != null) {
            rankAdapter.notifyDataSetChanged();
            listView.fitHeightToContent();
        }

    }

    public void showData() {
        // 显示排行列表
        if (rankList != null) {
            // A non-null list is bound for stats even when it is empty, and that empty case still
            // ends in state 5 below.
            bindViewList(listView, AdGameData.toStatList("netgame", rankList, "sy_wyrb", "btn_show"));

            if (rankList.size() > 0) {
                ViewUtil.bindFileLengthSpan(context, headerView, (AdGameData) rankList.get(0));
            }
        }
        if (rankList == null || rankList.size() == 0) {
            this.setLoadState(5, true);
        } else {
            this.setLoadState(2, true);

            // Unlike HotGamePanel, no cap applies: every merged record is keyed in itemMap and
            // passed to the bind task, so 12 ranked games give 12 keys.
            List bizModels = DownloadUtils.mergeRecords(AdGameData.toBizModels(rankList));
            int count = bizModels == null ? 0 : bizModels.size();

            // 游戏数据Map
            if (count > 0) {

                // 初始化Map
                itemMap = new HashMap();

                for (int i = 0; i < count; i++) {
                    GameItem gameItem = (GameItem) bizModels.get(i);

                    // 设置酷分推的统计信息
                    gameItem.setAdStatData(rankList != null ? ((AdGameData) rankList.get(i)).statData : null);
                    // Progress 0 is stored as -1; other values, such as 50, are kept.
                    if (gameItem.record.progress == 0)
                        gameItem.record.progress = -1;

                    // 以游戏id与下载地址拼接作为key
                    itemMap.put(
                            AppUtils.concatIdAndString(gameItem.record.gameId, gameItem.record.downloadUrl),
                            gameItem);
                }

                // The whole merged list goes to NetGameRankBindTask on the UI thread; a null or
                // empty merge result skips both the map rebuild and this post.
                TaskExecutor.runOnUiThread(new NetGameRankBindTask(this, bizModels));
            }

        }

    }
}
