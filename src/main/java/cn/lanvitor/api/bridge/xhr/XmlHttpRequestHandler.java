/*
 * Native side of a JavaScript XMLHttpRequest bridged through a WebView. open builds an HttpGet,
 * HttpPost or HttpHead with optional User-Agent, Referer and Cookie headers. send answers from the
 * CacheManager when a positive jycache-time header finds a cached value. Otherwise it resolves
 * scheme-less URIs against the page URL, then reads file URLs (inline or through
 * LocalFileReadTask) or hands other URLs to NetworkRequestTask. sendBody runs POSTs through
 * PostRequestTask. Results go to JavaScript as JSON via XMLHttpRequest.setProperties. The aborted
 * flag and readyState are shared with the worker tasks.
 */
package cn.lanvitor.api.bridge.xhr;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.imagecache.CacheManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理 XMLHttpRequest 请求
 * 
 * 支持 GET、POST、HEAD 三种请求
 * 
 * 如果是 file 协议直接读取文件
 * 
 * 主要的 API 如下：
 * new XMLHttpRequest()
 * object.open(method,url,async)
 * object.send(string)
 * object.responseText
 * object.readyState
 * object.status
 * object.statusText
 * object.onreadystatechange(event)
 */
public class XmlHttpRequestHandler {
	
	
	/**
	 * callbackId is stored in url, which send later uses as the cache key.
	 */
	public XmlHttpRequestHandler(int requestId, String callbackId) {
		this.requestId = requestId;
		url = callbackId;
	}
	
	private String url;
	
	/**
	 * Set to 1 when send starts and to 4 after a response or error; abort() reads it to leave a
	 * finished request alone.
	 */
	private int readyState;
	
	int requestId;
	
	private String charset;
	
	private boolean async;
	
	HttpRequestBase request;
	
	/**
	 * Set by abort() and read by the worker threads; once true, finishWithResponse sends nothing.
	 */
	boolean aborted;
	
	{
		readyState = 0;
	}

	public void open(WebView webView, String method, String url, boolean async, String ua, String referer, String cookie) {
		this.async = async;
		createRequest(webView, method, url);
		if (request != null) {
			if (ua != null) {
				request.setHeader("User-Agent", ua);
			}
			if (referer != null) {
				request.setHeader("Referer", referer);
			}
			if (cookie != null) {
				request.setHeader("Cookie", cookie);
			}
		}
	}

	private void createRequest(WebView webView, String method, String urlStr) {
		URI uri = URI.create(JsonUtils.toAsciiUrl(urlStr));
		if ("GET".equalsIgnoreCase(method)) {
			request = new HttpGet(uri);
		} else if ("POST".equalsIgnoreCase(method)) {
			request = new HttpPost(uri);
		} else if ("HEAD".equalsIgnoreCase(method)) {
			request = new HttpHead(uri);
		} else {
			// An unsupported method reports 405 at once and leaves request null, so a later send
			// only releases the slot.
			finishWithError(webView, 405, "Method Not Allowed");
		}
	}

	/**
	 * Unlike finishWithResponse, this reports even after an abort. The finally block frees the
	 * slot even if building the JSON fails.
	 */
	void finishWithError(WebView webView, int status, String reason) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", requestId);
			jo.put("readyState", 4);
			jo.put("status", status);
			jo.put("statusText", reason);
			dispatchToJs(webView, jo.toString());
		} catch (JSONException e) {
			Logger.error(e);
		} finally {
			XMLHttpRequestDispatcher.freeXMLHttpRequestObject(webView, requestId);
		}
		readyState = 4;
	}

	public void send(final WebView webView) {
		readyState = 1;
		Logger.debug("%s send start", LOG);
		if (request == null) {
			XMLHttpRequestDispatcher.freeXMLHttpRequestObject(webView, requestId);
			return;
		}
		Logger.debug("%s send, request not null", LOG);
		// A missing, malformed or non-positive jycache-time value gives 0. That disables both the
		// cache lookup and the later cache writes, because cacheKey stays null.
		final int cacheAge = getCacheTime();
		String cacheKey = null;
		final CacheManager cacheManager = NineGameClientApplication.getInstance().getResourceLoader();
		if (cacheAge > 0) {
			cacheKey = url;
			String cached = cacheManager.getValue(cacheKey);
			if (!TextUtils.isEmpty(cached)) {
				Logger.debug("%s send, match cache", LOG);
				try {
					// A cache hit answers with a synthetic 200 OK and no network access. If
					// dispatching throws, the request falls through and is sent normally.
					finishWithResponse(webView, 200, "OK", cached);
					XMLHttpRequestDispatcher.freeXMLHttpRequestObject(webView, requestId);
					return;
				} catch (Exception e) {
					Logger.debug(e);
				}
			}
		}
		Logger.debug("%s send, no cache", LOG);
		String scheme = request.getURI().getScheme();
		String pageUrl = webView.getUrl();
		boolean is_http = scheme == null && pageUrl.startsWith("http");
		boolean is_file = scheme == null && pageUrl.startsWith("file");
		if (is_http || is_file) {
			try {
				URI base = new URI(pageUrl);
				// Resolving the whole relative URI keeps its query string.
				URI path = base.resolve(request.getURI());
				request.setURI(path);
			} catch (Exception e) {
				Logger.debug(e);
			}
		}
		// Explicit file: URLs and relative URLs on a file: page are both read from disk;
		// synchronous requests read on the calling thread.
		if ("file".equals(scheme) || is_file) {
			if (async) {
				TaskExecutor.execute(new LocalFileReadTask(this, cacheKey, cacheManager, cacheAge, webView));
			} else {
				readLocalFile(cacheKey, cacheManager, cacheAge, webView);
			}
		} else {
			Logger.debug("%s send, not local file", LOG);
			// An abort between open and send releases the slot without starting a network task.
			if (aborted) {
				XMLHttpRequestDispatcher.freeXMLHttpRequestObject(webView, requestId);
			} else {
				TaskExecutor.execute(new NetworkRequestTask(this, webView, cacheKey, cacheManager, cacheAge));
			}
		}
	}

	void readLocalFile(String cacheKey, CacheManager cacheManager, int cacheAge, WebView webView) {
		BufferedReader reader = null;
		try {
			// Only the URI path goes through the URL mapper, so a query string never changes which
			// file is opened.
			String path = NineGameClientApplication.getInstance().getUrlMapper().mapUrl(request.getURI().getPath());
			InputStream inputStream = new FileInputStream(path);
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			StringBuilder sb = new StringBuilder();
			// readLine drops line terminators and '\n' is appended to each line, so a file without
			// a trailing newline gains one and \r\n becomes \n.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			String content = sb.toString();
			if (cacheKey != null && content.length() > 0) {
				cacheManager.put(cacheKey, content, cacheAge, true);
			}
			finishWithResponse(webView, 200, "OK", content);
		}catch (Exception e) {
			Logger.debug(e);
			// Any failure, including a missing file, is reported as status 500 with the exception
			// message.
			finishWithError(webView, 500, e.getMessage());
		} finally {
			JsonUtils.closeQuietly(reader);
			XMLHttpRequestDispatcher.freeXMLHttpRequestObject(webView, requestId);
		}
	}
	
	private int getCacheTime() {
		Header cacheTimeH = request.getFirstHeader("jycache-time");
		int cacheAge = 0;
		if (cacheTimeH != null) {
			try {
				cacheAge = Integer.parseInt(cacheTimeH.getValue());
			} catch (NumberFormatException e) {
				Logger.debug(e);
			}
		}
		return cacheAge;
	}

	public void sendBody(final WebView webView, String body) {
		// Only a POST request starts a task; for other methods the body is ignored and nothing is
		// sent.
		if (request != null && "POST".equals(request.getMethod().toUpperCase())) {
			TaskExecutor.execute(new PostRequestTask(this, body, webView));
		}
	}
	
	void ignoreResponse(HttpResponse httpResponse) {		
		// 不对响应做额外处理
	}

	/**
	 * 请求完成，未中断时将响应内容回传给 js
	 */
	void finishWithResponse(WebView webView, int status, String reason, String content) throws JSONException {
		if (!aborted) {
			JSONObject jo = new JSONObject();
			jo.put("id", requestId);
			jo.put("readyState", 4);
			jo.put("status", status);
			jo.put("statusText", reason);
			jo.put("responseText", content);
			dispatchToJs(webView, jo.toString());
			readyState = 4;
		}
	}
	
	String readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = JsonUtils.createBuffer();
		int bytesCount;
		while ((bytesCount = inputStream.read(buffer)) > 0) {
			baos.write(buffer, 0, bytesCount);
		}
		// Decodes with the charset set by parseCharset, or UTF-8 by default. An unknown charset
		// name throws UnsupportedEncodingException, which the tasks handle as a failed request.
		return new String(baos.toByteArray(), charset != null ? charset : "UTF-8");
	}

	void dispatchHeaders(WebView webView, HttpResponse httpResponse, StatusLine statusLine) throws JSONException {
		// 通知 js
		Header[] headers = httpResponse.getAllHeaders();
		JSONObject headerJs = new JSONObject();
		for (Header header : headers) {
			// Headers are keyed by name, so a repeated header keeps only its last value.
			headerJs.put(header.getName(), header.getValue());
		}
		//状态码和状态
		JSONObject jo = new JSONObject();
		jo.put("id", requestId);
		// readyState 2 is dispatched before the body, so JavaScript sees the headers first.
		jo.put("readyState", 2);
		jo.put("status", statusLine.getStatusCode());
		jo.put("statusText", statusLine.getReasonPhrase());
		jo.put("headers", headerJs);
		dispatchToJs(webView, jo.toString());
	}

	/**
	 * 设置请求头，不允许 Host 头	
	 */
	public void setRequestHeader(String key, String value) {
		if (!"host".equalsIgnoreCase(key)) {
			request.setHeader(key, value);
		}
	}	
	
	public void parseCharset(String contentType) {
		// Splitting on both ';' and '=' turns "text/html; charset=GBK" into text/html, charset and
		// GBK, so charset becomes GBK. A later charset pair overrides an earlier one.
		StringTokenizer tok = new StringTokenizer(contentType, ";=");
		while (tok.hasMoreTokens()) {
			String token = tok.nextToken().trim();
			if (token.equalsIgnoreCase("charset") && tok.hasMoreTokens()) {
				charset = tok.nextToken().trim();
			}
		}
	}
	
	private static final String LOG = "XHR#";

	
	private void dispatchToJs(WebView webView, String json) {
		// The cast requires every WebView passed here to be a BrowserTab.
		JSBridgeRouter.callbackJs((BrowserTab)webView, "XMLHttpRequest.setProperties", json);
	}
	
	void consumeEntity(HttpEntity entity){
		try {
			if (entity!=null) {
				entity.consumeContent();
			}
		} catch (IOException e) {
			Logger.error(e);
		}
	}

	public synchronized void abort() {
		// abort 只有发送之后才能调用
		// 除非状态已经是 DONE
		aborted = true;
		// A request already at readyState 4, or already aborted, is left untouched. Otherwise
		// abort makes a pending execute() in a worker throw, and the tasks detect this through
		// isAborted().
		if (readyState != 4 && !request.isAborted()) {
			request.abort();
		}
	}
	
}
