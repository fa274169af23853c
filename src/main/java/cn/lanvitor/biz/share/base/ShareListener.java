/*
 * Serves as a request listener that turns request 6601 into a blocking call. requestShortUrl sends
 * the request and waits on a private lock, and the finish or error callback wakes it. Subclasses
 * also get appendPart for joining share text.
 */
package cn.lanvitor.biz.share.base;

import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.net.request.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ShareListener implements RequestListener {
	private Object lock = new Object();
	private String shortUrl;

	@Override
	public void onRequestFinished(Request request, Bundle response) {
		switch (request.getRequestType()) {
		case 6601: {
			JSONObject json = JsonUtils.parseJSONObject(response.getString("shortUrl"));
			JSONArray shortUrlList = json == null ? null : json.optJSONArray("list");
			// Takes the first entry of the response's "list" array; a missing or unparsable body
			// gives an empty string, which requestShortUrl treats as no result.
			this.shortUrl = shortUrlList == null ? "" : shortUrlList.optString(0, "");
			synchronized (lock) {
				lock.notifyAll();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle response, final int what, final int errorType) {
		switch (request.getRequestType()) {
		case 6601:
			synchronized (lock) {
				lock.notifyAll();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends request 6601 for url and waits up to timeoutMs for its answer, which arrives on the
	 * main thread, so this must run off it. Returns url itself when no short URL came back.
	 */
	public String requestShortUrl(String url, long timeoutMs) {
		synchronized (lock) {
			// Cleared before sending so a value left by an earlier call is not returned.
			shortUrl = null;
			NineGameClientApplication.getInstance().getNetRequester().execute(ApiRequests.shortenUrl(url), this);
			try {
				lock.wait(timeoutMs);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return TextUtils.isEmpty(shortUrl) ? url : shortUrl;
		}
	}

	protected static final void appendPart(StringBuilder sb, String value) {
		if (!TextUtils.isEmpty(value)) {
			// Parts after the first get a " ," prefix; e.g. title "A", empty content and url "u"
			// give "A ,u".
			sb.append((sb.length() > 0 ? " ," : "") + value);
		}
	}
}
