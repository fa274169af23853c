/*
 * Builds the "client" block sent with each account request. initialize stores the channel, a fixed
 * OS name, the current session key and the app version. generateExtraParams packs device details
 * into one pipe-separated string. toJsonObject and toString emit the five fields under the keys
 * ex, fr, os, si and ve, writing "" for any null. RequestParams keeps a single shared instance
 * and, for each request, calls initialize, then generateExtraParams, then toJsonObject, so "ex" is
 * only as fresh as the last generateExtraParams call.
 */
package cn.lanvitor.biz.account.core.request;

import android.content.Context;

import cn.lanvitor.biz.account.common.AccountUtils;
import cn.lanvitor.biz.account.core.common.DeviceInfo;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.prefs.LoginPrefs;
import cn.lanvitor.biz.account.core.network.ApnUtil;
import cn.lanvitor.biz.account.core.util.DisplayUtil;
import cn.lanvitor.biz.account.core.util.PhoneUtils;
import cn.lanvitor.biz.util.InstalledAppsCollector;
import cn.lanvitor.biz.account.state.AccountGlobals;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 客户端信息
 */
public class ClientParams {

	/**
	 * Channel (agent) passed to the constructor or initialize, emitted as "fr".
	 */
	private String fromSource;
	/** 操作系统*/
	private String osName;
	/** 版本号*/
	private String version;
	/** 扩展参数*/
	private String extraParams;
	/**
	 * Session key from AccountUtils, emitted as "si".
	 */
	private String systemInfo;

	
	/**
	 * 初始化客户端参数
	 */
	public ClientParams(String agent) {
		initialize(agent);
	}
	
	/**
	 * 初始化客户端信息
	 */
	public void initialize(String source) {
		// Re-read on every initialize call, so a reused instance picks up the current session key.
		systemInfo = AccountUtils.getSessionKey();
		fromSource = source;
		osName = "android";
		// Uses AccountGlobals.context, while buildExtraString gets its context from
		// SystemUtils.getAppContext().
		version = InstalledAppsCollector.getVersionName(AccountGlobals.context);
	}

	/**
	 * 获取客户端信息
	 */
	@Override
	public String toString() {
		// Gives the same fields as toJsonObject, serialized; if a put throws, whatever was added
		// before it is still returned.
		JSONObject ja = new JSONObject();
		try {
			if (extraParams != null) {
				ja.put("ex", extraParams);
			}else{
				ja.put("ex", "");
			}
			if (fromSource != null) {
				ja.put("fr", fromSource);
			} else {
				ja.put("fr", "");
			}
			if (osName != null) {
				ja.put("os", osName);
			} else {
				ja.put("os", "");
			}
			if (systemInfo != null) {
				ja.put("si", systemInfo);
			} else {
				ja.put("si", "");
			}
			if (version != null) {
				ja.put("ve", version);
			} else {
				ja.put("ve", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AccountLogger.error("ClientParams", "toString", e.getMessage());
		}
		return ja.toString();
	}
	
	/**
	 * Returns true unconditionally, so RequestParams re-initializes the existing instance instead
	 * of replacing it.
	 */
	public boolean isValid() {
		return true;
	}
	
	public JSONObject toJsonObject() {
		JSONObject ja = new JSONObject();
		try {
			if (extraParams != null) {
				ja.put("ex", extraParams);
			}else{
				ja.put("ex", "");
			}
			if (fromSource != null) {
				ja.put("fr", fromSource);
			} else {
				ja.put("fr", "");
			}
			if (osName != null) {
				ja.put("os", osName);
			} else {
				ja.put("os", "");
			}
			if (systemInfo != null) {
				ja.put("si", systemInfo);
			} else {
				ja.put("si", "");
			}
			if (version != null) {
				ja.put("ve", version);
			} else {
				ja.put("ve", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AccountLogger.warn("ClientParams", "toJsonObject", "", e);
		}
		return ja;
	}
	
	// ///////////////////////////////////////////////////////////
	// 扩展参数
	// ///////////////////////////////////////////////////////////

	/**
	 * 生成扩展参数
	 */
	public void generateExtraParams(boolean isIncludeExParams) {
		try {
			extraParams = buildExtraString(isIncludeExParams);
		} catch (Exception e) {
			e.printStackTrace();
			AccountLogger.error("ClientParams", "genExParas", "生成扩展参数异常 " + e.getMessage());
		}
	}

	/**
	 * Fields are appended in a fixed order, and {net} and {orient} are filled in afterwards; e.g.
	 * a "wifi" network and "portrait" orientation give
	 * "...|net:wifi|mobi:...|orient:portrait|uuid:...".
	 */
	public static String buildExtraString(boolean isIncludeExParams) {
		Context context = SystemUtils.getAppContext();
		String imei = PhoneUtils.getImei(context);
		String imsi = PhoneUtils.getImsi(context);
		String model = DeviceInfo.deviceModel;
		String mobile = PhoneUtils.getMobileInfo(context);
		String width = String.valueOf(DisplayUtil.getScreenWidth());
		String height = String.valueOf(DisplayUtil.getScreenHeight());
		String mac = PhoneUtils.getMac(context);
		StringBuilder builder = new StringBuilder();
		//imei:{imei}|imsi:{imsi}|model:{model}|net:{net}|mobi:{mobi}|resX:{resX}|resY:{resY}|mac:{mac}|orient:{orient}|uuid:{uuid}
		builder.append("imei:").append(imei).append("|imsi:").append(imsi)
		.append("|model:").append(model).append("|net:{net}")
		.append("|mobi:").append(mobile).append("|resX:")
		.append(width).append("|resY:").append(height)
		.append("|mac:").append(mac)
		.append("|orient:{orient}").append("|uuid:").append(AccountUtils.getDeviceId());
		// Null values become "" because String.replace throws on a null replacement.
		String net = ApnUtil.getApnType(context);
		if(net == null){
			net = "";
		}
		String orient = LoginPrefs.getOrientation();
		if(orient == null){
			orient = "";
		}
		
		String dataTemp = builder.toString();
		
		dataTemp = dataTemp.replace("{net}", net).replace("{orient}", orient);
		
		builder = new StringBuilder();
		builder.append(dataTemp);
		
		// Extra entries come from LoginPrefs keys starting with "ex_", each appended as
		// "|key:value" in the order the returned map iterates.
		if(isIncludeExParams){
			Set<Map.Entry<String,String>> eSet = LoginPrefs.getByPrefix("ex_").entrySet();
			//|{key}:{value}
			for (Map.Entry<String, String> entry : eSet) {
				builder.append("|"+entry.getKey()+":").append(entry.getValue());
			}
		}
		return builder.toString();
	}
}
