/*
 * UI-thread step after PacketScanTask. With items, it shows the list and hides both notices; with
 * none, only the scanning view is hidden. In both cases a fresh adapter over packetItems is
 * attached and the summary is refreshed.
 */
package cn.lanvitor.biz.download3;

import android.view.View;

class PacketListRefreshTask implements Runnable {

	final PacketScanTask scanTask;

	PacketListRefreshTask(PacketScanTask packetScanTask) {
		this.scanTask = packetScanTask;
	}

	@Override
	public void run() {
		if (scanTask.page.packetItems.size() > 0) {
			scanTask.page.listView.setVisibility(View.VISIBLE);
			scanTask.page.emptyNotice.setVisibility(View.GONE);
			scanTask.page.networkUnavailableNotice.setVisibility(View.GONE);
		} else {
			scanTask.page.scanningView.setVisibility(View.GONE);
		}
		scanTask.page.adapter = new PacketListAdapter(scanTask.page,
				scanTask.page.packetItems);
		scanTask.page.listView.setAdapter(scanTask.page.adapter);
		scanTask.page.refreshTips();
	}
}
