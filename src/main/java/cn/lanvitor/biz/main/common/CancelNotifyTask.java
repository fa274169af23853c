/*
 * Runnable that makes the game list adapter redraw its rows when a cancel or record deletion is
 * handled.
 */
package cn.lanvitor.biz.main.common;

import cn.lanvitor.biz.ad.GameListAdapter;

final class CancelNotifyTask implements Runnable {
	final GameListAdapter adapter;

	CancelNotifyTask(GameListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		this.adapter.notifyDataSetChanged();
	}
}
