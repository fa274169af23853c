/*
 * Closes the loading dialog on the UI thread before DeleteSingleTask shows its login prompt.
 */
package cn.lanvitor.biz.interested;

class DeleteSingleDismiss implements Runnable {
    final DeleteSingleTask task;

    DeleteSingleDismiss(DeleteSingleTask deleteSingleTask) {
        task = deleteSingleTask;
    }

    @Override
    public void run() {
        task.owner.dismissLoading();
    }
}
