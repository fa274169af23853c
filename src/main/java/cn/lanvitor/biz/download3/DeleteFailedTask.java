/*
 * Posted to the UI thread when DeletePacketTask throws. It dismisses the progress dialog and shows
 * a short toast asking the user to retry.
 */
package cn.lanvitor.biz.download3;

import android.widget.Toast;

class DeleteFailedTask implements Runnable {
	final DeletePacketTask deleteTask;

	DeleteFailedTask(DeletePacketTask deletePacketTask) {
		deleteTask = deletePacketTask;
	}

	@Override
	public void run() {
		deleteTask.confirmCallback.page.progressDialog.dismiss2();
		deleteTask.confirmCallback.page.app.showAnimationsToast("删除失败,请重试", null,
				Toast.LENGTH_SHORT, 0);

	}

}
