/*
 * Posted by DeleteSingleTask's local path to redraw the list on the UI thread after a game has
 * left gameList.
 */
package cn.lanvitor.biz.interested;

class RefreshAdapterRunnable implements Runnable{
	final DeleteSingleTask task;
	RefreshAdapterRunnable(DeleteSingleTask deleteSingleTask){
		task = deleteSingleTask;
	}
	@Override
	public void run() {
        task.owner.adapter.notifyDataSetChanged();
	}
}
