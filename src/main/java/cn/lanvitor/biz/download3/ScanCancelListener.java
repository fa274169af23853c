/*
 * Cancelling the progress dialog posts STOP_SCANNING_PACKET on the page's event bus. handleMessage
 * then aborts scanRequest when one is set.
 */
package cn.lanvitor.biz.download3;

import android.content.DialogInterface;

import cn.lanvitor.module.message.EventType;

class ScanCancelListener implements DialogInterface.OnCancelListener {
	final PacketManagerPage page;

	ScanCancelListener(PacketManagerPage packetManagerPage) {
			this.page = packetManagerPage;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		page.eventBus.postWithArg(EventType.STOP_SCANNING_PACKET, true, 3);
	}

}
