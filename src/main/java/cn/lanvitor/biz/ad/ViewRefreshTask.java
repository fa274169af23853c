/*
 * Rebinds one visible row on the UI thread for refreshItem. It picks MODE_ALTERNATE for a
 * main.adapter.GameListAdapter and MODE_DEFAULT otherwise, then passes the item's record, extras
 * and status to the shared DownloadStateRenderer, where status fills the totalBytes argument.
 * Finally it notifies the adapter.
 */
package cn.lanvitor.biz.ad;

import android.content.Context;


final class ViewRefreshTask implements Runnable {

    final GameListAdapter adapter;
    final Context context;
    final DownloadItemViewHolder holder;
    final GameItem item;


    ViewRefreshTask(GameListAdapter adapter, Context context, DownloadItemViewHolder holder, GameItem item) {
        this.adapter = adapter;
        this.context = context;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void run() {
        int mode = DownloadStateRenderer.MODE_DEFAULT;
        if (adapter instanceof cn.lanvitor.biz.main.adapter.GameListAdapter) {
            mode = DownloadStateRenderer.MODE_ALTERNATE;
        }

        DownloadStateRenderer.getInstance(context)
                .bindState(holder, item.record, item.extras, item.status, mode);
        adapter.notifyDataSetChanged();
    }
}
