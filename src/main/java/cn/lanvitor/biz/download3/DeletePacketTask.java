/*
 * Deletes one data packet file on the executor, but only after checking that the file's canonical
 * parent directory is one of the configured packet directories. On success it removes the
 * package's extraction preference and its database record if one exists, then posts
 * RemovePacketItemTask. Any exception is logged and posts DeleteFailedTask instead.
 */
package cn.lanvitor.biz.download3;

import cn.lanvitor.R;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadHelper;

import java.io.File;
import java.io.IOException;

class DeletePacketTask implements Runnable {
	final DeleteConfirmCallback confirmCallback;

	DeletePacketTask(DeleteConfirmCallback deleteConfirmCallback) {
		this.confirmCallback = deleteConfirmCallback;
	}

	@Override
	public void run() {
		try {
			String filePath = confirmCallback.packetItem.packet.fileDir + "/" + confirmCallback.packetItem.packet.fileName;
			if (!isInPacketDirs(new File(filePath))) {
				// Throwing here sends a path outside the packet directories down the same failure
				// branch as an I/O error, so nothing is deleted.
				throw new IOException("Packet file outside packet directories: " + filePath);
			}
			JsonUtils.deleteFile(filePath);
			this.confirmCallback.page.app
					.getPrefs()
					.edit()
					.remove("pref_extracted_data_package_"
							+ this.confirmCallback.packetItem.packet.packageName)
					.commit();
			if (this.confirmCallback.packet != null) {
				this.confirmCallback.page.packetDao.deletePacket(
						this.confirmCallback.packet.id,
						this.confirmCallback.packet.packageName);

			}
			TaskExecutor
					.runOnUiThread(new RemovePacketItemTask(this));
		} catch (Exception e) {
			Logger.logException(e);
			TaskExecutor.runOnUiThread(new DeleteFailedTask(this));
		}
	}

	/**
	 * Only the immediate canonical parent is compared, with both sides canonicalised. A file in a
	 * subdirectory of a packet directory, or a name whose '..' resolves elsewhere, is therefore
	 * rejected.
	 */
	private boolean isInPacketDirs(File file) throws IOException {
		String parent = file.getCanonicalFile().getParent();
		if (parent == null) {
			return false;
		}
		String[] dirs = confirmCallback.page.context2.getResources()
				.getStringArray(R.array.packet_sdcard_files);
		for (String dir : dirs) {
			if (parent.equals(new File(DownloadHelper.onExternalStorage(dir)).getCanonicalPath())) {
				return true;
			}
		}
		return false;
	}
}
