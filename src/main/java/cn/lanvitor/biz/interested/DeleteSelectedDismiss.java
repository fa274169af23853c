/*
 * UI-thread runnable that closes the page's loading dialog before DeleteSelectedTask unfollows
 * locally without a server call.
 */
package cn.lanvitor.biz.interested;

class DeleteSelectedDismiss implements Runnable {
    final DeleteSelectedTask task;

    DeleteSelectedDismiss(DeleteSelectedTask deleteSelectedTask) {
        task = deleteSelectedTask;
    }

    @Override
    public void run() {
        task.owner.dismissLoading();
    }
}
