/*
 * Shows the installed games as an expandable list under a user-center header, one row per package
 * the request center reports. Each row offers play, detail, gift, strategy, forum and uninstall
 * actions. buildGameList turns the installed-game map into GameListItems, seeds each item's
 * sortKey and new-game flag from the saved play JSON, indexes the items by package in
 * itemsByPackage, and sorts them with LastPlayedComparator or InstallTimeComparator. handleMessage
 * keeps the list in step with install, uninstall, traffic and data-loaded events, either by
 * rebuilding the adapter or by patching one row. bindItemView enables each row's actions from
 * cached per-game stats JSON. refreshEmptyState follows every change in list membership.
 */
package cn.lanvitor.biz.download2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.ui.ListViewItemButton;
import cn.lanvitor.biz.base.ui.RecyclingImageView;
import cn.lanvitor.biz.base.ui.expandable.ActionSlideExpandableListView;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.share.base.ShareHelper;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.ViewUtil;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.menu.WebEventReceiver;
import cn.lanvitor.page.PageId;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.NetworkMonitorDao;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.model.pojo.NetUsageInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.net.dns.ApiHost;
import cn.lanvitor.net.request.ApiRequests;
import cn.lanvitor.lib.task.TaskExecutor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayGamesPage
		extends BaseInflatedView
		implements View.OnClickListener, WebEventReceiver, MessageListener {

	/**
	 * Maps a package name to the GameListItem shown for it. buildGameList and new installs fill
	 * it, and an uninstall removes the package's entry, so events can reach a row without scanning
	 * the adapter.
	 */
	private Map itemsByPackage = new HashMap();

	private UserCenterHeader headerView;
	private ActionSlideExpandableListView listView;
	GameListAdapter adapter;

	private View emptyView;
	private View loadingView;

	private JSONObject strategyJson;
	private JSONObject kaJson;
	private JSONObject statsJson;

	/**
	 * Maps a package name to a NetUsageInfo object, held as a plain Java value inside the
	 * JSONObject. It is loaded from the DAO and updated by traffic events.
	 */
	JSONObject playRecords;
	/**
	 * Saved per-package play data; an entry may carry "lastPlayTime". When this object is
	 * non-empty, sortGames uses LastPlayedComparator.
	 */
	private JSONObject lastPlayJson;

	private NetworkMonitorDao gameManager;

	Resources resources;
	LayoutInflater inflater2;
	PackageManager packageManager;

	String playTimesText;
	String playTimesNoneText;
	String networkNoneText;
	private String accountId;

	public PlayGamesPage(Context context) {
		super(context, R.layout.main_my_games_download_manager_page);
		initViews();
	}

	/**
	 * Runs once, from the constructor. The DAO, the play records and lastPlayJson must all be
	 * ready before buildGameList runs at the end.
	 */
	private void initViews() {
		resources = context2.getResources();
		gameManager = DaoFactory.getDao(NetworkMonitorDao.class);

		listView = (ActionSlideExpandableListView) findViewById2(R.id.lvDownloaded);
		headerView = new UserCenterHeader(context2);
		listView.addHeaderView(headerView.getHeaderView());

		inflater2 = LayoutInflater.from(context2);
		packageManager = app.getPackageManager();

		loadPlayData();

		emptyView = findViewById2(R.id.tvEmptyListNotice);
		TextView mTextView = (TextView) emptyView.findViewById(R.id.tips);
		mTextView.setText(R.string.mygame_empty_tips_play_games);

		loadingView = findViewById2(R.id.loading);

		// Must be assigned before buildGameList below, because buildGameList reads each package's
		// last-play time from it.
		lastPlayJson = AppUtils.getPlayGameSortJson();

		playTimesText = resources.getString(R.string.mygame_menu_play_times);
		playTimesNoneText = resources.getString(R.string.mygame_menu_play_times_none);
		networkNoneText = resources.getString(R.string.mygame_menu_network_monitor_none);
		accountId = ApiHost.getInstance().getDefaultHost();

		// Events of these types are delivered to handleMessage with this page as listener.
		eventBus.register(EventType.PACKAGE_INSTALLED, this);
		eventBus.register(EventType.PACKAGE_START_SILENT_INSTALL, this);
		eventBus.register(EventType.PACKAGE_UNINSTALLED, this);
		eventBus.register(EventType.NETWORK_MONITOR_USE_TRAFFIC_DATA, this);
		eventBus.register(EventType.UPDATE_GAME_INFO, this);
		eventBus.register(EventType.INSTALLED_GAMES_LOADED, this);
		eventBus.register(EventType.GAMES_INFO_FOR_INSTALLED_GAMES_LOADED, this);
		eventBus.register(EventType.GAME_ID_FOR_INSTALLED_GAMES_LOADED_FAILD, this);

		loadPlayRecords();

		// A null result means there is no game-id info or no installed map yet. In that case an
		// empty adapter is set and the loading view is left alone; the loaded-event handlers hide
		// it later when they rebuild the list.
		List gameList = buildGameList();
		if (gameList != null) {
			adapter = new GameListAdapter(PlayGamesPage.this, gameList);
			listView.setAdapter(adapter);

			refreshEmptyState();
			ViewUtil.toggleNetworkError(loadingView, false);
		} else {
			adapter = new GameListAdapter(PlayGamesPage.this, new ArrayList());
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onLoadData(Object data) {
		// 刷新用户中心头部
		if (headerView != null) {
			headerView.refresh(null);
		}
		// 已安装游戏列表不存在时，请求获取
		boolean flag = app.getRequestCenter().getInstalledMap() != null;
		if (!flag) {
			app.getNetRequester().execute(ApiRequests.getRequest1006(), app);
			showLoading();
		}
	}

	private void loadPlayRecords() {
		// Rebuilt from scratch on each call. If the DAO lists a package twice, the package keeps
		// the last record.
		playRecords = new JSONObject();
		{
			List items = gameManager.queryAll();
			if (items != null) {
				// A JSONException from put, for example for a null package name, ends the loop and
				// leaves the remaining records out.
				try {
					for (Iterator iter = items.iterator(); iter.hasNext();) {
						NetUsageInfo info = (NetUsageInfo) iter.next();
						playRecords.put(info.pkgName, info);
					}
				} catch (JSONException e) {
					Logger.error(e);
				}
			}
		}
	}

	/**
	 * Returns null when ShareHelper has no game-id info or the request center has no installed
	 * map; otherwise it returns a sorted list, which may be empty. Packages failing
	 * hasInstalledPkg are skipped. Each kept item is also put into itemsByPackage, replacing any
	 * earlier item for that package.
	 */
	private List buildGameList() {
		List items = null;
		List tmpList = new ArrayList();
		if (ShareHelper.getGameIdInfo() != null) {
			// 表示已经有游戏了
			Map installedGames = app.getRequestCenter().getInstalledMap();
			if (installedGames != null) {
				List list = new ArrayList();
				list.addAll(installedGames.values());
				for (Iterator iter = list.iterator(); iter.hasNext();) {
					InstalledGameInfo info = (InstalledGameInfo) iter.next();
					if (!app.getRequestCenter().hasInstalledPkg(info.packageName)) {
						// 未定义的游戏
						continue;
					}
					GameListItem item = new GameListItem(this, info);
					if (lastPlayJson.has(info.packageName)) {
						try {
							JSONObject installJson = lastPlayJson
									.getJSONObject(info.packageName);
							// If the key is present, a non-zero time becomes sortKey. A zero time
							// gives sortKey 0, plus the new icon when AppUtils finds
							// firstInstallTime recent. If the key is absent, sortKey stays null,
							// and LastPlayedComparator places that row below positive keys but
							// above 0.
							if (installJson.has("lastPlayTime")) {
								long oldLastPlayTime = installJson
										.getLong("lastPlayTime");
								if (oldLastPlayTime != 0) {
									item.sortKey = oldLastPlayTime;
								} else {
									item.sortKey = (long) 0;
									if (AppUtils
											.isRecentTime(info.firstInstallTime)) {
										item.showNewIcon = true;
									}
								}
							}
						} catch (JSONException e) {
							Logger.error(e);
						}
					}
					tmpList.add(item);

					itemsByPackage.put(info.packageName, item);
				}
				// 排序（优先级：先是最近开玩时间，再是安装时间）
				sortGames(tmpList);
				items = tmpList;
			}
		}

		return items;
	}

	/**
	 * A non-empty lastPlayJson selects ordering by new icon and last-play time; otherwise rows go
	 * newest install first. Collections.sort is stable, so rows that compare equal keep their
	 * current order.
	 */
	private void sortGames(List games) {
		if (lastPlayJson != null && lastPlayJson.length() > 0) {
			Collections.sort(games, new LastPlayedComparator(PlayGamesPage.this));
		} else {
			Collections.sort(games, new InstallTimeComparator(PlayGamesPage.this));
		}
	}

	/**
	 * Adjusts the list height first, then shows the empty notice only when the adapter has no
	 * rows.
	 */
	private void refreshEmptyState() {
		updateListLayout();
		if (adapter.getCount() > 0) {
			// 隐藏空白布局
			emptyView.setVisibility(View.GONE);
		} else {
			// 显示空白布局
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * -2 and -1 are WRAP_CONTENT and FILL_PARENT. The checks skip setLayoutParams, which requests
	 * a new layout, when the height already matches. An empty list shrinks to its header, and a
	 * non-empty list fills its parent.
	 */
	final void updateListLayout() {
		if (adapter.getCount() == 0) {
			if (listView.getLayoutParams().height != -2) {
				// WRAP_CONTENT
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				listView.setLayoutParams(params);
			}
		} else {
			if (listView.getLayoutParams().height != -1) {
				// FILL_PARENT
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				listView.setLayoutParams(params);
			}
		}
	}

	@Override
	public void handleMessage(Message2 message) {
		// The pump delivers on a worker thread: views change on the UI thread.
		if (!TaskExecutor.onUiThread(this, message)) {
			return;
		}
		switch (message.what) {
		// Both loaded events rebuild the whole list with a new adapter, then hide the loading
		// view.
		case INSTALLED_GAMES_LOADED:
			adapter = new GameListAdapter(PlayGamesPage.this, buildGameList());
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			refreshEmptyState();
			ViewUtil.toggleNetworkError(loadingView, false);
			break;
		case GAMES_INFO_FOR_INSTALLED_GAMES_LOADED:
			Logger.debug("Pkg#InstalledGamesManager onRequestFinished gamePropertiesJsonCollection:222 ");
			adapter = new GameListAdapter(PlayGamesPage.this, buildGameList());
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			refreshEmptyState();
			ViewUtil.toggleNetworkError(loadingView, false);
			break;
		case GAME_ID_FOR_INSTALLED_GAMES_LOADED_FAILD:
			// Switches the loading view to its error state. It passes whether the network is
			// unavailable, plus this page, whose onClick re-sends request 1006 when R.id.loading
			// is clicked.
			NetworkState state = NetworkUtils.getNetworkState();
			ViewUtil.showNetworkError(loadingView,
					state == NetworkState.UNAVAILABLE, this);
			break;
		case PACKAGE_UNINSTALLED: {
			// In this case message.obj is an InstalledGameInfo, unlike the Bundle carried by the
			// install and traffic events.
			String pkgName = ((InstalledGameInfo) message.obj).packageName;
			if (playRecords != null && playRecords.has(pkgName)) {
				playRecords.remove(pkgName);
			}
			GameListItem item = (GameListItem) itemsByPackage.get(pkgName);
			if (item != null) {
				// After gameInfo is cleared, the item leaves the adapter and itemsByPackage before
				// the list is redrawn and the empty state rechecked.
				item.gameInfo = null;

				findViewForItem(item);
				adapter.removeItem(item);// 删除Adapter的数据
				listView.collapse();// 恢复视觉
				itemsByPackage.remove(pkgName);

				adapter.notifyDataSetChanged();
				refreshEmptyState();
			}
		}
			break;
		case UPDATE_GAME_INFO:
			// Reloads the stats, strategy and gift caches before the rebuild, so rebound rows pick
			// up fresh flags and marks.
			loadPlayData();
			adapter = new GameListAdapter(PlayGamesPage.this, buildGameList());
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			refreshEmptyState();
			break;
		case PACKAGE_INSTALLED: {
			Bundle bundle = (Bundle) message.obj;
			InstalledGameInfo installedGame = (InstalledGameInfo) bundle.getParcelable("installed_game_info");

			// 是否是游戏盒子定义的游戏
			boolean ret = app.getRequestCenter().hasInstalledPkg(installedGame.packageName);
			if (ret) {
				if (itemsByPackage.containsKey(installedGame.packageName)) {
					// overwrited
					GameListItem item = (GameListItem) itemsByPackage.get(installedGame.packageName);
					// The row is only replaced when the version rises. For example, versionCode 12
					// over a recorded 11 updates the row and shows the icon; 11 over 11 leaves it
					// unchanged.
					if (installedGame.versionCode > item.gameInfo.versionCode) {
						// 如果本地已经安装的游戏版本高于已记录的版本，更新版本信息，并显示新游戏图标
						item.gameInfo = installedGame;
						item.showNewIcon = true;
					}
				} else {
					// installed
					GameListItem item = new GameListItem(this, installedGame);
					item.showNewIcon = true;
					// New rows are inserted at the top without sorting. They stay first until a
					// traffic event re-sorts the list or an event rebuilds it.
					adapter.insertItem(0, item);
					itemsByPackage.put(installedGame.packageName, item);
				}

				// 新安装应用后，更新游戏统计信息缓存
				statsJson = ShareHelper.getGameInfo(app);

				adapter.notifyDataSetChanged();
				// Re-read after the change, so the next sortGames call sees the current saved play
				// data.
				lastPlayJson = AppUtils.getPlayGameSortJson();
				refreshEmptyState();
			}
		}
			break;
		case NETWORK_MONITOR_USE_TRAFFIC_DATA: {
			Bundle bundle = (Bundle) message.obj;
			Logger.debug("MyGame#PlayGamesPage onReceiveMessage NETWORK_MONITOR_USE_TRAFFIC_DATA#message:%s" + bundle);
			// The Bundle carries the traffic totals and the play session's start and end times.
			String pkgName = bundle.getString("pkgName");
			long wifi = bundle.getLong("wifi");
			long gprs = bundle.getLong("gprs");
			long startTime = bundle.getLong("startTime");
			long endTime = bundle.getLong("endTime");
			try {
				if (playRecords != null) {
					if (playRecords.has(pkgName)) {
						// An existing record is changed in place; a package not seen before gets a
						// new NetUsageInfo.
						NetUsageInfo info = (NetUsageInfo) playRecords.get(pkgName);
						info.wifi = wifi;
						info.gprs = gprs;
						info.startTime = startTime;
						info.endTime = endTime;
					} else {
						NetUsageInfo info = new NetUsageInfo(pkgName, wifi, gprs,
								startTime, endTime);
						playRecords.put(pkgName, info);
					}
				}
				
				GameListItem item = (GameListItem) itemsByPackage.get(pkgName);
				if (item != null) {
					// 曾经安装过
					item.showNewIcon = false;
					// The session end time is a positive timestamp. Together with the cleared
					// icon, it moves this game to the front whenever sortGames picks
					// LastPlayedComparator.
					item.sortKey = endTime;

					lastPlayJson = AppUtils.getPlayGameSortJson();
					// Sorts the list returned by adapter.getItems(); notifyDataSetChanged below
					// then redraws the rows.
					sortGames(adapter.getItems());// 重新排序
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				Logger.error(e);
			}
		}
			break;
		}
	}

	public void showLoading() {
		ViewUtil.toggleNetworkError(loadingView, true);
	}

	/**
	 * Turns the item's adapter index into a child of the list view by subtracting the first
	 * visible position. Returns null when the row is off screen, or when indexOf gives -1 because
	 * the item is not in the adapter.
	 */
	private PlayGameViewHolder findViewForItem(GameListItem item) {
		int pos = adapter.getItems().indexOf(item);
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		if (pos >= first && pos <= last) {
			View view = listView.getChildAt(pos - first);
			PlayGameViewHolder holder = (PlayGameViewHolder) view.getTag();
			return holder;
		}
		return null;
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Stays -1 when the row has no gameInfo, and that -1 then goes into the detail URLs and
		// stat strings.
		int gameId = -1;

		switch (viewId) {
		case R.id.loading:
			// Retry from the loading view: show loading again and re-send request 1006.
			ViewUtil.toggleNetworkError(loadingView, true);
			app.getNetRequester().execute(ApiRequests.getRequest1006(), app);
			break;
		default:
			// Row controls carry their PlayGameViewHolder as tag, and holder.position picks the
			// matching adapter item.
			PlayGameViewHolder holder = (PlayGameViewHolder) view.getTag();
			if (holder != null) {
				GameListItem item = (GameListItem) adapter.getItem(holder.position);
				switch (viewId) {
				case R.id.btnItemButton:// 直接开玩
					if (item != null) {
						gameId = item.gameInfo.gameId;
						app.getEventBus().postWithArg(EventType.LAUNCH_APP, item.gameInfo.packageName, 3);
						// Stat records are backtick-separated fields. The open event ends with the
						// current local time formatted as yyyyMMddHHmmss.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
						Date curDate = new Date(System.currentTimeMillis());
						StatisticsManager.getInstance()
								.addStat("btn_open`wdyx_qbyx_pp`" + gameId + "`" + formatter.format(curDate));
					}
					break;
				case R.id.launch1: {// 游戏详情
					if (item.gameInfo != null) {
						gameId = item.gameInfo.gameId;
					}
					// Detail, gift, strategy and forum all open the same detail.html, told apart
					// by the tabTag parameter, after the URL mapper rewrites the local file URL.
					String url = "file://" + app.getHtmlDir() + "/game/detail.html?gameId=" + gameId;
					Logger.debug("MyGame#PlayGamesPage launch1#onClick:%s", url);
					String finalUrl = app.getUrlMapper().mapUrl(url);
					app.getEventBus().postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_GAME_DETAIL, finalUrl), 3);

					StatisticsManager.getInstance().addStat("detail_game`wdyx_qbyx_pp`" + gameId + "`");
					break;
				}
				case R.id.launch2: {// 福利中心(Game Gift Center)
					String appName = null;
					if (item.gameInfo != null) {
						gameId = item.gameInfo.gameId;
						appName = item.gameInfo.appName;
					}
					
					// The new-gift mark is hidden and HIDE_GIFT_MARKED_ICON posted only when the
					// mark was showing.
					if (holder.giftMenuIcon.getVisibility() == View.VISIBLE) {
						holder.giftMenuIcon.setVisibility(View.INVISIBLE);
						app.getEventBus().postWithArg(EventType.HIDE_GIFT_MARKED_ICON, gameId, 3);
					}
					
					String url = "file://" + app.getHtmlDir() + "/game/detail.html?gameId=" + gameId + "&tabTag=zq_gift";
					Logger.debug("MyGame#PlayGamesPage launch1#onClick:%s", url);
					String finalUrl = app.getUrlMapper().mapUrl(url);
					app.getEventBus().postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_GAME_DETAIL, finalUrl), 3);

					StatisticsManager.getInstance().addStat("btn_gamegiftlist`wdyx_qbyx_pp`" + gameId + "`");
					break;
				}
				case R.id.launch3: { // 游戏攻略列表
					gameId = item.gameInfo.gameId;
					
					if (holder.strategiesMenuIcon.getVisibility() == View.VISIBLE) {
						holder.strategiesMenuIcon.setVisibility(View.INVISIBLE);
						app.getEventBus().postWithArg(EventType.HIDE_STRATEGIES_MARKED_ICON, gameId, 3);
					}
					
					String url = "file://" + app.getHtmlDir() + "/game/detail.html?gameId=" + gameId + "&tabTag=zq_strategy";
					Logger.debug("MyGame#PlayGamesPage launch1#onClick:%s", url);
					String finalUrl = app.getUrlMapper().mapUrl(url);
					app.getEventBus().postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_GAME_DETAIL, finalUrl), 3);

					StatisticsManager.getInstance().addStat("btn_strategy`wdyx_qbyx_pp`" + gameId + "`");
					break;
				}
				case R.id.launch4: { // 游戏论坛主页
					gameId = item.gameInfo.gameId;
					
					String url = "file://" + app.getHtmlDir() + "/game/detail.html?gameId=" + gameId + "&tabTag=zq_forum";
					Logger.debug("MyGame#PlayGamesPage launch1#onClick:%s", url);
					String finalUrl = app.getUrlMapper().mapUrl(url);
					app.getEventBus().postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_GAME_DETAIL, finalUrl), 3);
    			    StatisticsManager.getInstance().addStat("btn_bbs`wdyx_qbyx_pp`" + gameId + "`");
					break;
				}
				case R.id.launch5: // 卸载游戏
					if (item.gameInfo != null) {
						gameId = item.gameInfo.gameId;
					}
					// Uninstall is requested only when a package name is known, but the stat is
					// recorded either way.
					if (item.gameInfo != null
							&& item.gameInfo.packageName != null) {
						app.getEventBus().postWithArg(EventType.UNINSTALL_APP, item.gameInfo.packageName, 3);
					}
					StatisticsManager.getInstance()
							.addStat("btn_uninstall`wdyx_qbyx_pp`" + gameId + "`");
					break;
				}
			}
		}
	}

	/**
	 * Returns elapsed time as a coarse Chinese label, with months of 30 days and years of 365
	 * days. Zero or future timestamps give an empty string, and up to 60 s reads as just now. For
	 * example, 5,400 s ago gives 5400/3600 = 1 hour, and 45 days ago is 3,888,000 s, divided by
	 * 2,592,000 gives 1 month.
	 */
	public String formatTimeAgo(long timestamp) {
		long ago = System.currentTimeMillis() - timestamp;
		String ret = "";
		if (ago > 0) {
			long second = ago / 1000;
			if (second <= 60) {
				ret = "刚刚";
			} else if (second < 3600) {
				ret = String.format("%d分钟前", second / 60);
			} else if (second < 24 * 3600) {
				ret = String.format("%d小时前", second / 3600);
			} else if (second < 30 * 24 * 3600) {
				ret = String.format("%d天前", second / (24 * 3600));
			} else if (second < 365 * 24 * 3600) {
				ret = String.format("%d月前", second / (30 * 24 * 3600));
			} else {
				ret = String.format("%d年前", second / (365 * 24 * 3600));
			}
		}

		return ret;
	}

    // 向父页面反应是否离开顶端
    @Override
    public boolean isScrolledDown() {
        boolean result = false;
        if (listView.getChildCount() != 0){
            View firstChildView = listView.getChildAt(0);
            // Estimates the scroll distance as the first visible position times the first child's
            // height, minus that child's top, which assumes rows of equal height. For example,
            // position 2, height 100 and top -10 give 210.
            int offsetY = listView.getFirstVisiblePosition() * firstChildView.getHeight() - firstChildView.getTop(); // 滑动的距离

            // More than 5 px counts as scrolled; a list with no children reports false.
            if (offsetY > 5) {
                result = true;
            }
        }

        return result;
    }

    @Override
	public void resetScroll() {
		super.resetScroll();
		// Position 0 is the header view added in initViews, so the list returns to its very top.
		listView.setSelection(0);
    }
    
	@Override
	public String getCurrentUrl() {
		return "wdyx";
	}

	/**
	 * Stats for the row's gameId, read from statsJson. Returns an empty object when the stats, the
	 * gameInfo or the key are missing, or when the entry cannot be parsed, so every flag read from
	 * the result falls back to its default.
	 */
	private JSONObject getPlayStats(GameListItem item) {
		JSONObject gameStats = new JSONObject();
		if (statsJson != null && item.gameInfo != null) {
			String key = String.valueOf(item.gameInfo.gameId);
			if (statsJson.has(key)) {
				try {
					gameStats = statsJson.getJSONObject(key);
				} catch (JSONException e) {
					Logger.error(e);
				}
			}
		}
		return gameStats;
	}

	void bindItemView(PlayGameViewHolder holder, GameListItem item) {
		String gameId = String.valueOf(item.gameInfo.gameId);
		// Only a positive gameId enables the detail entry.
		if (item.gameInfo.gameId > 0) {
			holder.launch1.setEnabled(true);
			holder.detailText.setEnabled(true);
			holder.detailIcon.setEnabled(true);
		} else {
			holder.launch1.setEnabled(false);
			holder.detailText.setEnabled(false);
			holder.detailIcon.setEnabled(false);
		}
		
		JSONObject gameStats = getPlayStats(item);
		boolean showKaUpdatedMark = false;
		// A missing hasKa, hasStrategy or hasForum reads as 0, which disables that entry.
		if (JsonUtils.getInt(gameStats, "hasKa", 0) == 1) {
			holder.launch2.setEnabled(true);
			holder.giftText.setEnabled(true);
			holder.giftItemIcon.setEnabled(true);
			holder.giftIcon.setVisibility(View.VISIBLE);
			
			// Whether the gift mark shows depends on AppUtils comparing kaJson, the clicked-gift
			// record, with this game's stats.
			boolean isNew = AppUtils.needsIncrKaUpdate(kaJson, gameStats, gameId);
			showKaUpdatedMark = isNew;
			if (isNew) {
				holder.giftMenuIcon.setVisibility(View.VISIBLE);
			} else {
				holder.giftMenuIcon.setVisibility(View.GONE);
			}
		} else {
			holder.launch2.setEnabled(false);
			holder.giftText.setEnabled(false);
			holder.giftItemIcon.setEnabled(false);
			holder.giftIcon.setVisibility(View.GONE);
			holder.giftMenuIcon.setVisibility(View.GONE);
		}
		
		boolean showStrategyUpdatedMark = false;
		if (JsonUtils.getInt(gameStats, "hasStrategy", 0) == 1) {
			holder.launch3.setEnabled(true);
			holder.strategiesText.setEnabled(true);
			holder.strategiesItemIcon.setEnabled(true);
			
			// If this throws, strategiesMenuIcon keeps whatever visibility it already had, and the
			// strategy mark counts as not new.
			try {
				boolean isNew = AppUtils.isModifyTimeNewer(strategyJson, gameStats, gameId);
				showStrategyUpdatedMark = isNew;
				if (isNew) {
					holder.strategiesMenuIcon.setVisibility(View.VISIBLE);
				} else {
					holder.strategiesMenuIcon.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Logger.warn(e);
			}
		} else {
			holder.launch3.setEnabled(false);
			holder.strategiesText.setEnabled(false);
			holder.strategiesItemIcon.setEnabled(false);
			holder.strategiesIcon.setVisibility(View.GONE);
			holder.strategiesMenuIcon.setVisibility(View.GONE);
		}

		if (JsonUtils.getInt(gameStats, "hasForum", 0) == 1) {
			holder.launch4.setEnabled(true);
			holder.forumText.setEnabled(true);
			holder.forumIcon.setEnabled(true);
		} else {
			holder.launch4.setEnabled(false);
			holder.forumText.setEnabled(false);
			holder.forumIcon.setEnabled(false);
		}
		
		// This final check decides the strategiesIcon mark and overrides the GONE set in the
		// strategy branch.
		if (!showKaUpdatedMark && !showStrategyUpdatedMark) {
			holder.strategiesIcon.setVisibility(View.GONE);
		} else {
			holder.strategiesIcon.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Refreshes the three caches that bindItemView reads: per-game stats, clicked strategies and
	 * clicked gifts.
	 */
	private void loadPlayData() {
		statsJson = ShareHelper.getGameInfo(app);
		strategyJson = app.getStrategiesClicked();
		kaJson = app.getGiftClicked();
	}

	/**
	 * Views of one installed-game row, found once by GameListAdapter and kept in the row's tag.
	 * launch1..launch4 open detail, gift, strategy and forum; position is the adapter index.
	 */
	static class PlayGameViewHolder {
		final PlayGamesPage page;
		View itemView;
		RecyclingImageView appIcon;
		TextView appName;
		RecyclingImageView stateIcon;
		ListViewItemButton button;
		View expandable;
		TextView playTimes;
		TextView wifiTraffic;
		TextView gprsTraffic;
		ImageView wifiIcon;
		ImageView gprsIcon;
		View launch1;
		View launch2;
		View launch3;
		View launch4;
		View launch5;
		ImageView giftIcon;
		ImageView strategiesIcon;
		ImageView strategiesMenuIcon;
		ImageView giftMenuIcon;
		View networkLayout;
		View emptyView;
		View newIcon;
		View detailIcon;
		View detailText;
		View giftItemIcon;
		View giftText;
		View strategiesItemIcon;
		View strategiesText;
		View forumIcon;
		View forumText;
		/**
		 * The adapter index that onClick uses to find this row's item; it has to match the row the
		 * holder is currently bound to.
		 */
		int position;

		PlayGameViewHolder(PlayGamesPage page) {
			this.page = page;
		}
	}
}
