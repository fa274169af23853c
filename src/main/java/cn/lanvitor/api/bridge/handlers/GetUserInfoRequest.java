/*
 * Fetches the account's user info from the server. When the response bundle holds it, the info is
 * stored in the account manager and GET_USER_INFO_COMPLETE is posted on the event bus; failures
 * are only logged.
 */
package cn.lanvitor.api.bridge.handlers;

import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.core.common.vo.UserInfo;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.net.request.ApiRequests;

public class GetUserInfoRequest implements RequestListener {

	public void start() {
		Logger.debug("Account# GetUserInfoRequest start to get user info from server", new Object[0]);
		NineGameClientApplication.getInstance().getNetRequester().execute(ApiRequests.getUserInfo(), this);
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// Lets the Bundle unmarshal the UserInfo parcelable with the app's class loader.
		resultData.setClassLoader(UserInfo.class.getClassLoader());
		// Without "userInfo", nothing is stored and no event is posted.
		if (resultData.containsKey("userInfo")) {
			UserInfo user = (UserInfo) resultData.getParcelable("userInfo");
			NineGameClientApplication.getInstance().getAccountManager().setUserInfo(user);
			NineGameClientApplication.getInstance().getEventBus().postWithArg(EventType.GET_USER_INFO_COMPLETE, null, 2);
			Logger.debug("Account# GetUserInfoRequest onRequestFinished and broadcastMessage GET_USER_INFO_COMPLETE ",
					new Object[0]);
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int responseCode, int errorType) {
		// There is no retry and no event, so listeners waiting for completion hear nothing.
		Logger.debug("Account# GetUserInfoRequest onRequestError statusCode:" + responseCode, new Object[0]);
	}
}
