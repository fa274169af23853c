/*
 * Answers each POST from in-memory state. serve decodes the Codec body, parses the envelope and
 * runs dispatch under the instance lock, so each service reads and changes accounts, sessions,
 * failure counts, captchas, SMS codes and tickets in one step. The RSA key pair is made anew for
 * each instance, so a password encrypted with another instance's key decrypts to null and gets
 * KEY_STALE.
 */
package cn.lanvitor.stubs;

import cn.lanvitor.biz.account.core.util.codec.Codec;
import cn.lanvitor.biz.account.core.util.crypto.Base64Codec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;

/**
 * Stands in for the account (sign-in) server of biz/account: POST /account/client/&lt;service&gt;,
 * bodies in the client's own "M9" wire format (read with Codec.decode, answered with Codec.encode),
 * request envelope {"id","data","client":{"ex","si",..}}, answer {"id","state":{"code","msg"},"data"}
 * with code 1 for success. Services: config.systemConfig (si + the RSA public key as Base64 X.509,
 * the format CryptoUtils reads), account.login, account.ticketLogin, account.sendSmsCode,
 * account.smsCodeLogin, account.register, account.changePassword, account.ucidHistoryByDevice,
 * account.updateNickname, account.logout and auth.getCaptcha (a PNG drawn here). Passwords arrive
 * RSA/ECB/PKCS1 encrypted with that key and are decrypted with the private half made at start.
 * Accounts start from stubs/data/account/accounts.json and live in memory; SMS codes, captchas and
 * sessions can be read by tests.
 */
public class AccountServer extends StubHttp {

	public static final int SUCCESS = 1;
	public static final int BAD_PARAMS = 10;
	public static final int SESSION_EXPIRED = 11;
	public static final int CAPTCHA_WRONG = 12;
	public static final int CAPTCHA_NEEDED = 13;
	public static final int SMS_TOO_FREQUENT = 20;
	public static final int WRONG_PASSWORD = 101;
	public static final int NO_ACCOUNT = 102;
	public static final int ACCOUNT_EXISTS = 104;
	public static final int KEY_STALE = 133;
	public static final int SMS_CODE_WRONG = 137;
	public static final int TICKET_INVALID = 139;

	/** One account as kept here. */
	public static final class Account {
		public final int ucid;
		public String account;
		public String password;
		public String nickName;
		public String mobile;
		public String email;

		Account(int ucid) {
			this.ucid = ucid;
		}
	}

	private static final class Session {
		final int ucid;
		final long expiresAt;

		Session(int ucid, long expiresAt) {
			this.ucid = ucid;
			this.expiresAt = expiresAt;
		}
	}

	private final KeyPair keyPair;
	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Integer> failures = new HashMap<String, Integer>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, Long> smsSentAt = new HashMap<String, Long>();
	private final Map<String, String> tickets = new HashMap<String, String>();
	private final Map<String, LinkedHashMap<Integer, String>> deviceHistory = new HashMap<String, LinkedHashMap<Integer, String>>();
	private final List<String> issuedSi = new ArrayList<String>();
	private int nextUcid = 200001;
	private int sessionTimeout = 3600;
	private int captchaAfterFailures = 3;
	private int smsIntervalSeconds = 60;
	private JSONObject switches = new JSONObject();

	public AccountServer() throws Exception {
		this(new JSONObject(readDataText("account/accounts.json")));
	}

	public AccountServer(JSONObject config) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024, random);
		keyPair = gen.generateKeyPair();
		JSONArray list = config.optJSONArray("accounts");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject a = list.getJSONObject(i);
			Account acc = new Account(a.getInt("ucid"));
			acc.account = a.optString("account", null);
			acc.password = a.optString("password", "");
			acc.nickName = a.optString("nickName", "");
			acc.mobile = a.optString("mobile", null);
			acc.email = a.optString("email", null);
			accounts.put(acc.ucid, acc);
			// nextUcid ends one above the highest loaded ucid, so addAccount does not reuse a
			// loaded one; with no ucid above 200000 it stays 200001.
			nextUcid = Math.max(nextUcid, acc.ucid + 1);
		}
		sessionTimeout = config.optInt("sessionTimeout", sessionTimeout);
		captchaAfterFailures = config.optInt("captchaAfterFailures", captchaAfterFailures);
		smsIntervalSeconds = config.optInt("smsIntervalSeconds", smsIntervalSeconds);
		if (config.optJSONObject("switch") != null) {
			switches = config.optJSONObject("switch");
		}
	}

	/** The host value the client wants ("127.0.0.1:port"; ServerUrls adds http:// and /account/client). */
	public String getHostSetting() {
		return "127.0.0.1:" + getPort();
	}

	/** Base64 X.509 public key, as config.systemConfig hands it out. */
	public String getPublicKey() {
		return Base64Codec.encode(keyPair.getPublic().getEncoded());
	}

	// ------------------------------------------------------------------ inspection for tests

	public synchronized Account account(int ucid) {
		return accounts.get(ucid);
	}

	public synchronized Account findAccount(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (name.equals(a.account) || name.equals(a.mobile) || name.equals(a.email) || name.equals(String.valueOf(a.ucid))) {
				return a;
			}
		}
		return null;
	}

	/** Adds an account; returns its ucid. */
	public synchronized int addAccount(String account, String password, String nickName, String mobile) {
		Account a = new Account(nextUcid++);
		a.account = account;
		a.password = password;
		a.nickName = nickName;
		a.mobile = mobile;
		accounts.put(a.ucid, a);
		return a.ucid;
	}

	/** The last SMS code sent to a mobile number, or null. */
	public synchronized String lastSmsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** The text of the last captcha issued for a user name, or null. */
	public synchronized String captchaFor(String userName) {
		return captchas.get(userName);
	}

	public synchronized boolean isSessionValid(String sid, int ucid) {
		Session s = sid == null ? null : sessions.get(sid);
		return s != null && s.ucid == ucid && s.expiresAt > System.currentTimeMillis();
	}

	public synchronized String nicknameOf(int ucid) {
		Account a = accounts.get(ucid);
		return a == null ? null : a.nickName;
	}

	/** Encrypts a password the way the client does (for tests that build requests by hand). */
	public String encryptPassword(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
		return Base64Codec.encode(cipher.doFinal(plain.getBytes(UTF8)));
	}

	// ------------------------------------------------------------------ transport

	@Override
	protected Reply serve(Incoming in) throws Exception {
		String prefix = "/account/client/";
		if (!"POST".equalsIgnoreCase(in.method) || !in.path.startsWith(prefix)) {
			return Reply.text(404, "text/html", "<html><body>not found</body></html>");
		}
		String service = in.path.substring(prefix.length());
		String text = Codec.decode(in.body);
		in.bodyText = text;
		if (text.length() == 0) {
			return Reply.text(400, "text/html", "<html><body>bad body</body></html>");
		}
		JSONObject req = new JSONObject(text);
		Object rawData = req.opt("data");
		JSONObject data = rawData instanceof JSONObject ? (JSONObject) rawData
				: rawData instanceof String && ((String) rawData).trim().startsWith("{") ? new JSONObject((String) rawData)
						: new JSONObject();
		JSONObject client = req.optJSONObject("client");
		Object[] result;
		synchronized (this) {
			result = dispatch(service, data, client == null ? new JSONObject() : client);
		}
		JSONObject answer = new JSONObject();
		answer.put("id", req.optLong("id", System.currentTimeMillis()));
		answer.put("state", new JSONObject().put("code", result[0]).put("msg", result[1]));
		answer.put("data", result[2] == null ? new JSONObject() : result[2]);
		return new Reply(200, "application/octet-stream", Codec.encode(answer.toString()));
	}

	private static Object[] ok(Object data) {
		return new Object[] { SUCCESS, "ok", data };
	}

	private static Object[] fail(int code, String msg) {
		return new Object[] { code, msg, new JSONObject() };
	}

	private Object[] dispatch(String service, JSONObject d, JSONObject client) throws Exception {
		if (service.equals("config.systemConfig")) {
			String si = client.optString("si", "");
			// An si is kept only when this instance issued it; an empty or unknown si is replaced
			// with a new one.
			if (si.length() == 0 || !issuedSi.contains(si)) {
				si = "si" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
				issuedSi.add(si);
			}
			JSONArray sw = new JSONArray();
			sw.put(new JSONObject().put("disableSmsCode", switches.optInt("disableSmsCode", 0)));
			sw.put(new JSONObject().put("disableDeviceVerify", switches.optInt("disableDeviceVerify", 1)));
			return ok(new JSONObject().put("si", si)
					.put("clientConfig", new JSONObject().put("securityKey", getPublicKey()).put("switch", sw)));
		}
		if (service.equals("auth.getCaptcha")) {
			String user = d.optString("userName", "");
			String code = String.format("%04d", random.nextInt(10000));
			captchas.put(user, code);
			return ok(new JSONObject().put("img", Base64Codec.encode(captchaPng(code))).put("actionType",
					d.optString("actionType")));
		}
		if (service.equals("account.login")) {
			String name = d.optString("account", "");
			Object[] captcha = checkCaptcha(name, d.optString("token", ""));
			if (captcha != null) {
				return captcha;
			}
			String password = decrypt(d.optString("password", ""));
			if (password == null) {
				return fail(KEY_STALE, "security key stale");
			}
			Account a = findAccount(name);
			if (a == null) {
				failed(name);
				return fail(NO_ACCOUNT, "no such account");
			}
			if (!password.equals(a.password)) {
				failed(name);
				return fail(WRONG_PASSWORD, "wrong password");
			}
			failures.remove(name);
			remember(client, a.ucid, d.optString("password"));
			return ok(sessionData(a).put("isCheckCaptcha", 0));
		}
		if (service.equals("account.ticketLogin")) {
			String mobile = d.optString("account", "");
			Object[] captcha = checkCaptcha(mobile, d.optString("token", ""));
			if (captcha != null) {
				return captcha;
			}
			String ticket = tickets.get(mobile);
			Account a = findAccount(mobile);
			if (ticket == null || !ticket.equals(d.optString("ticket")) || a == null) {
				failed(mobile);
				return fail(TICKET_INVALID, "ticket invalid");
			}
			failures.remove(mobile);
			return ok(sessionData(a));
		}
		if (service.equals("account.sendSmsCode")) {
			String mobile = d.optString("mobile", "");
			if (!mobile.matches("1\\d{10}")) {
				return fail(BAD_PARAMS, "bad mobile number");
			}
			if (switches.optInt("disableSmsCode", 0) == 1) {
				return fail(21, "sms login disabled");
			}
			Long last = smsSentAt.get(mobile);
			long now = System.currentTimeMillis();
			// Example: with the default 60 s and a resend 15 s later, the reply says retry in
			// (60000-15000)/1000+1 = 46 s.
			if (last != null && now - last < smsIntervalSeconds * 1000L) {
				return fail(SMS_TOO_FREQUENT, "too frequent, retry in " + ((smsIntervalSeconds * 1000L - (now - last)) / 1000 + 1) + " s");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(mobile, code);
			smsSentAt.put(mobile, now);
			return ok(new JSONObject().put("mobile", mobile).put("interval", smsIntervalSeconds));
		}
		if (service.equals("account.smsCodeLogin")) {
			String mobile = d.optString("mobile", "");
			Object[] captcha = checkCaptcha(mobile, d.optString("token", ""));
			if (captcha != null) {
				return captcha;
			}
			String code = smsCodes.get(mobile);
			if (code == null || !code.equals(d.optString("smsCode"))) {
				failed(mobile);
				return fail(SMS_CODE_WRONG, "wrong sms code");
			}
			// The code is single-use, so sending it again fails with SMS_CODE_WRONG and counts a
			// failure.
			smsCodes.remove(mobile);
			failures.remove(mobile);
			Account a = findAccount(mobile);
			if (a == null) {
				int ucid = addAccount(null, "", "用户" + mobile.substring(mobile.length() - 4), mobile);
				a = accounts.get(ucid);
			}
			String ticket = "tk" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			tickets.put(mobile, ticket);
			return ok(sessionData(a).put("ticket", ticket));
		}
		if (service.equals("account.register")) {
			String name = d.optString("account", "");
			String captchaText = d.optString("captcha", "");
			// Here a captcha is checked only when one is sent or one is pending for the name, not
			// after a run of failures.
			if (captchaText.length() > 0 || captchas.containsKey(name)) {
				String expected = captchas.get(name);
				if (expected == null) {
					return fail(CAPTCHA_NEEDED, "captcha needed");
				}
				if (!expected.equalsIgnoreCase(captchaText)) {
					return fail(CAPTCHA_WRONG, "captcha wrong");
				}
				captchas.remove(name);
			}
			String enc = d.optString("password", d.optString("encryptedPassword", ""));
			String password = decrypt(enc);
			if (password == null) {
				return fail(KEY_STALE, "security key stale");
			}
			if (password.length() < 6) {
				return fail(BAD_PARAMS, "password too short");
			}
			if (name.length() > 0 && findAccount(name) != null) {
				return fail(ACCOUNT_EXISTS, "account exists");
			}
			String nick = d.optString("nickname", "");
			// A name made of 1 plus ten digits is also stored as the mobile, so findAccount finds
			// the account under either field.
			int ucid = addAccount(name.length() > 0 ? name : null, password, nick, name.matches("1\\d{10}") ? name : null);
			Account a = accounts.get(ucid);
			if (a.account == null) {
				a.account = String.valueOf(ucid);
			}
			if (a.nickName == null || a.nickName.length() == 0) {
				a.nickName = "用户" + ucid;
			}
			a.email = d.optString("email", null);
			remember(client, ucid, enc);
			return ok(sessionData(a).put("isCheckCaptcha", 0));
		}
		if (service.equals("account.changePassword")) {
			Session s = session(d.optString("sid"));
			if (s == null) {
				return fail(SESSION_EXPIRED, "session expired");
			}
			String oldPw = decrypt(d.optString("oldPassword"));
			String newPw = decrypt(d.optString("newPassword"));
			if (oldPw == null || newPw == null) {
				return fail(KEY_STALE, "security key stale");
			}
			Account a = accounts.get(s.ucid);
			if (!oldPw.equals(a.password)) {
				return fail(WRONG_PASSWORD, "wrong password");
			}
			if (newPw.length() < 6) {
				return fail(BAD_PARAMS, "password too short");
			}
			a.password = newPw;
			// The sid used for the change is dropped, and sessionData issues a fresh one.
			sessions.remove(d.optString("sid"));
			return ok(sessionData(a));
		}
		if (service.equals("account.ucidHistoryByDevice")) {
			JSONArray uids = new JSONArray();
			LinkedHashMap<Integer, String> h = deviceHistory.get(deviceKey(client));
			if (h != null) {
				for (Map.Entry<Integer, String> e : h.entrySet()) {
					uids.put(new JSONObject().put("ucid", String.valueOf(e.getKey())).put("password", e.getValue()));
				}
			}
			return ok(new JSONObject().put("uids", uids));
		}
		if (service.equals("account.updateNickname")) {
			Session s = session(d.optString("sid"));
			if (s == null) {
				return fail(SESSION_EXPIRED, "session expired");
			}
			String nick = d.optString("nickName", "").trim();
			if (nick.length() == 0 || nick.length() > 20) {
				return fail(BAD_PARAMS, "bad nickname");
			}
			accounts.get(s.ucid).nickName = nick;
			return ok(new JSONObject().put("ucid", s.ucid).put("nickName", nick));
		}
		if (service.equals("account.logout")) {
			Session s = sessions.remove(d.optString("sid"));
			return s == null ? fail(SESSION_EXPIRED, "session expired") : ok(new JSONObject().put("ucid", s.ucid));
		}
		if (service.equals("account.qqLogin")) {
			return fail(BAD_PARAMS, "qq login is not offered here");
		}
		return fail(BAD_PARAMS, "unknown service " + service);
	}

	private Object[] checkCaptcha(String name, String token) {
		Integer f = failures.get(name);
		// Below captchaAfterFailures (3 by default) no captcha is asked for. A wrong token also
		// drops the stored captcha, so the next try needs a new auth.getCaptcha.
		if (f == null || f < captchaAfterFailures) {
			return null;
		}
		String expected = captchas.get(name);
		if (token == null || token.length() == 0 || expected == null) {
			return fail(CAPTCHA_NEEDED, "captcha needed");
		}
		if (!expected.equalsIgnoreCase(token)) {
			captchas.remove(name);
			return fail(CAPTCHA_WRONG, "captcha wrong");
		}
		captchas.remove(name);
		return null;
	}

	private void failed(String name) {
		Integer f = failures.get(name);
		failures.put(name, f == null ? 1 : f + 1);
	}

	private JSONObject sessionData(Account a) throws JSONException {
		String sid = "sid" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(a.ucid);
		sessions.put(sid, new Session(a.ucid, System.currentTimeMillis() + sessionTimeout * 1000L));
		return new JSONObject().put("ucid", a.ucid).put("sid", sid).put("timeout", sessionTimeout)
				.put("nickName", a.nickName == null ? "" : a.nickName);
	}

	private Session session(String sid) {
		Session s = sid == null ? null : sessions.get(sid);
		return s != null && s.expiresAt > System.currentTimeMillis() ? s : null;
	}

	private void remember(JSONObject client, int ucid, String encryptedPassword) {
		String key = deviceKey(client);
		LinkedHashMap<Integer, String> h = deviceHistory.get(key);
		if (h == null) {
			h = new LinkedHashMap<Integer, String>();
			deviceHistory.put(key, h);
		}
		// Removing first moves a returning ucid to the end, so ucidHistoryByDevice lists the
		// latest sign-in last.
		h.remove(ucid);
		h.put(ucid, encryptedPassword == null ? "" : encryptedPassword);
	}

	/** The device of a request: "uuid:" inside client.ex, else the si. */
	private static String deviceKey(JSONObject client) {
		String ex = client.optString("ex", "");
		for (String part : ex.split("\\|")) {
			if (part.startsWith("uuid:")) {
				return part.substring(5);
			}
		}
		return "si:" + client.optString("si", "");
	}

	/** RSA-decrypts a Base64 password; null when it was not made with this server's key. */
	private String decrypt(String base64) {
		if (base64 == null || base64.length() == 0) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
			return new String(cipher.doFinal(Base64Codec.decode(base64)), UTF8);
		} catch (Exception e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ captcha picture

	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111" };

	/** A small grey-on-white PNG of the digits (3x5 font, scale 4), made without java.awt. */
	static byte[] captchaPng(String text) throws IOException {
		int scale = 4;
		// Each digit takes 3 columns plus a 1-column gap, inside a margin of 1 unit. Four digits
		// at scale 4 give an image of (4*4+1)*4 = 68 by 7*4 = 28 pixels.
		int w = (text.length() * 4 + 1) * scale;
		int h = 7 * scale;
		byte[] raw = new byte[h * (w * 3 + 1)];
		for (int y = 0; y < h; y++) {
			int row = y * (w * 3 + 1);
			// Every scanline opens with filter byte 0, followed by 3 bytes of RGB per pixel.
			raw[row] = 0;
			for (int x = 0; x < w; x++) {
				boolean on = false;
				int cx = x / scale - 1;
				int cy = y / scale - 1;
				if (cx >= 0 && cy >= 0 && cy < 5) {
					int ch = cx / 4;
					int col = cx % 4;
					if (ch < text.length() && col < 3) {
						int digit = text.charAt(ch) - '0';
						on = digit >= 0 && digit <= 9 && DIGITS[digit].charAt(cy * 3 + col) == '1';
					}
				}
				byte v = (byte) (on ? 0x40 : 0xff);
				raw[row + 1 + x * 3] = v;
				raw[row + 2 + x * 3] = v;
				raw[row + 3 + x * 3] = v;
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, w);
		writeInt(ihdr, h);
		// Bit depth 8 and colour type 2 (RGB), then compression, filter and interlace all set to
		// 0.
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(png, "IHDR", ihdr.toByteArray());
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			int n = deflater.deflate(buf);
			z.write(buf, 0, n);
		}
		deflater.end();
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
