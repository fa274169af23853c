/*
 * Worker-thread unfollow of one game, using the same three account states as the batch delete.
 * Logged in without the login flag, it calls InterestManager.fetchFollowState and finishes in
 * DeleteSingleCallback. Logged in with the flag set, it shows a login prompt whose success calls
 * deleteGame again. Otherwise it unfollows the game locally, records a statistic, removes the game
 * from gameList and refreshes the adapter.
 */
package cn.lanvitor.biz.interested;

import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.FollowGame;

class DeleteSingleTask implements Runnable {
    final InterestedGamePage owner;
    final FollowGame game;

    DeleteSingleTask(InterestedGamePage page, FollowGame followGame) {
        owner = page;
        game = followGame;
    }

    @Override
    public void run() {

        if (AccountComponent.getInstance().isLogined()
                && !AccountComponent.getInstance().isLoginFlagSet()) {
            // Dialogs belong to the UI thread; this task runs on a worker.
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    owner.showLoading("删除中...");
                }
            });
            // The loading dialog posted above stays up until DeleteSingleCallback posts its
            // success or failure runnable.
            InterestManager.getInstance().fetchFollowState(owner.context2,
                    game.gameId, game.packageName, true,
                    new DeleteSingleCallback(this));
        } else if (AccountComponent.getInstance().isLogined()
                && AccountComponent.getInstance().isLoginFlagSet()) {
            TaskExecutor.runOnUiThread(new DeleteSingleDismiss(this));// 提示登录之前回收掉删除中的提示
            PromptParams params = new PromptParams(1);
            params.setButtonText("登录");
            params.setHint("登录后才能进行取消关注的操作哦~");
            params.setSubtitle("floatview");
            AccountComponent.getInstance().login(
                    new DeleteSingleLoginCallback(this, params));
        } else {
            TaskExecutor.runOnUiThread(new DeleteSingleDoneToast(this));
            InterestManager.getInstance().unfollowGame(owner.context2,
                    game.gameId, game.packageName, true);
            StatisticsManager.getInstance().addStat(
                    "btn_unbookonlinegame`wdgz`" + game.gameId + "`");
            // Removal and the refresh post share LOCK, so the adapter refresh is queued only after
            // the game has left gameList.
            synchronized (InterestedGamePage.LOCK) {
                owner.gameList.remove(game);
                TaskExecutor.runOnUiThread(new RefreshAdapterRunnable(this));
            }
        }
    }
}
