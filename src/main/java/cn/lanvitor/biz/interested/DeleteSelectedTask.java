/*
 * Worker-thread batch unfollow of the rows currently checked on the page. It maps the checked
 * positions to FollowGame items, then picks one of three paths from the account state. Logged in
 * without the login flag, it sends the games to InterestManager.fetchFollowStates and finishes in
 * DeleteSelectedCallback. Logged in with the flag set, it shows a login prompt whose success
 * starts this task again. Otherwise it unfollows each game locally and records a statistic for it.
 */
package cn.lanvitor.biz.interested;

import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.FollowGame;

import java.util.ArrayList;
import java.util.List;

class DeleteSelectedTask implements Runnable {
    final InterestedGamePage owner;

    DeleteSelectedTask(InterestedGamePage page) {
        owner = page;
    }

    @Override
    public void run() {
        List<Integer> checkedPosList = owner.selectionHelper
                .getCheckedPositions();
        final ArrayList<FollowGame> deletedCandidates = new ArrayList<FollowGame>();
        // Positions index into the adapter, so they are turned into items before anything changes
        // the list. Example: rows 0 and 2 checked out of 3 give two candidates.
        for (Integer integer : checkedPosList) {
            FollowGame object = owner.adapter.getItemAt(integer);
            deletedCandidates.add(object);
        }

        if (AccountComponent.getInstance().isLogined()
                && !AccountComponent.getInstance().isLoginFlagSet()) {
            // On the remote path the loading dialog stays up until DeleteSelectedCallback reports.
            // Dialogs belong to the UI thread; this task runs on a worker.
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    owner.showLoading("删除中...");
                }
            });
            InterestManager.getInstance().fetchFollowStates(owner.context2,
                    deletedCandidates, true,
                    new DeleteSelectedCallback(this, deletedCandidates));
        } else if (AccountComponent.getInstance().isLogined()
                && AccountComponent.getInstance().isLoginFlagSet()) {
            TaskExecutor.runOnUiThread(new DismissLoadingRunnable(this));// 提示登录之前回收掉删除中的提示
            // Login prompt texts. On success DeleteSelectedLoginCallback calls reloadAfterDelete,
            // which recomputes the candidates from the selection.
            PromptParams params = new PromptParams(1);
            params.setButtonText("登录");
            params.setHint("登录后才能进行取消关注的操作哦~");
            params.setSubtitle("floatview");
            AccountComponent.getInstance().login(
                    new DeleteSelectedLoginCallback(this, params));
        } else {
            TaskExecutor.runOnUiThread(new DeleteSelectedDismiss(this));
            // Local path: there is no server round trip, so the dialog dismiss is posted first.
            // Each game is unfollowed and counted, and one success toast follows the loop.
            for (FollowGame followGame : deletedCandidates) {
                InterestManager.getInstance().unfollowGame(owner.context2,
                        followGame.gameId, followGame.packageName,
                        true);
                StatisticsManager.getInstance().addStat(
                        "btn_unbookonlinegame`wdgz`"
                                + followGame.gameId + "`");
            }
            owner.app.showAnimationsToast("取消关注成功", null, 0, 0);
        }
    }
}
