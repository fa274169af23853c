/*
 * Handles the server reply to an unfollow request for a list of games. When the code is 2000000
 * and the data is a JSON array, the array is parsed into id/state pairs. Every pair whose second
 * value is 1 becomes a FollowGame, and the batch is removed from the manager's interest list. The
 * listener then gets status 1 with the server message. A non-success code passes the server's code
 * and message to the listener, and local problems report code 0 with a short description.
 */
package cn.lanvitor.biz.install;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.biz.listener.StatusCallback;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.model.pojo.FollowGame;
import cn.lanvitor.model.pojo.IntPair;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.json.ApiResponse;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

class UnfollowListCallback implements RequestListener {
    final InterestManager owner;
    final Context context;
    final boolean reportChange;
    final StatusCallback listener;

    UnfollowListCallback(InterestManager manager, Context ctx,
                         boolean reportChangeParam, StatusCallback callback) {
        owner = manager;
        context = ctx;
        reportChange = reportChangeParam;
        listener = callback;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        String str = resultData.getString("result");
        ApiResponse response = new ApiResponse(str);
        if (response.getCode() == 2000000) {
            if ((response.getData() instanceof JSONArray)) {
                try {
                    ArrayList gameStates = InterestManager.parseGameStates((JSONArray) response.getData());
                    ArrayList unfollowedGames = new ArrayList();
                    Iterator iterator = gameStates.iterator();
                    while (iterator.hasNext()) {
                        IntPair pair = (IntPair) iterator.next();
                        // Pairs with any other state are ignored, so (3,1), (5,0), (8,1) yields
                        // games 3 and 8.
                        if (pair.second == 1) {
                            FollowGame game = new FollowGame();
                            game.gameId = pair.first;
                            game.notifyChange = false;
                            unfollowedGames.add(game);
                        }
                    }
                    if (unfollowedGames.size() > 0) {
                        // removeInterestedGames returns -1 when the local deletion fails; any
                        // other value counts as success.
                        int i = owner.removeInterestedGames(context, unfollowedGames, reportChange);
                        if (i == -1) {
                            Logger.debug("%s unFollowGame deleteFollowBatch error", new Object[]{"Follow"});
                            listener.notifyError(0, "local delete data error.");
                        } else {
                            listener.notifyStatus(1, response.getMsg());
                        }
                    } else {
                        // No pair with state 1 means nothing was unfollowed, which is reported as
                        // an error.
                        listener.notifyError(0, "unFollowSucResults size is 0");
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                    // Parse or deletion exceptions are logged, and their message is appended to
                    // the error text.
                    listener.notifyError(0, "unfollow exception:" + e.getMessage());
                }
            } else {
                listener.notifyError(0, "not have unFollow list data");
            }
        } else {
            listener.notifyError(response.getCode(), response.getMsg());
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
        // Transport failures pass the request status code; errorType is not used.
        listener.notifyError(statusCode, "");
    }
}
