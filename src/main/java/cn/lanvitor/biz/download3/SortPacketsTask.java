/*
 * UI-thread step after LoadPacketsTask. It sorts packetItems with PacketItemComparator, then
 * either shows the list with a new adapter or, when empty, shows the empty notice and hides the
 * scanning view. The summary is refreshed in both cases.
 */
package cn.lanvitor.biz.download3;

import android.view.View;

import java.util.Collections;

class SortPacketsTask implements Runnable {
	final LoadPacketsTask loadTask;

	SortPacketsTask(LoadPacketsTask loadPacketsTask) {
		this.loadTask = loadPacketsTask;
	}

	@Override
	public void run() {
		// sort the list
		PacketItemComparator comparator = new PacketItemComparator(
				this.loadTask.page);
		Collections.sort(this.loadTask.page.packetItems, comparator);

		// With no items no adapter is attached, so refreshTips counts rows from whatever adapter
		// is already set, or 0 when there is none.
		if (this.loadTask.page.packetItems.size() > 0) {
			this.loadTask.page.listView.setVisibility(View.VISIBLE);
			this.loadTask.page.emptyNotice.setVisibility(View.GONE);
			this.loadTask.page.networkUnavailableNotice
					.setVisibility(View.GONE);
			this.loadTask.page.adapter = new PacketListAdapter(
					this.loadTask.page,
					this.loadTask.page.packetItems);
			this.loadTask.page.listView
					.setAdapter(this.loadTask.page.adapter);
		} else {
			this.loadTask.page.networkUnavailableNotice
					.setVisibility(View.GONE);
			this.loadTask.page.emptyNotice.setVisibility(View.VISIBLE);
			this.loadTask.page.listView.setVisibility(View.GONE);
			this.loadTask.page.scanningView.setVisibility(View.GONE);
		}
		this.loadTask.page.refreshTips();
	}
}
