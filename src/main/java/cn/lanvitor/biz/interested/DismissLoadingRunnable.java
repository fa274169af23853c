/*
 * Closes the loading dialog on the UI thread before DeleteSelectedTask shows its login prompt.
 */
package cn.lanvitor.biz.interested;

class DismissLoadingRunnable implements Runnable {
    final DeleteSelectedTask task;

    DismissLoadingRunnable(DeleteSelectedTask deleteSelectedTask) {
        task = deleteSelectedTask;
    }

    @Override
    public void run() {
        task.owner.dismissLoading();
    }
}
