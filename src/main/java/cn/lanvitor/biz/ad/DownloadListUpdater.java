/*
 * Applies download, install, retry, extraction and removal updates to GameItem rows. Each item is
 * found in the caller's map by AppUtils.concatIdAndString of a game id and a URL or package name.
 * Most entry points change the item's record codes on the calling thread, then let
 * findItemViewHolder decide what follows: a visible row gets a redraw task posted through
 * TaskExecutor.runOnUiThread, and an off-screen row only gets a posted adapter notify. The result
 * is true when a visible row was scheduled, or, for removeItem, when an entry was removed.
 */
package cn.lanvitor.biz.ad;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.DownloadEventData;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;

import java.util.Map;

public class DownloadListUpdater {

    /** 刷新一个已安装游戏的项 */
    public static boolean refreshInstalledGame(InstalledGameInfo installedGameInfo,
                                               Map<String, GameItem> itemMap, GameListAdapter adapter, AbsListView listView, Context context) {
        boolean result = false;

        if (installedGameInfo != null) {
            // The key is built from gameId and packageName, which items hold in downloadUrl.
            result = refreshItem(installedGameInfo, itemMap, adapter, listView, context,
                    installedGameInfo.gameId, installedGameInfo.packageName);
        }

        return result;
    }

    /** 刷新一个下载项 */
    public static boolean refreshRecord(Object objRecord, Map<String, GameItem> itemMap, GameListAdapter adapter,
                                        AbsListView listView, Context context) {
        boolean result = false;

        if (objRecord == null) {
            return result;
        }

        // Callers must pass a DownloadRecord; any other type fails this cast with
        // ClassCastException.
        DownloadRecord record = (DownloadRecord) objRecord;
        result = refreshItem(record, itemMap, adapter,
                listView, context, record.gameId, record.downloadUrl);

        return result;
    }

    /** 根据Bundle刷新列表项状态 */
    public static boolean refreshFromBundle(Bundle bundle, Map<String, GameItem> itemMap,
                                            GameListAdapter adapter, AbsListView listView, Context context) {
        boolean result = false;

        if (bundle == null) {
            return result;
        }

        // Missing keys read as 0 and null, which are Bundle's defaults.
        int gameId = bundle.getInt("gameId");
        String pkgName = bundle.getString("pkgName");

        result = refreshItem(bundle, itemMap, adapter, listView, context, gameId, pkgName);

        return result;
    }

    /** 根据下载事件刷新状态 */
    public static boolean refreshFromEvent(DownloadEventData event, Map<String, GameItem> itemMap,
                                           GameListAdapter adapter, AbsListView listView, Context context) {
        boolean result = false;

        if (event == null) {
            return result;
        }

        // event.record must be set; the key comes from its gameId and downloadUrl.
        result = refreshItem(event, itemMap, adapter, listView, context, event.record.gameId,
                event.record.downloadUrl);

        return result;
    }


    /** 更新对应的列表项数据 */
    public static boolean refreshItem(Object data, Map<String, GameItem> itemMap, GameListAdapter adapter,
                                      AbsListView listView, Context context, int gameId, String downloadUrl) {
        boolean result = false;

        boolean isExtraInfo = false;
        boolean isGameInfo = false;
        boolean isDownloadRecord = false;
        boolean isInstallInfo = false;

        // The runtime type sets at most one flag; data of any other type leaves all four false, so
        // only installed and needUpgrade change before the row is redrawn.
        if (data instanceof DownloadRecord) {
            isDownloadRecord = true;

        } else if (data instanceof Bundle) {
            isExtraInfo = true;

        } else if (data instanceof InstalledGameInfo) {
            isInstallInfo = true;

        } else if (data instanceof DownloadEventData) {
            isGameInfo = true;
        }

        String recordId = AppUtils.concatIdAndString(gameId, downloadUrl);
        GameItem item = itemMap.get(recordId);


        // If no item matches, or the match has no record, the method returns false and does no UI
        // work.
        if (item == null || item.record == null) {
            return result;
        }

        // These record fields are state codes for DownloadStateRenderer.bindState: speed 100 is
        // the normal path, which switches on progress, and any other speed is an error code. A
        // Bundle sets speed 300, which is shown as a reconnect attempt using the bundle's
        // retryCount.
        if (isExtraInfo) {
            item.extras = (Bundle) data;
            item.record.speed = 300;

        } else if (isDownloadRecord) {
            DownloadRecord record = (DownloadRecord) data;
            item.record.progress = record.progress;
            item.record.speed = record.speed;
            item.record.label = record.label;

        } else if (isInstallInfo) {
            item.record.progress = 3;
            item.record.speed = 100;

        } else if (isGameInfo) {
            // startTime receives downloadedBytes, endTime receives totalBytes and status receives
            // the event speed. In state 1 under MODE_DEFAULT, bindState hands these to
            // buildSpeedText as (endTime, startTime, status).
            DownloadEventData event = (DownloadEventData) data;
            item.record.progress = event.record.progress;
            item.record.speed = event.record.speed;
            item.record.startTime = event.downloadedBytes;
            item.record.endTime = event.totalBytes;
            item.status = event.speed;
        }

        // Both flags are cleared for every matched item, whatever the data type.
        item.installed = false;
        item.needUpgrade = false;

        // A visible row fed by an event gets its bar redrawn from the event bytes as well as a
        // full rebind. An off-screen row only triggers notifyDataSetChanged, and the method
        // returns false.
        DownloadItemViewHolder holder = findItemViewHolder(item, adapter, listView);
        if (holder != null) {
            if (isGameInfo) {
                DownloadEventData event = (DownloadEventData) data;
                TaskExecutor.runOnUiThread(new ProgressUpdateTask(event, holder));
            }

            TaskExecutor.runOnUiThread(new ViewRefreshTask(adapter, context, holder, item));
            result = true;

        } else {
            TaskExecutor.runOnUiThread(new NotifyAdapterTask(adapter));
        }

        return result;
    }

    /** 刷新解压进度 */
    public static boolean refreshProgress(Bundle bundle, Map<String, GameItem> itemMap, GameListAdapter adapter,
                                          AbsListView listView, Context c) {
        boolean result = false;

        if (bundle == null) {
            return result;
        }

        // The bundle must carry a download_record parcel. That record supplies the key and then
        // replaces item.record outright, so later updates change that object.
        DownloadRecord record = (DownloadRecord) bundle.getParcelable("download_record");
        int progress = bundle.getInt("progress");
        String recordId = AppUtils.concatIdAndString(record.gameId, record.downloadUrl);
        GameItem item = itemMap.get(recordId);

        if (item != null) {
            item.record = record;
            // Progress code 6 is bindState's extracting state; item.progress holds the separate
            // extraction percent for the bar.
            item.record.progress = 6;
            item.progress = progress;

            // A visible row that lacks progressText or progressBar gets nothing and returns false.
            // An off-screen row is notified only when the adapter is a DownloadAdapter.
            DownloadItemViewHolder holder = findItemViewHolder(item, adapter, listView);
            if (holder != null) {
                if (holder.progressText != null && holder.progressBar != null) {
                    TaskExecutor.runOnUiThread(new ProgressTextTask(adapter, c, holder, item, progress));
                    result = true;
                }

            } else {
                TaskExecutor.runOnUiThread(new NotifyIfAdapterTask(adapter));
            }
        }

        return result;
    }

    /** 从列表与Map中移除对应记录 */
    public static boolean removeItem(Object objRecord, Map<String, GameItem> itemMap, GameListAdapter adapter) {
        boolean result = false;

        // objRecord must be a non-null DownloadRecord. The notify below runs directly on the
        // caller's thread, not through TaskExecutor.
        DownloadRecord record = (DownloadRecord) objRecord;
        String recordId = AppUtils.concatIdAndString(record.gameId, record.downloadUrl);
        GameItem item = itemMap.get(recordId);

        if (item != null) {
            // Only a DownloadManagerAdapter has its own list trimmed; for any other adapter only
            // the map entry is removed.
            if (adapter instanceof DownloadManagerAdapter) {
                final DownloadManagerAdapter managerAdapter = (DownloadManagerAdapter) adapter;
                managerAdapter.removeItem(item);
            }

            itemMap.remove(recordId);
            adapter.notifyDataSetChanged();
            result = true;
        }

        return result;
    }

    /** 重置项的显示状态 */
    public static boolean resetItemState(Object objRecord, Map<String, GameItem> itemMap,
                                         GameListAdapter adapter, AbsListView listView) {
        DownloadRecord record = (DownloadRecord) objRecord;
        String recordId = AppUtils.concatIdAndString(record.gameId, record.downloadUrl);
        GameItem item = itemMap.get(recordId);

        // Resets the item to speed 100 and progress -1, which bindState shows as the download
        // button with progress and status hidden.
        if (item != null) {
            item.record.speed = 100;
            item.record.progress = -1;
            item.record.startTime = 0;

            // needUpgrade is set only when the package is installed and the record's versionCode
            // is higher (for example installed 5, remote 7). Otherwise both flags keep their
            // earlier values.
            if (NineGameClientApplication.getInstance().getRequestCenter()
                    .getInstalledGame(item.record.downloadUrl) != null) {
                int version = NineGameClientApplication.getInstance().getRequestCenter()
                        .getInstalledGame(item.record.downloadUrl).versionCode;
                int remoteVersion = item.record.versionCode;

                if (remoteVersion > version) {
                    item.installed = false;
                    item.needUpgrade = true;
                }
            }

            // Returns true only for a visible row; an off-screen row gets a plain adapter notify.
            DownloadItemViewHolder holder = findItemViewHolder(item, adapter, listView);
            if (holder != null) {
                boolean isMainAdapter = adapter instanceof cn.lanvitor.biz.main.adapter.GameListAdapter;
                TaskExecutor.runOnUiThread(new ToastAndNotifyTask(isMainAdapter, holder, adapter));
                return true;

            } else {
                TaskExecutor.runOnUiThread(new NotifyTask(adapter));
            }
        }

        return false;
    }

    /** 定位更新的对应UI View Holder */
    public static DownloadItemViewHolder findItemViewHolder(GameItem item, GameListAdapter adapter,
                                                            AbsListView listView) {
        int pos = -1;

        // The index comes from the adapter's own list via indexOf, so it is -1 when the item is
        // absent. Adapters of any other type never yield a holder.
        if (adapter instanceof cn.lanvitor.biz.main.adapter.GameListAdapter) {
            final cn.lanvitor.biz.main.adapter.GameListAdapter mainAdapter = (cn.lanvitor.biz.main.adapter.GameListAdapter) adapter;
            pos = mainAdapter.getItems().indexOf(item);

        } else if (adapter instanceof DownloadManagerAdapter) {
            final DownloadManagerAdapter managerAdapter = (DownloadManagerAdapter) adapter;
            pos = managerAdapter.getItemList().indexOf(item);

        } else {
            return null;
        }

        // Adapter indices are used directly as list positions. For example, with first visible 10
        // and last visible 15, index 12 gives child 2, while 9 or 16 return null, as does -1
        // whenever the first visible position is 0 or more.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        final int coordinate = pos - firstVisiblePosition;

        if (coordinate < 0 || pos > listView.getLastVisiblePosition()) {
            return null;
        }

        // Each row view must carry its DownloadItemViewHolder as the tag.
        final View childView = listView.getChildAt(coordinate);
        return (DownloadItemViewHolder) childView.getTag();
    }

}
