/*
 * Runnable that redraws the game list adapter's rows after an item is marked installed.
 */
package cn.lanvitor.biz.main.common;

import cn.lanvitor.biz.ad.GameListAdapter;

final class InstalledNotifyTask implements Runnable {
	final GameListAdapter adapter;

	InstalledNotifyTask(GameListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		this.adapter.notifyDataSetChanged();
	}
}
