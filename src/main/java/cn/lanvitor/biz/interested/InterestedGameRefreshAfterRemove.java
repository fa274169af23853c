/*
 * Redraws the page's list after a removal, then shows the empty view only when the adapter has no
 * games left.
 */
package cn.lanvitor.biz.interested;

import android.view.View;

class InterestedGameRefreshAfterRemove implements Runnable {

	/** 指向外部类的引用*/
	final InterestedGameRemoveTask task;

	InterestedGameRefreshAfterRemove(InterestedGameRemoveTask task_) { 
		task = task_;
	}

	public void run() { 
		task.owner.adapter.notifyDataSetChanged();
		if (task.owner.adapter.isEmpty()) {
			task.owner.emptyView.setVisibility(View.VISIBLE);
		} else {
			task.owner.emptyView.setVisibility(View.GONE);
		}
	}

}
