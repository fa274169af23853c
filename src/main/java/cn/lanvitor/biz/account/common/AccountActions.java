package cn.lanvitor.biz.account.common;

import cn.lanvitor.biz.account.core.common.vo.RegisterParams;
import cn.lanvitor.biz.account.core.control.CommonSdkCaller;
import cn.lanvitor.biz.account.core.control.LoginController;
import cn.lanvitor.biz.account.core.control.RegisterController;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.lib.task.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account requests made by the pages. Each runs off the UI thread: onStart is called at once on the
 * caller's thread, then onResult(SdkResponse, extra) and onFinish on the worker thread. The extra is
 * the LoginParams for a login and null otherwise.
 */
public class AccountActions {

	private interface Call {
		SdkResponse run();
	}

	private static void start(final RequestCallback callback, final Object extra, final Call call) {
		callback.onStart();
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				SdkResponse response;
				try {
					response = call.run();
				} catch (Exception e) {
					response = SdkResponse.ofError("网络错误，请稍后再试");
				}
				if (response == null) {
					response = SdkResponse.ofFailure(-4, "网络没有响应，请稍后再试");
				}
				try {
					callback.onResult(response, extra);
				} finally {
					callback.onFinish();
				}
			}
		});
	}

	public static void login(final LoginParams params, RequestCallback callback) {
		start(callback, params, new Call() {
			@Override
			public SdkResponse run() {
				return LoginController.login(params);
			}
		});
	}

	/**
	 * Sends an SMS login code to the phone (account.sendSmsCode); the captcha is optional.
	 */
	public static void loginWithPassword(final String phone, final String captcha, RequestCallback callback) {
		start(callback, null, new Call() {
			@Override
			public SdkResponse run() {
				return LoginController.sendSmsCode(phone, captcha);
			}
		});
	}

	public static void signUp(final RegisterParams params, RequestCallback callback) {
		start(callback, null, new Call() {
			@Override
			public SdkResponse run() {
				return RegisterController.register(1, params);
			}
		});
	}

	/**
	 * Changes the password of the logged-in account (account.changePassword).
	 */
	public static void bindAccount(final String oldPassword, final String newPassword, RequestCallback callback) {
		start(callback, null, new Call() {
			@Override
			public SdkResponse run() {
				return LoginController.changePassword(1, newPassword, oldPassword);
			}
		});
	}

	/**
	 * Sets the nickname of the logged-in account: service account.updateNickname, data {"nickName",
	 * "sid"}.
	 */
	public static void updateNickname(final String nickname, RequestCallback callback) {
		start(callback, null, new Call() {
			@Override
			public SdkResponse run() {
				JSONObject params = new JSONObject();
				JSONObject data = new JSONObject();
				try {
					data.put("nickName", nickname);
					params.put("service", "account.updateNickname");
					params.put("data", data);
				} catch (JSONException e) {
					return SdkResponse.ofError(e.getMessage());
				}
				return CommonSdkCaller.callServer(params);
			}
		});
	}
}
