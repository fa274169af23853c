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

/**
 * Callback for a batch request whose JSON array payload is parsed into id/state pairs.
 */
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
    public void onRequestFinished(Request paramRequest, Bundle paramBundle) {
        String str = paramBundle.getString("result");
        ApiResponse localApiResponse = new ApiResponse(str);
        // Only the last pair with second == 1 is kept, since each match replaces the previous one.
        // Its packageName is never set here, so the FollowGame default is passed on.
        FollowGame localFollowGame = null;
        if (localApiResponse.getCode() == 2000000) {
            if ((localApiResponse.getData() instanceof JSONArray)) {
                try {
                    ArrayList localArrayList = InterestManager.parseGameStates((JSONArray) localApiResponse.getData());
                    Iterator localIterator = localArrayList.iterator();
                    while (localIterator.hasNext()) {
                        IntPair localPair = (IntPair) localIterator.next();
                        if (localPair.second == 1) {
                            localFollowGame = new FollowGame();
                            localFollowGame.gameId = localPair.first;
                            localFollowGame.notifyChange = false;
                        }
                    }
                    // The chosen game is removed from local interest data before the listener
                    // hears status 1.
                    if (localFollowGame != null) {
                        owner.removeInterestedGame(context, localFollowGame.gameId,
                                localFollowGame.packageName, reportChange);
                        listener.notifyStatus(1, localApiResponse.getMsg());
                    } else
                        listener.notifyError(0, "关注失败");
                } catch (Exception localException) {
                    Logger.logException(localException);
                    listener.notifyError(0, "关注失败");
                }
            } else
                listener.notifyError(0, "关注失败");
        } else
            listener.notifyError(localApiResponse.getCode(), localApiResponse.getMsg());
    }

    @Override
    public void onRequestError(Request paramRequest, Bundle paramBundle, int paramInt1, int paramInt2) {
        listener.notifyError(paramInt1, "");
    }
}
