/*
 * Keeps a base URL for each of six API host slots and returns one by slot number. Each slot is
 * first built by buildHostUrl and then overridden by flex parameters when the class loads. A
 * FLEX_PARAM_CHANGES message that carries a matching "native_domain_*" key replaces the slot
 * again. The listener is registered in the constructor, so live updates arrive only after
 * getInstance has been called.
 */
package cn.lanvitor.net.dns;

import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.flex.FlexParams;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiHost implements MessageListener {

	private static ApiHost instance;

	/**
	 * These initializers must stay above the static block: Java runs static initializers in text
	 * order, so loadDomainOverrides uses these built values as its defaults.
	 */
	private static String bizHost         = buildHostUrl("biz");
	private static String sysHost         = buildHostUrl("sys");
	private static String logHost         = buildHostUrl("log");
	private static String notifyHost      = buildHostUrl("notify");
	private static String statHost        = buildHostUrl("stat");
	private static String checkHost       = buildHostUrl("check");
	
	static {
		loadDomainOverrides();
	}

	private ApiHost () {
		NineGameClientApplication.getInstance().getEventBus().register(EventType.FLEX_PARAM_CHANGES, this);
	}

	public static ApiHost getInstance() {
		if(instance == null) {
			instance = new ApiHost();
		}
		return instance;
	}

	/**
	 * "http://" + slot + host postfix. A non-empty "pref_setting_client_api_host" is the postfix in
	 * any build; a value holding "://" is instead the whole host URL for every slot (a stand-in
	 * server). Without the setting, debug builds use the staging postfix.
	 */
	private static String buildHostUrl(final String aHostPrefix) {
		final String sHostSetting = NineGameClientApplication.getInstance().getPrefs().getString("pref_setting_client_api_host", "");
		if (sHostSetting.contains("://")) {
			return sHostSetting;
		}
		final StringBuilder sbHostUrl = JsonUtils.obtainStringBuilder();
		sbHostUrl.append("http://").append(aHostPrefix);
		
		if (!TextUtils.isEmpty(sHostSetting)) {
			sbHostUrl.append(sHostSetting);
		} else if(Logger.isDebug()) {
			sbHostUrl.append(".staging.example:8030");
		} else {
			sbHostUrl.append(".api.example");
		}

		// The text is copied out before the builder is cleared, so clearing does not affect the
		// returned string.
		String sHostUrl = sbHostUrl.toString();
		sbHostUrl.delete(0, sbHostUrl.length());
		return sHostUrl;
	}
	
	/**
	 * A flex value replaces the built URL for its slot when present; otherwise the current value
	 * stays as the default.
	 */
	private static void loadDomainOverrides() {
		bizHost = FlexParams.getValueOrDefault("native_domain_biz", bizHost);
		sysHost = FlexParams.getValueOrDefault("native_domain_sys", sysHost);
		logHost = FlexParams.getValueOrDefault("native_domain_log", logHost);
		notifyHost = FlexParams.getValueOrDefault("native_domain_notify", notifyHost);
		statHost = FlexParams.getValueOrDefault("native_domain_stat", statHost);
		checkHost = FlexParams.getValueOrDefault("native_domain_check", checkHost);
	}

	public  String getDefaultHost() {
		return getHost(0);
	}

	/**
	 * Slot numbers 0 to 5 map to biz, sys, log, notify, stat and check; any other number falls
	 * back to biz.
	 */
	public  String getHost(int type) {
		Logger.info("Host#Type: " + type);
		String url;

		// While the client host setting is non-empty, flex overrides are ignored and the URL is
		// rebuilt from the setting on each call, so a changed setting takes effect at once.
		if(!TextUtils.isEmpty(NineGameClientApplication.getInstance().getPrefs().getString("pref_setting_client_api_host",""))){
			url = getPresetHost(type);
		} else {
			switch (type) {
				case 0:
					url = bizHost;
					break;
				case 1:
					url = sysHost;
					break;
				case 2:
					url = logHost;
					break;
				case 3:
					url = notifyHost;
					break;
				case 4:
					url = statHost;
					break;
				case 5:
					url = checkHost;
					break;
				default:
					url = bizHost;
					break;
			}
			Logger.info("Host#Url: " + url);
		}
		return url;
	}

	public String getHostUrl() {
		return getDefaultHost();
	}

	private String getPresetHost(int type) {
		String url;
		switch (type){
			case 0:
				url = buildHostUrl("biz");
				break;
			case 1:
				url = buildHostUrl("sys");
				break;
			case 2:
				url = buildHostUrl("log");
				break;
			case 3:
				url = buildHostUrl("notify");
				break;
			case 4:
				url = buildHostUrl("stat");
				break;
			case 5:
				url = buildHostUrl("check");
				break;
			default:
				url = buildHostUrl("biz");
				break;

		}
		return url;
	}

	@Override
	public void handleMessage(Message2 msg) {
		Logger.info("Host#Message Data: " + msg.obj);
		switch (msg.what) {
			case FLEX_PARAM_CHANGES:
				// msg.obj is turned into text and parsed as a JSON object. Only the keys present
				// overwrite their slots, and a parse failure is logged with every slot left as it
				// was.
				String change_result =String.valueOf(msg.obj);
				try {
					JSONObject changeJson = new JSONObject(change_result);

					if (changeJson.has("native_domain_biz")){
						bizHost = changeJson.getString("native_domain_biz");
					}

					if (changeJson.has("native_domain_sys")){
						sysHost = changeJson.getString("native_domain_sys");
					}

					if (changeJson.has("native_domain_notify")){
						notifyHost = changeJson.getString("native_domain_notify");
					}

					if (changeJson.has("native_domain_check")){
						checkHost = changeJson.getString("native_domain_check");
					}

					if (changeJson.has("native_domain_log")){
						logHost = changeJson.getString("native_domain_log");
					}

					if (changeJson.has("native_domain_stat")){
						statHost = changeJson.getString("native_domain_stat");
					}
				} catch (JSONException e) {
					Logger.warn("Host#ReceiveMessage Data: " + e);
				}
				Logger.info("Host#ApiHost Update");
			default:
				break;
		}
	}
}
