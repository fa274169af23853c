package cn.lanvitor.stubs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.core.request.ServerUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Starts every stand-in server on 127.0.0.1 ({@link ApiServer} for the six API slots,
 * {@link DnsServer} for HTTPDNS, {@link FileServer} for downloads and pictures,
 * {@link AccountServer} for sign-in) and points the app at them through its own settings:
 * <ul>
 * <li>pref "pref_setting_client_api_host" (SharedPreferences "NineGameClient") = the API base URL:
 * net/dns/ApiHost then uses it as the whole host of every slot;</li>
 * <li>flex params "native_domain_biz|sys|log|notify|stat|check" in "pref_flex_client_param" = the
 * same URL (the FlexParams fallback ApiHost reads at class init);</li>
 * <li>pref "pref_setting_httpdns_host" = the HTTPDNS base URL (UcdnsHelper.getDnsServers);</li>
 * <li>pref "pref_setting_client_account_api_host" = "127.0.0.1:port" (AccountManager.initApiHost /
 * AccountComponent), also handed to ServerUrls.setHost at once.</li>
 * </ul>
 * The API server learns the device's storage root (Environment.getExternalStorageDirectory), under
 * which it names the data set's /sdcard paths, as a server names paths on its device's storage.
 * Typical test use: {@code StandInServers s = StandInServers.start(); s.pointAppAt(app); ...
 * s.stop();}
 */
public class StandInServers {

	public static final String PREFS = "NineGameClient";
	public static final String PREF_API_HOST = "pref_setting_client_api_host";
	public static final String PREF_HTTPDNS_HOST = "pref_setting_httpdns_host";
	public static final String PREF_ACCOUNT_HOST = "pref_setting_client_account_api_host";
	public static final String PREF_FLEX = "pref_flex_client_param";
	public static final String[] SLOTS = { "biz", "sys", "log", "notify", "stat", "check" };

	public final FileServer files;
	public final ApiServer api;
	public final DnsServer dns;
	public final AccountServer account;

	private StandInServers(FileServer files, ApiServer api, DnsServer dns, AccountServer account) {
		this.files = files;
		this.api = api;
		this.dns = dns;
		this.account = account;
	}

	/** All four on free ports. */
	public static StandInServers start() throws Exception {
		return start(0, 0, 0, 0);
	}

	/** Ports 0 = any free port; the bound ones are in getXxxPort(). */
	public static StandInServers start(int apiPort, int dnsPort, int filePort, int accountPort) throws Exception {
		FileServer files = new FileServer();
		ApiServer api = new ApiServer(files);
		DnsServer dns = new DnsServer();
		AccountServer account = new AccountServer();
		api.setAccounts(account);
		StandInServers s = new StandInServers(files, api, dns, account);
		try {
			files.start(filePort);
			api.start(apiPort);
			dns.start(dnsPort);
			account.start(accountPort);
		} catch (IOException e) {
			s.stop();
			throw e;
		}
		return s;
	}

	public int getApiPort() {
		return api.getPort();
	}

	public int getDnsPort() {
		return dns.getPort();
	}

	public int getFilePort() {
		return files.getPort();
	}

	public int getAccountPort() {
		return account.getPort();
	}

	/** Writes the settings that send the app's traffic here (see the class comment). */
	public void pointAppAt(Context context) throws JSONException {
		SharedPreferences raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		write(raw.edit(), raw.getString(PREF_FLEX, "[]"));
		// The app reads through its own prefs object (a wrapper in the main process); write there too.
		NineGameClientApplication app = NineGameClientApplication.getInstance();
		SharedPreferences appPrefs = app == null ? null : app.getPrefs();
		if (appPrefs != null && appPrefs != raw) {
			write(appPrefs.edit(), raw.getString(PREF_FLEX, "[]"));
		}
		ServerUrls.setHost(account.getHostSetting());
		api.setStorageRoot(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	private void write(SharedPreferences.Editor editor, String flexJson) throws JSONException {
		editor.putString(PREF_API_HOST, api.getBaseUrl());
		editor.putString(PREF_HTTPDNS_HOST, dns.getBaseUrl());
		editor.putString(PREF_ACCOUNT_HOST, account.getHostSetting());
		editor.putString(PREF_FLEX, withDomains(flexJson).toString());
		editor.commit();
	}

	/** The stored flex list with every native_domain_* entry replaced by the API server. */
	private JSONArray withDomains(String flexJson) throws JSONException {
		JSONArray old;
		try {
			old = new JSONArray(flexJson == null ? "[]" : flexJson);
		} catch (JSONException e) {
			old = new JSONArray();
		}
		JSONArray out = new JSONArray();
		for (int i = 0; i < old.length(); i++) {
			JSONObject o = old.optJSONObject(i);
			if (o != null && !o.optString("key").startsWith("native_domain_")) {
				out.put(o);
			}
		}
		for (String slot : SLOTS) {
			out.put(new JSONObject().put("key", "native_domain_" + slot).put("value", api.getBaseUrl()));
		}
		return out;
	}

	/** Removes the settings pointAppAt wrote (the flex domains too). */
	public void unpointApp(Context context) throws JSONException {
		SharedPreferences raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		JSONArray old = new JSONArray(raw.getString(PREF_FLEX, "[]"));
		JSONArray out = new JSONArray();
		for (int i = 0; i < old.length(); i++) {
			JSONObject o = old.optJSONObject(i);
			if (o != null && !o.optString("key").startsWith("native_domain_")) {
				out.put(o);
			}
		}
		raw.edit().remove(PREF_API_HOST).remove(PREF_HTTPDNS_HOST).remove(PREF_ACCOUNT_HOST)
				.putString(PREF_FLEX, out.toString()).commit();
	}

	public void stop() {
		account.stop();
		dns.stop();
		api.stop();
		files.stop();
	}

	@Override
	public String toString() {
		return "api=" + api.getBaseUrl() + " dns=" + dns.getBaseUrl() + " files=" + files.getBaseUrl() + " account="
				+ account.getHostSetting();
	}
}
