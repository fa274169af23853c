/*
 * Closes the loading dialog on the UI thread when the server-side batch unfollow reports an error
 * through DeleteSelectedCallback.notifyError.
 */
package cn.lanvitor.biz.interested;

class DeleteSelectedFailDismiss implements Runnable {
    final DeleteSelectedCallback callback;

    DeleteSelectedFailDismiss(DeleteSelectedCallback deleteSelectedCallback) {
        callback = deleteSelectedCallback;
    }

    @Override
    public void run() {
        callback.task.owner.dismissLoading();
    }
}
