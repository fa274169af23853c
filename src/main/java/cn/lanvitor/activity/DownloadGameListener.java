/*
 * Two-button message box callback. The second button requests a client page for a fixed game id
 * and records a download stat. The first button opens the main activity and records a detail stat.
 */
package cn.lanvitor.activity;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.MessageBoxCallback;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.net.request.ApiRequests;

import java.net.URLEncoder;

class DownloadGameListener implements MessageBoxCallback {
	
	final MessageBoxActivity activity;

	DownloadGameListener(MessageBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSecondConfirmed(boolean alwaysChoose) {
		StringBuilder query = new StringBuilder();
		query.append("gid");
		// The query is gid, then the URL-encoded pipe, then the id, which gives gid%7C504484.
		query.append(URLEncoder.encode("|"));
		query.append("504484");
		NineGameClientApplication.getInstance().getNetRequester().execute(ApiRequests.getTclientPage("1", query.toString()), activity);
		StatisticsManager.getInstance().addStat("btn_down`ggkjdhk`504484`");
	}

	@Override
	public void onFirstConfirmed(boolean alwaysChoose) {
		this.activity.openMainActivity();
		StatisticsManager.getInstance().addStat("detail_game`ggkjdhk`504484`");
	}
}
