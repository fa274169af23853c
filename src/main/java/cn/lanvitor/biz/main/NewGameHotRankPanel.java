/*
 * Shows the home page's hot new-game ranking as a list of game rows with download state. load()
 * starts NewGameHotRankLoader on the background executor. showGameData() then converts the
 * AdGameData entries in gameList into GameItem rows merged with download records, indexes them in
 * itemMap by game id and download URL, and posts NewGameHotRankUpdate to the UI thread. Download,
 * package, follow and upgrade events from the message pump go, unfiltered, to NewGameHotRankBinder
 * on the background executor. gameList is only read here and must be filled before showGameData
 * runs.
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

/**
 * 内页一一 排行榜
 *
 */
public class NewGameHotRankPanel extends BasePanelView implements  View.OnClickListener,
			AdapterView.OnItemClickListener, MessageListener, cn.lanvitor.module.message.MessageListener {
		/**
		 * 平台拿到的游戏列表数据
		 */
		List gameList;
		private Resources resources = getResources();
		CustomListView gameListView;
		
		/**
		 * 列表适配器
		 */
		GameListAdapter listAdapter;
		/**
		 * Kept as a field because showGameData binds the first game's file-length span onto it.
		 */
		private View headerView;
	
		/**
		 * 为游戏下载记录关联到的游戏元素构成的Map
		 * 键由游戏ID和包名生成
		 */
		Map itemMap = new HashMap();


		public NewGameHotRankPanel(Context context, AttributeSet attrs) {
			super(context, attrs);
			inflater.inflate(R.layout.home_page_game_rank_list, this);
			
			gameListView = (CustomListView) findViewById(R.id.gameListView);
			gameListView.setOnItemClickListener(this);
			headerView = findViewById(R.id.headerLayout);
			ViewUtil.setupTitleBar(headerView, resources.getString(R.string.home_page_new_game_hot_rank), null, null, this);
			initEvent(NineGameClientApplication.getInstance().getEventBus());
			
			// Five placeholder rows give the list content before any data arrives.
			listAdapter = new GameListAdapter(ViewUtil.createPlaceholderList(5), inflater, this.context);
			listAdapter.setRankMode(2);
			listAdapter.setStatTag("sy_xyrb");
			listAdapter.setStatParams("index", "xyrb", 2);
			listAdapter.setLayoutRes(R.layout.merge_layout_rank_item);
			gameListView.setAdapter(listAdapter);
			
			
		}
		private void initEvent(MessagePump messagePump) {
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
			messagePump.register(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
			messagePump.register(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
			messagePump.register(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
			messagePump.register(EventType.DOWNLOAD_EVENT_RETRY, this);
			messagePump.register(EventType.DOWNLOAD_EVENT_QUEUE, this);
			messagePump.register(EventType.DOWNLOAD_EVENT_STOP, this);
			messagePump.register(EventType.FOLLOW_STATE_CHANGE, this);
			messagePump.register(EventType.HAS_UPGRADE_APP_LIST, this);		
		}
		@Override
		public void load(int position) {
			// The position argument is unused; the loader runs through TaskExecutor.execute rather
			// than the UI thread.
			TaskExecutor.execute(new NewGameHotRankLoader(this));
		}
		
		@Override
		public void loadInitial() {
		}
		@Override
		public void unload() {			
		}
		@Override
		public void hideAd(int position) {
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// gameId stays null when there is no loaded list, no record, or the record's gameId is
			// 0. The position stat is sent in every case.
			String gameId = null;
			if (gameList != null && gameList.size() > 0) {
				
				// The row comes from the adapter rather than from gameList, so this reads the
				// merged GameItem with its download record.
				GameItem gameItem = (GameItem) listAdapter.getItem(position);
				DownloadRecord record = gameItem.record;
				if (record != null) {
					gameId = record.gameId == 0 ? null : record.gameId + "";
					ViewUtil.sendAdStat("game_detail", record.gameId, record.savePath, "sy", "xyrb", gameItem.getAdStatData());
				}
			}
			// Positions count from 2, after the header's "1": row 0 is sent as "2".
			StatReporter.sendStatWithPositions(null, "index", "xyrb", gameId, null, String.valueOf(position + 2));
		}

		@Override
		public void onClick(View v) {
			// Only the header bar is handled: it opens the "rank" page with rankTag "xyrb" and
			// reports position "1".
			switch (v.getId()) {
			case R.id.headerLayout: 
				JSONObject obj = new JSONObject();
				JsonUtils.put(obj, "rankTag", "xyrb");
				AppUtils.switchToPage("rank", obj, null);
				StatisticsManager.getInstance().addStat("btn_getmore`"+"sy_xyrb"+"`"+"`");
				StatReporter.sendStatWithPositions(null, "index", "xyrb", null, null, "1");
			}
		}

		@Override
		public boolean handleMessage(Message msg) {
			// Returning true consumes the Handler message without acting on it.
			return true;
		}

		
		public void showGameData() {
			
			//浏览统计
			if (gameList != null) {
				// View statistics are bound for any non-null list, even an empty one.
				bindViewList(gameListView, AdGameData.toStatList("newGameHotRank", gameList, "sy_xyrb", "btn_show"));
				if (gameList.size() > 0) {
					// The header takes its file-length span from the first game in the list.
					ViewUtil.bindFileLengthSpan(context, headerView, (AdGameData) gameList.get(0));
				}
			}
			
			if (gameList != null && gameList.size() != 0) {
				setLoadState(2, true);
				List gameItemList = AdGameData.toBizModels(gameList);
				gameItemList = DownloadUtils.mergeRecords(gameItemList);
				int count = gameItemList == null ? 0 : gameItemList.size();
				if (count > 0) {
					// A fresh map on each load drops entries for games that are no longer listed.
					itemMap = new HashMap();
					int i=0;
					for (; i < count; i++) {
						GameItem item = (GameItem) gameItemList.get(i);
						// Item i takes the stat data of gameList entry i, pairing the two lists by
						// index.
						item.setAdStatData(gameList != null ? ((AdGameData) gameList.get(i)).statData : null);
						
						// A progress of 0 is stored as -1, so rows built here never carry 0.
						if (item.record.progress == 0) {
							item.record.progress = -1;
						}
						// The key joins the record's gameId and downloadUrl; a later item with the
						// same key replaces the earlier one.
						itemMap.put(AppUtils.concatIdAndString(item.record.gameId, item.record.downloadUrl), item);
					}
					// Adapter binding is posted to the UI thread only after every row is prepared.
					TaskExecutor.runOnUiThread(new NewGameHotRankUpdate(this,gameItemList));
				}
			} else {
				// Reached when gameList is null or empty.
				setLoadState(5, true);
			}
		}
		@Override
		public void handleMessage(Message2 event) {
			EventType eventType = event.what;
			Object data = event.obj;
			// Every subscribed event goes with its payload to NewGameHotRankBinder on the
			// background executor.
			TaskExecutor.execute(new NewGameHotRankBinder(this, eventType, data));
		}
		
		@Override
		public void refreshContent() {
			refreshList();
			
		}
		final void refreshList() {
			if (listAdapter != null) {
				// Height is refitted after notifying the adapter, so it is measured against the
				// new rows.
				listAdapter.notifyDataSetChanged();
				gameListView.fitHeightToContent();
			}
		}
		
		
		@Override
		protected int getPanelPosition() {
			return PanelType.PANEL_NEW_GAME_RANK.ordinal();
		}

}
