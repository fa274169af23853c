/*
 * Uploads the ids of followed games, then triggers a game sync. sync joins the ids into one string
 * and sends a follow-game request. When that request finishes (type 7000), dispatch runs
 * syncGameStatus if useUserInfo is set and syncGameInfo otherwise, passing both flags through.
 * With no followed games the upload is skipped, and dispatch runs only when the account ucid is
 * not 0.
 */
package cn.lanvitor.api.bridge.handlers;

import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.model.pojo.FollowGame;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.request.ApiRequests;

import java.util.Iterator;
import java.util.List;

public class SyncFollowRequest implements RequestListener {
	
	private boolean supportInstallTip = false;
	private boolean checkfollow = true;
	private boolean useUserInfo = false;
	
	public SyncFollowRequest(boolean supportInstallTip, boolean checkfollow, boolean useUserInfo) {
		this.supportInstallTip = supportInstallTip;
		this.checkfollow = checkfollow;
		this.useUserInfo = useUserInfo;
	}
	
	public void sync() {
		// comma-separated ids of all followed games
		String ids = "";
		// For example, ids 12 and 34 give "12,34," with a trailing comma.
		List<FollowGame> list = InterestManager.getInstance().getInterestedGamesByPkg("0");
		Iterator<FollowGame> it = list.iterator();
		while (it.hasNext()) {
			FollowGame follow = it.next();

			ids += follow.id + ",";
		}

		if (!TextUtils.isEmpty(ids)) {
			NineGameClientApplication.getInstance().getNetRequester()
					.execute(ApiRequests.followGame(ids), this);
		} else {
			// With nothing to upload and a ucid of 0, no sync happens at all.
			if (NineGameClientApplication.getInstance().getAccountManager().getUcid() != 0){
				dispatch() ;
			}
		}
	}
	
	@Override
	public void onRequestError(Request request, Bundle resultData, int responseCode, int errorType) {
		// An error is only logged. dispatch does not run, so no game sync follows.
		switch (request.getRequestType()) {
		case 7000:
			Logger.debug("%s SyncFollowRequest REQUEST_FOLLOW_GAME error, statusCode: %s, errorType: %s", "Follow",
					Integer.valueOf(responseCode), Integer.valueOf(errorType));
			break;
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		switch (request.getRequestType()) {
		case 7000:
			Logger.debug("%s SyncFollowRequest REQUEST_FOLLOW_GAME onRequestFinished result : %s", "Follow", resultData.toString());
			dispatch() ;
			break;
		}
	}
	
	private void dispatch() {
		if (useUserInfo) {
			RequestLauncher.syncGameStatus(supportInstallTip, checkfollow);
		} else {
			RequestLauncher.syncGameInfo(supportInstallTip, checkfollow);
		}

	}

}
