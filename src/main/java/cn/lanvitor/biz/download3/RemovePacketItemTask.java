/*
 * UI-thread step after a successful delete. It removes the row at the tag position, refreshes the
 * adapter, switches between the list and the empty notice, dismisses the progress dialog, and
 * reports the freed size to the page.
 */
package cn.lanvitor.biz.download3;

import android.view.View;

class RemovePacketItemTask implements Runnable {

	final DeletePacketTask deleteTask;

	RemovePacketItemTask(DeletePacketTask deletePacketTask) {
		this.deleteTask = deletePacketTask;
	}

	@Override
	public void run() {
		synchronized (PacketManagerPage.LOCK) {
			int position = Integer
					.parseInt(deleteTask.confirmCallback.tag.toString());
			// The bounds check skips the removal if the list has shrunk since the dialog opened.
			// The position still assumes the list order has not changed.
			if (position >= 0 && position < deleteTask.confirmCallback.page.packetItems.size()) {
				deleteTask.confirmCallback.page.packetItems.remove(position);
			}
		}

		deleteTask.confirmCallback.page.adapter.notifyDataSetChanged();
		if (deleteTask.confirmCallback.page.packetItems.size() > 0) {
			deleteTask.confirmCallback.page.listView.setVisibility(View.VISIBLE);
			deleteTask.confirmCallback.page.emptyNotice
					.setVisibility(View.GONE);
			deleteTask.confirmCallback.page.networkUnavailableNotice
					.setVisibility(View.GONE);
		} else {
			deleteTask.confirmCallback.page.listView.setVisibility(View.GONE);
			deleteTask.confirmCallback.page.emptyNotice
					.setVisibility(View.VISIBLE);
			deleteTask.confirmCallback.page.networkUnavailableNotice
					.setVisibility(View.GONE);
		}
		deleteTask.confirmCallback.page.progressDialog.dismiss2();
		deleteTask.confirmCallback.page.onPacketDeleted(deleteTask.confirmCallback.packetItem.packet.size);
	}

}
