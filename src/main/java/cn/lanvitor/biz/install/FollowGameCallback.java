/*
 * Handles the server reply to a follow request for one game. A reply code of 2000000 counts as
 * success: the game is first added to the manager's interest list, and the listener then gets
 * status 2000000 with an empty message. Any other code goes to the listener's error path with the
 * server's code and message.
 */
package cn.lanvitor.biz.install;

import android.os.Bundle;

import cn.lanvitor.biz.listener.StatusCallback;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.model.pojo.FollowGame;
import cn.lanvitor.net.json.ApiResponse;

class FollowGameCallback implements RequestListener {
    final InterestManager owner;
    final FollowGame game;
    final boolean reportChange;
    final StatusCallback listener;

    FollowGameCallback(InterestManager manager, FollowGame fgame, boolean reportChangeParam,
                       StatusCallback callback) {
        owner = manager;
        game = fgame;
        reportChange = reportChangeParam;
        listener = callback;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        String result = resultData.getString("result");
        ApiResponse response = new ApiResponse(result);
        if (response.getCode() == 2000000) {
            owner.addInterestedGame(game, reportChange);
            listener.notifyStatus(2000000, "");
        } else {
            listener.notifyError(response.getCode(), response.getMsg());
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
        // Transport failures report the request status code with an empty message; errorType is
        // not used.
        listener.notifyError(statusCode, "");
    }
}
