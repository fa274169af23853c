/*
 * UI-thread step used when no packet files were found. It shows only the empty notice, and
 * refreshTips then hides the loading view and rewrites the summary.
 */
package cn.lanvitor.biz.download3;

import android.view.View;

class EmptyNoticeTask implements Runnable {
	final PacketManagerPage page;

	EmptyNoticeTask(PacketManagerPage p) {
		this.page = p;
	}

	@Override
	public void run() {
		this.page.listView.setVisibility(View.GONE);
		this.page.emptyNotice.setVisibility(View.VISIBLE);
		this.page.networkUnavailableNotice
				.setVisibility(View.GONE);
		this.page.scanningView.setVisibility(View.GONE);

		this.page.refreshTips();
	}

}
