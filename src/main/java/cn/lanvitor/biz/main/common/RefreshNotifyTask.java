/*
 * Runnable that redraws the game list adapter's rows after the upgrade check has marked items.
 */
package cn.lanvitor.biz.main.common;

import cn.lanvitor.biz.ad.GameListAdapter;

final class RefreshNotifyTask implements Runnable {
	final GameListAdapter adapter;

	RefreshNotifyTask(GameListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		this.adapter.notifyDataSetChanged();
	}
}
