/*
 * Confirm-button callback for deleting one data packet. It keeps the page, the list item, the
 * database record and the row tag, shows a progress dialog, and hands the deletion to
 * DeletePacketTask through TaskExecutor.
 */
package cn.lanvitor.biz.download3;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.Packet;

class DeleteConfirmCallback implements MessageBoxCallback {
	final PacketManagerPage page;

	final PacketItem packetItem;

	/**
	 * The PacketDao record for the package. It may be null, and then DeletePacketTask skips the
	 * database delete.
	 */
	final Packet packet;

	final Object tag;

	DeleteConfirmCallback(PacketManagerPage packetManagerPage,
			PacketItem macItem, Packet packet, Object tag) {
		this.page = packetManagerPage;
		this.packetItem = macItem;
		this.packet = packet;
		this.tag = tag;
	}

	@Override
	public void onSecondConfirmed(boolean ok) {
		this.page.showProgress("删除中...");
		TaskExecutor.execute(new DeletePacketTask(this));
	}

	@Override
	public void onFirstConfirmed(boolean result) {
		// no processing

	}

}
