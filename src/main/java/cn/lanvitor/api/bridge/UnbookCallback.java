/*
 * StatusCallback that UnbookTask creates to report the outcome of an unfollow to the page through
 * onFollowResult, using the task's view and the stored stat info, game and callbackId.
 */
package cn.lanvitor.api.bridge;

import cn.lanvitor.biz.listener.StatusCallback;

class UnbookCallback implements StatusCallback {
    final UnbookTask outer;
    final Object statInfo;
    final int gameId;
    final String pkgName;
    final String callbackId;

    UnbookCallback(UnbookTask outer, Object statInfo, int gameId, String pkgName,
            String callbackId) {
        this.outer = outer;
        this.statInfo = statInfo;
        this.gameId = gameId;
        this.pkgName = pkgName;
        this.callbackId = callbackId;
    }

    @Override
    public void notifyStatus(int stat, String error) {
        // Success passes true then false, and an error passes false then true; the status code is
        // forwarded and the error text is unused.
        NineGameClientJSBridge.onFollowResult(true, statInfo, gameId, pkgName, false, outer.view,
                callbackId, stat);
    }

    @Override
    public void notifyError(int stat, String error) {
        NineGameClientJSBridge.onFollowResult(false, statInfo, gameId, pkgName, true, outer.view,
                callbackId, stat);
    }
}
