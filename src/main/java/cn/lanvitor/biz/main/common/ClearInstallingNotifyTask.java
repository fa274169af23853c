/*
 * Runnable that redraws the game list adapter's rows after an item's installing or extracting
 * state is cleared.
 */
package cn.lanvitor.biz.main.common;

import cn.lanvitor.biz.ad.GameListAdapter;

final class ClearInstallingNotifyTask implements Runnable {
	final GameListAdapter adapter;

	ClearInstallingNotifyTask(GameListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		this.adapter.notifyDataSetChanged();
	}
}
