/*
 * Draws progress for a visible row from an event's byte counts. The value is
 * JsonUtils.percent(downloadedBytes, totalBytes), or 0 when totalBytes is not positive. It is
 * truncated to int for the bar and formatted by JsonUtils for the text.
 */
package cn.lanvitor.biz.ad;

import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.DownloadEventData;

final class ProgressUpdateTask implements Runnable {

    final DownloadEventData event;
    final DownloadItemViewHolder holder;


    ProgressUpdateTask(DownloadEventData event, DownloadItemViewHolder holder) {
        this.event = event;
        this.holder = holder;
    }

    @Override
    public void run() {
        double progress = 0;

        if (event.totalBytes > 0) {
            progress = JsonUtils.percent(event.downloadedBytes, event.totalBytes);
        }

        holder.progressBar.setProgress((int) progress);

        if (holder.progressText != null) {
            holder.progressText.setText(JsonUtils.formatPercent(progress));
        }
    }
}
