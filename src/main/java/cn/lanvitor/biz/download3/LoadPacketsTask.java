/*
 * Runs on the executor with the packet-info response. For each returned packet it adds the size to
 * totalSize, adds a list item if the file exists, and saves the packet to the DAO cache.
 * SortPacketsTask then finishes on the UI thread.
 */
package cn.lanvitor.biz.download3;

import android.os.Bundle;

import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.Packet;

import java.io.File;
import java.util.List;

class LoadPacketsTask implements Runnable {
	final PacketManagerPage page;

	final Bundle bundle;

	LoadPacketsTask(PacketManagerPage packetManagerPage, Bundle result) {
		page = packetManagerPage;
		bundle = result;
	}

	@Override
	public void run() {
		if (bundle != null) {
			// Setting the class loader lets the bundle unmarshal the Packet parcelables.
			bundle.setClassLoader(PacketManagerPage.class
					.getClassLoader());
			List<Packet> packetRes = bundle.getParcelableArrayList("data_package_infos");

			for (Packet p : packetRes) {
				File file = new File(p.fileDir + "/" + p.fileName);
				page.totalSize += p.size;
				if (file.exists()) {
					if (page.isPackageInstalled(p.packageName)) {
						page.packetItems.add(new PacketItem(p, null, 1,
								1));
					} else {
						// Packages that are not installed go through addCachedPacketItem, which
						// may copy or download the icon.
						page.addCachedPacketItem(p);
					}
				}
				page.packetDao.saveCachedPacket(p);
			}

			TaskExecutor.runOnUiThread(new SortPacketsTask(
					this));
		}
	}

}
