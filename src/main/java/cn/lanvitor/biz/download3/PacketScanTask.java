/*
 * Offline path, run on the executor. It checks each cached packet's file and adds the sizes of
 * existing files to totalSize. Installed games get an item with no icon, added under LOCK; the
 * rest go through addPacketItem. The items are then sorted, and PacketListRefreshTask updates the
 * views on the UI thread.
 */
package cn.lanvitor.biz.download3;

import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.Packet;

import java.io.File;
import java.util.Collections;
import java.util.List;

class PacketScanTask implements Runnable {
	final PacketManagerPage page;

	final List packets;

	PacketScanTask(PacketManagerPage packetManagerPage, List cachedPackets) {
		this.page = packetManagerPage;
		this.packets = cachedPackets;
	}

	@Override
	public void run() {
		for (Packet packet : (List<Packet>) packets) {
			File file = new File(packet.fileDir + "/" + packet.fileName);
			if (file.exists()) {
				page.totalSize += packet.size;
				if (page.isPackageInstalled(packet.packageName)) {
					synchronized (PacketManagerPage.LOCK) {
						page.packetItems.add(new PacketItem(packet, null, 1, 1));
					}
				} else {
					page.addPacketItem(packet);
				}
			}
		}

		PacketItemComparator comparator = new PacketItemComparator(this.page);
		Collections.sort(page.packetItems, comparator);
		TaskExecutor.runOnUiThread(new PacketListRefreshTask(this));
	}

}
