/*
 * Lists APK files found on external storage and from completed downloads, grouped under header
 * rows keyed by one character, and lets the user select and delete them or send an item's path
 * over IPC. The constructor registers for event-bus messages, builds the views, reloads the
 * persisted APK info cache from preferences and starts a background scan. scanApkFiles walks
 * directories and posts each item to the UI thread in an ItemUpdateTask, while addApkItem inserts
 * a header row the first time a note character appears. totalSize and apkInfoCache are shared
 * between the scanning thread and the UI thread and are changed under LOCK. deleteItemsAt and
 * deleteApkFiles remove rows, files and emptied headers and then leave edit mode.
 */
package cn.lanvitor.biz.download3;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.ui.LoadingView;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;
import cn.lanvitor.biz.base.ui.anim.ViewAnimation;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.lib.json.FileUtil;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.util.NameUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.AppItemInfo;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.imagecache.BitmapMemoryCache;
import cn.lanvitor.module.download.DownloadHelper;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.debug.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class PkgsPage extends BaseInflatedView implements
		View.OnClickListener, MessageListener {
	/**
	 * Guards totalSize and apkInfoCache, which the scanning thread and the UI thread both change.
	 */
	static final Object LOCK = new Object();
	Resources resources;
	PackageManager packageManager;
	int itemHeight;
	private LinearLayout errorNotice;
	private LinearLayout emptyNotice;
	private TextView tipsText;
	private View editPanel;
	private Button deleteButton;
	/**
	 * Stops the recursive scan: scanApkFiles only descends while this is false, and a
	 * STOP_SCANNING_EXTERNAL_STORAGE message can set it mid-scan.
	 */
	Boolean scanDone = true;
	BitmapMemoryCache moduleConfig;
	ListView appList;
	private View scanningView;

	Button selectAllButton;
	private String deleteButtonText;
	private String deleteLabel;
	private View expandedItemView;
	RelativeLayout topBar;
	private int menuHeight;
	private int overflowOffset;
	private int listBottom;
	int scrollOffset = -50;
	private DownloadDao downloadRecordDao;
	LoadingView loadingView;
	ListView listView;
	long totalSize = 0;
	/**
	 * Maps each note (the first character of an item's tag) to the number of items added under it;
	 * its size equals the number of header rows, which updateTipsText subtracts from the row
	 * count.
	 */
	private HashMap countByPackage = new HashMap();
	private int extraCount = 0;
	/**
	 * Keyed by absolute APK path, with values in the toJson layout; persisted under the preference
	 * key "pre_key_apk_info_cache" so later scans can skip opening known files.
	 */
	JSONObject apkInfoCache = new JSONObject();
	long selectedSize = 0;
	PkgListAdapter adapter;
	MessageBoxDialog confirmDialog;
	boolean noAnimation = true;
	/**
	 * -1 when no row is expanded; otherwise the adapter position of the open row, set together
	 * with expandedView and noAnimation by expandItem.
	 */
	int expandedPosition = -1;
	private int animDuration = 100;
	View expandedView;
	boolean animating = false;
	/**
	 * Rows that fit in the list, computed once from the list and row heights on the first expand.
	 */
	int visibleRowCount = 0;
	boolean scanning = false;

	public PkgsPage(Context context) {
		super(context, R.layout.main_more_pkgs_page);
		Logger.debug("Pkg#PkgsPage init", new Object[0]);
		resources = this.context2.getResources();
		packageManager = app.getPackageManager();
		moduleConfig = app.getIconCache();
		downloadRecordDao = DaoFactory.getDao(DownloadDao.class);
		menuHeight = resources
				.getDimensionPixelOffset(R.dimen.my_game_menu_height);
		eventBus.register(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
		eventBus.register(EventType.DOWNLOAD_EVENT_COMPLETE, this);
		eventBus.register(EventType.PACKAGE_INSTALLED, this);
		eventBus.register(EventType.PACKAGE_UNINSTALLED, this);
		eventBus.register(EventType.EXTERNAL_STORAGE_STATE, this);
		eventBus.register(EventType.STOP_SCANNING_EXTERNAL_STORAGE, this);
		eventBus.register(EventType.SPACE_MANAGER_PKGS_SELECT_ALL_LISTIONS, this);
		initViews();
	}

	@Override
	public void handleMessage(Message2 msg) {
		// The pump delivers on a worker thread: views change on the UI thread.
		if (!TaskExecutor.onUiThread(this, msg)) {
			return;
		}
		// Each case runs on the UI thread, because the check above returns before this point when
		// the call is not on it.
		switch (msg.what) {
		case DELETE_DOWNLOAD_RECORD_COMPLETE:
			removeDownloadRecord((DownloadRecord) msg.obj);
			updateEditEnabled();
			break;
		case DOWNLOAD_EVENT_COMPLETE:
			cacheDownloadRecord((DownloadRecord) msg.obj);
			updateEditEnabled();
			break;
		case PACKAGE_INSTALLED:
			Bundle data = (Bundle) msg.obj;
			InstalledGameInfo info = data.getParcelable("installed_game_info");
			updateInstalledState(info, true);
			break;
		case PACKAGE_UNINSTALLED:
			updateInstalledState((InstalledGameInfo) msg.obj, false);
			break;
		case EXTERNAL_STORAGE_STATE:
			((Boolean) msg.obj).booleanValue();
			break;
		case STOP_SCANNING_EXTERNAL_STORAGE:
			// A true value makes scanApkFiles skip every directory it has not yet entered, so the
			// walk winds down; scanning is cleared at once.
			scanDone = (Boolean) msg.obj;
			scanning = false;
			app.showAnimationsToast(resources.getText(R.string.more_pkgs_stop_scanning).toString(), null, 0, 0);
			break;
		// Same toggle as the select-all button in onClick, plus a refresh of the adapter's
		// select-all text.
		case SPACE_MANAGER_PKGS_SELECT_ALL_LISTIONS:
			if(adapter.isAllSelected()){
				adapter.selectAll(false);
				selectAllButton.setText(resources.getText(R.string.selectAll));
				resetDeleteButton();
			}else{
				adapter.selectAll(true);
				selectAllButton.setText(resources.getText(R.string.un_selectAll));
				updateDeleteButton();
			}
			adapter.updateSelectAllText();
			listView.invalidateViews();
			break;
		default:
			break;
		}
	}

	private void updateInstalledState(InstalledGameInfo ginfo, boolean installed) {
		if (adapter == null || ginfo == null || ginfo.packageName == null) {
			return;
		}
		int i = 0;
		// Stops at the first row with a matching package name; only that row's title is rewritten.
		while (i < adapter.getItems().size()) {
			AppItemInfo item = (AppItemInfo) adapter.getItem(i);
			if (item != null && item.packageName!=null && item.packageName.equals(ginfo.packageName)) {
				// Titles use the buildInfoText layout, so the text before the first "|" is the
				// install state. Example: "未安装  |  V1.0  |  2MB" gives array[0] "未安装  ", which is
				// replaced, so installing yields "已安装  |  V1.0  |  2MB".
				String [] array = item.title.split("\\|");
				if(array!=null && array.length>0){
					item.title = installed ? "已安装  " + item.title.replace(array[0], "") : "未安装  " + item.title.replace(array[0], "");
				}else{
					item.title = "";
				}
				
				break;
			}
			++i;
		}
		adapter.notifyDataSetChanged();
		updateEmptyView();
	}

	private void cacheDownloadRecord(DownloadRecord downloadRecord) {
		try {
			// A null record makes the size lookup below throw; the catch at the end logs it and no
			// row is added.
			DownloadRecord record = downloadRecordDao.findRecord(downloadRecord.gameId, downloadRecord.downloadUrl);
			DownloadRecord packetRecord = downloadRecordDao.findPacketRecord(downloadRecord.gameId, downloadRecord.downloadUrl);
			boolean valid;
			String size = JsonUtils.formatSize(record.endTime);
			// A packet record that exists but whose progress is not 3 makes the record invalid, so
			// nothing is added. When the packet exists with progress 3, its size is appended, e.g.
			// "12MB+300MB".
			if ((packetRecord != null) && (3 != packetRecord.progress)) {
				valid = false;
			} else {
				if (packetRecord != null) {
					size = (size + "+" + JsonUtils.formatSize(packetRecord.endTime));
				}
				valid = true;
			}
			if (valid) {

				boolean installed = isInstalledWithVersion(
						record.downloadUrl, record.versionCode);
				String info = buildInfoText(record.packageName, size,
						installed);
				AppItemInfo apkInfo = ApkUtils.buildApkInfo(context2, record.label);
				apkInfo.installed = installed;
				apkInfo.title = info;
				apkInfo.name = NameUtils.normalize(apkInfo.name);
				apkInfo.tag = NameUtils.toIndexKey(apkInfo.name);
				// The note is the first character of the index key and decides which header row
				// the item is grouped under.
				apkInfo.note = apkInfo.tag.substring(0, 1);
				// addApkItem always returns true, so every valid record is cached and the whole
				// cache is written back to preferences at once.
				if (addApkItem(apkInfo)) {
					synchronized (LOCK) {
						apkInfoCache
								.put(apkInfo.getUrl(), toJson(apkInfo));
						app.getPrefs()
								.edit()
								.putString("pre_key_apk_info_cache",
										apkInfoCache.toString()).commit();
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	final void updateEmptyView() {
		// The tips line is hidden only for an empty list; a non-empty list leaves its visibility
		// as it is.
		if(adapter.getCount() > 0){
			listView.setVisibility(View.VISIBLE);
			emptyNotice.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			emptyNotice.setVisibility(View.VISIBLE);
			tipsText.setVisibility(View.GONE);
		}
	}

	private void removeDownloadRecord(DownloadRecord rec) {
		if (adapter != null) {
			long len = 0;
			for (int i = 0; i < adapter.getItems().size(); i++) {
				AppItemInfo aApkItem2 = (AppItemInfo) adapter.getItem(i);
				// Matches a row's package name against the record's download URL, and stops at the
				// first match whether or not it was removed.
				if (aApkItem2 != null && aApkItem2.packageName!=null &&aApkItem2.packageName.equals(rec.downloadUrl)) {
					if (adapter.getItems().size() > 0) {
						// The row is removed only when the checked-state list covers its index, so
						// its size counts toward the toast only in that case.
						if (adapter.getCheckedStates().size() > i) {
							len += aApkItem2.size;
							adapter.removeItem(i);
							// Drops the group's header row when this was the last item under that
							// note.
							removeFromCache(aApkItem2.note);
						}
						break;
					}
				}
			}
			adapter.notifyDataSetChanged();
			showFreedSpaceToast(len);
			synchronized (LOCK) {
				// The freed bytes are subtracted under LOCK, because the scan adds to totalSize
				// from another thread.
				totalSize -= len;
			}
			exitEditMode();
			updateEmptyView();
		}
	}

	private void showFreedSpaceToast(long len) {
		// The tips text is refreshed even when nothing was freed.
		if (len > 0) {
			app.showAnimationsToast(
					new StringBuilder().append("删除成功，已为您节省")
							.append(JsonUtils.formatSize(len)).append("空间")
							.toString(), null, 0, 0);
		}
		updateTipsText();
	}

	/**
	 * A non-null pos deletes that single row; null deletes every checked row. Rows whose tag has
	 * at most one character, such as header rows, are skipped, and only APKs under the app's APK
	 * directory are matched to download records.
	 */
	void deleteItemsAt(Integer pos) {
		ArrayList tasks = new ArrayList();
		ArrayList apks = new ArrayList();
		File apkPath = AppUtils.getApksDir(context2);
		String path = "";
		if (apkPath != null) {
			path = apkPath.getAbsolutePath();
		}
		if (pos != null) {
			AppItemInfo aApkItem = (AppItemInfo) adapter.getItem(pos);
			if (aApkItem != null && aApkItem.getTag().length()>1) {
				apks.add(aApkItem);
				if (aApkItem.url != null && !"".equals(aApkItem.url) && aApkItem.url.startsWith(path)) {
					DownloadRecord task = downloadRecordDao.findRecordByVersion(aApkItem.packageName, aApkItem.versionCode, aApkItem.size);
					if (task != null) {
						tasks.add(task);
					}
				}
			}
		} else {
			for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
				// Walks the checked-state list, so checked rows past its length are not
				// considered.
				if (adapter.isItemChecked(i) && adapter.getCount() >= i) {
					AppItemInfo aApkItem = (AppItemInfo) adapter.getItem(i);
					if (aApkItem != null && aApkItem.getTag().length()>1) {
						apks.add(aApkItem);
						Logger.info(
								"Pkg#PkgsPage deleteForMessageData#apkPath:%s, path:%s",
								new Object[] { AppUtils.getApksDir(context2),
										aApkItem.url });
						if (aApkItem.url != null && aApkItem.url.startsWith(path)) {
							DownloadRecord task = downloadRecordDao.findRecordByVersion(aApkItem.packageName, aApkItem.versionCode, aApkItem.size);
							if (task != null) {
								tasks.add(task);
							}
						}
					}
				}
			}
		}
		// Every matching record is handed to DownloadHelper.
		for (int i = 0; i < tasks.size(); i++) {
			DownloadHelper.enqueueDownload((DownloadRecord) tasks.get(i), false);
		}
		if (apks.size() > 0) {
			deleteApkFiles(apks);
		}
	}

	private void deleteApkFiles(List<AppItemInfo> selectedList) {
		long len = 0L;
		StringBuilder fails = new StringBuilder();
		for (AppItemInfo item : selectedList) {
			if (item != null) {
				int j = 0;
				while (true) {
					// Searches by URL for each selected item, because earlier removals in this
					// loop shift row positions.
					if (j >= adapter.getItems().size()) {
						break;
					}
					AppItemInfo aApkItem2 = (AppItemInfo) adapter.getItem(j);
					if ((aApkItem2 != null) && (aApkItem2.url != null) && aApkItem2.url.equals(item.url)) {
						if (adapter.getItems().size() > 0) {
							if (adapter.getCheckedStates().size() > j) {
								adapter.removeItem(j);
								removeFromCache(item.note);
								String path = item.url;
								File file = new File(path);
								// Only files that still exist add to the freed size; a missing
								// file whose name is longer than one character is listed in the
								// failure toast instead.
								if (file.exists()) {
									len += item.size;
									JsonUtils.deleteFile(file, true);
								} else if (item.name.length()>1) {
									fails.append(file.getName()).append(",");
								}
							}
							break;
						}
					}
					++j;
				}
			}
		}
		synchronized (LOCK) {
			totalSize -= len;
		}
		// The failure toast appears only when nothing was freed at all.
		if (len > 0) {
			showFreedSpaceToast(len);
		}else if(fails.length()>0){
			// Drops the trailing comma. Example: "a.apk,b.apk," becomes "a.apk,b.apk" before "不存在"
			// is appended.
			String failname = fails.substring(0, fails.length() - 1);
			app.showAnimationsToast(failname+"不存在", null, 0, 0);
		}

		adapter.notifyDataSetChanged();
		exitEditMode();
		updateEmptyView();
		updateEditEnabled();
	}

	/**
	 * Counts rows under the note whose tag is longer than one character (real items) and remembers
	 * the index of the header row. When no real items remain, the header and its countByPackage
	 * entry are removed.
	 */
	private void removeFromCache(String note) {
		int count = 0;
		Integer k = null;
		int i = 0;
		while (i < adapter.getItems().size()) {
		    AppItemInfo item = (AppItemInfo) adapter.getItem(i);
		    if (item.note.equals(note)){
				if (item.tag.length()>1) {
					count++;
				} else {
					k = i;
				}
			}
			++i;
		}
		if ((count < 1) && (k != null)) {
			adapter.removeItem(k);
			countByPackage.remove(note);
		}
	}

	private void initViews() {
		topBar = (RelativeLayout) findViewById2(R.id.top_bar_linearlayout);
		topBar.setVisibility(View.GONE);
		selectAllButton = (Button) topBar.findViewById(R.id.btnSelectAll);
		selectAllButton.setOnClickListener(this);
		selectAllButton.setVisibility(View.VISIBLE);

		((TextView) findViewById2(R.id.tvHeaderBarTitle)).setText(resources
				.getText(R.string.edit));
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);

		appList = (ListView) findViewById2(R.id.lvDownloadedForPkgs);
		appList.setOnTouchListener(new ApkListTouchListener(this));
		emptyNotice = (LinearLayout) findViewById2(R.id.tvEmptyListNotice);

		editPanel = findViewById2(R.id.llEditPanelViewDownloaded);
		errorNotice = (LinearLayout) findViewById2(R.id.llErrorNotice);
		((Button) findViewById2(R.id.btnReload)).setOnClickListener(this);

		deleteButton = (Button) editPanel
				.findViewById(R.id.btnDeleteDownloaded);
		deleteButton.setOnClickListener(this);

		listView = appList;
		scanningView = findViewById2(R.id.llScanning);
		loadingView = (LoadingView) findViewById2(R.id.loadingView);
		tipsText = (TextView) findViewById2(R.id.tvTips);
		deleteButtonText = resources
				.getString(R.string.pkgs_btn_delete_text);
		deleteLabel = resources.getString(R.string.delete);

		// A cache that fails to parse is logged and the empty cache is kept, so the scan then
		// reads every APK from disk.
		String json = app.getPrefs().getString("pre_key_apk_info_cache",
				null);
		if (json != null) {
			try {
				apkInfoCache = new JSONObject(json);
			} catch (JSONException e) {
				Logger.logError(e);
			}
		}
		// Runs last, because it needs the loaded cache and all the views found above.
		startScan();
	}

	private void startScan() {
		loadingView.setVisibility(View.VISIBLE);
		tipsText.setVisibility(View.VISIBLE);
		tipsText.setText(resources.getText(R.string.space_manager_scanning));
		// Any exception from setting up the scan replaces the list and edit panel with the error
		// notice, whose reload button calls this method again.
		try {
			startScanning();
		} catch (Exception e) {
			showScanError();
		}
	}

	private void showScanError() {
		errorNotice.setVisibility(View.VISIBLE);
		emptyNotice.setVisibility(View.GONE);
		appList.setVisibility(View.GONE);
		editPanel.setVisibility(View.GONE);
	}

	final void resetDeleteButton() {
		if (deleteButton.isEnabled()) {
			deleteButton.setEnabled(false);
		}
		deleteButton.setText(deleteLabel);
	}

	final void updateDeleteButton() {
		if (!deleteButton.isEnabled()) {
			deleteButton.setEnabled(true);
		}
		selectedSize = 0L;
		List items = adapter.getItems();
		List checkedStates = adapter.getCheckedStates();
		// Sizes are summed only when every item has a checked state; otherwise the button shows
		// zero bytes.
		if (checkedStates.size() >= items.size()) {
			for (int j = 0; j < checkedStates.size(); j++) {
				if ((Boolean) checkedStates.get(j)) {
					selectedSize += ((AppItemInfo) items.get(j))
							.getSize();
				}
			}
		}
		String txt = String.format(deleteButtonText, new Object[] { JsonUtils
				.formatSize(selectedSize) });
		deleteButton.setText(txt);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.expandable:
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder != null) {
				AppItemInfo item = (AppItemInfo) adapter
						.getItem(holder.position);
				// Header rows have an empty URL, so clicks on them do nothing.
				if (item != null && item.url!=null && !"".equals(item.url)) {
					expandItem(appList, view, holder.position);
					Bundle bundle = new Bundle();
					bundle.putString("apkPath", item.url);
					String appname = item.name;
					if(item.name!=null){
						// The app name sent is the part before the first dot. Example: "Foo.Bar"
						// is sent as "Foo".
						String[] array = item.name.split("\\.");
						if(array!=null && array.length>0){
							appname = array[0];
						}
					}
					bundle.putString("apkName", appname);
					app.getIpcClient().sendMessage(50001, bundle);
					if(item.packageName!=null){
						StatisticsManager.getInstance().addStat("btn_installapp`gd_azb`" + item.packageName + "`");
					}
					

				}
			}
			break;
		case R.id.btnSelectAll:
			if(adapter.isAllSelected()){
				adapter.selectAll(false);
				selectAllButton.setText(resources.getText(R.string.selectAll));
				resetDeleteButton();
			}else{
				adapter.selectAll(true);
				selectAllButton.setText(resources.getText(R.string.un_selectAll));
				updateDeleteButton();
			}
			listView.invalidateViews();
			break;
		case R.id.btnHeaderBarBack:
			if(adapter.isEditMode()){
				exitEditMode();				
			}
			break;
		case R.id.btnReload:
			startScan();
			break;
		case R.id.btnItemButton:
			// The button's tag is passed on as the dialog's title tag; the confirm for the edit
			// panel's delete button passes null instead.
			showDeleteConfirm("确定删除该安装包吗？", view.getTag());
			break;
		case R.id.btnDeleteDownloaded:
			showDeleteConfirm("确定删除该安装包吗？", null);
			break;
		}
	}

	@Override
	public boolean handleBackPressed() {
		boolean intercepted = false;
		if (adapter != null) {
			if (adapter.isEditMode()) {
				exitEditMode();
				intercepted = true;
			}
		}
		return intercepted;
	}

	/**
	 * Reports whether a scan is in progress: true from startScanning until a stop message arrives.
	 */
	public boolean initServices() {
		return scanning;
	}

	public void toggleEditMode() {
		if (adapter.isEditMode()) {
			exitEditMode();
		} else {
			selectAllButton.setText(resources.getText(R.string.selectAll));
			topBar.setVisibility(View.VISIBLE);
			adapter.setEditMode(true);
			showEditPanel();
			eventBus.postWithArg(EventType.SPACE_MANAGER_PKGS_EDIT_MODE, Boolean.valueOf(true), 3);
		}
	}

	private void showEditPanel() {
		editPanel.setVisibility(View.VISIBLE);
		resetDeleteButton();
	}

	public void exitEditMode() {
		// Selections are cleared before edit mode is left, so no row stays checked for the next
		// edit session.
		adapter.selectAll(false);
		adapter.setEditMode(false);
		topBar.setVisibility(View.GONE);
		editPanel.setVisibility(View.GONE);
		eventBus.postWithArg(EventType.SPACE_MANAGER_PKGS_EDIT_MODE, Boolean.valueOf(false), 3);
	}

	public boolean isInEditMode() {
		return (this.adapter != null) && (this.adapter.isEditMode());
	}

	private boolean isInstalledWithVersion(String packageName, int version) {
		boolean result = false;
		try {
			// An uninstalled package makes getPackageInfo throw, which is logged and yields false.
			// True only when the installed versionCode matches exactly.
			PackageInfo info = packageManager.getPackageInfo(packageName, 0);
			if (info != null) {
				result = info.versionCode == version;
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
		return result;
	}

	private String buildInfoText(String version, String size,
			boolean installed) {
		String result;
		String prefix;
		if (installed)
			prefix = "已安装  |  V";
		else
			prefix = "未安装  |  V";
		// Example: version "1.2", size "3.4MB", installed gives "已安装  |  V1.2  |  3.4MB".
		// updateInstalledState relies on the state coming before the first "|".
		result = prefix + version + "  |  " + size;
		return result;
	}

	private void showDeleteConfirm(String message, Object tag) {
		// One dialog is created lazily and reused, and its text and listener are reset on each
		// call. context2 must be an Activity.
		if (confirmDialog == null) {
			confirmDialog = new MessageBoxDialog((Activity) context2);
		}
		confirmDialog.setTitle("提示");
		confirmDialog.setFirstButtonText("取消");
		confirmDialog.setSecondButtonText("确定");
		confirmDialog.setMessageTag((Object) "ask_delete_pkgs_msg_box_flag");
		confirmDialog.setMessageHtml(message);
		confirmDialog.setTitleTag(tag);
		confirmDialog.setListener(new DeleteAskCallback(this));
		confirmDialog.showWithOptions(true, false);
	}

	private void startScanning() {
		scanDone = false;
		scanning = true;
		// The adapter is created only on the first scan, so a reload keeps its existing rows.
		if (adapter == null) {
			adapter = new PkgListAdapter(this,
					new ArrayList());
			appList.setOnItemLongClickListener(adapter);
			appList.setOnItemClickListener(adapter);
			appList.setAdapter(adapter);
		}
		scanningView.setVisibility(View.VISIBLE);
		// Long presses stay off while the scan runs.
		appList.setLongClickable(false);
		TaskExecutor.execute(new ScanExternalStorageTask(this));
	}

	final void updateTipsText() {
		String tipsText = context2
				.getString(R.string.pkgs_tips_text);
		String size = JsonUtils.formatSize(totalSize);
		String count = String.format(tipsText,
				new Object[] { Integer.valueOf(adapter.getCount()-countByPackage.size()), size });
		// The count is the row count minus one header per note. Example: 7 rows with 2 headers
		// show 5. The color span covers the first occurrence of the size text, and flag 33 is
		// Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
		int startPos = count.indexOf(size);
		SpannableStringBuilder ssb = new SpannableStringBuilder(count);
		ssb.setSpan(
				new ForegroundColorSpan(app.getResources().getColor(
						R.color.top_nav_tips_num_color)), startPos, startPos
						+ size.length(), 33);
		this.tipsText.setText(ssb);
	}

	final void updateEditEnabled() {
		boolean enable = adapter.getCount() > 0;
		eventBus.postWithArg(EventType.SPACE_MANAGER_PKGS_EDIT_ENABLED, Boolean.valueOf(enable), 3);
	}

	void scanApkFiles(File file) {
		// scanDone is checked only on entry, so a stop request ends the walk at the next directory
		// rather than inside the current one.
		if (file != null && !scanDone) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File sdcardPath : files) {
					// Skips hidden directories except those starting with ".QQ" in any case, and
					// directories named tmp, LOST.DIR, micromsg or kvlog in any case.
					if (sdcardPath.isDirectory() && (!sdcardPath.getName().startsWith(".") || sdcardPath.getName().toUpperCase().startsWith(".QQ")) && !sdcardPath.getName().toLowerCase().equals("tmp") && !sdcardPath.getName().toUpperCase().equals("LOST.DIR") && !sdcardPath.getName().toLowerCase().equals("micromsg")  && !sdcardPath.getName().toLowerCase().equals("kvlog")) {
						Logger.info("Pkg#Pkgspage getApkList#file.Directory():%s ", new Object[] { sdcardPath.getPath() });
						scanApkFiles(sdcardPath);
					} else if (sdcardPath.getName().endsWith(".apk")) {
						Logger.info("Pkg#Pkgspage getApkList#file:%s ", new Object[] { sdcardPath.getAbsolutePath() });
						try {
							AppItemInfo appItem = null;
							// Paths already in the cache are rebuilt from JSON without opening the
							// file; new entries are added to the cache in memory only and are not
							// written to preferences here.
							if (!apkInfoCache.has(sdcardPath.getAbsolutePath())) {
								JarFile jf = null;
								InputStream in = null;
								// skip files whose manifest cannot be read
								try {
									// Opening the archive and reading one byte of its manifest
									// proves the file is readable; any failure, including a
									// missing manifest entry, skips the file after the finally
									// block closes what was opened.
									jf = new JarFile(sdcardPath.getAbsolutePath());
									ZipEntry ze = jf.getEntry("AndroidManifest.xml");
									in = jf.getInputStream(ze);
									in.read();
								} catch (Exception e) {
									Logger.logError(e);
									continue;
								} finally {
									JsonUtils.closeQuietly(jf);
									if (in != null)
										in.close();
								}
								appItem = ApkUtils.buildApkInfo(
										context2,
										sdcardPath.getAbsolutePath());
								if (appItem != null) {
									JSONObject json = toJson(appItem);
									synchronized (LOCK) {
										apkInfoCache.put(appItem.getUrl(), json);
									}
								}
							} else {
								JSONObject json = apkInfoCache
										.getJSONObject(sdcardPath
												.getAbsolutePath());
								appItem = fromJson(json);
							}
							if (appItem != null) {
								// Install state and title are recomputed on every scan, because
								// they can change after the cache entry was written.
								appItem.installed = isInstalledWithVersion(
										appItem.packageName,
										appItem.versionCode);
								appItem.setTitle(buildInfoText(
										appItem.getPath(),
										JsonUtils.formatSize(appItem.getSize()),
										appItem.isInstalled()));
								appItem.name=NameUtils.normalize(appItem.name);
								appItem.tag = NameUtils.toIndexKey(appItem.name);
								appItem.note = appItem.tag
										.substring(0, 1);
								// Sizes add to the total under LOCK; rows reach the adapter only
								// through the task posted to the UI thread.
								synchronized (LOCK) {
									totalSize += appItem.size;
								}
								TaskExecutor.runOnUiThread(new ItemUpdateTask(
										this, appItem));
							}
						} catch (Exception e) {
							Logger.logError(e);
						} catch (Throwable e) {
							Logger.logError(e);
						}
					}
				}
			}
		}
	}

	boolean addApkItem(AppItemInfo info) {
		// The first item under a note is preceded by a header row whose tag and note are the note,
		// whose name is the note upper-cased and whose URL is empty. Later items under the same
		// note only raise the count.
		if (!countByPackage.containsKey(info.note)) {
			AppItemInfo item = new AppItemInfo();
			item.tag = info.note;
			item.note = info.note;
			item.name = info.note.toUpperCase();
			item.url = "";
			countByPackage.put(info.note, Integer.valueOf(1));
			adapter.insertItem(adapter.getCount(), item);
			extraCount++;
		} else {
			int count = ((Integer) countByPackage.get(info.note)).intValue() + 1;
			countByPackage.put(info.note, count);
		}
		// Items are always appended at the end of the adapter.
		adapter.insertItem(adapter.getCount(), info);
		adapter.notifyDataSetChanged();
		updateEmptyView();
		return true;
	}

	public JSONObject toJson(AppItemInfo info) {
		JSONObject json = new JSONObject();
		try {
			if (info != null) {
				json.put("appName", info.name);
				json.put("appPackageName", info.packageName);
				json.put("appVersion",
						info.path == null ? "1.0" : info.path);
				json.put("appVersionCode", info.versionCode);
				json.put("appState", info.progress);
				json.put("appLength", info.size);
				json.put("appPath", info.url);
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
		return json;
	}

	public AppItemInfo fromJson(JSONObject json) {
		AppItemInfo info = new AppItemInfo();
		if (json != null) {
			// A missing or mistyped key throws at that getter, so the fields before it stay set
			// and the rest keep their defaults.
			try {
				info.setName(json.getString("appName"));
				info.setPackageName(json.getString("appPackageName"));
				info.setPath(json.getString("appVersion"));
				info.setVersionCode(json.getInt("appVersionCode"));
				info.setProgress(json.getInt("appState"));
				info.setSize(json.getLong("appLength"));
				info.setUrl(json.getString("appPath"));
			} catch (Exception e) {
				Logger.logError(e);
			}
		}
		return info;
	}

	@Override
	public void resetScroll() {
		super.resetScroll();
		appList.scrollTo(0, 0);
	}

	void expandItem(AdapterView<?> parent, View view, int position) {
		// While the animating flag is set, every call returns here; it is set below and a
		// ClearFlagTask is scheduled 150 ms later.
		if ((adapter.getCount() == 0) || animating) {
			return;
		}
		// If a row is already open, a click on any row only collapses the open row and does not
		// expand the new one.
		if ((expandedPosition != -1) && !noAnimation) {
			View expandable = expandedView.findViewById(R.id.expandable);
			if (expandable == null) {
				return;
			}
			ViewAnimation animation = new ViewAnimation(expandable,
					animDuration);
			expandable.startAnimation(animation);
			// Hides again the spacer that the expand branch showed on the last row.
			if (expandedItemView != null && adapter != null
					&& adapter.getCount() >= visibleRowCount
					&& position == adapter.getCount() - 1) {
				View childView = expandedItemView
						.findViewById(R.id.emptyView);
				if (childView != null) {
					childView.setVisibility(View.GONE);
				}
			}
			expandedPosition = -1;
			noAnimation = true;
			expandedView = null;
		} else {
			noAnimation = false;
			expandedItemView = view;
			expandedView = view.findViewById(R.id.expandable);

			if (expandedView == null) {
				return;
			}
			// Row height, list bottom and visible row count are measured once, on the first
			// expand.
			if (this.itemHeight == 0)
				this.itemHeight = view.getHeight();
			int viewLocation[] = new int[2];
			view.getLocationOnScreen(viewLocation);
			if (listBottom == 0) {
				int listLocation[] = new int[2];
				appList.getLocationOnScreen(listLocation);
				listBottom = listLocation[1] + appList.getHeight();
			}
			if (visibleRowCount == 0) {
				// Example: a list 800 px high with rows 100 px high gives 8 visible rows.
				visibleRowCount = appList.getHeight()
						/ view.getHeight();
			}
			// The menu would pass the list bottom. Example: listBottom 1000, row top 900, row
			// height 100, menu 150 gives 1150 > 1000 and an overflowOffset of -150.
			if (viewLocation[1] + view.getHeight() + menuHeight > listBottom) {
				overflowOffset = listBottom - viewLocation[1]
						- view.getHeight() - menuHeight;
				if (adapter.getCount() >= visibleRowCount
						&& position == adapter.getCount() - 1) {
					View childView = view
							.findViewById(R.id.emptyView);
					if (childView != null) {
						childView.setVisibility(View.INVISIBLE);
					}
				}
				// Example: with 8 visible rows, expanding position 10 selects position 4, which
				// moves the rows and the opened menu into view.
				int selPos = position - visibleRowCount + 2;
				appList.post(new SelectPositionTask(this, selPos));
			}
			ViewAnimation animationIn = new ViewAnimation(
					expandedView, animDuration);
			expandedView.startAnimation(animationIn);
			expandedPosition = position;
		}
		animating = true;
		TaskExecutor.executeDelayed(150L, new ClearFlagTask(this));
	}

	/**
	 * Calling expandItem while a row is open takes its collapse branch, so this closes the open
	 * row unless an animation is still running.
	 */
	public void restoreExpandedItem() {
		if (expandedView != null) {
			expandItem(appList, expandedView, expandedPosition);
		}
	}

	@Override
	public void onRelease() {
		// Collapses any open row before the base class releases the view.
		restoreExpandedItem();
		super.onRelease();
	}

}
