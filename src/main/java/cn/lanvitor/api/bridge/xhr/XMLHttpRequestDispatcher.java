package cn.lanvitor.api.bridge.xhr;

import android.util.SparseArray;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.lanvitor.module.debug.Logger;

import java.net.URI;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Bridge class for clz "XMLHttpRequest": a page-side XMLHttpRequest shim calls these static
 * methods through JSBridgeRouter, one handler per request id and WebView. Every call carries the
 * request "id"; the reply goes back through XMLHttpRequest.setProperties.
 *
 * open {id, method, url, async}, setRequestHeader {id, name, value}, overrideMimeType {id, mimeType},
 * send {id, data}, abort {id}.
 */
public class XMLHttpRequestDispatcher {

	private static final String LOG = "XHR#";

	/**
	 * Open requests per WebView; weak keys, so a destroyed WebView drops its requests.
	 */
	private static final WeakHashMap<WebView, SparseArray<XmlHttpRequestHandler>> requests =
			new WeakHashMap<WebView, SparseArray<XmlHttpRequestHandler>>();

	public static String open(WebView webView, JSONObject args) {
		int id = args.optInt("id", -1);
		String url = args.optString("url", null);
		if (id < 0 || url == null) {
			return "";
		}
		String method = args.optString("method", "GET");
		boolean async = args.optBoolean("async", true);
		String pageUrl = webView.getUrl();
		String cookie = null;
		try {
			String absolute = pageUrl != null ? new URI(pageUrl).resolve(url).toString() : url;
			cookie = CookieManager.getInstance().getCookie(absolute);
		} catch (Exception e) {
			Logger.debug(e);
		}
		XmlHttpRequestHandler handler = new XmlHttpRequestHandler(id, url);
		synchronized (requests) {
			SparseArray<XmlHttpRequestHandler> handlers = requests.get(webView);
			if (handlers == null) {
				handlers = new SparseArray<XmlHttpRequestHandler>();
				requests.put(webView, handlers);
			}
			handlers.put(id, handler);
		}
		Logger.debug("%s open %d %s %s", LOG, id, method, url);
		handler.open(webView, method, url, async, webView.getSettings().getUserAgentString(), pageUrl, cookie);
		return "";
	}

	public static String setRequestHeader(WebView webView, JSONObject args) {
		XmlHttpRequestHandler handler = getHandler(webView, args);
		String name = args.optString("name", null);
		if (handler != null && handler.request != null && name != null) {
			handler.setRequestHeader(name, args.optString("value", ""));
		}
		return "";
	}

	public static String overrideMimeType(WebView webView, JSONObject args) {
		XmlHttpRequestHandler handler = getHandler(webView, args);
		String mimeType = args.optString("mimeType", null);
		if (handler != null && mimeType != null) {
			handler.parseCharset(mimeType);
		}
		return "";
	}

	/**
	 * A body goes out only with POST; any other method sends the request as is.
	 */
	public static String send(WebView webView, JSONObject args) {
		XmlHttpRequestHandler handler = getHandler(webView, args);
		if (handler == null) {
			return "";
		}
		String body = args.isNull("data") ? null : args.optString("data", null);
		if (body != null && handler.request != null && "POST".equalsIgnoreCase(handler.request.getMethod())) {
			handler.sendBody(webView, body);
		} else {
			handler.send(webView);
		}
		return "";
	}

	public static String abort(WebView webView, JSONObject args) {
		XmlHttpRequestHandler handler = getHandler(webView, args);
		if (handler != null && handler.request != null) {
			handler.abort();
		}
		freeXMLHttpRequestObject(webView, args.optInt("id", -1));
		return "";
	}

	public static void freeXMLHttpRequestObject(WebView webView, int requestId) {
		synchronized (requests) {
			SparseArray<XmlHttpRequestHandler> handlers = requests.get(webView);
			if (handlers != null) {
				handlers.remove(requestId);
				if (handlers.size() == 0) {
					requests.remove(webView);
				}
			}
		}
	}

	private static XmlHttpRequestHandler getHandler(WebView webView, JSONObject args) {
		synchronized (requests) {
			SparseArray<XmlHttpRequestHandler> handlers = requests.get(webView);
			return handlers != null ? handlers.get(args.optInt("id", -1)) : null;
		}
	}
}
