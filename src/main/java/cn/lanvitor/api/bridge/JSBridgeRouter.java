/*
 * Routes JSON calls from page JavaScript to static Java methods and sends results and events back
 * by loading javascript: urls into the tab. dispatch parses either one call object or an array of
 * them. invokeNative resolves the class from a short registered name and finds the method by
 * reflection, caching both. The callback and event helpers build script text for evaluateJs, which
 * moves the work to the UI thread when needed. A call that fails is reported to the page's
 * callback as a failure.
 */
package cn.lanvitor.api.bridge;

import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSBridgeRouter {

	/**
	 * Maps the short class name in a call to a fully qualified class; only these two names can be
	 * routed.
	 */
	private static final HashMap classNames;
	static {
		classNames = new HashMap(2);
		classNames.put("NineGameClient", "cn.lanvitor.api.bridge.NineGameClientJSBridge");
		classNames.put("XMLHttpRequest", "cn.lanvitor.api.bridge.xhr.XMLHttpRequestDispatcher");
	}

	/**
	 * Caches for loaded classes and looked-up methods, filled lazily by invokeNative and never
	 * cleared here.
	 */
	private static final HashMap loadedClasses = new HashMap();
	private static final HashMap cachedMethods = new HashMap();

	public static String dispatch(WebView view, String jsonStr) {
		// An empty string returns "" at once, and so do invalid JSON and a value that is neither
		// an object nor an array.
		if (!"".equals(jsonStr)) {
			try {
				Object jsonObj = new JSONTokener(jsonStr).nextValue();
				JSONObject jsonObject;

				if (jsonObj instanceof JSONObject) {
					jsonObject = (JSONObject) jsonObj;
					return invokeNative(view, new BridgeCall(jsonObject));
				} else if (jsonObj instanceof JSONArray) {
					JSONArray callsArray = (JSONArray) jsonObj;
					int length = callsArray.length();
					JSONArray resultArray = new JSONArray();
					// Results keep the call order, so result i answers call i; an entry that is
					// not an object throws and abandons the whole batch with "".
					for (int i = 0; i < length; i++) {
						jsonObject = callsArray.getJSONObject(i);
						resultArray.put(i, invokeNative(view, new BridgeCall(jsonObject)));
					}
					return resultArray.toString();
				}
			} catch (JSONException e) {
                Logger.error("%s call native error, jsonStr: %s, error:%s" , "JSBridge#", jsonStr, e);
			}
		}
		return "";
	}

	public static String invokeNative(WebView view, BridgeCall call) {
		String rtnStr = "";
		try {
			// get call info
			String clzName = call.getClzName();
			Class clz = (Class) loadedClasses.get(clzName);
			if (clz == null) {
				// An unregistered name gives Class.forName(null), which throws and falls into the
				// error path below.
				clz = Class.forName((String) classNames.get(clzName));
				loadedClasses.put(clzName, clz);
			}
			// get method info
			String methodName = call.getMethodName();
			// The lookup depends on the class and on whether args are present, so both are in the key.
			String methodKey = clzName + "::" + methodName + (call.getArgs() != null ? "/2" : "/1");
			Method method = (Method) cachedMethods.get(methodKey);

            Logger.debug("%s callNative: %s.%s, method: %s, Args: %s", "JSBridge#", clzName, methodName, method, call.getArgs());

			// cache method
			if (method == null) {
				if (call.getArgs() != null) {
					// Target methods must be public static and take a WebView plus a JSONObject
					// when args exist, or a WebView alone otherwise; they are invoked with a null
					// receiver.
					method = clz.getMethod(methodName, WebView.class, JSONObject.class);
				} else {
					method = clz.getMethod(methodName, WebView.class);
				}
				cachedMethods.put(methodKey, method);
			}

			// invoke
			int paramLen = method.getParameterTypes().length;
			// The result is cast to String, so a method returning another type fails the call; a
			// void or null return becomes "".
			if (paramLen == 2) {
				rtnStr = (String) method.invoke(null, view, call.getArgs());
			} else {
				rtnStr = (String) method.invoke(null, view);
			}

			if (rtnStr == null) {
				rtnStr = "";
			}
		} catch (Exception e) {
            Logger.error("%s JS call %s::%s, error:%s", "JSBridge#", call.getClzName(), call.getMethodName(), e);
			// When args are present, the return value becomes the callbackId (or "" if absent),
			// and a non-empty one is told of the failure; without args the result stays "".
			if (call.getArgs() != null) {
				String callbackId = JsonUtils.getString(call.getArgs(), "callbackId", "");
				rtnStr = callbackId;
				if (!TextUtils.isEmpty(callbackId)) {
					JSONObject callbackJson = NineGameClientJSBridge.genCallbackJson(false, "NotFoundException", "{}");
                    Logger.debug("%s callbackJS callbackId %s %s ", "JSBridge#", callbackId, callbackJson);
					JSBridgeRouter.callbackWithJson((BrowserTab) view, callbackId, callbackJson);
				}
			}
		}

		return rtnStr;
	}

	/**
	 * Builds callbackId(argsJson) and runs it, so callbackId must name a JavaScript function; a
	 * null argsJson gives a call with no arguments.
	 */
	public static void callbackJs(BrowserTab tab, String callbackId, String argsJson) {
		StringBuilder sb = JsonUtils.obtainStringBuilder();
		sb.append(callbackId);
		sb.append('(');
		if (argsJson != null) {
			sb.append(argsJson);
		}
		sb.append(')');
		evaluateJs(tab, sb.toString());
	}

	/**
	 * message is inserted as raw script, so it must already be a valid JavaScript expression, such
	 * as a quoted string.
	 */
	public static void callbackWithText(BrowserTab tab, String callbackId, String message) {
		StringBuilder sb = JsonUtils.obtainStringBuilder();
		sb.append("if(window.JSBridge && JSBridge.onCallback) JSBridge.onCallback(");
		sb.append(callbackId);
		sb.append(',');
		sb.append(message);
		sb.append(')');
		evaluateJs(tab, sb.toString());
	}

	public static void callbackWithJson(BrowserTab tab, String callbackId, JSONObject json) {
		StringBuilder sb = JsonUtils.obtainStringBuilder();
		sb.append("if(window.JSBridge && JSBridge.onCallback) JSBridge.onCallback(");
		sb.append(callbackId);
		sb.append(',');
		sb.append(json.toString());
		sb.append(')');
		evaluateJs(tab, sb.toString());
	}

	/**
	 * A null tab is ignored. On the main thread the url is loaded directly; otherwise a
	 * LoadUrlTask is posted to the UI thread.
	 */
	public static void evaluateJs(BrowserTab tab, String js) {
		if (tab == null) {
			return;
		}

		String url = "javascript:" + js;
        Logger.debug("%s callNative callback callJS %s", "JSBridge#", url);

		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			tab.loadUrl(url);
		} else {
			TaskExecutor.runOnUiThread(new LoadUrlTask(tab, url));
		}
	}

	public static void notifyPackageStateChanged(BrowserTab tab, int gameId, String pkgName, String state, String error) {
		try {
			JSONObject json = new JSONObject();
			json.put("gameId", gameId);
			json.put("pkgName", pkgName);
			json.put("state", state);
			json.put("data", error);
			StringBuilder sb = JsonUtils.obtainStringBuilder();
			// Produces JSBridge.onEvent('package_state_changed', {gameId, pkgName, state, data}),
			// with the error text under the data key.
			sb.append("if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent('");
			sb.append("package_state_changed");
			sb.append('\'');
			sb.append(',').append(' ').append(json);
			sb.append(')');
			evaluateJs(tab, sb.toString());
		} catch (Exception e) {
            Logger.logError(e);
		}
	}

	public static void fireEvent(BrowserTab tab, String callbackEvent, String jsonStr) {
        if (tab != null) {
            Logger.debug("%s webview: %s, callbackEvent: %s, json: %s", "JSBridge#", tab.hashCode(), callbackEvent, jsonStr);
            // The tab's handler for this event is appended as the third argument in its string
            // form, and an empty jsonStr is sent as {}.
            Object jsHandler = tab.getJsHandler(callbackEvent);
            if (TextUtils.isEmpty(jsonStr)) {
                evaluateJs(tab, "if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent('" + callbackEvent + "', {}, " + jsHandler + ")");
            } else {
                evaluateJs(tab, "if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent('" + callbackEvent + "'," + jsonStr + "," + jsHandler + ")");
            }
        }
	}

	public static void notifyScrollBottom(BrowserTab tab) {
		fireEvent(tab, "page_scroll_bottom", null);
	}

	public static void notifyConfigChanged(BrowserTab tab, String jsonStr) {
		fireEvent(tab, "config_changed", jsonStr);
	}

	public static void notifyGiftStateChanged(BrowserTab tab, String jsonStr) {
		fireEvent(tab, "gift_state_changed", jsonStr);
	}

	public static void notifyFollowStateChanged(BrowserTab tab, String jsonStr) {
		fireEvent(tab, "follow_state_changed", jsonStr);
	}

	public static void notifyVisibilityChanged(BrowserTab tab, boolean visible) {
		JSONObject json = new JSONObject();
		// For example, visible true fires webview_visible_changed with {"visible":true}.
		JsonUtils.put(json, "visible", Boolean.valueOf(visible));
		fireEvent(tab, "webview_visible_changed", json.toString());
	}

}
