/*
 * StatusCallback that FollowAppTask creates for a follow request; it holds the stat info, game and
 * callbackId and reports the outcome to the page through onFollowResult, using the task's view.
 */
package cn.lanvitor.api.bridge;

import cn.lanvitor.biz.listener.StatusCallback;
import cn.lanvitor.model.pojo.FollowGame;

class FollowAppCallback implements StatusCallback {
    final FollowAppTask outer;
    final Object statInfo;
    final FollowGame gameInfo;
    final String callbackId;

    FollowAppCallback(FollowAppTask outer, Object statInfo, FollowGame gameInfo,
            String callbackId) {
        this.outer = outer;
        this.statInfo = statInfo;
        this.gameInfo = gameInfo;
        this.callbackId = callbackId;
    }


    @Override
    public void notifyStatus(int status, String msg) {
        // On success both boolean flags are true, and notifyError passes false for both; the
        // status code is forwarded unchanged and msg is not used.
        NineGameClientJSBridge.onFollowResult(true, statInfo, gameInfo.gameId, gameInfo.packageName, true,
                outer.view, callbackId, status);
    }

    @Override
    public void notifyError(int status, String msg) {
        NineGameClientJSBridge.onFollowResult(false, statInfo, gameInfo.gameId, gameInfo.packageName, false,
                outer.view, callbackId, status);
    }
}
