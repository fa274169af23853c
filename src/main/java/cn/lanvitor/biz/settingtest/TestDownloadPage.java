/*
 * Test page that requests a combined ad batch when constructed and shows the first returned game
 * as a download item. The constructor binds the views into a ViewHolder, registers this page on
 * the app event bus for download and package events, then starts the request with this page as
 * listener. onRequestFinished hands the result bundle to showAdData. showAdData parses the
 * "dailyRecommendIconsData" JSON into ad games and builds a DownloadRecord and GameItem from the
 * first game. It runs that item through DownloadUtils.buildDownloadList, fills the name and info
 * labels and calls updateProgressView. Event messages reaching handleMessage are only logged.
 */
package cn.lanvitor.biz.settingtest;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.ad.GameItem;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.base.ui.ListViewItemButton;
import cn.lanvitor.biz.base.ui.RecyclingImageView;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.ViewUtil;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.AdGameData;
import cn.lanvitor.model.pojo.AdStatData;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.download.DownloadUtils;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.MessagePump;
import cn.lanvitor.net.request.ApiRequests;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestDownloadPage extends BaseInflatedView implements View.OnClickListener, RequestListener,
		MessageListener{
	
	/**
	 * Null until showAdData handles a non-empty game list, then replaced by the item that
	 * buildDownloadList returns.
	 */
	private GameItem task;
	/**
	 * Raw map from AppUtils.concatIdAndString(gameId, downloadUrl) to GameItem; showAdData
	 * replaces it with a new one-entry map on each result.
	 */
	private Map records =  new HashMap();
	private ViewHolder holder;
	
	public TestDownloadPage(Context context) {
		super(context, R.layout.test_download);
		
		initServices();
		// Registration and view binding both finish before the request is sent, so a result never
		// arrives before the holder exists.
		registerDownloadEvents();
		
		app.getNetRequester().execute(ApiRequests.getCombinedBatch4301(), this);
	}
	
	private void initServices(){
		holder = new ViewHolder();
		holder.appIcon = (RecyclingImageView) findViewById2(R.id.ivAppIcon);
		holder.giftIcon = (ImageView) findViewById2(R.id.ivGiftIcon);
		holder.progressBar = (ProgressBar) findViewById2(R.id.pbDownloadProgress);
		holder.speedLayout = (LinearLayout) findViewById2(R.id.speedLayout);
		holder.stateIcon = (RecyclingImageView) findViewById2(R.id.ivStateIcon);
		holder.speedText = (TextView) findViewById2(R.id.tvDownloadSpeed);
		holder.progressText = (TextView) findViewById2(R.id.tvDownloadProgress);
		holder.contentLayout = (LinearLayout) findViewById2(R.id.search_download_content);
		holder.appNameText = (TextView) findViewById2(R.id.search_download_appName);
		holder.appInfoText = (TextView) findViewById2(R.id.search_download_appInfo);
		holder.itemButton = (ListViewItemButton) findViewById2(R.id.btnItemButton);
		holder.installButton = (ListViewItemButton) findViewById2(R.id.btnItemButtonInstall);
		
		holder.itemButton.setOnClickListener(this);
		
		// Starting state: speed row and progress bar hidden and the name/info block shown, until
		// updateProgressView changes them.
		holder.speedLayout.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.GONE);
		holder.contentLayout.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Sets widget visibility and progress from record.progress; when showAdData calls it, the
	 * argument and this.task are the same object, so the 6 branch reads the same item.
	 */
	private void updateProgressView(GameItem task){
		DownloadRecord record = task.record;
		// -1 means no download state yet
		if(record.progress != -1){
			// Values 3 and 5 hide only the bar and percent text; every other non -1 value replaces
			// the content block with the bar and speed row.
			if(record.progress == 3 ||
					record.progress == 5){
				holder.progressBar.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
			}else {
				holder.contentLayout.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.speedLayout.setVisibility(View.VISIBLE);
				if(record.progress == 6){
					holder.progressBar.setProgress(this.task.progress);
					holder.progressText.setText(this.task.progress + "%");
				}else {
					// The endTime > 0 check guards the percent calculation; showAdData puts the
					// game's fileSize in endTime, so a record still carrying fileSize 0 shows 0%.
					if (record.endTime > 0) {
						double rate = JsonUtils.percent(record.startTime, record.endTime);
						// The cast truncates, so a rate of 42.9 puts the bar at 42 while the text
						// shows formatPercent(42.9).
						holder.progressBar.setProgress((int) rate);
						holder.progressText.setText(JsonUtils.formatPercent(rate));
					} else {
						holder.progressBar.setProgress(0);
						holder.progressText.setText("0%");
					}
					
					if(record.progress == 2){
						holder.speedText.setText(R.string.stopped);
						holder.stateIcon.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The switch has no cases, so itemButton clicks routed here have no effect.
		switch (v.getId()) {
		}
	}

	@Override
	public void handleMessage(Message2 msg) {
		// Only logs the type; none of the events registered in registerDownloadEvents change the
		// views.
		Log.d("zz","Test Download Page message type = " + msg.what);
	}

	@Override
	public void onRequestFinished(Request r, Bundle resultData) {
		Log.d("zz", "Test Download Page resultData = " + resultData.getString("dailyRecommendIconsData"));
		// showAdData does the parsing and the view update.
		showAdData(resultData);
	}

	@Override
	public void onRequestError(Request r, Bundle resultData, int tabIndex,
			int listViewIndex) {

	}
	
	private void showAdData(Bundle resultData) {
		if (resultData != null) {
			String jsonStr = resultData.getString("dailyRecommendIconsData");
			Log.d("zz", "Test Download Page jsonStr = " + jsonStr);
			if (!TextUtils.isEmpty(jsonStr)) {
				// Only index 0 of games and of stats is used below.
				List games = AdGameData.parseAdGames(JsonUtils.parseJSONObject(jsonStr));
				List stats = AdGameData.toStatListDefault("daily", games, "sy");
				// A null or empty game list leaves the views unchanged.
				if(games != null && games.size() > 0){
					AdGameData data = (AdGameData) games.get(0);
					DownloadRecord record = new DownloadRecord();
					record.savePath = data.gameName;
					record.gameId = data.gameId;
					record.downloadUrl = data.packageName;
					record.packageName = data.versionName;
					record.versionCode = data.orgVersionCode;
					record.md5 = data.downloadUrl;
					record.iconUrl = data.logoUrl;
					record.errorCode = data.simpleFlag;
					record.errorMessage = data.category;
					record.endTime = data.fileSize;
					// The record starts with no bytes downloaded, progress -1 (the no-state value
					// updateProgressView skips), retryCount -1, speed 100 and no Wi-Fi
					// restriction.
					record.downloadedBytes = 0;
					record.retryCount = -1;
					record.progress = -1;
					record.speed = 100;
					record.wifiOnly = false;
					
					task = new GameItem(record);
					// Ad stat data is attached only when stats is non-null.
					if (stats != null) {
						task.setAdStatData((AdStatData) stats.get(0));
					}
					task.statJson = data.gameInfo;
					
					// The text uses statData.adWord and falls back to instruction when
					// StringUtils.isBlank reports adWord blank.
					String adWord = data.statData.adWord;
					if (StringUtils.isBlank(adWord)) {
						adWord = data.instruction;
					}
					task.recommendText = adWord;
					
					// A new map means only this game goes to buildDownloadList; task is then
					// replaced with the first returned element, which updateProgressView reads.
					records = new HashMap();
					records.put(AppUtils.concatIdAndString(record.gameId, record.downloadUrl), task);
					List downloads = DownloadUtils.buildDownloadList(records);
					task = (GameItem) downloads.get(0);
					
					holder.appNameText.setText(data.gameName);
					holder.appInfoText.setText(ViewUtil.formatAdDownloadLabel(data));
					// initServices never assigns ratingBar, so this null check keeps the rating
					// call from running on a null view.
					if (holder.ratingBar != null) {
						holder.ratingBar.setRating(4);
					}
					updateProgressView(task);
				}
			}
		}
	}
	
	/**
	 * Each call adds this page as listener for one event type, covering the download lifecycle,
	 * record deletion and package install or extraction events.
	 */
	private void registerDownloadEvents(){
		MessagePump eventBus = NineGameClientApplication.getInstance().getEventBus();
		eventBus.register(EventType.DOWNLOAD_EVENT_PREPARE, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_PAUSE, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_RESUME, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_CANCEL, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_COMPLETE, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_ERROR, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_PENDING, this);
		eventBus.register(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
		eventBus.register(EventType.PACKAGE_INSTALLED, this);
		eventBus.register(EventType.PACKAGE_UNINSTALLED, this);
		eventBus.register(EventType.PACKAGE_START_SILENT_INSTALL, this);
		eventBus.register(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
		eventBus.register(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
		eventBus.register(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_RETRY, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_QUEUE, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_STOP, this);
	}
	
	
}
