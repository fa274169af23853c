/*
 * UI-thread runnable for the local single-unfollow path: it closes any loading dialog, then shows
 * the success toast.
 */
package cn.lanvitor.biz.interested;

class DeleteSingleDoneToast implements Runnable {
    final DeleteSingleTask task;

    DeleteSingleDoneToast(DeleteSingleTask deleteSingleTask) {
        task = deleteSingleTask;
    }

    @Override
    public void run() {
        task.owner.dismissLoading();
        task.owner.app.showAnimationsToast("取消关注成功", null, 0, 0);
    }
}
