/*
 * Shows the home page's expected-new-games ranking as a list of game rows with download state and
 * open-test text. load() starts NewGameExpectLoadTask on the background executor.
 * showGameData(ServerTime) turns the AdEvent entries in gameList into GameItem rows merged with
 * download records, builds each row's text, indexes the rows in itemMap, and posts
 * NewGameExpectBindTask to the UI thread. Download, package, follow and upgrade events from the
 * message pump go, unfiltered, to NewGameExpectLoader. gameList is only read here, so it must be
 * filled before showGameData runs.
 */
package cn.lanvitor.biz.main;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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
import cn.lanvitor.model.pojo.AdEvent;
import cn.lanvitor.model.pojo.AdGameData;
import cn.lanvitor.model.pojo.ServerTime;
import cn.lanvitor.module.download.DownloadUtils;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessagePump;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 内页一一 新游期待
 *
 */
public class NewGameExpectPanel extends BasePanelView implements View.OnClickListener, AdapterView.OnItemClickListener,
	MessageListener, cn.lanvitor.module.message.MessageListener {
	
	
	/**
	 * 平台拿到的游戏列表数据
	 */
	List gameList;
	/**
	 * Field initializers run after the super constructor returns and before the constructor body,
	 * so resources is ready for the title and row text.
	 */
	private Resources resources = getResources();
	CustomListView gameListView;
	
	/**
	 * 列表适配器
	 */
	GameListAdapter listAdapter;
	
	/**
	 * 为游戏下载记录关联到的游戏元素构成的Map
	 * 键由游戏ID和包名生成
	 */
	Map itemMap = new HashMap();

	
	/**
	 * 当前时间，用以与新游开测时间进行比较显示
	 */
	private String nowTime;
	
	
	
	public NewGameExpectPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater.inflate(R.layout.home_page_game_rank_list, this);
		TextView hotDegreeTV = (TextView) findViewById(R.id.layout_hot_degree);
		hotDegreeTV.setText(R.string.title_expect_value);
		
		gameListView = (CustomListView) findViewById(R.id.gameListView);
		// Five placeholder rows let the list render before any data arrives; onItemClick ignores
		// clicks on them while gameList is still null.
		listAdapter = new GameListAdapter(ViewUtil.createPlaceholderList(5), inflater, this.context);
		listAdapter.setRankMode(2);
		listAdapter.setStatTag("sy_xyqdb");
		listAdapter.setStatParams("index", "xyqdb", 2);
		listAdapter.setLayoutRes(R.layout.merge_layout_rank_item);
		gameListView.setAdapter(listAdapter);
		gameListView.setOnItemClickListener(this);
		
		ViewUtil.setupTitleBar(findViewById(R.id.headerLayout), resources.getString(R.string.new_game_except), null, null, this);
		initEvent(NineGameClientApplication.getInstance().getEventBus());
	}
	
	/**
	 * Each event type registered here is delivered to handleMessage(Message2).
	 */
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
	public void loadInitial() {
	}
	
	@Override
	public void unload() {
		
	}
	

	@Override
	public void load(int position) {
		// The position argument is unused; loading goes through TaskExecutor.execute rather than
		// the UI thread.
		TaskExecutor.execute(new NewGameExpectLoadTask(this));
	}
	

	@Override
	public void hideAd(int position) {
	}
	

	/**
	 * Only the header bar is handled: it opens the "rank" page with rankTag "xyqdb" and reports
	 * the click at position "1".
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerLayout: 
			JSONObject obj = new JSONObject();
			JsonUtils.put(obj, "rankTag", "xyqdb");
			AppUtils.switchToPage("rank", obj, null);
			
			StatisticsManager.getInstance().addStat("btn_getmore`"+"sy_xyqdb"+"`"+"`");
			StatReporter.sendStatWithPositions(null, "index", "xyqdb", null, null, "1");
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (gameList != null && gameList.size() > 0) {
			// The clicked row position indexes gameList directly, so row 0 reads the first
			// AdEvent.
			AdGameData gameData = ((AdEvent) gameList.get(position)).gameData;
			if (gameData != null) {
				ViewUtil.sendAdStat("game_detail", gameData.gameId, gameData.packageName, "sy", "xyqdb", gameData.statData);
				// Row positions are reported from 2 upward, after the header's "1": the first row,
				// position 0, is sent as "2".
				StatReporter.sendStatWithPositions(null, "index", "xyqdb", "" + gameData.gameId, null, String.valueOf(position + 2));
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		return true;
	}


	public void showGameData(ServerTime serverTime) {
		
		// A null server time leaves nowTime as "", which is then what the open-test dates are
		// compared against.
		nowTime = serverTime == null ? "" : serverTime.currTime;
		//浏览统计
		if(gameList!=null){
			// View statistics are bound for any non-null list, including an empty one.
			bindViewList(gameListView, AdEvent.toStatListWithTag("newgame", gameList, "sy_xyqdb", "btn_show"));
		}
		
		if (gameList != null && gameList.size() != 0) {
			setLoadState(2, true);
			List gameItemList = AdEvent.toGameItems(gameList);
			gameItemList = DownloadUtils.mergeRecords(gameItemList);
			// A null merge result counts as zero rows, which skips both the map rebuild and the UI
			// post.
			int count = gameItemList == null ? 0 : gameItemList.size();

			if (count > 0) {
				// A fresh map on each load drops entries for games that are no longer listed.
				itemMap = new HashMap();
				
				int i=0;
				for (; i < count; i++) {
					GameItem item = (GameItem) gameItemList.get(i);
					if(item != null) {
						// A progress of 0 is stored as -1, so rows built here never carry 0.
						if (item.record.progress == 0) {
							item.record.progress = -1;
						}
						AdEvent adEvent = null;
						if(gameList!=null) {
							// Item i is paired with gameList entry i by index to copy that event's
							// ad stat data.
							adEvent = (AdEvent) gameList.get(i);
						}
						if(AdEvent.isValid(adEvent)) {
							item.setAdStatData(adEvent.gameData.statData);
						}
						
						// Row text is the description followed by " : " and then either the
						// already-opened label or the open-test date cut to "MM-dd". When there is
						// no open-test date, the upcoming label replaces the whole text,
						// description included.
						String extraInfo = item.description == null ? "" : item.description;
						String openTestDate = item.extraInfo;
						
						if (TextUtils.isEmpty(openTestDate)) {
							extraInfo = resources.getString(R.string.upcoming_opentest);
						} else {
							// A negative comparison means the open-test date is earlier than
							// nowTime, so the game is shown as already opened.
							extraInfo += " : "+(ViewUtil.compareDateStrings(openTestDate, nowTime) < 0 ? resources.getString(R.string.already_opentest) : ViewUtil.reformatDate(openTestDate, "yyyy-MM-dd HH:mm:ss", "MM-dd"));
						}
						
						item.infoText = extraInfo;
						
						// The key is built from the record's gameId and downloadUrl through
						// concatIdAndString; a later item with the same key replaces the earlier
						// one.
						itemMap.put(AppUtils.concatIdAndString(item.record.gameId, item.record.downloadUrl), item);
					}
				}
				// Rows are fully prepared here and only handed to the adapter on the UI thread.
				TaskExecutor.runOnUiThread(new NewGameExpectBindTask(this,gameItemList));
			}
		} else {
			setLoadState(5, true);
		}
	}
	
	@Override
	public void refreshContent() {
		refreshList();
	}

	final void refreshList() {
		if (listAdapter != null) {
			// Height is refitted after notifying the adapter, so it is measured against the new
			// rows.
			listAdapter.notifyDataSetChanged();
			gameListView.fitHeightToContent();
		}
	}
	
	@Override
	protected int getPanelPosition() {
		return PanelType.PANEL_NEW_GAME_EXPECT.ordinal();
	}

	@Override
	public void handleMessage(Message2 event) {
		// Every subscribed event, whatever its type, is handed with its payload to
		// NewGameExpectLoader on the background executor.
		EventType eventType = event.what;
		Object data = event.obj;
		TaskExecutor.execute(new NewGameExpectLoader(this, eventType, data));
	}



}
