/*
 * Handles the server reply to a follow-list request. When the code is 2000000 and the data is a
 * JSON array, the array is parsed into id/state pairs, and a FollowGame is built from a pair whose
 * second value is 1. That game is passed to the manager's removeInterestedGame, and the listener
 * then gets status 1 with the server message. A failing server code is forwarded with its message,
 * and every local problem reports code 0 with a fixed failure text.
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

class FollowListCallback implements RequestListener {
    final InterestManager owner;
    final Context context;
    final boolean reportChange;
    final StatusCallback listener;

    FollowListCallback(InterestManager manager, Context context, boolean reportChangeParam,
                       StatusCallback callback) {
        owner = manager;
        this.context = context;
        reportChange = reportChangeParam;
        listener = callback;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        String result = resultData.getString("result");
        ApiResponse response = new ApiResponse(result);
        // Stays null unless some pair has state 1; null selects the error branch after the loop.
        FollowGame followGame = null;
        if (response.getCode() == 2000000) {
            if ((response.getData() instanceof JSONArray)) {
                try {
                    ArrayList gameStates = InterestManager.parseGameStates((JSONArray) response.getData());
                    Iterator iterator = gameStates.iterator();
                    while (iterator.hasNext()) {
                        IntPair pair = (IntPair) iterator.next();
                        // Each match replaces followGame, so pairs (7,1), (9,0), (12,1) leave only
                        // game 12.
                        if (pair.second == 1) {
                            followGame = new FollowGame();
                            followGame.gameId = pair.first;
                            followGame.notifyChange = false;
                        }
                    }
                    if (followGame != null) {
                        owner.removeInterestedGame(context, followGame.gameId,
                                followGame.packageName, reportChange);
                        listener.notifyStatus(1, response.getMsg());
                    } else
                        listener.notifyError(0, "关注失败");
                } catch (Exception e) {
                    Logger.logException(e);
                    listener.notifyError(0, "关注失败");
                }
            } else
                listener.notifyError(0, "关注失败");
        } else
            listener.notifyError(response.getCode(), response.getMsg());
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
        listener.notifyError(statusCode, "");
    }
}
