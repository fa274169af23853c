/*
 * Receives the result of the server-side unfollow of one game that DeleteSingleTask starts.
 * Success records a statistic, removes the game from gameList under InterestedGamePage.LOCK and
 * posts DeleteSingleSuccess to the UI thread. Failure first posts a loading-dialog dismiss.
 */
package cn.lanvitor.biz.interested;

import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.listener.StatusCallback;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.task.TaskExecutor;

class DeleteSingleCallback implements StatusCallback {
    final DeleteSingleTask task;

    DeleteSingleCallback(DeleteSingleTask deleteSingleTask) {
        task = deleteSingleTask;
    }

    @Override
    public void notifyStatus(int code,
            String msg) {
        StatisticsManager.getInstance().addStat(
                "btn_unbookonlinegame`wdgz`" +
                        task.game.gameId + "`");
        synchronized (InterestedGamePage.LOCK) {
            task.owner.gameList.remove(task.game);
        }
        TaskExecutor.runOnUiThread(new DeleteSingleSuccess(this));
    }

    @Override
    public void notifyError(int code, String msg) {
        TaskExecutor.runOnUiThread(new DeleteSingleFailDismiss(this));
        // Error 5000014 sets AccountGlobals.sdkReady and retries the same game through deleteGame.
        // Any other code shows the failure toast.
        if (code == 5000014) {
            AccountGlobals.sdkReady = true;
            task.owner.deleteGame(task.game);
        } else {
            task.owner.app.showAnimationsToast("取消关注失败，请重试", null, 0, 0);
        }
    }
}
