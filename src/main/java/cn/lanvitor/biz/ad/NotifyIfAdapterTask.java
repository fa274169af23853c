/*
 * Calls notifyDataSetChanged only for DownloadAdapter instances; refreshProgress posts it when the
 * row is off screen.
 */
package cn.lanvitor.biz.ad;

final class NotifyIfAdapterTask implements Runnable {

    final GameListAdapter adapter;


    NotifyIfAdapterTask(GameListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (adapter instanceof DownloadAdapter) {
            adapter.notifyDataSetChanged();
        }
    }
}
