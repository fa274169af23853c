/*
 * Receives the result of the server-side batch unfollow that DeleteSelectedTask starts. On success
 * it records one statistic per game, removes the games from the page's gameList under
 * InterestedGamePage.LOCK, and posts DeleteSelectedSuccess to the UI thread. On error it first
 * posts a dismiss of the loading dialog.
 */
package cn.lanvitor.biz.interested;

import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.listener.StatusCallback;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.FollowGame;

import java.util.ArrayList;

class DeleteSelectedCallback implements StatusCallback {
    final DeleteSelectedTask task;
    final ArrayList<FollowGame> selectedGames;

    DeleteSelectedCallback(DeleteSelectedTask deleteSelectedTask,
            ArrayList<FollowGame> deletedCandidates) {
        task = deleteSelectedTask;
        selectedGames = deletedCandidates;
    }

    @Override
    public void notifyStatus(int code, String msg) {
        for (FollowGame game : selectedGames) {
            StatisticsManager.getInstance().addStat(
                    "btn_unbookonlinegame`wdgz`" + game.gameId + "`");
        }
        synchronized (InterestedGamePage.LOCK) {
            task.owner.gameList.removeAll(selectedGames);
        }
        TaskExecutor.runOnUiThread(new DeleteSelectedSuccess(this));
    }

    @Override
    public void notifyError(int code, String msg) {
        TaskExecutor.runOnUiThread(new DeleteSelectedFailDismiss(this));
        // Error 5000014 sets AccountGlobals.sdkReady and runs the batch again through
        // reloadAfterDelete, which reads the checked positions afresh. Any other code shows the
        // failure toast.
        if (code == 5000014) {
            AccountGlobals.sdkReady = true;
            task.owner.reloadAfterDelete();
        } else {
            task.owner.app.showAnimationsToast("取消关注失败，请重试", null, 0, 0);
        }
    }
}
