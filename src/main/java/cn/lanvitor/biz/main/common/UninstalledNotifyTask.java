/*
 * Runnable that redraws the game list adapter's rows after an item is marked uninstalled.
 */
package cn.lanvitor.biz.main.common;

import cn.lanvitor.biz.ad.GameListAdapter;

final class UninstalledNotifyTask implements Runnable {
	final GameListAdapter adapter;

	UninstalledNotifyTask(GameListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		this.adapter.notifyDataSetChanged();
	}
}
