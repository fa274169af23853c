/*
 * Wraps a reply from the server. It parses {"id", "state": {"code", "msg", "updateFreq"}, "data"},
 * and success means state.code equals 1. A null string or a parse failure gives a failure whose
 * code comes from resolveFailCode: -3 with no network, -4 for a non-public service while not
 * offline, -5 otherwise. The static updateListener, when set, receives updateFreq on a new thread.
 * Every unsuccessful response is logged through logFailCode.
 */
package cn.lanvitor.biz.account.core.request;

import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.network.ApnUtil;
import cn.lanvitor.biz.account.state.AccountGlobals;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接受数据的包装对象
 *
 */
public class SdkResponse {
	private boolean success;
	private int code;
	private String message;
	private Object data;
	private String service;
	private long responseId;
	/** SdkServer响应的State字段 */
	private JSONObject state;

	/**
	 * A null body takes the failure path, so the code is derived from network and offline state.
	 */
	public static SdkResponse createEmpty(String serviceId) {
		return new SdkResponse(serviceId, null);
	}
	
	/**
	 * 创建返回失败的响应
	 *
	 * @param errCode 自定义的错误码
	 * @param message 本地错误描述
	 */
	public static SdkResponse ofFailure(int errCode,String message) {
		// The service id and state stay null here.
		return new SdkResponse(false, errCode, message, null);
	}
	/**
	 * 创建返回错误的响应
	 *
	 * @param message 本地错误描述
	 */
	public static SdkResponse ofError(String message) {
		return new SdkResponse(false, -1, message, null);
	}
	

	/**
	 * 失败响应
	 */
	public SdkResponse(boolean success,int code,String message,JSONObject data) {
		this.success=success;
		this.code = code;
		this.message = message;
		this.data = data;
	}

	/**
	 * updateFreq and the notification happen before msg, id and data are read. A reply missing one
	 * of those still notifies, but then falls to the catch, which replaces the parsed code.
	 */
	public SdkResponse(String serviceId, String responseStr) {
		this.service = serviceId;
		if (responseStr == null) {
			message = "网络异常";
			code = resolveFailCode();
			success = false;
			data = null;
		} else {
			try {
				
				JSONObject json = new JSONObject(responseStr);
				state = json.getJSONObject("state");
				code = state.getInt("code");
				// optInt gives 0 when updateFreq is absent.
				updateFreq = state.optInt("updateFreq");
				if (updateListener != null) {
					//通知更新回调
					new Thread(new ResponseNotifier(this, updateListener)).start();
				}
				if (code == 1) {
					success = true;
				} else {
					success = false;
				}
				
				message = state.getString("msg");
				responseId = json.getLong("id");
				data = json.get("data");
			} catch (JSONException e) {
				data = null;
				message = "Json数据解析失败";
				code = resolveFailCode();
				success=false;
			}
		}
		if(!success){
			logFailCode(code);
		}
	}

	/**
	 * Static, so one listener is shared by every response.
	 */
	private static StatusCallback updateListener = null;
	int updateFreq;

	/**
	 * E.g. connected, service "user.login", not offline gives -4; the same while offline gives -5.
	 */
	private int resolveFailCode() {
		if (!ApnUtil.isNetworkConnected(AccountGlobals.context)) {
			return -3;
		}
		if (!isPublicService(service) && !AccountGlobals.offline) {
			return -4;
		}
		return -5;
	}

	/**
	 * 判断是否为公共业务请求
	 *
	 * @param serviceId - 业务ID
	 */
	private static boolean isPublicService(String serviceId) {
		// True when serviceId is a prefix of either string; e.g. "si" or "config.system" match,
		// but "si.apply.x" does not.
		if ("config.systemConfig".startsWith(serviceId) || "si.apply".startsWith(serviceId)) {
			return true;
		}
		return false;
	}

	/**
	 * 记录失败的响应
	 */
	public void logFailCode(int code) {
		switch (code) {
		case -5:
			AccountLogger.warn("SdkResponse", "logFailCode", "没有响应");
			break;
		case -4:
			AccountLogger.warn("SdkResponse", "logFailCode", "客户端没有初始化, 可能是服务器没有响应导致");
			break;
		case -3:
			AccountLogger.warn("SdkResponse", "logFailCode", "没有网络");
			break;
		// Code 11 logs the server's own message rather than a fixed text.
		case 11:
			AccountLogger.warn("SdkResponse", "logFailCode", message);
			break;
		default:
			AccountLogger.warn("SdkResponse", "logFailCode", "失败的SdkServer响应, 错误码=" + code);
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object getData() {
		return data;
	}
	/**
	 * Throws ClassCastException when data is not a JSONObject, e.g. a JSON array or string;
	 * returns null when data is null.
	 */
	public JSONObject getDataJson() {
		return (JSONObject) data;
	}

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();

		try {
			json.put("success", success);
			// org.json's put with a null value removes the key, so failed responses have no "data"
			// entry.
			json.put("data", data);
			json.put("msg", message);
			json.put("code", code);
			if (state != null) {
				json.put("state", state);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
	public String toJsonString() {
		return this.toJsonObject().toString();
	}
}
