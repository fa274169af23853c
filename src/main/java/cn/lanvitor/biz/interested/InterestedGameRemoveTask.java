/*
 * Removes from the page's gameList every game whose id is in deletedIds, then posts
 * InterestedGameRefreshAfterRemove to the UI thread. Each id is matched against all of the
 * adapter's current items, so duplicate entries for one id are all removed, and ids that match
 * nothing are ignored.
 */
package cn.lanvitor.biz.interested;

import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.FollowGame;

import java.util.ArrayList;
import java.util.List;

/**
 * 从游戏列表里移除要删除的游戏
 */
class InterestedGameRemoveTask implements Runnable {
	/** 指向外部类的引用*/
	final InterestedGamePage owner;
	
	/** 要删除的游戏id*/ 
	final List deletedIds;

	InterestedGameRemoveTask(InterestedGamePage page, 
			List deletedIds_) { 
		owner = page;
		deletedIds = deletedIds_;
	}

	public void run() { 
		// 从适配器里找到要删除的FollowGame
		List appMarketGameInfoAdapter = new ArrayList();
		int len = deletedIds.size();
		for (int idx = 0; idx < len; idx++) {
			// Every element of deletedIds must be an Integer, or this cast throws.
			int id = (Integer) deletedIds.get(idx);
			int counter = owner.adapter.getCount();
			for (int i = 0; i < counter; i++) {
				FollowGame gameObj = owner.adapter.getItemAt(i);
				if (id == gameObj.gameId) {
					appMarketGameInfoAdapter.add(gameObj);
				}
			}
		}
		// The shared list changes only while InterestedGamePage.LOCK is held.
		synchronized (InterestedGamePage.LOCK) {
			// remove delete gameObj from gameList
			owner.gameList.removeAll(appMarketGameInfoAdapter);
		}
		// refresh list
		TaskExecutor.runOnUiThread(new InterestedGameRefreshAfterRemove(this));
	} 
}
