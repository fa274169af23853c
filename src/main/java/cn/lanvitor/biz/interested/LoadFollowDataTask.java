/*
 * Worker-thread load of the followed games for the current account, keyed by the account's ucid
 * turned into a string. A non-empty result replaces the contents of gameList; an empty result
 * leaves gameList as it was, so onShown clears it first. LoadFollowDataDone does the UI update.
 */
package cn.lanvitor.biz.interested;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.FollowGame;

import java.util.List;

class LoadFollowDataTask implements Runnable {
    final InterestedGamePage owner;

    LoadFollowDataTask(InterestedGamePage page) {
        owner = page;
    }

    @Override
    public void run() {
        List<FollowGame> followGames = InterestManager.getInstance()
                .getInterestedGamesByPkg(
                        "" + NineGameClientApplication.getInstance().getAccountManager().getUcid());
        if (followGames.size() > 0) {
            owner.gameList.clear();
            owner.gameList.addAll(followGames);
        }
        TaskExecutor.runOnUiThread(new LoadFollowDataDone(this));
    }
}
