/*
 * Runnable that redraws the game list adapter's rows after an item enters silent install.
 */
package cn.lanvitor.biz.main.common;

import cn.lanvitor.biz.ad.GameListAdapter;

final class SilentInstallNotifyTask implements Runnable {
	final GameListAdapter adapter;

	SilentInstallNotifyTask(GameListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		this.adapter.notifyDataSetChanged();
	}
}
