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
 * Callback for batch unfollow. Every pair with second == 1 becomes a FollowGame to delete locally,
 * and the whole list is handled in one call.
 */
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
    public void onRequestFinished(Request paramRequest, Bundle paramBundle) {
        String str = paramBundle.getString("result");
        ApiResponse localApiResponse = new ApiResponse(str);
        if (localApiResponse.getCode() == 2000000) {
            if ((localApiResponse.getData() instanceof JSONArray)) {
                try {
                    ArrayList localArrayList1 = InterestManager.parseGameStates((JSONArray) localApiResponse.getData());
                    ArrayList localArrayList2 = new ArrayList();
                    Iterator localIterator = localArrayList1.iterator();
                    while (localIterator.hasNext()) {
                        IntPair localPair = (IntPair) localIterator.next();
                        if (localPair.second == 1) {
                            FollowGame localFollowGame = new FollowGame();
                            localFollowGame.gameId = localPair.first;
                            // notifyChange is false for every entry in the batch.
                            localFollowGame.notifyChange = false;
                            localArrayList2.add(localFollowGame);
                        }
                    }
                    if (localArrayList2.size() > 0) {
                        // A result of -1 is reported as a local delete error. Any other value
                        // counts as success.
                        int i = owner.removeInterestedGames(context, localArrayList2, reportChange);
                        if (i == -1) {
                            Logger.debug("%s unFollowGame deleteFollowBatch error", new Object[]{"Follow"});
                            listener.notifyError(0, "local delete data error.");
                        } else {
                            listener.notifyStatus(1, localApiResponse.getMsg());
                        }
                    } else {
                        // Server success with no pair marked 1 is still reported to the listener
                        // as an error.
                        listener.notifyError(0, "unFollowSucResults size is 0");
                    }
                } catch (Exception localException) {
                    Logger.logException(localException);
                    // The exception message is appended, so the listener can tell parse failures
                    // from local delete failures.
                    listener.notifyError(0, "unfollow exception:" + localException.getMessage());
                }
            } else {
                listener.notifyError(0, "not have unFollow list data");
            }
        } else {
            listener.notifyError(localApiResponse.getCode(), localApiResponse.getMsg());
        }
    }

    @Override
    public void onRequestError(Request paramRequest, Bundle paramBundle, int paramInt1, int paramInt2) {
        listener.notifyError(paramInt1, "");
    }
}
