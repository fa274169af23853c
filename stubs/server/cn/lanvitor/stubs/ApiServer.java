/*
 * Routes each request in serve by its path: /s/ short links, .html form pages through servePage,
 * and the JSON envelope paths, whose service name goes through call into dispatch under the
 * instance lock. A binary/octet-stream body is read gzipped. Its answer is gzipped and then passed
 * through AppUtils.encryptBytes, so the client gets the same format back. Answers are rebuilt from
 * dataSet on every call. Per-user follows, bookings and got gifts, counts of handed-out codes and
 * short links live in maps, while recorded and pendingNotify each lock on themselves.
 */
package cn.lanvitor.stubs;

import cn.lanvitor.api.http.HttpApi;
import cn.lanvitor.biz.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stands in for the app's API hosts, all six slots (biz, sys, log, notify, stat, check: see
 * net/dns/ApiHost), as one server. It answers what net/operation/*, HttpApi and the JS bridge send:
 * <ul>
 * <li>POST /api/&lt;service&gt; and POST /combine with the JSON envelope of RequestHelper/ApiRequest
 * ({"client":{..,"ucid","sid","uuid"},"data":..,"page":{page,size}}); /combine carries a list of
 * {id, service, data, page} and gets {id: sub-reply} back. Replies are {"id","state":{"code","msg"},
 * "data","page"[,"notify"]}, code 2000000 on success.</li>
 * <li>HttpApi.postJson bodies (Content-Type binary/octet-stream): read and written through the
 * app's own HttpApi.readGzipString / AppUtils.encryptBytes + HttpApi.gzip.</li>
 * <li>The form/GET pages: /upgrade.html, /upgrade_templates.html, /tclient/splashupdate.html,
 * /autocomplete.html, /tclient.html, /tclient/getdatapkginfo.html, /tclient/getnoticelist.html,
 * the report.html page; /api/notify.check takes a bare JSON body.</li>
 * <li>Any other GET (the flex domain probe of net/dns/FlexParamSync) gets 200.</li>
 * </ul>
 * Every answer is computed from the request and the data set stubs/data/api/dataset.json (games,
 * packages, categories, ranks, gifts, articles, ads, activities, events, notices, client versions).
 * Follows, booked and got gifts are kept per user (client ucid, or the device uuid when signed
 * out); uploads, logs, stats, comments and reports are recorded in memory ({@link #recorded}).
 * File URLs in answers point at the {@link FileServer} given to the constructor.
 */
public class ApiServer extends StubHttp {

	public static final int OK = 2000000;
	public static final int BAD_PARAMS = 5000001;
	public static final int UNKNOWN_SERVICE = 5000002;
	public static final int NOT_LOGGED_IN = 5000014;
	public static final int NO_CODE_LEFT = 5000020;
	public static final int ALREADY_DONE = 5000021;
	public static final int NOT_STARTED = 5000022;

	private final JSONObject dataSet;
	private final FileServer files;
	private AccountServer accounts;
	private String storageRoot = "/sdcard";

	private final Map<String, LinkedHashMap<Integer, Long>> follows = new HashMap<String, LinkedHashMap<Integer, Long>>();
	private final Map<String, List<JSONObject>> followOps = new HashMap<String, List<JSONObject>>();
	private final Map<String, LinkedHashMap<Integer, String>> giftsGot = new HashMap<String, LinkedHashMap<Integer, String>>();
	private final Map<String, LinkedHashMap<Integer, Long>> giftsBooked = new HashMap<String, LinkedHashMap<Integer, Long>>();
	private final Map<String, List<String>> registrations = new HashMap<String, List<String>>();
	private final Map<Integer, Integer> codesHandedOut = new HashMap<Integer, Integer>();
	private final Map<String, List<JSONObject>> recorded = new LinkedHashMap<String, List<JSONObject>>();
	private final List<String> shortUrls = new ArrayList<String>();
	private final List<JSONObject> pendingNotify = new ArrayList<JSONObject>();

	public ApiServer(FileServer files) throws IOException, JSONException {
		this(new JSONObject(readDataText("api/dataset.json")), files);
	}

	public ApiServer(JSONObject dataSet, FileServer files) {
		this.dataSet = dataSet;
		this.files = files;
	}

	/** Lets user.basic.getUserInfo look up nicknames and sessions. */
	public void setAccounts(AccountServer accounts) {
		this.accounts = accounts;
	}

	/** The storage root of the device the app runs on: the data set's /sdcard paths are named under it. */
	public void setStorageRoot(String root) {
		storageRoot = root;
	}

	/** The live data set: answers read it on every call, so a test may change it (e.g. client.latest.versionCode). */
	public JSONObject getDataSet() {
		return dataSet;
	}

	// ------------------------------------------------------------------ inspection for tests

	/** Data posted to a service (e.g. "client.upload.applist", "client.log.debug", "report"), oldest first. */
	public List<JSONObject> recorded(String service) {
		synchronized (recorded) {
			List<JSONObject> list = recorded.get(service);
			return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
		}
	}

	/** The user key the per-user state is kept under: "u"+ucid when signed in, else "d"+uuid. */
	public static String userKey(int ucid, String uuid) {
		return ucid > 0 ? "u" + ucid : "d" + uuid;
	}

	/** Game ids a user follows (see {@link #userKey}). */
	public synchronized List<Integer> followedBy(String user) {
		LinkedHashMap<Integer, Long> m = follows.get(user);
		return m == null ? new ArrayList<Integer>() : new ArrayList<Integer>(m.keySet());
	}

	/** Gift id -> code the user got. */
	public synchronized Map<Integer, String> giftsGotBy(String user) {
		LinkedHashMap<Integer, String> m = giftsGot.get(user);
		return m == null ? new LinkedHashMap<Integer, String>() : new LinkedHashMap<Integer, String>(m);
	}

	/** Gift ids the user booked. */
	public synchronized List<Integer> giftsBookedBy(String user) {
		LinkedHashMap<Integer, Long> m = giftsBooked.get(user);
		return m == null ? new ArrayList<Integer>() : new ArrayList<Integer>(m.keySet());
	}

	/** A "notify" object to attach to the next JSON envelope answered (NotifyChecker reads it). */
	public void queueNotify(JSONObject notify) {
		synchronized (pendingNotify) {
			pendingNotify.add(notify);
		}
	}

	private void record(String service, JSONObject entry) {
		synchronized (recorded) {
			List<JSONObject> list = recorded.get(service);
			if (list == null) {
				list = new ArrayList<JSONObject>();
				recorded.put(service, list);
			}
			list.add(entry);
		}
	}

	// ------------------------------------------------------------------ transport

	@Override
	protected Reply serve(Incoming in) throws Exception {
		String type = in.header("Content-Type");
		// An empty body stays plain text even with that type, and its answer is then not encrypted
		// either.
		boolean encrypted = type != null && type.startsWith("binary/octet-stream") && in.body.length > 0;
		String text;
		if (encrypted) {
			text = HttpApi.readGzipString(new ByteArrayInputStream(in.body));
		} else {
			text = new String(in.body, UTF8);
		}
		in.bodyText = text;
		String path = in.path;

		if (path.startsWith("/s/") && "GET".equalsIgnoreCase(in.method)) {
			return shortUrlRedirect(path.substring(3));
		}
		if (path.endsWith(".html")) {
			JSONObject form = new JSONObject();
			for (Map.Entry<String, String> e : in.params.entrySet()) {
				form.put(e.getKey(), e.getValue());
			}
			Object page = servePage(path, form);
			if (page != null) {
				return Reply.text(200, "application/json; charset=UTF-8", page.toString());
			}
			return Reply.text(404, "text/plain", "no page " + path);
		}
		if (path.equals("/combine") || path.startsWith("/api/") || path.startsWith("/op.") || path.startsWith("/layout.")) {
			JSONObject envelope = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
			JSONObject answer;
			if (path.equals("/combine")) {
				answer = combine(envelope);
			} else {
				// /api/x gives x, while /op.x and /layout.x drop only the slash, so both forms
				// reach the same dispatch names.
				String service = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
				if (service.equals("notify.check")) {
					answer = notifyCheck(envelope);
				} else {
					answer = envelope(envelope.opt("id"), call(service, envelope));
				}
			}
			// One queued notify rides on each JSON answer, oldest first; a /combine answer carries
			// a single one for the whole batch.
			synchronized (pendingNotify) {
				if (!pendingNotify.isEmpty()) {
					answer.put("notify", pendingNotify.remove(0));
				}
			}
			return json(in, answer, encrypted);
		}
		// Any other GET or HEAD, whatever its path, gets a 200 probe.
		if ("GET".equalsIgnoreCase(in.method) || "HEAD".equalsIgnoreCase(in.method)) {
			JSONObject probe = new JSONObject();
			probe.put("state", state(200, "ok"));
			probe.put("data", new JSONObject().put("server", "stand-in").put("currTime", now()));
			return Reply.text(200, "application/json; charset=UTF-8", probe.toString());
		}
		return Reply.text(404, "text/plain", "unknown path " + path);
	}

	private static Reply json(Incoming in, JSONObject answer, boolean encrypted) throws IOException {
		byte[] plain = answer.toString().getBytes(UTF8);
		if (encrypted) {
			return new Reply(200, "binary/octet-stream", AppUtils.encryptBytes(HttpApi.gzip(plain)));
		}
		String accept = in.header("Accept-Encoding");
		// Plain answers are gzipped only when the request's Accept-Encoding names gzip.
		if (accept != null && accept.contains("gzip")) {
			Reply r = new Reply(200, "application/json; charset=UTF-8", HttpApi.gzip(plain));
			r.headers.put("Content-Encoding", "gzip");
			return r;
		}
		return new Reply(200, "application/json; charset=UTF-8", plain);
	}

	/** Result of one service call. */
	static final class Result {
		int code = OK;
		String msg = "ok";
		Object data;
		JSONObject page;

		static Result ok(Object data) {
			Result r = new Result();
			r.data = data;
			return r;
		}

		static Result error(int code, String msg) {
			Result r = new Result();
			r.code = code;
			r.msg = msg;
			return r;
		}
	}

	/** One service call: its data, page and the caller's client block. */
	static final class Call {
		String service;
		Object data;
		JSONObject page;
		JSONObject client;

		JSONObject obj() {
			return data instanceof JSONObject ? (JSONObject) data : new JSONObject();
		}

		JSONArray arr() {
			return data instanceof JSONArray ? (JSONArray) data : new JSONArray();
		}

		int ucid() {
			return client == null ? 0 : client.optInt("ucid", 0);
		}

		String sid() {
			return client == null ? "" : client.optString("sid", "");
		}

		String uuid() {
			return client == null ? "" : client.optString("uuid", "");
		}

		/** "u"+ucid when signed in, else "d"+uuid. */
		String user() {
			return ucid() > 0 ? "u" + ucid() : "d" + uuid();
		}

		int pageNo() {
			// Page numbers below 1 become 1. Without a page block the call gets page 1 at the
			// caller's default size.
			return page == null ? 1 : Math.max(1, page.optInt("page", 1));
		}

		int pageSize(int def) {
			return page == null ? def : Math.max(1, page.optInt("size", def));
		}
	}

	private JSONObject combine(JSONObject envelope) throws JSONException {
		JSONObject all = new JSONObject();
		JSONArray calls = envelope.optJSONArray("data");
		if (calls == null) {
			return envelope(envelope.opt("id"), Result.error(BAD_PARAMS, "combine needs a list"));
		}
		for (int i = 0; i < calls.length(); i++) {
			JSONObject c = calls.optJSONObject(i);
			if (c == null) {
				continue;
			}
			JSONObject sub = new JSONObject();
			sub.put("client", envelope.optJSONObject("client"));
			sub.put("data", c.opt("data"));
			sub.put("page", c.optJSONObject("page"));
			// Sub-replies are keyed by call id. Calls that lack an id all use the key "", so only
			// the last of them is kept.
			all.put(c.optString("id"), envelope(c.opt("id"), call(c.optString("service"), sub)));
		}
		return envelope(envelope.opt("id"), Result.ok(all));
	}

	private static JSONObject envelope(Object id, Result r) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", id == null ? String.valueOf(System.currentTimeMillis()) : id);
		o.put("state", state(r.code, r.msg));
		if (r.data != null) {
			o.put("data", r.data);
		}
		if (r.page != null) {
			o.put("page", r.page);
		}
		return o;
	}

	private static JSONObject state(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private Result call(String service, JSONObject envelope) {
		Call c = new Call();
		c.service = service;
		c.data = envelope.opt("data");
		c.page = envelope.optJSONObject("page");
		c.client = envelope.optJSONObject("client");
		try {
			// Each /combine sub-call takes this lock on its own, so other requests may run between
			// them. Any exception becomes a BAD_PARAMS reply that carries its text.
			synchronized (this) {
				return dispatch(c);
			}
		} catch (Exception e) {
			return Result.error(BAD_PARAMS, e.toString());
		}
	}

	// ------------------------------------------------------------------ services

	private Result dispatch(Call c) throws Exception {
		String s = c.service;
		if (s.equals("layout.navigation.getNavigationInfo")) {
			JSONArray list = new JSONArray();
			// IndexNavInfoOperation.parseNavList reads bare names, one a navigation slot.
			for (JSONObject n : each("navigation")) {
				list.put(n.optString("name"));
			}
			return Result.ok(new JSONObject().put("type", c.obj().optString("type", "1")).put("list", list));
		}
		if (s.equals("op.ad.adm.getActivityAd")) {
			return textPics(c, "activities");
		}
		if (s.equals("op.ad.adm.getTextPicList")) {
			return textPics(c, "ads");
		}
		if (s.equals("op.ad.adm.getGameList")) {
			return adGames(c);
		}
		if (s.equals("op.ad.adm.getEventGameList")) {
			return eventGames(c);
		}
		if (s.equals("article.collection.getNewsList") || s.equals("article.basic.list") || s.equals("article.basic.getDetail")) {
			return articles(c);
		}
		if (s.equals("article.strategy")) {
			return strategy(c);
		}
		if (s.equals("article.basic.forum.getBoardUrlByGameId")) {
			JSONArray list = new JSONArray();
			JSONArray ids = c.obj().optJSONArray("gameIds");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject g = game(ids.optInt(i));
				if (g != null) {
					list.put(new JSONObject().put("gameId", g.getInt("id"))
							.put("boardUrl", fileUrl("html/forum.html") + "?gameId=" + g.getInt("id")));
				}
			}
			return Result.ok(new JSONObject().put("list", list));
		}
		if (s.equals("game.basic.data.getRefInfo")) {
			JSONObject g = game(c.obj().optInt("gameId"));
			if (g == null) {
				return Result.error(BAD_PARAMS, "no such game");
			}
			return Result.ok(new JSONObject().put("gameId", g.getInt("id"))
					.put("dataUrl", fileUrl("html/ref.html") + "?gameId=" + g.getInt("id")));
		}
		if (s.equals("game.basic.data.getDetail")) {
			return detail(c);
		}
		if (s.equals("game.basic.data.getGameStatus")) {
			return gameStatus(c);
		}
		if (s.equals("game.basic.getUpdatableApps")) {
			return updatable(c);
		}
		if (s.equals("game.basic.getGameIdForPkg")) {
			JSONArray out = new JSONArray();
			JSONArray in = c.arr();
			for (int i = 0; i < in.length(); i++) {
				JSONObject item = in.optJSONObject(i);
				String pkg = item == null ? in.optString(i) : item.optString("pkgName", item.optString("packageName"));
				JSONObject g = gameByPackage(pkg);
				if (g != null) {
					out.put(new JSONObject().put("gameId", g.getInt("id")).put("gameName", g.optString("name"))
							.put("packageName", pkg));
				}
			}
			return Result.ok(out);
		}
		if (s.equals("game.categoryRank.getGameList")) {
			return rank(c);
		}
		if (s.equals("game.categoryRank.getTagList")) {
			// CategoryRankPage reads a bare array of {orderId, tag, name}.
			JSONArray tags = new JSONArray(dataSet.optJSONArray("rankTags").toString());
			for (int i = 0; i < tags.length(); i++) {
				tags.getJSONObject(i).put("orderId", i + 1);
			}
			return Result.ok(tags);
		}
		if (s.equals("game.category.getInfo")) {
			return categories(c);
		}
		if (s.equals("game.search.listByPkgName")) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (String pkg : c.obj().optString("pkgName").split(",")) {
				JSONObject g = gameByPackage(pkg.trim());
				if (g != null) {
					found.add(g);
				}
			}
			return pagedGames(c, found, 10, null);
		}
		if (s.equals("game.search.listByKeyword")) {
			String kw = c.obj().optString("keyword").trim();
			return pagedGames(c, kw.length() == 0 ? new ArrayList<JSONObject>() : searchGames(kw), 20, null);
		}
		if (s.equals("game.msg.getNetGameInfoList")) {
			return netGameInfo(c);
		}
		if (s.equals("game.msg.getFollowMsgList")) {
			return followMessages(c);
		}
		if (s.equals("client.basic.getServerInfo")) {
			return Result.ok(new JSONObject().put("currTime", formatTime(now())).put("currTimestamp", now()));
		}
		if (s.equals("layout.discovery.getList")) {
			return discovery(c);
		}
		if (s.equals("client.basic.config.list")) {
			JSONArray list = new JSONArray();
			JSONObject client = dataSet.optJSONObject("client");
			JSONArray flex = client == null ? null : client.optJSONArray("flex");
			for (int i = 0; flex != null && i < flex.length(); i++) {
				list.put(new JSONObject(flex.getJSONObject(i).toString()));
			}
			for (String slot : new String[] { "biz", "sys", "log", "notify", "stat", "check" }) {
				// Every host slot points back at this server, so whichever slot the app uses
				// reaches it.
				list.put(new JSONObject().put("key", "native_domain_" + slot).put("value", getBaseUrl()));
			}
			record(s, c.obj());
			return Result.ok(new JSONObject().put("list", list).put("lastTime", now()));
		}
		if (s.equals("client.basic.getSplashList")) {
			// PromoteSplashTask: the rule's settings and time window at the top, each item's image as "url".
			JSONObject rule = new JSONObject(dataSet.getJSONObject("client").optJSONObject("splashRule").toString());
			JSONArray list = new JSONArray();
			long start = Long.MAX_VALUE;
			long end = 0;
			for (JSONObject sp : eachIn(dataSet.optJSONObject("client"), "splashList")) {
				// A splash without endTime never ends. start and end become the earliest start and
				// the latest end among the kept items, and they stay Long.MAX_VALUE and 0 when
				// none is kept.
				if (sp.optLong("endTime", Long.MAX_VALUE) > now()) {
					list.put(new JSONObject().put("code", String.valueOf(sp.optInt("id"))).put("url", fileUrl(sp.optString("img")))
							.put("name", sp.optString("name")).put("gameId", sp.optInt("gameId"))
							.put("clickUrl", fileUrl(sp.optString("url"))));
					start = Math.min(start, sp.optLong("startTime"));
					end = Math.max(end, sp.optLong("endTime"));
				}
			}
			return Result.ok(rule.put("startTime", formatTime(start)).put("endTime", formatTime(end)).put("list", list));
		}
		if (s.equals("client.basic.getShortUrl")) {
			JSONArray in = c.obj().optJSONArray("list");
			JSONArray out = new JSONArray();
			for (int i = 0; in != null && i < in.length(); i++) {
				String url = in.optString(i);
				int idx = shortUrls.indexOf(url);
				if (idx < 0) {
					shortUrls.add(url);
					idx = shortUrls.size() - 1;
				}
				// The key is the list index in base 36, so index 36 gives "/s/10". A URL already
				// listed keeps its index.
				out.put(getBaseUrl() + "/s/" + Integer.toString(idx, 36));
			}
			return Result.ok(new JSONObject().put("list", out));
		}
		if (s.equals("op.ka.basic.getIncrCount")) {
			long last = parseTime(c.obj().optString("lastTime"));
			int n = 0;
			for (JSONObject gift : each("gifts")) {
				if (gift.optLong("createTime") > last) {
					n++;
				}
			}
			return Result.ok(new JSONObject().put("incrCount", n).put("currTime", now()));
		}
		if (s.equals("op.ka.basic.listGot")) {
			return listGot(c);
		}
		if (s.equals("op.ka.basic.listBooked")) {
			return listBooked(c, false);
		}
		if (s.equals("op.ka.msg.bookedUpdateList")) {
			return listBooked(c, true);
		}
		if (s.startsWith("op.ka.activity.")) {
			return activity(c, s.substring("op.ka.activity.".length()));
		}
		if (s.equals("op.ka.gift.listGetableByGid") || s.equals("op.ka.gift.listGetable")) {
			return getableGifts(c, s.endsWith("ByGid"));
		}
		if (s.equals("op.act.prize.list") || s.equals("op.act.score.rank")) {
			return activityEntries(c, s.endsWith("rank"));
		}
		if (s.startsWith("op.ka.gift.search")) {
			return giftSearch(c);
		}
		if (s.equals("user.follow.followGame") || s.equals("user.follow.unFollowGame")) {
			return follow(c, s.endsWith("followGame") && !s.endsWith("unFollowGame"));
		}
		if (s.equals("user.follow.getFollowList")) {
			JSONArray out = new JSONArray();
			LinkedHashMap<Integer, Long> m = follows.get(c.user());
			if (m != null) {
				for (Map.Entry<Integer, Long> e : m.entrySet()) {
					out.put(followEntry(e.getKey(), 1, e.getValue()));
				}
			}
			return Result.ok(out);
		}
		if (s.equals("user.follow.getFollowOperationList")) {
			long last = c.obj().optLong("lastTime", -1);
			JSONArray out = new JSONArray();
			List<JSONObject> ops = followOps.get(c.user());
			for (int i = 0; ops != null && i < ops.size(); i++) {
				if (ops.get(i).optLong("time") > last) {
					out.put(ops.get(i));
				}
			}
			return Result.ok(out);
		}
		if (s.equals("user.basic.getUserInfo")) {
			return userInfo(c);
		}
		if (s.equals("user.comment.addCommentScore")) {
			JSONObject d = c.obj();
			int score = d.optInt("score", -1);
			if (game(d.optInt("gameId")) == null || score < 1 || score > 10) {
				return Result.error(BAD_PARAMS, "bad game or score");
			}
			record(s, new JSONObject(d.toString()).put("user", c.user()));
			int n = recorded(s).size();
			return Result.ok(new JSONObject().put("gameId", d.optInt("gameId")).put("commentCount", n));
		}
		if (s.equals("client.upload.applist") || s.equals("client.upload.info") || s.equals("client.upload.launchTime")
				|| s.equals("client.log.debug") || s.equals("client.log.stat")) {
			JSONObject entry = new JSONObject();
			entry.put("data", c.data);
			entry.put("ex", c.client == null ? null : c.client.optJSONObject("ex"));
			entry.put("user", c.user());
			record(s, entry);
			// received is the array length for a bare array, else the size of data.logs, else 1.
			int count = c.data instanceof JSONArray ? ((JSONArray) c.data).length()
					: c.obj().optJSONArray("logs") != null ? c.obj().optJSONArray("logs").length() : 1;
			return Result.ok(new JSONObject().put("received", count));
		}
		return Result.error(UNKNOWN_SERVICE, "unknown service " + s);
	}

	private JSONObject notifyCheck(JSONObject body) throws JSONException {
		record("notify.check", body);
		JSONObject o = new JSONObject();
		o.put("state", state(OK, "ok"));
		o.put("data", new JSONObject().put("uuid", body.optString("uuid")).put("received", true));
		return o;
	}

	private Reply shortUrlRedirect(String key) {
		int idx;
		try {
			idx = Integer.parseInt(key, 36);
		} catch (NumberFormatException e) {
			return Reply.text(404, "text/plain", "no such link");
		}
		// shortUrls is filled inside dispatch, which holds this same lock.
		synchronized (this) {
			if (idx < 0 || idx >= shortUrls.size()) {
				return Reply.text(404, "text/plain", "no such link");
			}
			Reply r = new Reply(302, "text/plain", new byte[0]);
			r.headers.put("Location", shortUrls.get(idx));
			return r;
		}
	}

	private Result textPics(Call c, String set) throws JSONException {
		JSONObject d = c.obj();
		int type = d.optInt("type", 100);
		int exclude = d.optInt("activityId", 0);
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		for (JSONObject ad : each(set)) {
			if (ad.optInt("type") == type && ad.optInt("id") != exclude) {
				chosen.add(ad);
			}
		}
		// Sorted with the newest modifyTime first, then cut to the requested page.
		Collections.sort(chosen, byLongDesc("modifyTime"));
		Result r = Result.ok(null);
		List<JSONObject> part = page(c, chosen, 10, r);
		JSONArray adms = new JSONArray();
		for (JSONObject ad : part) {
			JSONObject g = game(ad.optInt("gameId"));
			adms.put(new JSONObject().put("admId", ad.optInt("id")).put("id", ad.optInt("id"))
					.put("gameId", ad.optInt("gameId")).put("adWord", ad.optString("title"))
					.put("title", ad.optString("title")).put("imageUrl", fileUrl(ad.optString("image")))
					.put("url", fileUrl(ad.optString("page"))).put("modifyTime", ad.optLong("modifyTime"))
					.put("commentTotal", articleCount(ad.optInt("gameId")))
					.put("p1", g == null ? "" : g.optString("name")));
		}
		r.data = new JSONObject().put("adpId", type).put("currTime", now()).put("adms", adms).put("page", r.page);
		return r;
	}

	private Result adGames(Call c) throws JSONException {
		int type = c.obj().optInt("type", 500);
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		JSONObject adGames = dataSet.optJSONObject("adGames");
		JSONArray ids = adGames == null ? null : adGames.optJSONArray(String.valueOf(type));
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++) {
				JSONObject g = game(ids.optInt(i));
				if (g != null) {
					chosen.add(g);
				}
			}
		} else {
			chosen.addAll(each("games"));
			Collections.sort(chosen, byLongDesc("hotValue"));
		}
		Result r = pagedGames(c, chosen, 10, null);
		JSONObject data = (JSONObject) r.data;
		JSONArray list = data.getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			int gid = item.getJSONObject("game").getInt("id");
			// admId is type*10000+gameId, so type 500 and game 7 give 5000007.
			item.put("adm", new JSONObject().put("admId", type * 10000 + gid).put("adpId", type).put("gameId", gid)
					.put("adWord", item.getJSONObject("game").optString("name")));
		}
		data.put("adpId", type).put("summary", "ad position " + type).put("page", r.page);
		return r;
	}

	private Result eventGames(Call c) throws JSONException {
		int type = c.obj().optInt("type", 100);
		List<JSONObject> events = new ArrayList<JSONObject>();
		for (JSONObject e : each("events")) {
			if (e.optInt("type") == type && game(e.optInt("gameId")) != null) {
				events.add(e);
			}
		}
		Result r = Result.ok(null);
		List<JSONObject> part = page(c, events, 10, r);
		JSONArray list = new JSONArray();
		for (JSONObject e : part) {
			JSONObject item = gameItem(game(e.optInt("gameId")));
			item.put("adm", new JSONObject().put("admId", type * 10000 + e.optInt("gameId")).put("adpId", type)
					.put("gameId", e.optInt("gameId")));
			item.put("eventinfo", new JSONObject().put("title", e.optString("title"))
					.put("beginTime", e.optString("beginTime")).put("dimBeginTime", e.optString("dimBeginTime"))
					.put("type", String.valueOf(type)));
			list.put(item);
		}
		r.data = new JSONObject().put("adpId", type).put("list", list);
		return r;
	}

	private Result articles(Call c) throws JSONException {
		JSONObject d = c.obj();
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		for (JSONObject a : each("articles")) {
			if (d.has("id") && a.optInt("id") != d.optInt("id")) {
				continue;
			}
			if (d.has("fid") && a.optInt("fid") != d.optInt("fid")) {
				continue;
			}
			if (c.service.equals("article.collection.getNewsList") && d.has("type") && a.optInt("type") != d.optInt("type")) {
				continue;
			}
			if (d.has("gameId") && a.optInt("gameId") != d.optInt("gameId")) {
				continue;
			}
			chosen.add(a);
		}
		Collections.sort(chosen, byLongDesc("publishTime"));
		Result r = Result.ok(null);
		JSONArray list = new JSONArray();
		// Both lists are read by GameArticle.parseArticles (home newGameBroke entry and the 5801
		// NewGameBrokeOperation): a bare array with imgUrl/createTime.
		for (JSONObject a : page(c, chosen, 10, r)) {
			JSONObject item = articleJson(a);
			// imageUrl is moved to imgUrl by a remove and put, and createTime is publishTime
			// formatted as text.
			item.put("imgUrl", item.remove("imageUrl")).put("createTime", formatTime(a.optLong("publishTime")));
			list.put(item);
		}
		r.data = list;
		return r;
	}

	/**
	 * AssistantActivity.applyCache: groupType 0 (no typed groups), one strategy entry for the
	 * game, its logo and a button (name, article id) per strategy article.
	 */
	private Result strategy(Call c) throws JSONException {
		JSONObject g = gameByPackage(c.obj().optString("apk"));
		JSONArray strategy = new JSONArray();
		if (g != null) {
			JSONArray level = new JSONArray();
			for (JSONObject a : each("articles")) {
				if (a.optInt("gameId") == g.getInt("id") && a.optBoolean("strategy")) {
					level.put(new JSONObject().put("name", a.optString("title")).put("article", String.valueOf(a.optInt("id"))));
				}
			}
			strategy.put(new JSONObject().put("iconUrl", fileUrl(g.optString("logo"))).put("level", level));
		}
		return Result.ok(new JSONObject().put("groupType", 0).put("strategy", strategy));
	}

	private Result detail(Call c) throws JSONException {
		JSONObject g = game(c.obj().optInt("gameId"));
		if (g == null) {
			return Result.error(BAD_PARAMS, "no such game");
		}
		JSONObject item = gameItem(g);
		JSONObject cat = category(g.optInt("categoryId"));
		item.put("category", cat == null ? null : new JSONObject().put("id", cat.optInt("id"))
				.put("name", cat.optString("name")).put("tag", cat.optString("tag")));
		JSONArray gifts = new JSONArray();
		for (JSONObject gift : each("gifts")) {
			if (gift.optInt("gameId") == g.getInt("id")) {
				gifts.put(giftBrief(gift));
			}
		}
		item.put("gifts", gifts);
		JSONArray arts = new JSONArray();
		for (JSONObject a : each("articles")) {
			if (a.optInt("gameId") == g.getInt("id")) {
				arts.put(articleJson(a));
			}
		}
		item.put("articles", arts);
		item.put("isFollow", isFollowing(c.user(), g.getInt("id")));
		item.put("followCount", followerCount(g.getInt("id")));
		item.put("comments", commentSummary(g.getInt("id")));
		// GameDetailNativePage.parseGameInfo reads an array and takes its first item.
		return Result.ok(new JSONArray().put(item));
	}

	private Result gameStatus(Call c) throws JSONException {
		JSONArray ids = c.obj().optJSONArray("gameIds");
		long last = c.obj().optLong("lastTime", 0);
		JSONArray list = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject g = game(ids.optInt(i));
			if (g == null) {
				continue;
			}
			int gid = g.getInt("id");
			long modify = g.optLong("createTime");
			int newGifts = 0;
			int giftCount = 0;
			for (JSONObject gift : each("gifts")) {
				if (gift.optInt("gameId") == gid) {
					giftCount++;
					modify = Math.max(modify, gift.optLong("createTime"));
					if (gift.optLong("createTime") > last) {
						newGifts++;
					}
				}
			}
			int newArticles = 0;
			int strategies = 0;
			for (JSONObject a : each("articles")) {
				if (a.optInt("gameId") == gid) {
					modify = Math.max(modify, a.optLong("publishTime"));
					if (a.optLong("publishTime") > last) {
						newArticles++;
					}
					strategies += a.optBoolean("strategy") ? 1 : 0;
				}
			}
			// hasForum: article.basic.forum.getBoardUrlByGameId has a board for every game.
			list.put(new JSONObject().put("gameId", gid).put("modifyTime", formatTime(modify))
					.put("hasKa", giftCount > 0 ? 1 : 0).put("hasStrategy", strategies > 0 ? 1 : 0).put("hasForum", 1)
					.put("giftCount", giftCount).put("hasIncrKa", newGifts > 0 ? 1 : 0).put("incrKaCount", newGifts)
					.put("newArticleCount", newArticles).put("isFollow", isFollowing(c.user(), gid))
					.put("operationStatus", g.optString("operationStatus"))
					.put("versionCode", g.getJSONObject("pkg").optInt("versionCode")));
		}
		return Result.ok(new JSONObject().put("list", list).put("currTime", now()));
	}

	private Result updatable(Call c) throws JSONException {
		JSONObject out = new JSONObject();
		JSONArray in = c.arr();
		for (int i = 0; i < in.length(); i++) {
			JSONObject item = in.optJSONObject(i);
			if (item == null) {
				continue;
			}
			String pkgName = item.optString("pkgName", item.optString("packageName"));
			JSONObject g = gameByPackage(pkgName);
			if (g == null) {
				continue;
			}
			JSONObject pkg = g.getJSONObject("pkg");
			if (pkg.optInt("versionCode") > item.optInt("versionCode", 0)) {
				// The names the upgrade page (MyGamesUpgradePage) reads from each stored entry.
				JSONObject cat = category(g.optInt("categoryId"));
				JSONObject up = new JSONObject().put("gameId", g.getInt("id")).put("gameName", g.optString("name"))
						.put("gameIcon", fileUrl(g.optString("logo"))).put("packageName", pkgName)
						.put("category", cat == null ? "" : cat.optString("name"))
						.put("pkgId", pkg.optInt("id")).put("versionName", pkg.optString("versionName"))
						.put("versionCode", pkg.optInt("versionCode")).put("description", g.optString("description"))
						.put("downloadUrl", fileUrl(pkg.optString("apk"))).put("fileSize", fileSize(pkg.optString("apk")));
				JSONArray dps = new JSONArray();
				JSONArray src = pkg.optJSONArray("dataPkgs");
				for (int j = 0; src != null && j < src.length(); j++) {
					JSONObject dp = src.getJSONObject(j);
					dps.put(new JSONObject().put("pkgId", dp.optInt("id")).put("downloadUrl", fileUrl(dp.optString("file")))
							.put("extractPath", onDevice(dp.optString("installPath"))).put("fileSize", fileSize(dp.optString("file"))));
				}
				if (dps.length() > 0) {
					up.put("dataPkgsField", dps);
				}
				out.put(pkgName, up);
			}
		}
		return Result.ok(out);
	}

	private Result rank(Call c) throws JSONException {
		final String rankTag = c.obj().optString("rankTag");
		String cateTag = c.obj().optString("cateTag", "");
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		for (JSONObject g : each("games")) {
			JSONObject ranks = g.optJSONObject("ranks");
			if (ranks == null || !ranks.has(rankTag)) {
				continue;
			}
			// "qb" is the app's 全部 (all categories) tag.
			if (cateTag.length() > 0 && !"null".equals(cateTag) && !"qb".equals(cateTag)) {
				JSONObject cat = category(g.optInt("categoryId"));
				if (cat == null || !cateTag.equals(cat.optString("tag"))) {
					continue;
				}
			}
			chosen.add(g);
		}
		Collections.sort(chosen, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				// Ascending by the game's rank value, so rank 1 is listed first.
				return a.optJSONObject("ranks").optInt(rankTag) - b.optJSONObject("ranks").optInt(rankTag);
			}
		});
		Result r = pagedGames(c, chosen, 10, rankTag);
		((JSONObject) r.data).put("rankTag", rankTag).put("cateTag", cateTag);
		return r;
	}

	private Result categories(Call c) throws JSONException {
		boolean excellent = c.obj().optInt("hasExcellent", 0) == 1;
		List<JSONObject> cats = each("categories");
		Result r = Result.ok(null);
		JSONArray list = new JSONArray();
		for (JSONObject cat : page(c, cats, 100, r)) {
			// CategoryRankPage groups by groupTag and selects by mark (the cateTag).
			JSONObject o = new JSONObject().put("id", cat.optInt("id")).put("name", cat.optString("name"))
					.put("tag", cat.optString("tag")).put("iconUrl", fileUrl(cat.optString("icon")))
					.put("groupTag", cat.optString("group", "game")).put("mark", cat.optString("tag"));
			int count = 0;
			JSONArray best = new JSONArray();
			for (JSONObject g : each("games")) {
				if (g.optInt("categoryId") == cat.optInt("id")) {
					count++;
					if (excellent && g.optInt("excellent") == 1) {
						best.put(gameJson(g));
					}
				}
			}
			o.put("gameCount", count);
			if (excellent) {
				o.put("excellent", best);
			}
			list.put(o);
		}
		r.data = list;
		return r;
	}

	private Result netGameInfo(Call c) throws JSONException {
		JSONArray games = c.obj().optJSONArray("gameList");
		long last = c.obj().optLong("lastTime", 0);
		JSONArray list = new JSONArray();
		for (int i = 0; games != null && i < games.length(); i++) {
			Object entry = games.opt(i);
			String pkg = entry instanceof JSONObject ? ((JSONObject) entry).optString("pkgName",
					((JSONObject) entry).optString("packageName")) : String.valueOf(entry);
			JSONObject g = gameByPackage(pkg);
			if (g == null) {
				continue;
			}
			JSONArray news = new JSONArray();
			for (JSONObject a : each("articles")) {
				if (a.optInt("gameId") == g.getInt("id") && a.optLong("publishTime") > last) {
					news.put(articleJson(a));
				}
			}
			list.put(new JSONObject().put("gameId", g.getInt("id")).put("packageName", pkg)
					.put("gameName", g.optString("name")).put("isNetGame", g.optInt("downtype") == 1)
					.put("news", news));
		}
		return Result.ok(new JSONObject().put("list", list).put("lastTime", now()));
	}

	private Result followMessages(Call c) throws JSONException {
		int typeId = c.obj().optInt("typeId", 0);
		JSONArray list = new JSONArray();
		for (Integer gid : followedBy(c.user())) {
			JSONObject g = game(gid);
			if (g == null) {
				continue;
			}
			if (typeId == 0 || typeId == 1) {
				for (JSONObject a : each("articles")) {
					if (a.optInt("gameId") == gid) {
						list.put(new JSONObject().put("typeId", 1).put("gameId", gid).put("gameName", g.optString("name"))
								.put("msgId", a.optInt("id")).put("title", a.optString("title"))
								.put("summary", a.optString("summary")).put("url", fileUrl(a.optString("page")))
								.put("time", a.optLong("publishTime")));
					}
				}
			}
			if (typeId == 0 || typeId == 2) {
				for (JSONObject gift : each("gifts")) {
					if (gift.optInt("gameId") == gid) {
						list.put(new JSONObject().put("typeId", 2).put("gameId", gid).put("gameName", g.optString("name"))
								.put("msgId", gift.optInt("id")).put("title", gift.optString("name"))
								.put("summary", gift.optString("body")).put("time", gift.optLong("createTime")));
					}
				}
			}
		}
		return Result.ok(new JSONObject().put("list", list).put("typeId", typeId));
	}

	private Result discovery(Call c) throws JSONException {
		Map<String, String> seen = new HashMap<String, String>();
		JSONArray flags = c.obj().optJSONArray("flagInfos");
		for (int i = 0; flags != null && i < flags.length(); i++) {
			JSONObject f = flags.optJSONObject(i);
			if (f != null) {
				seen.put(f.optString("code"), f.optString("lastTime"));
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject d : each("discovery")) {
			String last = seen.get(d.optString("code"));
			int n = 0;
			JSONArray updates = d.optJSONArray("updates");
			for (int i = 0; updates != null && i < updates.length(); i++) {
				// A code the client did not send counts all its updates. Otherwise only stamps
				// that sort after the client's lastTime, compared as strings, are counted.
				if (last == null || updates.optString(i).compareTo(last) > 0) {
					n++;
				}
			}
			list.put(new JSONObject().put("code", d.optString("code")).put("groupCode", d.optString("groupCode"))
					.put("name", d.optString("name")).put("summary", d.optString("summary"))
					.put("imageUrl", fileUrl(d.optString("image"))).put("iconUrl", fileUrl(d.optString("icon")))
					.put("effectType", d.optString("effectType")).put("flagType", d.optString("flagType"))
					.put("url", files.pageUrl(d.optString("page"))).put("loginFlag", d.optInt("loginFlag"))
					.put("loginWord", d.optString("loginWord")).put("flagNum", String.valueOf(n)));
		}
		return Result.ok(new JSONObject().put("list", list));
	}

	// ------------------------------------------------------------------ gifts

	private Result listGot(Call c) throws JSONException {
		if (c.ucid() <= 0) {
			return Result.error(NOT_LOGGED_IN, "not logged in");
		}
		JSONArray out = new JSONArray();
		LinkedHashMap<Integer, String> got = giftsGot.get(c.user());
		if (got != null) {
			for (Map.Entry<Integer, String> e : got.entrySet()) {
				JSONObject gift = gift(e.getKey());
				JSONObject o = giftDetail(gift);
				o.put("exchangeValid", gift.optLong("getEndtime") > now());
				o.put("giftCode", new JSONObject().put("code", e.getValue()).put("sceneId", e.getKey()));
				out.put(o);
			}
		}
		return Result.ok(out);
	}

	private Result listBooked(Call c, boolean onlyOpened) throws JSONException {
		// bookedUpdateList also works signed out, under the device key; listBooked needs a ucid.
		if (c.ucid() <= 0 && !onlyOpened) {
			return Result.error(NOT_LOGGED_IN, "not logged in");
		}
		JSONArray out = new JSONArray();
		LinkedHashMap<Integer, Long> booked = giftsBooked.get(c.user());
		if (booked != null) {
			for (Map.Entry<Integer, Long> e : booked.entrySet()) {
				JSONObject gift = gift(e.getKey());
				if (onlyOpened && !available(gift)) {
					continue;
				}
				JSONObject o = giftDetail(gift);
				// 0 before the gift opens (GiftNotificationManager.saveGifts keeps those reminders), 1 open, 2 ended.
				o.getJSONObject("detail").put("state", gift.optLong("getStarttime") > now() ? 0 : available(gift) ? 1 : 2);
				o.put("bookingInfo", new JSONObject().put("bookTime", e.getValue()));
				o.getJSONObject("getInfo").put("getStartTime", gift.optLong("getStarttime")).put("preGetTime", 0);
				o.put("subscribeValid", gift.optLong("getEndtime") > now());
				o.put("msg", new JSONObject().put("title", gift.optString("name")).put("body", gift.optString("body")));
				out.put(o);
			}
		}
		if (onlyOpened) {
			return Result.ok(new JSONObject().put("list", out).put("currTime", now()));
		}
		return Result.ok(out);
	}

	private Result activity(Call c, String op) throws JSONException {
		JSONObject d = c.obj();
		if (op.equals("cancel")) {
			LinkedHashMap<Integer, Long> booked = giftsBooked.get(c.user());
			JSONArray cancelled = new JSONArray();
			for (String id : d.optString("sceneIds").split(",")) {
				try {
					Integer gid = Integer.valueOf(id.trim());
					if (booked != null && booked.remove(gid) != null) {
						cancelled.put(gid.intValue());
					}
				} catch (NumberFormatException e) {
					// not an id
				}
			}
			return Result.ok(new JSONObject().put("sceneIds", cancelled));
		}
		JSONObject gift = gift(d.optInt("sceneId", -1));
		if (gift == null) {
			return Result.error(BAD_PARAMS, "no such gift");
		}
		int id = gift.getInt("id");
		String user = c.user();
		if (op.equals("dredge")) {
			JSONObject o = giftDetail(gift);
			o.put("sceneId", id).put("remain", codesLeft(gift)).put("canGet", available(gift) && codesLeft(gift) > 0)
					.put("isBooked", mapOf(giftsBooked, user).containsKey(id))
					.put("isGot", giftsGot.containsKey(user) && giftsGot.get(user).containsKey(id));
			return Result.ok(o);
		}
		if (op.equals("register")) {
			List<String> list = registrations.get(user);
			if (list == null) {
				list = new ArrayList<String>();
				registrations.put(user, list);
			}
			list.add(id + ":" + d.optString("content"));
			record("op.ka.activity.register", new JSONObject(d.toString()).put("user", user));
			return Result.ok(new JSONObject().put("sceneId", id).put("registered", true));
		}
		// cancel, dredge and register above work signed out; subscribe and get below need a ucid.
		if (c.ucid() <= 0) {
			return Result.error(NOT_LOGGED_IN, "not logged in");
		}
		if (op.equals("subscribe")) {
			if (!gift.optBoolean("bookable")) {
				return Result.error(BAD_PARAMS, "gift cannot be booked");
			}
			LinkedHashMap<Integer, Long> booked = mapOf(giftsBooked, user);
			if (booked.containsKey(id)) {
				return Result.error(ALREADY_DONE, "already booked");
			}
			booked.put(id, now());
			return Result.ok(giftDetail(gift).put("sceneId", id).put("subscribeTime", booked.get(id))
					.put("getStartTime", gift.optLong("getStarttime")).put("preGetTime", 0)
					.put("msg", new JSONObject().put("title", gift.optString("name")).put("body", gift.optString("body"))));
		}
		if (op.equals("get")) {
			LinkedHashMap<Integer, String> got = giftsGot.get(user);
			if (got == null) {
				got = new LinkedHashMap<Integer, String>();
				giftsGot.put(user, got);
			}
			if (got.containsKey(id)) {
				Result r = Result.ok(new JSONObject().put("sceneId", id).put("giftCode",
						new JSONObject().put("code", got.get(id))));
				// A repeated get hands back the same code with 2000001 instead of spending another
				// code.
				r.code = 2000001;
				r.msg = "already got";
				return r;
			}
			if (!available(gift)) {
				return Result.error(NOT_STARTED, "not started");
			}
			if (codesLeft(gift) <= 0) {
				return Result.error(NO_CODE_LEFT, "no code left");
			}
			// Codes go out in array order across all users. codesHandedOut holds the next index,
			// so codesLeft drops by one for each get.
			int next = codesHandedOut.containsKey(id) ? codesHandedOut.get(id) : 0;
			String code = gift.getJSONArray("codes").getString(next);
			codesHandedOut.put(id, next + 1);
			got.put(id, code);
			return Result.ok(giftDetail(gift).put("sceneId", id).put("giftCode", new JSONObject().put("code", code)));
		}
		return Result.error(UNKNOWN_SERVICE, "unknown activity op " + op);
	}

	/**
	 * The open gifts, and the bookable ones not open yet (booked now, got once open): one game's,
	 * or across games by the page's order, "new" (newest first) or "hot" (most codes got first).
	 */
	private Result getableGifts(Call c, boolean oneGame) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject gift : each("gifts")) {
			if ((!oneGame || gift.optInt("gameId") == c.obj().optInt("gameId")) && codesLeft(gift) > 0
					&& (available(gift) || gift.optBoolean("bookable") && gift.optLong("getStarttime") > now())) {
				found.add(gift);
			}
		}
		Result r = Result.ok(null);
		if (!oneGame) {
			Collections.sort(found, byLongDesc("createTime"));
			// Collections.sort is stable, so gifts with an equal number of codes got stay newest
			// first.
			if ("hot".equals(c.page == null ? "" : c.page.optString("order"))) {
				Collections.sort(found, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return codesGot(b) - codesGot(a);
					}
				});
			}
			found = page(c, found, 20, r);
		}
		JSONArray out = new JSONArray();
		for (JSONObject gift : found) {
			out.put(giftBrief(gift));
		}
		r.data = out;
		return r;
	}

	/** An activity's prizes, or its players ranked by score (rank 1 the highest), as list rows. */
	private Result activityEntries(Call c, boolean ranking) throws JSONException {
		JSONObject act = byId("activities", c.obj().optInt("activityId"));
		List<JSONObject> entries = eachIn(act, ranking ? "scores" : "prizes");
		if (ranking) {
			Collections.sort(entries, byLongDesc("score"));
		}
		Result r = Result.ok(null);
		JSONArray list = new JSONArray();
		// rank starts at the number of rows on earlier pages, so page 2 at size 20 numbers its
		// rows from 21.
		int rank = (c.pageNo() - 1) * c.pageSize(20);
		for (JSONObject e : page(c, entries, 20, r)) {
			if (ranking) {
				list.put(new JSONObject().put("rank", ++rank).put("name", e.optString("nickName"))
						.put("score", e.optLong("score")).put("desc", "第" + rank + "名 · " + e.optLong("score") + "积分"));
			} else {
				list.put(new JSONObject().put("id", e.optInt("id")).put("name", e.optString("name"))
						.put("points", e.optInt("points")).put("stock", e.optInt("stock"))
						.put("desc", e.optInt("points") + "积分兑换 · 剩余" + e.optInt("stock")));
			}
		}
		r.data = new JSONObject().put("list", list).put("activityId", act == null ? 0 : act.optInt("id"));
		return r;
	}

	private Result giftSearch(Call c) throws JSONException {
		JSONObject d = c.obj();
		String kw = d.optString("keyword", d.optString("kwd", d.optString("name", ""))).trim();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject gift : each("gifts")) {
			JSONObject g = game(gift.optInt("gameId"));
			if (kw.length() == 0 || gift.optString("name").contains(kw)
					|| (g != null && (g.optString("name").contains(kw) || g.optString("shortName").contains(kw)))) {
				found.add(gift);
			}
		}
		Result r = Result.ok(null);
		JSONArray list = new JSONArray();
		for (JSONObject gift : page(c, found, 10, r)) {
			list.put(giftBrief(gift));
		}
		r.data = list;
		return r;
	}

	private JSONObject giftBrief(JSONObject gift) throws JSONException {
		JSONObject g = game(gift.optInt("gameId"));
		return new JSONObject().put("sceneId", gift.optInt("id")).put("gameId", gift.optInt("gameId"))
				.put("name", gift.optString("name")).put("body", gift.optString("body"))
				.put("icon", g == null ? "" : fileUrl(g.optString("logo")))
				.put("remain", codesLeft(gift)).put("total", gift.optJSONArray("codes").length())
				.put("getStarttime", gift.optLong("getStarttime")).put("getEndtime", gift.optLong("getEndtime"))
				.put("bookable", gift.optBoolean("bookable")).put("exchangeValid", gift.optLong("getEndtime") > now());
	}

	private JSONObject giftDetail(JSONObject gift) throws JSONException {
		JSONObject g = game(gift.optInt("gameId"));
		JSONObject o = new JSONObject();
		o.put("id", gift.optInt("id"));
		o.put("base", new JSONObject().put("id", gift.optInt("id")).put("createTime", gift.optLong("createTime")));
		o.put("detail", new JSONObject().put("gameId", gift.optInt("gameId")).put("name", gift.optString("name"))
				.put("body", gift.optString("body")).put("icon", g == null ? "" : fileUrl(g.optString("logo")))
				.put("issueForm", gift.optInt("issueForm")));
		o.put("getInfo", new JSONObject().put("getStarttime", gift.optLong("getStarttime"))
				.put("getEndtime", gift.optLong("getEndtime")));
		return o;
	}

	private boolean available(JSONObject gift) {
		long t = now();
		// A gift is open from getStarttime inclusive to getEndtime exclusive; with no getEndtime
		// it stays open without end.
		return gift.optLong("getStarttime") <= t && t < gift.optLong("getEndtime", Long.MAX_VALUE);
	}

	private int codesGot(JSONObject gift) {
		Integer used = codesHandedOut.get(gift.optInt("id"));
		return used == null ? 0 : used;
	}

	private int codesLeft(JSONObject gift) {
		JSONArray codes = gift.optJSONArray("codes");
		return (codes == null ? 0 : codes.length()) - codesGot(gift);
	}

	// ------------------------------------------------------------------ follow, user

	private Result follow(Call c, boolean on) throws JSONException {
		JSONArray ids = c.obj().optJSONArray("gameIds");
		if (ids == null || ids.length() == 0) {
			return Result.error(BAD_PARAMS, "no gameIds");
		}
		String user = c.user();
		LinkedHashMap<Integer, Long> m = mapOf(follows, user);
		List<JSONObject> ops = followOps.get(user);
		if (ops == null) {
			ops = new ArrayList<JSONObject>();
			followOps.put(user, ops);
		}
		// One {gameId, isSuccess} a requested game, as InterestManager.parseGameStates reads it:
		// isSuccess 1 where the game now stands in the asked state, 0 for a game the data set lacks.
		JSONArray states = new JSONArray();
		long t = now();
		for (int i = 0; i < ids.length(); i++) {
			int gid = ids.optInt(i, -1);
			boolean known = game(gid) != null;
			states.put(new JSONObject().put("gameId", gid).put("isSuccess", known ? 1 : 0));
			// m.put gives null only for a game not yet followed, and m.remove gives non-null only
			// for one that was. An operation is therefore logged only on a real change, while
			// isSuccess is 1 for any known game.
			if (known && (on ? m.put(gid, t) == null : m.remove(gid) != null)) {
				ops.add(followEntry(gid, on ? 1 : 0, t).put("time", t));
			}
		}
		return Result.ok(states);
	}

	private JSONObject followEntry(int gid, int type, long time) throws JSONException {
		JSONObject g = game(gid);
		return new JSONObject().put("gameId", gid).put("gameName", g.optString("name"))
				.put("packageId", g.getJSONObject("pkg").optString("packageName"))
				.put("logourl", fileUrl(g.optString("logo"))).put("type", type).put("followTime", time);
	}

	private boolean isFollowing(String user, int gid) {
		LinkedHashMap<Integer, Long> m = follows.get(user);
		return m != null && m.containsKey(gid);
	}

	private int followerCount(int gid) {
		int n = 0;
		for (LinkedHashMap<Integer, Long> m : follows.values()) {
			if (m.containsKey(gid)) {
				n++;
			}
		}
		return n;
	}

	private JSONObject commentSummary(int gid) throws JSONException {
		int n = 0;
		int sum = 0;
		for (JSONObject e : recorded("user.comment.addCommentScore")) {
			if (e.optInt("gameId") == gid) {
				n++;
				sum += e.optInt("score");
			}
		}
		// The average is a double, and 0 when there are no scores.
		return new JSONObject().put("count", n).put("avgScore", n == 0 ? 0 : (double) sum / n);
	}

	private Result userInfo(Call c) throws JSONException {
		if (c.ucid() <= 0) {
			return Result.error(NOT_LOGGED_IN, "not logged in");
		}
		String nick = "用户" + c.ucid();
		// Without an AccountServer, any positive ucid passes with the default nickname. With one,
		// the sid must be a live session of that ucid.
		if (accounts != null) {
			if (!accounts.isSessionValid(c.sid(), c.ucid())) {
				return Result.error(NOT_LOGGED_IN, "session expired");
			}
			String n = accounts.nicknameOf(c.ucid());
			if (n != null) {
				nick = n;
			}
		}
		return Result.ok(new JSONObject().put("basic", new JSONObject().put("ucid", c.ucid()).put("userName", nick)
				.put("customAvatar", fileUrl("images/avatar.png")))
				.put("followCount", followedBy(c.user()).size()).put("giftCount", giftsGotBy(c.user()).size()));
	}

	// ------------------------------------------------------------------ form pages

	private Object servePage(String path, JSONObject form) throws JSONException {
		JSONObject client = dataSet.optJSONObject("client");
		if (path.equals("/upgrade.html")) {
			JSONObject latest = client.getJSONObject("latest");
			int vc = parseInt(form.optString("vc"), 0);
			// At or above the latest versionCode the answer is empty. force is set below
			// minVersionCode, for example vc 5 against a minimum of 8.
			if (vc >= latest.optInt("versionCode")) {
				return new JSONObject();
			}
			return new JSONObject().put("description", latest.optString("description"))
					.put("appUrl", fileUrl(latest.optString("apk"))).put("versionName", latest.optString("versionName"))
					.put("versionCode", latest.optInt("versionCode")).put("size", fileSize(latest.optString("apk")))
					.put("uploadTime", latest.optString("uploadTime")).put("force", vc < latest.optInt("minVersionCode"));
		}
		if (path.equals("/upgrade_templates.html")) {
			JSONObject t = client.getJSONObject("template");
			String tv = form.optString("tv", "");
			// An upgrade is offered when tv sorts before the current version as a string, or when
			// tv is not all digits and differs from it. An empty tv sorts first, so it upgrades
			// unless the version is empty too.
			boolean upgrade = tv.compareTo(t.optString("version")) < 0 || !tv.matches("\\d+") && !tv.equals(t.optString("version"));
			JSONObject o = new JSONObject().put("upgrade", upgrade).put("version", t.optString("version"));
			if (upgrade) {
				o.put("url", fileUrl(t.optString("zip"))).put("size", fileSize(t.optString("zip")));
			}
			return o;
		}
		if (path.equals("/tclient/splashupdate.html")) {
			JSONObject sp = client.getJSONObject("splash");
			// Empty when the client already holds this splash id or the splash has expired.
			if (sp.optString("id").equals(form.optString("res")) || sp.optLong("expireTime") < now()) {
				return new JSONObject();
			}
			return new JSONObject().put("id", sp.optString("id")).put("img_url", fileUrl(sp.optString("img")))
					.put("background_url", fileUrl(sp.optString("bg"))).put("start_time", sp.optLong("startTime"))
					.put("expire_time", sp.optLong("expireTime"));
		}
		if (path.equals("/autocomplete.html")) {
			return autocomplete(form.optString("kwd").trim());
		}
		if (path.equals("/tclient.html")) {
			return tclient(form.optString("key"), form.optString("params"));
		}
		if (path.equals("/tclient/getdatapkginfo.html")) {
			// The space manager sends "<folder>:<entry>;" a pack folder entry; an entry that is a game's
			// pack folder comes back with that folder and entry (LoadPacketsTask finds it there).
			JSONArray list = new JSONArray();
			for (String sent : form.optString("datapkgInstallPaths").split(";")) {
				// Each entry is split at its last colon, and one with no colon after its first
				// character matches nothing. A pack matches when its installPath ends with a slash
				// followed by the entry part.
				int colon = sent.lastIndexOf(':');
				for (JSONObject g : each("games")) {
					JSONObject pkg = g.getJSONObject("pkg");
					for (JSONObject dp : eachIn(pkg, "dataPkgs")) {
						if (colon > 0 && dp.optString("installPath").endsWith("/" + sent.substring(colon + 1))) {
							list.put(new JSONObject().put("apkpkgId", pkg.optInt("id")).put("gameId", g.getInt("id"))
									.put("apkpkgName", pkg.optString("packageName")).put("gameName", g.optString("name"))
									.put("datapkgRootEntries", sent.substring(colon + 1))
									.put("datapkgInstallPath", sent.substring(0, colon))
									.put("logoImagePath", fileUrl(g.optString("logo")))
									.put("datapkgFileSize", fileSize(dp.optString("file")))
									.put("downUrl", fileUrl(dp.optString("file"))));
						}
					}
				}
			}
			return new JSONObject().put("datapkgApkpkgs", list);
		}
		if (path.equals("/tclient/getnoticelist.html")) {
			JSONObject body = parseObject(form.optString("body"));
			long last = parseTime(body.optString("lasttime", "0"));
			JSONArray list = new JSONArray();
			for (JSONObject n : each("notices")) {
				if (n.optLong("displayTime") > last && n.optLong("validEndTime", Long.MAX_VALUE) > now()) {
					list.put(new JSONObject(n.toString()));
				}
			}
			return new JSONObject().put("total", list.length()).put("noticelist", list).put("lasttime", now());
		}
		if (path.equals("/tpl/android/tclient/evolution/other/report.html")) {
			record("report", form);
			boolean hasContent = form.optString("content").trim().length() > 0;
			return new JSONObject().put("status", hasContent ? "000000" : "100001")
					.put("msg", hasContent ? "ok" : "empty content").put("count", recorded("report").size());
		}
		return null;
	}

	private JSONArray autocomplete(String kw) throws JSONException {
		JSONArray out = new JSONArray();
		if (kw.length() == 0) {
			return out;
		}
		List<JSONObject> matches = searchGames(kw);
		for (int i = 0; i < matches.size(); i++) {
			JSONObject g = matches.get(i);
			// Only a first match whose name starts with the keyword, or whose short name equals
			// it, becomes a full game item with an ad block; other matches are bare names.
			if (i == 0 && (g.optString("name").startsWith(kw) || g.optString("shortName").equals(kw))) {
				JSONObject item = gameItem(g);
				item.put("adm", new JSONObject().put("admId", 4020000 + g.getInt("id")).put("adpId", 402)
						.put("gameId", g.getInt("id")));
				out.put(item);
			} else {
				out.put(g.optString("name"));
			}
		}
		return out;
	}

	private JSONObject tclient(String key, String params) throws JSONException {
		Map<String, String> p = new HashMap<String, String>();
		// params are "^"-separated key|value pairs, URL-decoded only when they contain "%". Parts
		// with no key before "|" are skipped.
		String decoded = params.contains("%") ? urlDecode(params) : params;
		for (String part : decoded.split("\\^")) {
			int bar = part.indexOf('|');
			if (bar > 0) {
				p.put(part.substring(0, bar), part.substring(bar + 1));
			}
		}
		List<JSONObject> games = new ArrayList<JSONObject>();
		if (p.containsKey("gid")) {
			JSONObject g = game(parseInt(p.get("gid"), -1));
			if (g != null) {
				games.add(g);
			}
		} else if (p.containsKey("kwds")) {
			games = searchGames(p.get("kwds"));
		} else if (p.containsKey("pkg")) {
			JSONObject g = gameByPackage(p.get("pkg"));
			if (g != null) {
				games.add(g);
			}
		}
		int total = games.size();
		// pcount caps the fragments sent, while total still counts every match.
		int count = parseInt(p.get("pcount"), total == 0 ? 1 : total);
		JSONArray frags = new JSONArray();
		for (int i = 0; i < games.size() && i < count; i++) {
			frags.put(gameItem(games.get(i)));
		}
		JSONObject column = new JSONObject().put("key", key).put("total", total).put("data_frag", frags);
		return new JSONObject().put("column_ary", new JSONArray().put(column));
	}

	private List<JSONObject> searchGames(String kw) {
		List<JSONObject> exact = new ArrayList<JSONObject>();
		List<JSONObject> other = new ArrayList<JSONObject>();
		String k = kw.toLowerCase(Locale.ROOT);
		for (JSONObject g : each("games")) {
			String name = g.optString("name").toLowerCase(Locale.ROOT);
			boolean hit = name.contains(k) || g.optString("shortName").toLowerCase(Locale.ROOT).contains(k)
					|| g.optJSONObject("pkg").optString("packageName").toLowerCase(Locale.ROOT).contains(k);
			JSONArray words = g.optJSONArray("keywords");
			for (int i = 0; !hit && words != null && i < words.length(); i++) {
				hit = words.optString(i).toLowerCase(Locale.ROOT).contains(k);
			}
			if (hit) {
				(name.startsWith(k) ? exact : other).add(g);
			}
		}
		exact.addAll(other);
		return exact;
	}

	// ------------------------------------------------------------------ data helpers

	private List<JSONObject> each(String key) {
		return eachIn(dataSet, key);
	}

	private static List<JSONObject> eachIn(JSONObject parent, String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = parent == null ? null : parent.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null) {
				list.add(o);
			}
		}
		return list;
	}

	public JSONObject game(int id) {
		return byId("games", id);
	}

	public JSONObject gameByPackage(String pkg) {
		if (pkg == null || pkg.length() == 0) {
			return null;
		}
		for (JSONObject g : each("games")) {
			if (pkg.equals(g.optJSONObject("pkg").optString("packageName"))) {
				return g;
			}
		}
		return null;
	}

	private JSONObject gift(int id) {
		return byId("gifts", id);
	}

	private JSONObject category(int id) {
		return byId("categories", id);
	}

	/** The entry of a data-set list with this id, or null. */
	private JSONObject byId(String key, int id) {
		for (JSONObject o : each(key)) {
			if (o.optInt("id") == id) {
				return o;
			}
		}
		return null;
	}

	private int articleCount(int gid) {
		int n = 0;
		for (JSONObject a : each("articles")) {
			if (a.optInt("gameId") == gid) {
				n++;
			}
		}
		return n;
	}

	/** The "game" object of GameInfo.buildGameInfo / AdGameData.fillFields. */
	JSONObject gameJson(JSONObject g) throws JSONException {
		JSONObject cat = category(g.optInt("categoryId"));
		int gid = g.getInt("id");
		int gifts = 0;
		for (JSONObject gift : each("gifts")) {
			if (gift.optInt("gameId") == gid) {
				gifts++;
			}
		}
		return new JSONObject().put("id", gid).put("oldId", g.optInt("oldId", gid)).put("name", g.optString("name"))
				.put("shortName", g.optString("shortName")).put("logourl", fileUrl(g.optString("logo")))
				.put("issimple", g.optBoolean("issimple")).put("category", cat == null ? "" : cat.optString("name"))
				.put("categoryId", g.optInt("categoryId")).put("downtype", String.valueOf(g.optInt("downtype")))
				.put("operationStatus", g.optString("operationStatus")).put("excellent", g.optInt("excellent"))
				.put("svrUrl", fileUrl("html/ref.html") + "?gameId=" + gid).put("avrgScore", g.optString("avrgScore"))
				.put("description", g.optString("description")).put("hotValue", g.optString("hotValue"))
				.put("gifting", gifts).put("hasActiCode", gifts > 0).put("instruction", g.optString("description"))
				.put("trend", 1).put("downstatWeek", followerCount(gid)).put("downstatMonth", followerCount(gid));
	}

	/** A data set path under /sdcard as its device names it. */
	private String onDevice(String path) {
		// substring(7) keeps the slash, so "/sdcard/a" under root "/r" becomes "/r/a".
		return path.startsWith("/sdcard/") ? storageRoot + path.substring(7) : path;
	}

	/** The "gpkg" object: package, version, apk URL and size, data packs. */
	JSONObject gpkgJson(JSONObject g) throws JSONException {
		JSONObject pkg = g.getJSONObject("pkg");
		JSONArray dps = new JSONArray();
		JSONArray src = pkg.optJSONArray("dataPkgs");
		for (int i = 0; src != null && i < src.length(); i++) {
			JSONObject dp = src.getJSONObject(i);
			dps.put(new JSONObject().put("id", dp.optInt("id")).put("downUrl", fileUrl(dp.optString("file")))
					.put("fileSize", fileSize(dp.optString("file"))).put("datapkgInstallPath", onDevice(dp.optString("installPath"))));
		}
		JSONObject o = new JSONObject().put("id", pkg.optInt("id")).put("packageName", pkg.optString("packageName"))
				.put("versionName", pkg.optString("versionName")).put("orgVersionCode", pkg.optInt("versionCode"))
				.put("versionCode", pkg.optInt("versionCode"))
				.put("downUrl", fileUrl(pkg.optString("apk"))).put("fileSize", fileSize(pkg.optString("apk")))
				.put("isDefaultCh", pkg.optBoolean("isDefaultCh")).put("chId", pkg.optString("chId"))
				.put("orientation", 0);
		if (dps.length() > 0) {
			o.put("dataPkgsField", dps);
		}
		return o;
	}

	JSONObject gameItem(JSONObject g) throws JSONException {
		return new JSONObject().put("game", gameJson(g)).put("gpkg", gpkgJson(g));
	}

	private JSONObject articleJson(JSONObject a) throws JSONException {
		JSONObject g = game(a.optInt("gameId"));
		return new JSONObject().put("id", a.optInt("id")).put("gameId", a.optInt("gameId"))
				.put("gameName", g == null ? "" : g.optString("name")).put("title", a.optString("title"))
				.put("summary", a.optString("summary")).put("imageUrl", fileUrl(a.optString("image")))
				.put("url", fileUrl(a.optString("page"))).put("publishTime", a.optLong("publishTime"))
				.put("type", a.optInt("type")).put("fid", a.optInt("fid"));
	}

	private Result pagedGames(Call c, List<JSONObject> games, int defSize, String rankTag) throws JSONException {
		Result r = Result.ok(null);
		List<JSONObject> part = page(c, games, defSize, r);
		JSONArray list = new JSONArray();
		for (JSONObject g : part) {
			JSONObject item = gameItem(g);
			if (rankTag != null) {
				item.put("rank", g.optJSONObject("ranks").optInt(rankTag));
			}
			list.put(item);
		}
		r.data = new JSONObject().put("list", list);
		return r;
	}

	/** One page of items; sets r.page to {page, size, total, pageCount}. */
	private static List<JSONObject> page(Call c, List<JSONObject> all, int defSize, Result r) throws JSONException {
		int page = c.pageNo();
		int size = c.pageSize(defSize);
		// from is clamped, so a page past the end is empty. 25 items at size 10 give page 3 as
		// items 20 to 24, and pageCount is (25+9)/10 = 3.
		int from = Math.min(all.size(), (page - 1) * size);
		int to = Math.min(all.size(), from + size);
		r.page = new JSONObject().put("page", page).put("size", size).put("total", all.size())
				.put("pageCount", (all.size() + size - 1) / size);
		return new ArrayList<JSONObject>(all.subList(from, to));
	}

	private static <V> LinkedHashMap<Integer, V> mapOf(Map<String, LinkedHashMap<Integer, V>> maps, String user) {
		LinkedHashMap<Integer, V> m = maps.get(user);
		if (m == null) {
			m = new LinkedHashMap<Integer, V>();
			maps.put(user, m);
		}
		return m;
	}

	private static Comparator<JSONObject> byLongDesc(final String key) {
		return new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				long x = a.optLong(key);
				long y = b.optLong(key);
				// Descending; an item missing the key counts as 0.
				return x < y ? 1 : x > y ? -1 : 0;
			}
		};
	}

	/** Absolute URL of a data-set file on the file host ("" for none). */
	String fileUrl(String rel) {
		if (rel == null || rel.length() == 0) {
			return "";
		}
		if (rel.startsWith("http://") || rel.startsWith("https://") || rel.contains("://")) {
			return rel;
		}
		// Without a FileServer, the URL falls back to this server's base plus /files/.
		return files != null ? files.urlFor(rel) : getBaseUrl() + "/files/" + rel;
	}

	private long fileSize(String rel) {
		if (files != null) {
			long n = files.size(rel);
			if (n >= 0) {
				return n;
			}
		}
		// Otherwise the size is read from the files folder of the data directory, or 0 when the
		// file is absent.
		File f = new File(new File(dataDir(), "files"), rel);
		return f.isFile() ? f.length() : 0;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static String formatTime(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
		// Formats in the default time zone, the same zone parseTime's date parser uses.
		f.setTimeZone(TimeZone.getDefault());
		return f.format(new Date(millis));
	}

	/** Millis from a number or "yyyy-MM-dd HH:mm:ss"; 0 when unreadable. */
	static long parseTime(String s) {
		if (s == null || s.length() == 0 || "null".equals(s)) {
			return 0;
		}
		try {
			// A plain number is taken as millis before the date form is tried.
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(s.trim()).getTime();
			} catch (Exception e2) {
				return 0;
			}
		}
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static JSONObject parseObject(String s) {
		try {
			return new JSONObject(s);
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
