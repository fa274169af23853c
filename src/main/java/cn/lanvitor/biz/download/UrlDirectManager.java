/*
 * Maps incoming web URLs to in-app screens using regex rules held by a lazily created singleton.
 * Rules first come from the flex parameter url_direct_rule, or from built-in defaults when that
 * value does not parse. Later flex changes arrive in handleMessage and are reparsed on a
 * background task, which replaces the rules only when parsing succeeds. handleUrl is the entry
 * point: the refer decides whether the full match chain or only the download patterns apply.
 * navigate then turns a match's kind and captured id into a page switch or event post, mostly with
 * a statistics record.
 */
package cn.lanvitor.biz.download;

import android.net.Uri;
import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.flex.FlexParams;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlDirectManager implements MessageListener {
	
	
	private static UrlDirectManager instance = null;
	/**
	 * Replaced as a whole by setRules; every match method treats null rules, or a null list inside
	 * them, as no match.
	 */
	private UrlRules rules = null;
	
	
	
	/**
	 * Registers for flex changes before loading, so the instance reads the current value and also
	 * hears later updates.
	 */
	private UrlDirectManager() {
		NineGameClientApplication.getInstance().getEventBus()
		        .register(EventType.FLEX_PARAM_CHANGES, this);
		loadRules(FlexParams.getValue("url_direct_rule"));
		
	}
	
	
	/**
	 * Created on first use, which triggers the constructor's registration and first rule load.
	 */
	private static UrlDirectManager getInstance() {
		if (instance == null) {
			instance = new UrlDirectManager();
		}
		return instance;
	}
	
	
	/**
	 * Unlike the async path, a null or unparsable string falls back to createDefaultRules, so this
	 * path installs some rules every time it is called.
	 */
	public void loadRules(String rulesJson) {
		
		try {
			
			UrlRules tmp = UrlRules.parse(rulesJson);
			
			if (tmp == null) {
				
				tmp = createDefaultRules();
				
			}
			
			setRules(tmp);
			
		}
		catch (Exception e) {
			
			Logger.logException(e);
		}
	}
	
	
	
	
	/**
	 * Runs RulesUpdater on the task executor; a string that fails to parse leaves the previous
	 * rules in place rather than restoring the defaults.
	 */
	private final void updateRulesAsync(String rulesJson) {
		
		TaskExecutor.execute(new RulesUpdater(this, rulesJson));
		
	}
	
	
	
	void setRules(UrlRules rules) {
		
		this.rules = rules;
	}
	
	
	
	
	
	
	/**
	 * Each matchX passes its own pattern list and a fixed kind number to matchPatterns; the
	 * numbers follow the mapping in UrlMatch, with gift list as 6 and special as 5.
	 */
	private UrlMatch matchDetail(CharSequence url) {
		return matchPatterns(rules == null ? null : rules.detailPatterns, url,
		        1);
	}
	
	private UrlMatch matchNews(CharSequence url) {
		return matchPatterns(rules == null ? null : rules.newsPatterns, url,
		        2);
	}
	
	private UrlMatch matchDownload(CharSequence url) {
		return matchPatterns(rules == null ? null : rules.downloadPatterns, url,
		        3);
	}
	
	private UrlMatch matchGift(CharSequence url) {
		return matchPatterns(rules == null ? null : rules.giftPatterns, url,
		        4);
	}

	private UrlMatch matchGiftList(CharSequence url) {
		return matchPatterns(rules == null ? null : rules.giftListPatterns, url,
		        6);
	}

	
	
	private UrlMatch matchSpecial(CharSequence url) {
		return matchPatterns(rules == null ? null : rules.specialPatterns, url,
		        5);
	}
	
	
	
	/**
	 * Tries the patterns in list order and stops at the first whose find() succeeds, so earlier
	 * patterns win. Group 1, when the pattern has any group, becomes targetId and further groups
	 * are ignored: a two-group pattern on a URL ending down_5_6.html yields targetId 5. A pattern
	 * without groups leaves targetId null. The result is null for no match, null input or an
	 * exception.
	 */
	private UrlMatch matchPatterns(List patterns, CharSequence url, int kind) {
		
		UrlMatch result = null;
		
		if (patterns != null && url != null) {
			
			try {
				
				Matcher matcher = null;
				
				for (Iterator iter = patterns.iterator(); iter.hasNext();) {
					
					matcher = ((Pattern) iter.next()).matcher(url);
					
					if (matcher.find()) {
						
						result = new UrlMatch();
						
						if (matcher.groupCount() > 0) {
							
							result.targetId = matcher.group(1);
							
						}
						
						result.kind = kind;
						
						break;
					}
				}
			}
			catch (Exception e) {
				
				Logger.logException(e);
			}
		}
		
		
		return result;
	}
	
	
	
	
	
	/**
	 * Checks kinds in a fixed priority of detail, news, download, gift, gift list, then special;
	 * the first valid match is returned, so a URL that fits several kinds goes to the earliest.
	 */
	private static UrlMatch findMatch(String url) {
		
		UrlMatch match = null;
		
		if (url != null) {
			
			UrlDirectManager manager = getInstance();
			
			if (!UrlMatch.isValid(match = manager.matchDetail(url))) {
				
				if (!UrlMatch.isValid(match = manager.matchNews(url))) {
					
					if (!UrlMatch.isValid(match = manager.matchDownload(url))) {
						
						if (!UrlMatch.isValid(match = manager.matchGift(url))) {
							
							if (!UrlMatch.isValid(match = manager.matchGiftList(url))) {

								if (!UrlMatch.isValid(match = manager
										.matchSpecial(url))) {

									match = null;
								}
							}
						}
					}
				}
			}
		}
		
		return match;
	}
	
	
	
	/**
	 * Consults only the download patterns; handleUrl uses it for URLs followed from a page whose
	 * host passes isNineGameHost.
	 */
	private static UrlMatch matchDownloadUrl(String url) {
		
		UrlMatch match = null;
		
		if (url != null) {
			
			match = getInstance().matchDownload(url);
		}
		
		return match;
	}
	
	
	
	/**
	 * 
	 * @return true表示url已被处理或即将处理(但此时不一定已处理完毕)，false表示未被处理
	 */
	public static boolean handleUrl(String url, String refer) {
		
		boolean done = false;
		
		// The http prefix check also admits https URLs.
		if (url != null && url.startsWith("http")) {
			
			JSONObject paramsJson = AppUtils.parseQueryParams(url, false);
			
			// A query parameter noHandle=true opts the URL out of all handling.
			boolean noHandle = "true".equals(JsonUtils.getString(paramsJson,
			        "noHandle"));
			
			Logger.log("UrlManager#noHandle=" + noHandle + " , url=" + url);
			
			if (!noHandle) {
				
				// The refer picks the branch: no http refer runs the full chain and navigates; a
				// refer passing isNineGameHost handles only download links; any other http refer
				// leaves done false.
				boolean hasRefer = (refer != null && refer.startsWith("http"));
				
				if (!hasRefer) {
					
					UrlMatch match = findMatch(url);
					
					done = navigate(match);
					
				}
				else if (isNineGameHost(refer)) {
					
					UrlMatch match = matchDownloadUrl(url);
					
					if (UrlMatch.isValid(match)) {
						
						
						// Posts the captured id as a remote download request instead of
						// navigating, so done means the event was posted, not that the download
						// finished.
						NineGameClientApplication
						        .getInstance()
						        .getEventBus()
						        .postWithArg(EventType.URL_DIRECTION_DOWNLOAD_FROM_REMOTE,
						                match.targetId, 3);
						
						done = true;
						
					}
				}
			}
		}
		
		return done;
	}
	
	
	
	/**
	 * True only when the scheme is exactly http, so https refers fail, and the host equals the
	 * domain or ends with a dot plus it, case-insensitively; a host merely ending in the domain
	 * text without the dot is rejected. Parse errors are logged and give false.
	 */
	private static boolean isNineGameHost(String url) {
		
		boolean result = false;
		
		if (url != null) {
			
			try {
				
				Uri uri = Uri.parse(url);
				
				String host = uri.getHost();
				
				String scheme = uri.getScheme();
				
				
				if (scheme != null && scheme.equals("http") && host != null) {
					
					
	
					if (host.equalsIgnoreCase("9game.cn")
	
							|| host.toLowerCase().endsWith(".9game.cn")) {
						
						result = true;
					}
				}
			}
			
			catch (Exception e) {
				
				
				Logger.logException(e);
			}
		}
		
		return result;
		
	}
	
	
	
	
	/**
	 * Acts on a valid match by kind and returns true for each kind 1 to 6, false for an invalid
	 * match. Page kinds build a file URL under the app's HTML dir with targetId as a query value,
	 * pass it through the URL mapper, post SWITCH_PAGE with a page id and record a statistic.
	 */
	private static boolean navigate(UrlMatch match) {
		
		boolean result = false;
		
		if (UrlMatch.isValid(match)) {
			
			NineGameClientApplication app = NineGameClientApplication
			        .getInstance();
			
			
	
			if (match.kind == 1) {
				
				String sourceUrl = "file://" + app.getHtmlDir()
						+"/game/detail.html?gameId=" + match.targetId;
				sourceUrl = app.getUrlMapper().mapUrl(sourceUrl);
				app.getEventBus().postWithArg(
				        EventType.SWITCH_PAGE,
						new Pair(PageId.PAGE_ID_GAME_DETAIL, sourceUrl),
				        3);
				
				StatisticsManager.getInstance().addStat("detail_game`wl`" + match.targetId + "`");
				
				result = true;
				
			}
			
			else if (match.kind == 2) {
				String sourceUrl = "file://" + app.getHtmlDir()
						+"/article/detail.html?id=" + match.targetId;
				
				sourceUrl = app.getUrlMapper().mapUrl(sourceUrl);
				
				app.getEventBus().postWithArg(
				        EventType.SWITCH_PAGE,
				        new Pair(PageId.PAGE_ID_SPECIAL_DOWNLOAD, sourceUrl),
				        3);

                StatisticsManager.getInstance().addStat("detail_news`wl`" + match.targetId + "`");
				result = true;
			}
			
			else if (match.kind == 3) {
				
				// The download kind opens no page; it posts the local download event with the id
				// and records no statistic.
				app.getEventBus().postWithArg(
				        EventType.URL_DIRECTION_DOWNLOAD_FROM_LOCAL,
				        match.targetId, 3);
				result = true;
				
			}
			else if (match.kind == 4) {
				
				// A gift match without a captured id, as the group-less default pattern gives,
				// opens the gift page at tab index 1 instead of a detail page, and records no
				// statistic.
				if (TextUtils.isEmpty(match.targetId)) {
					
					JSONObject json = new JSONObject();
					JsonUtils.put(json, "tabIndex", Integer.valueOf(1));
					AppUtils.switchToPage("gift", json, (String) null);
				}
				else {
					String sourceUrl = "file://" + app.getHtmlDir()
							+"/gift/detail.html?sceneId=" + match.targetId;
					
					sourceUrl = app.getUrlMapper().mapUrl(sourceUrl);
					
					app.getEventBus().postWithArg(
					        EventType.SWITCH_PAGE,
					        new Pair(PageId.PAGE_ID_SPECIAL_DOWNLOAD,
					                sourceUrl), 3);
					
                    StatisticsManager.getInstance().addStat("detail_gift`wl`" + match.targetId + "`");
				}
				
				result = true;
				
			}
			else if (match.kind == 5) {
				
				String sourceUrl = "file://" + app.getHtmlDir()
						+"/album/detail.html?columnId=" + match.targetId;
				
				sourceUrl = app.getUrlMapper().mapUrl(sourceUrl);
				
				app.getEventBus().postWithArg(EventType.SWITCH_PAGE,
						new Pair(PageId.PAGE_ID_SPECIAL, sourceUrl),
						3);
				
                StatisticsManager.getInstance().addStat("detail_topic`wl`" + match.targetId + "`");
				
				result = true;
			}

			else if (match.kind == 6) {
				// Gift list opens a tab with the game id passed in JSON rather than through a
				// mapped file URL.
				JSONObject json = new JSONObject();
				JsonUtils.put(json, "gameId", (Object) match.targetId);
				
				AppUtils.switchToTab("game_article", 0, "/gift/list.html", json);
				
                StatisticsManager.getInstance().addStat("detail_gift`wl`" + match.targetId + "`");
				
                result = true;
			}
		}
		
		return result;
		
	}
	
	
	
	/**
	 * Builds the fallback rules. A compile failure is logged and the lists not yet filled stay
	 * null, so partial rules are still returned.
	 */
	private static UrlRules createDefaultRules() {
		
		UrlRules rules = new UrlRules();
		
		try {
			// http://www.9game.cn/game/detail_1000010.html
			// http://9game.cn/game/detail_1000010.html
			
			Pattern p = Pattern
			        .compile("^http://(?:[\\w-]+\\.)?9game\\.cn/game/detail_(\\d+)\\.html.*$");
			
			rules.detailPatterns = new ArrayList(1);
			rules.detailPatterns.add(p);
			
			// http://www.9game.cn/news/23049.html
			// http://9game.cn/news/23049.html
			p = Pattern
			        .compile("^http://(?:[\\w-]+\\.)?9game\\.cn/news/(\\d+)\\.html.*$");
			
			rules.newsPatterns = new ArrayList(1);
			rules.newsPatterns.add(p);
			
			// The third download pattern allows any subdomain and both downs and down, so it
			// overlaps the first two and only decides URLs those miss.
			rules.downloadPatterns = new ArrayList(3);
			// http://www.9game.cn/game/downs_1000344_2.html
			
			p = Pattern
			        .compile("^http://(?:[\\w-]+\\.)?9game\\.cn/game/downs_(\\d+)_2\\.html.*$");
			rules.downloadPatterns.add(p);
			
			p = Pattern
			        .compile("^http://(?:[\\w-]+\\.)?9game\\.cn/game/down_(\\d+)_(\\d+)\\.html.*$");
			// http://9game.cn/game/down_1000452_34920.html
			// http://www.9game.cn/game/down_1000452_34920.html
			rules.downloadPatterns.add(p);
			
			p = Pattern
			        .compile("^http://[^/]*\\.9game\\.cn/game/downs?_(\\d+)_(\\d+)\\.html.*$");
			// http://ka.9game.cn/game/downs_1000192_33978.html
			// http://ka.9game.cn/game/down_1000192_33978.html
			rules.downloadPatterns.add(p);
			
			
			
			rules.giftPatterns = new ArrayList(2);
			
			// http://9game.cn/personal/12040.html
			// http://www.9game.cn/personal/12040.html
			
			p = Pattern
			        .compile("^http://(?:[\\w-]+\\.)?9game\\.cn/personal/(\\d+)\\.html.*$");
			rules.giftPatterns.add(p);
			
			// No capture group here, so matches give a null targetId and navigate shows the gift
			// page itself.
			p = Pattern.compile("^http://ka\\.9game\\.cn/?$");
			rules.giftPatterns.add(p);

			rules.giftListPatterns = new ArrayList(1);
			p = Pattern.compile("^http://ka\\.9game\\.cn/game/(\\d+)_-5_1\\.html.*$");
			rules.giftListPatterns.add(p);
			
			
			// colmid may sit among other name=value query pairs; for ?a=1&colmid=7&b=2 group 1 is
			// 7.
			p = Pattern
			        .compile("^http://(?:[\\w-]+\\.)?9game\\.cn/page/android/quality/special\\.html\\?(?:.+=.+&)*colmid=(\\d+)(?:&.+=.+)*$");
			
			// http://www.9game.cn/page/android/quality/special.html?colmid=1467
			// http://www.9game.cn/page/android/quality/special.html?colmid=1467&start=20
			// http://www.9game.cn/page/android/quality/special.html?mode=3&colmid=1467
			// http://9game.cn/page/android/quality/special.html?mode=3&colmid=1467
			rules.specialPatterns = new ArrayList(1);
			rules.specialPatterns.add(p);
			
			
			
		}
		catch (Exception e) {
			Logger.logException(e);
		}
		return rules;
	}
	
	
	
	/**
	 * The payload is stringified and parsed as a JSON object; a payload that does not parse is
	 * ignored and the rules stay unchanged.
	 */
	@Override
	public void handleMessage(Message2 msg) {
		
		switch (msg.what) {
		
		case FLEX_PARAM_CHANGES:
			String json = String.valueOf(msg.obj);
			try {
				JSONObject paramsJson = new JSONObject(json);
				if (paramsJson.has("url_direct_rule")) {
					// Parsing happens off this thread through updateRulesAsync.
					updateRulesAsync(paramsJson
					        .getString("url_direct_rule"));
				}
			}
			catch (JSONException e) {
			}
			break;
		
		}
	}
	
}
