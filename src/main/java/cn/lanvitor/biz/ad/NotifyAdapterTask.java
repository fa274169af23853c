/*
 * Posted by refreshItem for off-screen rows; it redraws the whole list through
 * notifyDataSetChanged.
 */
package cn.lanvitor.biz.ad;

final class NotifyAdapterTask implements Runnable {

    final GameListAdapter adapter;


    NotifyAdapterTask(GameListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
