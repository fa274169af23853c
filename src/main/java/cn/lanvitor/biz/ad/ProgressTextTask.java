/*
 * Runs on the UI thread for refreshProgress. It rebinds the row in extracting state, using
 * MODE_ALTERNATE for main.adapter.GameListAdapter rows, then writes the extraction percent and
 * notifies the adapter.
 */
package cn.lanvitor.biz.ad;

import android.content.Context;


final class ProgressTextTask implements Runnable {

    final GameListAdapter adapter;
    final Context context;
    final DownloadItemViewHolder holder;
    final GameItem item;
    final int progress;


    ProgressTextTask(GameListAdapter adapter, Context context, DownloadItemViewHolder holder,
                     GameItem item, int progress) {
        this.adapter = adapter;
        this.context = context;
        this.holder = holder;
        this.item = item;
        this.progress = progress;
    }

    @Override
    public void run() {
        int mode = DownloadStateRenderer.MODE_DEFAULT;
        if (adapter instanceof cn.lanvitor.biz.main.adapter.GameListAdapter) {
            mode = DownloadStateRenderer.MODE_ALTERNATE;
        }

        DownloadStateRenderer.getInstance(context)
                .bindState(holder, item.record, item.extras, item.status, mode);

        // progress is an int percent, so 42 sets the bar to 42 and the text to "42%". In
        // MODE_ALTERNATE, bindState has already hidden the bar.
        holder.progressBar.setProgress(progress);
        holder.progressText.setText(progress + "%");
        adapter.notifyDataSetChanged();
    }
}
