package cn.lanvitor.biz.ad;

import cn.lanvitor.biz.main.common.PanelViewUtils;

/**
 * UI-thread step of resetItemState for a visible row.
 */
final class ToastAndNotifyTask implements Runnable {

    final boolean isMainAdapter;
    final DownloadItemViewHolder holder;
    final GameListAdapter adapter;


    ToastAndNotifyTask(boolean isMainAdapter, DownloadItemViewHolder holder, GameListAdapter adapter) {
        this.isMainAdapter = isMainAdapter;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // Other adapters set noticeView to state 1, while the main list shows its notice text and hides its
        // progress bar.
        if (!isMainAdapter) {
            PanelViewUtils.applyPanelState(holder.noticeView, 1);

        } else {
            PanelViewUtils.switchVisibility(holder.noticeText, holder.progressBar);
        }
        adapter.notifyDataSetChanged();
    }
}
