/*
 * Shows installed games that have pending upgrades and the games the user chose to ignore, as two
 * always-expanded groups of an expandable list with an upgrade-all button. UpgradeLoadTask runs
 * reloadItems off the UI thread to rebuild the item lists from the upgradable-apps preference, the
 * installed-games map, the download records and the ignore store. UpgradeViewRefreshTask then
 * calls initServices, updateViewState and notifyUpgradeCount on the UI thread. Event-bus messages
 * registered in the constructor move items between the lists or attach download records, and each
 * message finishes with updateViewState. Row buttons and background tasks reach back into this
 * page through its package-visible fields.
 */
package cn.lanvitor.biz.download2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.ui.anim.ViewAnimation;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.db.IgnoreUpgradeDao;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.model.pojo.NewGamePkgInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadHelper;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGamesUpgradePage extends BaseInflatedView implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, MessageListener {

	private ExpandableListView listView;
	private View emptyNoticeView;
	UpgradeListAdapter adapter;
	/**
	 * Maps a package name to its item in upgradeItems. Ignored items are never stored here, so
	 * download and install events for an ignored package find nothing.
	 */
	private Map itemsByPkg;
	private List upgradeItems;
	/**
	 * Items whose package is in the ignore store. ignoreItem inserts at index 0, so the most
	 * recently ignored game is listed first.
	 */
	private List ignoredItems;
	private IgnoreUpgradeDao upgradeStore;
	/**
	 * Parsed copy of the pref_upgradable_apps preference, keyed by package name. It stays null
	 * until reloadItems finds a non-empty preference and an installed map. Install and uninstall
	 * events remove keys from it and write it back to the preference.
	 */
	private JSONObject upgradableJson;
	/**
	 * Set only by reloadItems when the installed map is non-empty, and never cleared.
	 * INSTALLED_GAMES_LOADED reloads only while it is false.
	 */
	private boolean hasInstalledGames;

	private String updatingText;
	private String upgradeText;
	private String cancelText;
	/**
	 * Loaded from the same string resource as cancelText. Rows that updateRowForRecord labels with
	 * cancelText therefore match the unignore branch in onClick.
	 */
	String unignoreText;

	private JSONObject ignoredJson;
	/**
	 * Holds upgradeItems at index 0 and ignoredItems at index 1, matching the group positions
	 * tested in onChildClick and expanded by initServices.
	 */
	List groups;
	View upgradeAllButton;
	Resources resources;
	/**
	 * Created by getHideAnimation on first use and reused for every later visibility change of the
	 * button.
	 */
	ViewAnimation hideAnimation;
	private static String allSizeKey = "allSize";
	int hiddenMargin;
	private int clickAnimDuration;
	/**
	 * The button visibility last animated to. It starts at 8 (View.GONE), so the first
	 * updateViewState that shows the button plays the animation, while one that keeps it hidden
	 * does not.
	 */
	int lastVisibility;
	PackageManager packageManager;

	/**
	 * Inflates the layout, caches strings and views, registers for ten event types and starts the
	 * first background load. The adapter stays null until initServices runs after that load.
	 */
	public MyGamesUpgradePage(Context context) {
		super(context, R.layout.main_my_games_upgrade_page);
		Logger.info("MyGame#MyGamesUpgradePage init", new Object[0]);

		this.itemsByPkg = new HashMap();
		this.upgradeItems = new ArrayList();
		this.ignoredItems = new ArrayList();
		this.ignoredJson = new JSONObject();
		this.hiddenMargin = -50;
		this.clickAnimDuration = 100;
		this.lastVisibility = 8;

		this.packageManager = this.app.getPackageManager();
		this.upgradeStore = DaoFactory.getDao(IgnoreUpgradeDao.class);

		this.resources = context.getResources();
		this.unignoreText = this.resources.getString(R.string.ignore_cancel);
		this.upgradeText = this.resources.getString(R.string.upgrade);
		this.updatingText = this.resources.getString(R.string.updating);
		this.cancelText = this.resources.getString(R.string.ignore_cancel);

		this.emptyNoticeView = findViewById2(R.id.tvEmptyListNotice);
		this.listView = ((ExpandableListView) findViewById2(R.id.lvUpgradeList));
		this.listView.setLongClickable(true);

		this.upgradeAllButton = findViewById2(R.id.btnUpgradeAll);
		this.upgradeAllButton.setOnClickListener(this);

		this.eventBus.register(EventType.MY_GAMES_UPGRADABLE_APP_COUNT, this);
		this.eventBus.register(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
		this.eventBus.register(EventType.PACKAGE_UNINSTALLED, this);
		this.eventBus.register(EventType.HAS_UPGRADE_APP_LIST, this);
		this.eventBus.register(EventType.DOWNLOAD_EVENT_CANCEL, this);

		this.eventBus.register(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);

		this.eventBus.register(EventType.PACKAGE_INSTALLED, this);

		this.eventBus.register(EventType.INSTALLED_GAMES_LOADED, this);

		this.eventBus.register(EventType.DOWNLOAD_EVENT_PENDING, this);
		this.eventBus.register(EventType.DOWNLOAD_EVENT_QUEUE, this);

		loadAsync();
	}

	@Override
	public void resetScroll() {
		super.resetScroll();
		// Also moves the list back to its first row after the base reset.
		this.listView.setSelection(0);
	}

	@Override
	public void onRelease() {
		this.eventBus.unregisterAll(this);
	}

	/**
	 * Used at construction and on HAS_UPGRADE_APP_LIST. UpgradeLoadTask runs reloadItems and then
	 * posts the view refresh to the UI thread.
	 */
	private void loadAsync() {
		TaskExecutor.execute(new UpgradeLoadTask(this));
	}

	/**
	 * Runs on a background thread from UpgradeLoadTask and on the UI thread for
	 * INSTALLED_GAMES_LOADED. It fills new list and map instances and puts them in place only when
	 * they are complete, so callers run initServices after it to rebuild groups.
	 */
	final void reloadItems() {
		List upgrades = new ArrayList();
		List ignored = new ArrayList();
		Map byPkg = new HashMap();

		// A null or empty preference skips all item building, so both lists come out empty,
		// although hasInstalledGames can still be set.
		String upgradeAppsStr = this.app.getPrefs().getString("pref_upgradable_apps", null);
		try {
			List ignores = this.upgradeStore.getIgnoredUpgrades();
			JSONObject ignoreJson = new JSONObject();

			// Copies the ignored package names into a JSON object that serves as a set for the
			// has() checks below.
			if ((ignores != null) && (ignores.size() > 0)) {
				for (int i = ignores.size() - 1; i > -1; i--) {
					String key = (String) ignores.get(i);
					ignoreJson.put(key, key);
				}
			}

			Map installedGames = this.app.getRequestCenter().getInstalledMap();
			if (installedGames != null) {
				if (installedGames.size() > 0) {
					this.hasInstalledGames = true;
				}
				if ((upgradeAppsStr != null) && (!"".equals(upgradeAppsStr))) {
					// Download records are indexed by downloadUrl but looked up with a package
					// name, so a record attaches to an item only when its downloadUrl equals that
					// package name.
					Collection recordValues = DaoFactory.getDao(DownloadDao.class).loadRecords()
							.values();
					JSONObject dos = new JSONObject();
					Iterator recordIterator = recordValues.iterator();
					while (recordIterator.hasNext()) {
						DownloadRecord record = (DownloadRecord) recordIterator.next();
						dos.put(record.downloadUrl, record);
					}

					// Each key is a package name. Keys with no installed game are skipped, and a
					// value that is not a JSON object makes getJSONObject throw.
					this.upgradableJson = new JSONObject(upgradeAppsStr);
					Iterator keys = this.upgradableJson.keys();
					while (keys.hasNext()) {
						String pkgName = (String) keys.next();
						if (installedGames.containsKey(pkgName)) {
							InstalledGameInfo info = (InstalledGameInfo) installedGames.get(pkgName);
							JSONObject gameObj = this.upgradableJson.getJSONObject(pkgName);
							// Sets pkgInfo on the installed-game object held in the installed map.
							// UpgradeTask later reads installedInfo.pkgInfo from it to build the
							// download request.
							info.pkgInfo = toPkgInfo(gameObj, pkgName);
							UpgradeItem item = new UpgradeItem(this, info, null);
							item.state = new UpgradeItemState(this, (byte) 0);
							if (!dos.isNull(pkgName)) {
								item.downloadRecord = ((DownloadRecord) dos.get(pkgName));
							}

							if (!ignoreJson.has(pkgName)) {
								upgrades.add(item);
								byPkg.put(pkgName, item);
							}
						}
					}

					// The ignored group follows the ignore store's order and includes every
					// installed ignored package, whether or not the upgradable JSON still lists
					// it.
					if ((ignores != null) && (ignores.size() > 0)) {
						Iterator keys2 = ignores.iterator();
						while (keys2.hasNext()) {
							String key = (String) keys2.next();
							if (installedGames.containsKey(key)) {
								InstalledGameInfo info2 = (InstalledGameInfo) installedGames.get(key);
								UpgradeItem item2 = new UpgradeItem(this, info2, null);
								item2.state = new UpgradeItemState(this, (byte) 0);
								ignored.add(item2);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// After a JSON error, the partly filled locals are still installed below, so the lists
			// keep only the items read before the failure.
			Logger.error(e);
		}
		this.upgradeItems = upgrades;
		this.ignoredItems = ignored;
		this.itemsByPkg = byPkg;
	}

	/**
	 * totalSize adds each dataPkgsField entry's fileSize to the main fileSize. For example, a main
	 * size of 100 with data packages of 20 and 30 gives fileSize 100 and totalSize 150. gameId
	 * falls back to the -1 passed here.
	 */
	private NewGamePkgInfo toPkgInfo(JSONObject gameObj, String name) {
		long fileSize = JsonUtils.getLong(gameObj, "fileSize");
		long totalSize = fileSize;
		if (gameObj.has("dataPkgsField")) {
			JSONArray datas = JsonUtils.getJSONArray(gameObj, "dataPkgsField");
			for (int i = 0; i < datas.length(); i++) {
				JSONObject dataObj = JsonUtils.getJSONObject(datas, i);
				totalSize += JsonUtils.getLong(dataObj, "fileSize");
			}
		}

		return new NewGamePkgInfo(name, JsonUtils.getString(gameObj, "versionName"),
				JsonUtils.getString(gameObj, "description"), fileSize, JsonUtils.getInt(gameObj, "gameId", -1),
				gameObj, totalSize);
	}

	final void notifyUpgradeCount() {
		// Only upgradeItems are counted; ignored games are left out of the posted number.
		this.eventBus.postWithArg(EventType.UPDATE_UPGRADE_APP_COUNT, Integer.valueOf(this.upgradeItems.size()), 3);
		updateViewState();
	}

	final void updateViewState() {
		Iterator itemIterator = this.upgradeItems.iterator();
		while (itemIterator.hasNext()) {
			UpgradeItem item = (UpgradeItem) itemIterator.next();
			if (((item.downloadRecord != null) && (item.downloadRecord.progress == 2))
					|| (item.downloadRecord == null)) {
				break;
			}
		}
		// The empty notice shows only when both groups are empty, so ignored items alone keep the
		// list visible.
		if ((this.upgradeItems.size() == 0) && (this.ignoredItems.size() == 0)) {
			this.emptyNoticeView.setVisibility(View.VISIBLE);
			this.listView.setVisibility(View.GONE);
		} else {
			this.emptyNoticeView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
		}

		boolean hasUpgrades = false;
		if (this.upgradeItems.size() > 0) {
			hasUpgrades = true;
		}

		if (hasUpgrades) {
			this.upgradeAllButton.setVisibility(View.VISIBLE);
		} else {
			this.upgradeAllButton.setVisibility(View.GONE);
		}

		// The animation starts only when the button's visibility differs from the last animated
		// state, so repeated calls in the same state do not restart it.
		if (this.lastVisibility != this.upgradeAllButton.getVisibility()) {
			this.lastVisibility = this.upgradeAllButton.getVisibility();
			this.upgradeAllButton.startAnimation(getHideAnimation());
		}
	}

	@Override
	public void handleMessage(Message2 message) {
		// The pump delivers on a worker thread: views change on the UI thread.
		if (!TaskExecutor.onUiThread(this, message)) {
			return;
		}
		switch (message.what) {
		case HAS_UPGRADE_APP_LIST:
			loadAsync();
			break;
		// NEW_DOWNLOAD_TASK, PENDING and QUEUE all attach the record to the matching upgrade item
		// and set its progress to 1. upgradeAll skips items at progress 1.
		case DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK:
			DownloadRecord record = (DownloadRecord) message.obj;
			UpgradeItem item = (UpgradeItem) this.itemsByPkg.get(record.downloadUrl);
			if (item != null) {
				item.downloadRecord = record;
				item.downloadRecord.progress = 1;
			}
			break;
		case PACKAGE_UNINSTALLED:
			// Uninstalling removes the package from both groups and from the stored upgradable
			// JSON, so a later reload does not bring it back.
			InstalledGameInfo gameInfo = (InstalledGameInfo) message.obj;

			UpgradeItem item2 = (UpgradeItem) this.itemsByPkg.get(gameInfo.packageName);
			if (item2 != null) {
				this.itemsByPkg.remove(gameInfo.packageName);
				this.upgradeItems.remove(item2);
				this.adapter.notifyDataSetChanged();
				this.upgradableJson.remove(gameInfo.packageName);
				this.app.getPrefs().edit().putString("pref_upgradable_apps", this.upgradableJson.toString())
						.commit();
			}
			// Loops backwards so that removing index i does not shift an unvisited entry; every
			// matching ignored entry is removed.
			for (int i = this.ignoredItems.size() - 1; i > -1; i--) {
				if (gameInfo.packageName.equals(((UpgradeItem) this.ignoredItems.get(i)).installedInfo.packageName)) {
					this.ignoredItems.remove(i);
					this.adapter.notifyDataSetChanged();
				}
			}

			notifyUpgradeCount();
			break;
		case DOWNLOAD_EVENT_CANCEL:
			DownloadRecord record2 = (DownloadRecord) message.obj;
			clearRecord(record2);
			break;
		case DELETE_DOWNLOAD_RECORD_COMPLETE:
			DownloadRecord record3 = (DownloadRecord) message.obj;
			clearRecord(record3);
			break;
		case PACKAGE_INSTALLED:
			// Unlike an uninstall, an install leaves any ignored entry for the same package in
			// place.
			Bundle bundle = (Bundle) message.obj;

			InstalledGameInfo gameInfo2 = (InstalledGameInfo) bundle.getParcelable("installed_game_info");

			UpgradeItem item3 = (UpgradeItem) this.itemsByPkg.get(gameInfo2.packageName);
			if (item3 != null) {
				this.itemsByPkg.remove(gameInfo2.packageName);
				this.upgradeItems.remove(item3);
				this.adapter.notifyDataSetChanged();
				this.upgradableJson.remove(gameInfo2.packageName);
				this.app.getPrefs().edit().putString("pref_upgradable_apps", this.upgradableJson.toString())
						.commit();
			}

			notifyUpgradeCount();
			break;
		case INSTALLED_GAMES_LOADED:
			// Once a reload has seen installed games, later INSTALLED_GAMES_LOADED events change
			// nothing. Here reloadItems runs on the UI thread, and initServices rebuilds groups
			// around the new list instances before the adapter is notified.
			if (!this.hasInstalledGames) {
				reloadItems();
				initServices();
				this.adapter.notifyDataSetChanged();
			}
			break;
		case DOWNLOAD_EVENT_PENDING:
			DownloadRecord record4 = (DownloadRecord) message.obj;
			UpgradeItem item4 = (UpgradeItem) this.itemsByPkg.get(record4.downloadUrl);
			if (item4 != null) {
				item4.downloadRecord = record4;
				item4.downloadRecord.progress = 1;
			}
			break;
		case DOWNLOAD_EVENT_QUEUE:
			DownloadRecord record5 = (DownloadRecord) message.obj;
			UpgradeItem item5 = (UpgradeItem) this.itemsByPkg.get(record5.downloadUrl);
			if (item5 != null) {
				item5.downloadRecord = record5;
				item5.downloadRecord.progress = 1;
			}
			break;
		}

		updateViewState();
	}

	/**
	 * Detaches the record from the upgrade item whose package name equals the record's
	 * downloadUrl, so upgradeAll will start that item again through startUpgrade.
	 */
	private void clearRecord(DownloadRecord record) {
		if (this.itemsByPkg.containsKey(record.downloadUrl)) {
			UpgradeItem item = (UpgradeItem) this.itemsByPkg.get(record.downloadUrl);
			if (item != null) {
				item.downloadRecord = null;
			}
		}
		// Cancel or delete events can arrive before the first load has created the adapter.
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds groups around the current list instances on every call. The adapter, the click
	 * listeners and the group expansion are set up only on the first call.
	 */
	public void initServices() {
		this.groups = new ArrayList();
		this.groups.add(this.upgradeItems);
		this.groups.add(this.ignoredItems);

		if (this.adapter == null) {
			this.adapter = new UpgradeListAdapter(this);
			this.listView.setAdapter(this.adapter);
			this.listView.setOnChildClickListener(this);
			this.listView.setOnGroupClickListener(new GroupClickBlocker(this));
			// Expands both groups once; GroupClickBlocker then keeps them from collapsing.
			for (int i = 0; i < this.groups.size(); i++) {
				this.listView.expandGroup(i);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Row buttons carry their UpgradeViewHolder as a tag. Its position indexes upgradeItems or
		// ignoredItems, depending on the action.
		switch (view.getId()) {
		case R.id.btnUpgrade:
			UpgradeViewHolder tagHolder = (UpgradeViewHolder) view.getTag();
			int position2 = tagHolder.position;
			Button button = (Button) view;
			String text = button.getText().toString();
			// One button id serves both groups, so the label decides the action. upgradeText
			// starts an upgrade with the busy flag set, unignoreText restores an ignored item, and
			// any other label, such as updatingText, only refreshes the view state.
			if (text.equals(this.upgradeText)) {
				UpgradeItem item = (UpgradeItem) this.upgradeItems.get(position2);
				startUpgrade(item, (Button) view, tagHolder, true);
			} else if (text.equals(this.unignoreText)) {
				UpgradeViewHolder holder = (UpgradeViewHolder) view.getTag();
				int position = holder.position;

				UpgradeItem item3 = (UpgradeItem) this.ignoredItems.get(position);
				restoreItem(holder, item3);

				StatisticsManager.getInstance().addStat(
						"btn_unignore`wdyx_kgxyx`" + item3.installedInfo.gameId + "`");
			}

			updateViewState();
			break;
		case R.id.btnIgnoreUpgrade:
			UpgradeViewHolder ignoreHolder = (UpgradeViewHolder) view.getTag();
			int position = ignoreHolder.position;
			// Positions at or beyond the current list size are ignored instead of throwing.
			if (position < this.upgradeItems.size()) {
				UpgradeItem item2 = (UpgradeItem) this.upgradeItems.get(position);
				ignoreItem(ignoreHolder, item2);
				StatisticsManager.getInstance().addStat(
						"btn_ignore`wdyx_kgxyx`" + item2.installedInfo.gameId + "`");
			}
			break;
		case R.id.btnUpgradeAll:
			upgradeAll();
			// upgradeAll removes no items, so the logged count is the number of upgrade rows.
			StatisticsManager.getInstance().addStat(
					"btn_upgradeall`wdyx_kgxyx`" + this.upgradeItems.size() + "`");
			break;
		}
	}

	/**
	 * Acts on every upgrade item except those whose record progress is 1 or 3. Items with no
	 * record get a new download, and items with another record are resumed by gameId and URL.
	 */
	private void upgradeAll() {
		for (int i = 0; i < this.upgradeItems.size(); i++) {
			UpgradeItem item = (UpgradeItem) this.upgradeItems.get(i);
			if ((item.downloadRecord == null) || ((item.downloadRecord.progress != 3) && (item.downloadRecord.progress != 1))) {

				Button button = null;
				UpgradeViewHolder holder = null;
				// list children are indexed from the first visible flat position
				int flatPos = this.listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, i));
				// In the expanded list, child i of group 0 sits at flat position i+1, after the
				// header. getChildAt takes an index among the laid-out rows, so with i=2 and the
				// first visible position at 1 it reads child 2. An off-screen row gives null, and
				// the upgrade then starts with no button or holder.
				LinearLayout parent = (LinearLayout) this.listView.getChildAt(flatPos - this.listView.getFirstVisiblePosition());
				if (parent != null) {
					button = (Button) parent.findViewById(R.id.btnUpgrade);
					holder = (UpgradeViewHolder) parent.getTag();
				}

				if (item.downloadRecord == null) {
					// Passes false for the busy flag, unlike the single-row upgrade button.
					startUpgrade(item, button, holder, false);

					StatisticsManager.getInstance().addStat(
							"btn_upgrade`wdyx_kgxyx`" + item.installedInfo.gameId + "`");
				} else {
					DownloadRecord record = item.downloadRecord;
					DownloadHelper.resumeDownloadById(record.gameId, record.downloadUrl);
				}
			}
		}

		// Redraws the rows now; UpgradeDoneTask refreshes the adapter again when each background
		// start finishes.
		this.listView.invalidateViews();
	}

	/**
	 * Runs UpgradeTask on the executor. The button and holder may be null for off-screen rows, and
	 * UpgradeDoneTask checks for that.
	 */
	private void startUpgrade(UpgradeItem item, Button button, UpgradeViewHolder holder, boolean showBusy) {
		 TaskExecutor.execute(new UpgradeTask(this, item, showBusy, holder,
		 button));
	}

	/**
	 * Called on the UI thread by UpgradeDoneTask to switch a row to its updating look.
	 */
	void setUpgradingRow(UpgradeViewHolder holder, Button button) {
		button.getText().toString();
		setRowState(holder, true);
	}

	/**
	 * When updating, hides the version, size and interval views, shows the updating view and
	 * disables the button under updatingText. Otherwise it does the reverse, with upgradeText and
	 * the button enabled.
	 */
	private void setRowState(UpgradeViewHolder holder, boolean updating) {
		if (updating) {
			holder.newVersion.setVisibility(View.GONE);
			holder.titleNew.setVisibility(View.GONE);
			holder.titleNow.setVisibility(View.GONE);
			holder.curVersion.setVisibility(View.GONE);
			holder.fileLength.setVisibility(View.GONE);
			holder.interval.setVisibility(View.GONE);
			holder.updating.setVisibility(View.VISIBLE);
			holder.upgradeButton.setText(this.updatingText);
			holder.upgradeButton.setEnabled(false);
		} else {
			holder.newVersion.setVisibility(View.VISIBLE);
			holder.titleNew.setVisibility(View.VISIBLE);
			holder.titleNow.setVisibility(View.VISIBLE);
			holder.curVersion.setVisibility(View.VISIBLE);
			holder.fileLength.setVisibility(View.VISIBLE);
			holder.interval.setVisibility(View.VISIBLE);
			holder.updating.setVisibility(View.GONE);
			holder.upgradeButton.setText(this.upgradeText);
			holder.upgradeButton.setEnabled(true);
		}
	}

	/**
	 * At position 0, any record, whatever its progress, gives the updating state with the ignore
	 * button disabled, and no record restores the normal row with ignore enabled. Any other
	 * position shows the button with cancelText.
	 */
	void updateRowForRecord(DownloadRecord record, UpgradeViewHolder holder, int position) {
		if ((record != null) && (record.progress != 3)) {
			if (position == 0) {
				setRowState(holder, true);
				holder.ignoreButton.setEnabled(false);
			} else {
				holder.upgradeButton.setText(this.cancelText);
				holder.upgradeButton.setVisibility(View.VISIBLE);
			}
		} else if (position == 0) {
			if (record != null) {
				setRowState(holder, true);
				holder.ignoreButton.setEnabled(false);
			} else {
				setRowState(holder, false);
				holder.ignoreButton.setEnabled(true);
			}
		} else {
			holder.upgradeButton.setText(this.cancelText);
			// 0 is View.VISIBLE.
			holder.upgradeButton.setVisibility(0);
			holder.upgradeButton.setEnabled(true);
		}
	}

	/**
	 * Reshapes one upgradable-app entry into {gameInfo:{base, pkg:{apk, data}}} for
	 * DownloadHelper.startDownload. Optional keys are copied only when present, but a missing
	 * gameIcon makes getString throw, and the method then returns null.
	 */
	JSONObject buildGameInfoJson(JSONObject obj, String pkgName, String gameName) {
		try {
			JSONObject gameInfo = new JSONObject();
			JSONObject base = new JSONObject();
			JSONObject pkg = new JSONObject();
			JSONObject main = new JSONObject();
			base.put("gameIcon", obj.getString("gameIcon"));
			base.put("gameName", gameName);
			main.put("pkgName", pkgName);
			pkg.put("apk", main);
			gameInfo.put("base", base);
			gameInfo.put("pkg", pkg);
			if (obj.has("gameId")) {
				base.put("gameId", obj.getInt("gameId"));
			}
			if (obj.has("isSimple")) {
				base.put("isSimple", obj.getBoolean("isSimple"));
			}
			if (obj.has("category")) {
				base.put("category", obj.getString("category"));
			}

			if (obj.has("pkgId")) {
				main.put("pkgId", obj.get("pkgId"));
			}
			if (obj.has("downloadUrl")) {
				main.put("downloadUrl", obj.getString("downloadUrl"));
			}
			if (obj.has("fileSize")) {
				main.put("fileSize", obj.getString("fileSize"));
			}
			if (obj.has("versionCode")) {
				main.put("versionCode", obj.getInt("versionCode"));
			}
			if (obj.has("versionName")) {
				main.put("versionName", obj.getString("versionName"));
			}
			if (obj.has("lowVer")) {
				main.put("lowVer", obj.getString("lowVer"));
			}
			if (obj.has("highVer")) {
				main.put("highVer", obj.getString("highVer"));
			}
			if (obj.has("targetVer")) {
				main.put("targetVer", obj.getString("targetVer"));
			}
			if (obj.has("description")) {
				main.put("description", obj.getString("description"));
			}
			if (obj.has("dataPkgsField")) {
				JSONArray dataArray = obj.getJSONArray("dataPkgsField");
				JSONObject dataObj = null;
				JSONObject jo = null;
				int size = 0;
				if (dataArray != null) {
					size = dataArray.length();
				}
				JSONArray ja = new JSONArray();
				pkg.put("data", ja);
				for (int i = 0; i < size; i++) {
					dataObj = dataArray.getJSONObject(i);
					jo = new JSONObject();
					// Every data package must have all four keys; one missing key throws, and the
					// whole result becomes null.
					jo.put("pkgId", dataObj.getInt("pkgId"));
					jo.put("downloadUrl", dataObj.getString("downloadUrl"));
					jo.put("extractPath", dataObj.getString("extractPath"));
					jo.put("fileSize", dataObj.getLong("fileSize"));
					ja.put(jo);
				}
			}
			Logger.debug("MyGame#MyGamesUpgradePage initDownloadRecord#gameInfo:%s", new Object[] { gameInfo });
			JSONObject result = new JSONObject();
			result.put("gameInfo", gameInfo);

			return result;
		} catch (JSONException e) {
			Logger.warn(e);
		}

		return null;
	}

	void setGrayIcon(ImageView view, Drawable drawable) {
		// Goes through the executor, GrayIconTask and then DesaturateTask on the UI thread, so
		// this returns before the icon changes.
		TaskExecutor.execute(new GrayIconTask(this, drawable, view));
	}

	/**
	 * Removes the package from the ignore store and the ignored group. It is appended back to the
	 * upgrade group and map only if the stored upgradable JSON still lists it; otherwise it leaves
	 * both groups.
	 */
	private void restoreItem(UpgradeViewHolder holder, UpgradeItem item) {
		String pkgName = item.installedInfo.packageName;
		this.upgradeStore.removeIgnoredUpgrade(pkgName);
		// Removes by index, so holder.position must still point at this item in ignoredItems.
		this.ignoredItems.remove(holder.position);

		if ((this.upgradableJson != null) && (this.upgradableJson.has(pkgName))) {
			if (this.ignoredJson.has(pkgName)) {
				item.downloadRecord = null;
				this.ignoredJson.remove(pkgName);
			}

			this.itemsByPkg.put(pkgName, item);
			this.upgradeItems.add(item);
		}

		this.adapter.notifyDataSetChanged();
		notifyUpgradeCount();
	}

	@SuppressLint("ResourceAsColor")
	private void ignoreItem(UpgradeViewHolder holder, UpgradeItem item) {
		String pkgName = item.installedInfo.packageName;
		this.upgradeStore.addIgnoredUpgrade(pkgName);
		this.upgradeItems.remove(holder.position);
		this.itemsByPkg.remove(pkgName);

		this.ignoredItems.add(0, item);

		this.adapter.notifyDataSetChanged();
		notifyUpgradeCount();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		final UpgradeViewHolder holder = (UpgradeViewHolder) view.getTag();

		if ((groupPosition == 0) && (((UpgradeItem) ((List) this.groups.get(groupPosition)).get(childPosition)).state != null)) {

			View expandable = holder.expandable;
			if (expandable != null) {
				expandable.startAnimation(new ViewAnimation(expandable, this.clickAnimDuration));
			}
		}

		StatisticsManager.getInstance().addStat(
				"btn_clickgamerow`wdyx_kgxyx`"
						+ ((UpgradeItem) ((List) this.groups.get(groupPosition)).get(childPosition)).installedInfo.gameId
						+ "`");
		return false;
	}

	/**
	 * Builds the animation once, sets the button's bottom margin at that moment and attaches
	 * AnimationEndListener. Later calls return the cached animation without touching the margin.
	 */
	private ViewAnimation getHideAnimation() {
		if (this.hideAnimation != null) {
			return this.hideAnimation;
		}
		// start with the button pushed below the bottom edge
		((LinearLayout.LayoutParams) this.upgradeAllButton.getLayoutParams()).bottomMargin = -96;

		Animation.AnimationListener listener = new AnimationEndListener(this);

		this.hideAnimation = new ViewAnimation(this.upgradeAllButton, 200);
		this.hideAnimation.setAnimationListener(listener);

		return this.hideAnimation;
	}
}
