/*
 * Finishes a game load on InterestedGamePage: hides the loading indicator, shows the empty view
 * only when the adapter has no items, then redraws the list.
 */
package cn.lanvitor.biz.interested;

import android.view.View;

class InterestedGameRefreshTask implements Runnable {
	/** 指向外部类的引用*/
	final InterestedGamePage owner;

	InterestedGameRefreshTask(InterestedGamePage page) { 
		owner = page;
	} 

	public void run() { 
		// 刷新游戏列表
		owner.dismissLoading();
		if (owner.adapter.isEmpty()) {
			owner.emptyView.setVisibility(View.VISIBLE);
		} else {
			owner.emptyView.setVisibility(View.GONE);
		}
		owner.adapter.notifyDataSetChanged();
	}
	
}
