/*
 * Closes the loading dialog on the UI thread when the server-side unfollow of one game reports an
 * error through DeleteSingleCallback.
 */
package cn.lanvitor.biz.interested;

class DeleteSingleFailDismiss implements Runnable {
    final DeleteSingleCallback callback;

    DeleteSingleFailDismiss(
            DeleteSingleCallback deleteSingleCallback) {
        callback = deleteSingleCallback;
    }

    @Override
    public void run() {
        callback.task.owner.dismissLoading();
    }
}
