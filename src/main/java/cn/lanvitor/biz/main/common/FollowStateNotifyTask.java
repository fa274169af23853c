/*
 * Runnable that redraws the game list adapter's rows after follow states are applied to its items.
 */
package cn.lanvitor.biz.main.common;

import cn.lanvitor.biz.ad.GameListAdapter;

final class FollowStateNotifyTask implements Runnable {
	final GameListAdapter adapter;

	FollowStateNotifyTask(GameListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		this.adapter.notifyDataSetChanged();
	}
}
