/*
 * Holds share parameters as an insertion-ordered name-to-string map, plus a stat target and a sent
 * flag; getParam casts stored values to String.
 */
package cn.lanvitor.biz.share.base;

import cn.lanvitor.biz.stat.StatInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ShareParams extends CloneableBase implements Cloneable {
	protected static JSONObject extras = null;

	private LinkedHashMap params = new LinkedHashMap();
	private HashMap cache = new HashMap();

	private StatInfo target;

	private boolean sent;

	public LinkedHashMap getParams() {
		return params;
	}

	public void putParam(String name, String value) {
		params.put(name, value);
	}

	public String getParam(String name) {
		return (String) params.get(name);
	}

	public void setText(String value) {
		final String name = "text";
		putParam(name, value);
	}

	public StatInfo getTarget() {
		return target;
	}

	public void setTarget(StatInfo s) {
		this.target = s;
	}

	public boolean isSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object clone() throws CloneNotSupportedException {
		ShareParams s = (ShareParams) super.clone();
		// super.clone copies fields only, so the map is cloned as well; the copy can then take new
		// or changed parameters without altering the original, while the values themselves are
		// shared.
		s.params = (LinkedHashMap) params.clone();

		return s;
	}
}
