/*
 * Home-page panel that shows one daily recommended game as a downloadable list row, with a header
 * that opens the full recommendation page. load hands a DailyRecommendLoader to the executor, and
 * showAds turns the loaded ads into a single GameItem. That item is posted through
 * DailyRecommendUpdate to the UI thread. Download and package events from the application's event
 * bus are forwarded to DailyRecommendBinder on the executor, so the row can follow install and
 * download state. refreshContent redraws the adapter and refits the list height.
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
import cn.lanvitor.biz.ad.DownloadManagerAdapter;
import cn.lanvitor.biz.ad.GameItem;
import cn.lanvitor.biz.main.common.BasePanelView;
import cn.lanvitor.biz.main.common.PanelType;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.ViewUtil;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.AdGameData;
import cn.lanvitor.model.pojo.AdStatData;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadUtils;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.MessagePump;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DailyRecommendPanel extends BasePanelView implements View.OnClickListener, AdapterView.OnItemClickListener, MessageListener,
		cn.lanvitor.module.message.MessageListener {

	CustomListView listView;
	DownloadManagerAdapter adapter;
	private Resources resources;
	private View headerView;
	/**
	 * Keyed by game id joined with download url; replaced, not cleared, on each showAds call.
	 */
	Map downloadMap = new HashMap();

	public DailyRecommendPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		inflater.inflate(R.layout.home_page_game_recommend_game_panel, this);
		resources = getResources();
		headerView = findViewById(R.id.headerLayout);
		headerView.setOnClickListener(this);
		ViewUtil.setupTitleBar(headerView, resources.getString(R.string.daily_boutique), null, null, null);
		listView = (CustomListView) findViewById(R.id.lvDownloadedForHomePage);
		listView.setOnItemClickListener(this);
		// Every event registered below reaches handleMessage(Message2) and is handed to
		// DailyRecommendBinder.
		MessagePump pump = NineGameClientApplication.getInstance().getEventBus();
		pump.register(EventType.DOWNLOAD_EVENT_PREPARE, this);
		pump.register(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
		pump.register(EventType.DOWNLOAD_EVENT_PAUSE, this);
		pump.register(EventType.DOWNLOAD_EVENT_RESUME, this);
		pump.register(EventType.DOWNLOAD_EVENT_CANCEL, this);
		pump.register(EventType.DOWNLOAD_EVENT_COMPLETE, this);
		pump.register(EventType.DOWNLOAD_EVENT_ERROR, this);
		pump.register(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
		pump.register(EventType.DOWNLOAD_EVENT_PENDING, this);
		pump.register(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);

		pump.register(EventType.PACKAGE_INSTALLED, this);
		pump.register(EventType.PACKAGE_UNINSTALLED, this);
		pump.register(EventType.PACKAGE_START_SILENT_INSTALL, this);
		pump.register(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
		pump.register(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
		pump.register(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
		pump.register(EventType.DOWNLOAD_EVENT_RETRY, this);
		pump.register(EventType.DOWNLOAD_EVENT_QUEUE, this);
		pump.register(EventType.DOWNLOAD_EVENT_STOP, this);
		// Starts with a one-entry placeholder list so the row has content before data arrives.
		adapter = new DownloadManagerAdapter(ViewUtil.createPlaceholderList(1), context);
		adapter.setMode(DownloadManagerAdapter.MODE_RECENT);
		// These stat values tag clicks and downloads coming from this row of the home page.
		adapter.setStatParams("index", "mrjp", 2);
		adapter.setStatSource("sy_mrjp");
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The header opens the daily recommendation tab with type 400 and records the "get more"
		// click in two stat channels.
		case R.id.headerLayout:
			JSONObject params = new JSONObject();
			JsonUtils.put(params, "type", 400);
			AppUtils.switchToTab("common", 0, "/dailyRecommend.html", params);
			StatisticsManager.getInstance().addStat("btn_getmore`sy_mrjp``");
			StatReporter.sendStatWithPositions(null, "index", "mrjp", null, null, "1");
			break;

		}
	}

	@Override
	public void load(int state) {
		// The state argument is not used; loading always runs on the executor.
		TaskExecutor.execute(new DailyRecommendLoader(this));
	}

	@Override
	public void loadInitial() {

	}

	@Override
	public void showAd(int position) {

	}

	@Override
	public void recover(int scrollY) {

	}

	@Override
	public boolean handleMessage(Message message) {
		return true;
	}

	/**
	 * Only the first ad becomes the shown game; the whole list is still bound for view statistics.
	 * A null or empty list sets load state 5 instead of 2.
	 */
	public void showAds(ArrayList items) {
		if (items != null && items.size() > 0) {
			List recommendGameList = AdGameData.toStatListDefault("daily", items, "sy");
			if (recommendGameList != null) {
				bindViewList(listView, recommendGameList);
			}
			AdGameData downloadObject = (AdGameData) items.get(0);
			Logger.log("IndexPage#RecommendPanel set downloadObj# downloadObject:" + downloadObject.gameInfo);
			// 需要设置运营位统计数据到对象里，以便点击事件上报数据用
			GameItem downloadRecord = AdGameData.toBizModel(downloadObject);
			if (recommendGameList != null) {
				// The ad's stat data is attached to the game so that onItemClick can report the
				// click later.
				downloadRecord.setAdStatData((AdStatData) recommendGameList.get(0));
			}
			String recommendText = downloadObject.statData.adWord;
			// The ad word is preferred; the game description is used only when the ad word is null
			// or empty.
			if (recommendText != null && !"".equals(recommendText)) { 
				downloadRecord.recommendText = recommendText;
			} else {
				downloadRecord.recommendText = downloadObject.description;	
			}
			// A progress of exactly 0 becomes -1; any other progress is kept as it is.
			if (downloadRecord.record.progress == 0)
				downloadRecord.record.progress--;
			// A new map each time, so only the current recommended game is tracked.
			downloadMap = new HashMap();
			downloadMap.put(
					AppUtils.concatIdAndString(downloadRecord.record.gameId, downloadRecord.record.downloadUrl),
					downloadRecord);
			List downloadList = DownloadUtils.buildDownloadList(downloadMap);
			// The load state is set right after posting, without waiting for the UI update to run.
			TaskExecutor.runOnUiThread(new DailyRecommendUpdate(this, downloadList));
			setLoadState(2, true);
		} else {
			setLoadState(5, true);
		}
	}

	@Override
	public void handleMessage(cn.lanvitor.module.message.Message2 msg) {
		cn.lanvitor.module.message.EventType type = msg.what;
		Object item = msg.obj;
		// Event handling moves off the calling thread onto the executor, carrying the event type
		// and payload.
		TaskExecutor.execute(new DailyRecommendBinder(this, type, item));
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// 需要上报数据给统计服务
		GameItem model = (GameItem) ((adapter != null) ? adapter.getItem(position) : null);
		// Assumes the adapter holds a GameItem at this position; the stat reports below run only
		// when it has a download record.
		DownloadRecord record = model.record;
		if (record != null) {
			ViewUtil.sendAdStat("game_detail", record.gameId, 
					record.savePath, "sy", "mrjp",
					model.getAdStatData());
			// 点击托管广告条目向统计发送点击事件
			AdStatData.reportStat(model.getAdStatData(), "ad_click");
			StatReporter.sendStatWithPositions(null, "index",
					"mrjp", String.valueOf(record.gameId), null, "2");
		}
	}

	@Override
	public void refreshContent() {
		refreshList();
	}

	/**
	 * Redraws the adapter, then refits the list height so it matches the rows now shown.
	 */
	final void refreshList() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			listView.fitHeightToContent();
		}
	}

	@Override
	protected int getPanelPosition() {
		return PanelType.PANEL_DAILY_RECOMMEND.ordinal();
	}
}
