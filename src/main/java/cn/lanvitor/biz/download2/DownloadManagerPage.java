/*
 * Shows the download list as an event-driven page: init inflates the views, subscribes the page to
 * the download and package events, attaches an empty adapter and starts a DownloadLoader task
 * through TaskExecutor. handleMessage then sends each event either to a DownloadListUpdater helper
 * or edits GameItem fields in place. It uses itemMap to find the item for a game id and download
 * URL pair. The adapter, itemMap and list view are shared by every handler, and updateEmptyState
 * switches between the list and the empty notice as the row count changes. onRelease removes every
 * subscription.
 */
package cn.lanvitor.biz.download2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.ad.DownloadListUpdater;
import cn.lanvitor.biz.ad.DownloadManagerAdapter;
import cn.lanvitor.biz.ad.GameItem;
import cn.lanvitor.biz.base.ui.expandable.ActionSlideExpandableListView;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.ViewUtil;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.DownloadEventData;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;

import java.util.ArrayList;
import java.util.Map;

public class DownloadManagerPage extends BaseInflatedView implements MessageListener {
    DownloadManagerAdapter adapter;
    ActionSlideExpandableListView listView;
    private View emptyView;
    /**
     * Lookup from AppUtils.concatIdAndString(gameId, downloadUrl) to the GameItem shown for that
     * download; it starts null, is read by the handlers and gains entries in getOrCreateItem.
     */
    Map itemMap = null;

    public DownloadManagerPage(Context context) {
        super(context, R.layout.main_my_games_download_manager_page);
        Logger.debug("MyGame#DownLoadManagerPage init");
        init();
    }

    private void init() {
        ViewUtil.toggleNetworkError(findViewById2(R.id.loading), false);
        this.listView = ((ActionSlideExpandableListView) findViewById2(R.id.lvDownloaded));
        emptyView = findViewById2(R.id.tvEmptyListNotice);
        // The shared empty layout gets download-manager wording in its tips view.
        TextView tips = (TextView) emptyView.findViewById(R.id.tips);
        tips.setText(R.string.mygame_empty_tips_download_manager);

        // Subscribes to exactly the event types that have a branch in handleMessage; onRelease
        // drops them all at once.
        this.eventBus.register(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        this.eventBus.register(EventType.DOWNLOAD_EVENT_PREPARE, this);
        this.eventBus.register(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
        this.eventBus.register(EventType.DOWNLOAD_EVENT_PAUSE, this);
        this.eventBus.register(EventType.DOWNLOAD_EVENT_RESUME, this);
        this.eventBus.register(EventType.DOWNLOAD_EVENT_CANCEL, this);
        this.eventBus.register(EventType.DOWNLOAD_EVENT_COMPLETE, this);
        this.eventBus.register(EventType.DOWNLOAD_EVENT_ERROR, this);
        this.eventBus.register(EventType.DOWNLOAD_EVENT_ICON_DOWNLOADED, this);
        this.eventBus.register(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
        this.eventBus.register(EventType.DOWNLOAD_EVENT_PENDING, this);
        this.eventBus.register(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
        this.eventBus.register(EventType.PACKAGE_INSTALLED, this);
        this.eventBus.register(EventType.PACKAGE_START_SILENT_INSTALL, this);
        this.eventBus.register(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
        this.eventBus.register(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
        this.eventBus.register(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
        this.eventBus.register(EventType.DOWNLOAD_EVENT_RETRY, this);
        this.eventBus.register(EventType.DOWNLOAD_EVENT_QUEUE, this);
        this.eventBus.register(EventType.DOWNLOAD_EVENT_STOP, this);

        // The adapter starts with an empty list so the view can be bound at once; rows are added
        // later, for example by insertItem in getOrCreateItem.
        this.adapter = new DownloadManagerAdapter(new ArrayList(), this.context2);

        this.listView.setAdapter(this.adapter);

        // Runs last, after the adapter is attached, and passes this page to a DownloadLoader task
        // run by TaskExecutor.
        TaskExecutor.execute(new DownloadLoader(this));
    }

    /**
     * Shows the list when the adapter has at least one row and the notice otherwise; removing the
     * last item drops getCount() to 0, which hides the list and shows the notice.
     */
    final void updateEmptyState() {
        if (adapter.getCount() > 0) {
            this.listView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.listView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleMessage(Message2 msg) {
        // The pump delivers on a worker thread: views change on the UI thread.
        if (!TaskExecutor.onUiThread(this, msg)) {
            return;
        }
        EventType event = msg.what;
        // Status-only changes go to refreshRecord with the raw message object.
        if ((event == EventType.DOWNLOAD_EVENT_PAUSE) ||
                (event == EventType.DOWNLOAD_EVENT_COMPLETE) || (event == EventType.DOWNLOAD_EVENT_ERROR) ||
                (event == EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE) || ( event == EventType.DOWNLOAD_EVENT_PENDING) ||
                (event == EventType.DOWNLOAD_EVENT_QUEUE) || ( event == EventType.DOWNLOAD_EVENT_STOP) || (event == EventType.DOWNLOAD_EVENT_PREPARE)) {
            DownloadListUpdater.refreshRecord(msg.obj, itemMap, adapter, listView, context2);
        } else if ((event == EventType.DOWNLOAD_EVENT_CANCEL) || (event == EventType.DELETE_DOWNLOAD_RECORD_COMPLETE)) {
            DownloadListUpdater.removeItem(msg.obj, itemMap, adapter);
            // Closes any expanded row after the list loses an item.
            this.listView.collapse();
            // Only a cancel reposts the app count; a finished record deletion removes the row
            // without posting it.
            if (event == EventType.DOWNLOAD_EVENT_CANCEL) {
                notifyAppCount();
            }

            updateEmptyState();
        } else if ((event == EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH) ||
                (event == EventType.DOWNLOAD_EVENT_RESUME) || (event == EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE)) {
            // These events carry a DownloadEventData rather than a record, so they use
            // refreshFromEvent.
            DownloadListUpdater.refreshFromEvent((DownloadEventData)msg.obj, itemMap, adapter, listView, context2);
        } else if (event == EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK) {
            DownloadRecord record = (DownloadRecord) msg.obj;
            // An existing item is reused, so a repeated new-task event for the same id and URL
            // does not add a second row.
            GameItem item = (GameItem)itemMap.get(AppUtils.concatIdAndString(record.gameId, record.downloadUrl));
            getOrCreateItem(record, item);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } else if (event == EventType.DOWNLOAD_EVENT_ICON_DOWNLOADED) {
            DownloadRecord record = (DownloadRecord) msg.obj;
            GameItem item = (GameItem)itemMap.get(AppUtils.concatIdAndString(record.gameId, record.downloadUrl));
            item = getOrCreateItem(record, item);
            // An icon can arrive for a record not yet listed, so the item is created if missing;
            // the category is copied and the list redrawn only when findItemViewHolder returns a
            // holder.
            Object holder = DownloadListUpdater.findItemViewHolder(item, adapter, listView);
            if (holder != null) {
                item.record.category = record.category;
                adapter.notifyDataSetChanged();
            }
        } else if (event == EventType.PACKAGE_INSTALLED) {
            // This event delivers a Bundle whose "installed_game_info" parcelable holds the
            // InstalledGameInfo.
            InstalledGameInfo info = (InstalledGameInfo)((Bundle) msg.obj).getParcelable("installed_game_info");
            DownloadListUpdater.refreshInstalledGame(info, itemMap, adapter, listView, context2);
        } else if (event == EventType.PACKAGE_EXTRACTING_DATA_PACKAGE) {
            Bundle parcel = (Bundle) msg.obj;
            DownloadListUpdater.refreshProgress(parcel, itemMap, adapter, listView, context2);
        } else if (event == EventType.DOWNLOAD_EVENT_RETRY) {
            Bundle parcel = (Bundle) msg.obj;
            DownloadListUpdater.refreshFromBundle(parcel, itemMap, adapter, listView, context2);
        } else if (event == EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE) {
            DownloadRecord record = (DownloadRecord) msg.obj;
            GameItem item = (GameItem) itemMap.get(AppUtils.concatIdAndString(record.gameId, record.downloadUrl));
            // Both install-state branches edit only items already in itemMap, clearing installed
            // and setting the record's progress code before redrawing; unknown keys are ignored.
            if (item != null) {
                item.installed = false;
                item.record.progress = 3;
                item.progress = 0;
                this.adapter.notifyDataSetChanged();
            }
        } else if (event == EventType.PACKAGE_START_SILENT_INSTALL) {
            DownloadRecord record = (DownloadRecord) msg.obj;
            GameItem item = (GameItem) itemMap.get(AppUtils.concatIdAndString(record.gameId, record.downloadUrl));
            if (item != null) {
                item.installed = false;
                item.record.progress = 5;
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void resetScroll() {
        super.resetScroll();
        // Besides the base reset, jumps the list back to its first row.
        listView.setSelection(0);
    }

    @Override
    public void onRelease() {
        // Drops every subscription made in init, so a released page receives no more events.
        this.eventBus.unregisterAll(this);
    }

    // Returns the item for the record, creating it and inserting it at the top of the list when absent.
    private GameItem getOrCreateItem(DownloadRecord record, GameItem item) {
        // An existing item keeps its record unless that record is null.
        if (item != null) {
            if (item.record == null) {
                item.record = record;
            }
        } else {
            item = new GameItem(record);
            // New items go to index 0, so the newest download is listed first; notifyAppCount runs
            // after the insert, so the posted count already includes the new row.
            adapter.insertItem(0, item);
            notifyAppCount();
            itemMap.put(AppUtils.concatIdAndString(record.gameId, record.downloadUrl), item);
        }
        return item;
    }

    /**
     * Posts the adapter's current row count as a MY_GAMES_DOWNLOAD_APP_COUNT event; it is called
     * after an insert and after a cancel.
     */
    final void notifyAppCount() {
        this.eventBus.postWithArg(
                EventType.MY_GAMES_DOWNLOAD_APP_COUNT,
                Integer.valueOf(adapter.getCount()),
                3
        );
    }

    public void initServices() {
        // Collapses any expanded row in the list.
        listView.collapse();
    }
}
