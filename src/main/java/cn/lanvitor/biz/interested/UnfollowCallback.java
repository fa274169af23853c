/*
 * Listener for the unfollow confirmation dialog. The first (close) button does nothing. The second
 * (confirm) button unfollows the game given at construction, or, when that game is null, the
 * checked rows through reloadAfterDelete.
 */
package cn.lanvitor.biz.interested;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;
import cn.lanvitor.model.pojo.FollowGame;

class UnfollowCallback implements MessageBoxCallback {
    final InterestedGamePage owner;
    final FollowGame game;

    UnfollowCallback(InterestedGamePage page, FollowGame followGame) {
        owner = page;
        game = followGame;
    }

    @Override
    public void onFirstConfirmed(boolean removeLocal) {

    }

    @Override
    public void onSecondConfirmed(boolean clearLocal) {
        if (game != null) {
            owner.deleteGame(game);
        } else {
            owner.reloadAfterDelete();
        }
    }
}
