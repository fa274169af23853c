/*
 * Holds one compiled regex list per URL kind and converts between these lists and a JSON object
 * whose keys detail, news, download, gift, special and giftList each map to an array of pattern
 * strings. parse and fromJson build rules from JSON, and toString writes the same keys back, so
 * its output can be parsed again.
 */
package cn.lanvitor.biz.download;

import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrlRules {
	
	
	/**
	 * A null list means no patterns for that kind; the matchers treat it as no match.
	 */
	public List detailPatterns = null;
	public List newsPatterns = null;
	public List downloadPatterns = null;
	public List giftPatterns = null;
	public List giftListPatterns = null;
	public List specialPatterns = null;
	
	
	
	
	
	@Override
	public String toString() {
		
		String result = null;
		
		try {
			JSONObject json = new JSONObject();
			
			json.put("detail", toJsonArray(detailPatterns));
			json.put("news", toJsonArray(newsPatterns));
			json.put("download", toJsonArray(downloadPatterns));
			json.put("gift", toJsonArray(giftPatterns));
			json.put("special", toJsonArray(specialPatterns));
			json.put("giftList", toJsonArray(giftListPatterns));
			
			result = json.toString();
			
		}
		catch (Exception e) {
			
			Logger.logException(e);
		}
		
		return result == null ? super.toString() : result;
	}
	
	

	/**
	 * Null or empty lists yield null, and org.json's put drops a key given null, so a round trip
	 * turns an empty list into a null one.
	 */
	@SuppressWarnings("unchecked")
    private final JSONArray toJsonArray(List patterns) {

		JSONArray result = null;
		
		if(patterns != null && patterns.size()>0) {
			try {
				
				result = new JSONArray();
				
				for (Iterator<Pattern> iter = patterns.iterator(); iter.hasNext();) {
					
					result.put(iter.next().pattern());
				}
			}
			catch (Exception e) {
				Logger.logException(e);
				result = null;
			}
		}
		
		return result;
	}
	
	
	public static UrlRules parse(String json) {
		
		UrlRules rules = null;
		
		if(json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				rules = fromJson(jsonObject);
			}
			catch (Exception e) {
				Logger.logException(e);
			}
		}
		
		return rules;
	}
	
	
	/**
	 * A key whose value is not a JSON array makes getJSONArray throw, which nulls the whole
	 * result; a missing key only leaves its own list null.
	 */
	public static UrlRules fromJson(JSONObject jsonObject) {
		
		UrlRules rules = null;

		
		try {
			rules = new UrlRules();
			
			if(jsonObject.has("detail")) {
				rules.detailPatterns = compilePatterns(jsonObject.getJSONArray("detail"));
			}
			
			if(jsonObject.has("news")) {
				rules.newsPatterns = compilePatterns(jsonObject.getJSONArray("news"));
			}

			if(jsonObject.has("download")) {
				rules.downloadPatterns = compilePatterns(jsonObject.getJSONArray("download"));
			}
			
			if(jsonObject.has("gift")) {
				rules.giftPatterns = compilePatterns(jsonObject.getJSONArray("gift"));
			}
		
			if(jsonObject.has("special")) {
				rules.specialPatterns = compilePatterns(jsonObject.getJSONArray("special"));
			}

			if(jsonObject.has("giftList")) {
				rules.giftListPatterns = compilePatterns(jsonObject.getJSONArray("giftList"));
			}
		}
		catch (Exception e) {
			Logger.logException(e);
			rules = null;
		}
		
		return rules;
	}
	
	
	/**
	 * One bad regex nulls only this kind's list while fromJson still returns the other kinds; a
	 * non-null result holds only Pattern objects.
	 */
	private static List compilePatterns(JSONArray patterns) {
		
		List result = null;
		
		try {
			
			List tmp = new ArrayList(8);
			String pattern = null;
			
			for (int i = 0, count = patterns.length(); i < count; i++) {
				pattern = patterns.getString(i);
				tmp.add(Pattern.compile(pattern));
			}
			
			result = new ArrayList(tmp);
			
		}
		catch (Exception e) {
			Logger.logException(e);
			result = null;
		}
		
		return result;
	}
	
	
	
	
}
