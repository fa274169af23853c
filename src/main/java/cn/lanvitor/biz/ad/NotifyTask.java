/*
 * Posted by resetItemState for off-screen rows; it always calls notifyDataSetChanged.
 */
package cn.lanvitor.biz.ad;

final class NotifyTask implements Runnable {

    final GameListAdapter adapter;


    NotifyTask(GameListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
