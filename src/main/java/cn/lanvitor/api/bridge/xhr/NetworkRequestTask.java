/*
 * Runs a network request for an XmlHttpRequestHandler on a worker thread, making at most two
 * attempts. Each attempt rewrites the request URI through HttpApi.buildParams and executes it with
 * the shared client. On status 200 it pushes the headers and then the body text to JavaScript
 * through the handler, and caches the body when a key was given. On the first attempt, a non-200
 * status or an exception leads to a retry; on the second, it reports an error. The handler's
 * aborted flag and the request's own aborted state stop the loop early.
 */
package cn.lanvitor.api.bridge.xhr;

import android.os.SystemClock;
import android.webkit.WebView;

import cn.lanvitor.api.http.HttpApi;
import cn.lanvitor.lib.http.HttpClientHolder;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.imagecache.CacheManager;

import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

class NetworkRequestTask implements Runnable {
	
	NetworkRequestTask(XmlHttpRequestHandler handler, WebView webView,
			String cacheKey, CacheManager cacheManager, int cacheAge) {
		this.handler = handler;
		view = webView;
		body = cacheKey;
		cache = cacheManager;
		this.cacheAge = cacheAge;
	}

	final XmlHttpRequestHandler handler;
	
	final WebView view;
	
	final String body;
	
	final CacheManager cache;
	
	final int cacheAge;
	
	@Override
	public void run() {
		// i counts attempts: 0 is the first try and 1 the last. Setting i to 1 after success ends
		// the loop and makes the finally block free the dispatcher slot.
		int i = 0;
		for (; i<=1; i++) {
			//已中断，退出
			if (handler.aborted) {
				// An abort seen before an attempt starts releases the slot without any callback to
				// JavaScript.
				XMLHttpRequestDispatcher.freeXMLHttpRequestObject(view, handler.requestId);
				return;
			}
			InputStream inputStream = null;
			HttpEntity entity = null;
			try {
				// On a retry, origin is the URI already rewritten by the previous attempt, because
				// setURI below replaces it on the request.
				String origin = handler.request.getURI().toString();
				String newUrl = HttpApi.buildParams(view.getContext(), origin);
				URI path = new URI(newUrl);
				handler.request.setURI(path);
				Logger.debug("%s send: %s ", LOG, handler.request.getURI());
				HttpResponse response = HttpClientHolder.getClient().execute(handler.request);
				StatusLine statusLine = response.getStatusLine();
				Logger.debug("%s response status: %d ", LOG, statusLine.getStatusCode());
				Logger.debug("%s content length: %s ", LOG, response.getFirstHeader("Content-Length"));
				switch (statusLine.getStatusCode()) {
					case HttpStatus.SC_OK:
						try {
							handler.ignoreResponse(response);
							handler.dispatchHeaders(view, response, statusLine);
							entity = response.getEntity();
							inputStream = entity.getContent();
							String content = handler.readStream(inputStream);
							Logger.debug("%s READ content length: %d ", LOG, content.length());
							// body holds the cache key passed in by send. It is null when
							// jycache-time was absent or not positive, and then nothing is cached;
							// empty responses are never cached.
							if (body != null && content.length() > 0) {
								cache.put(body, content, cacheAge, true);
							}
							handler.finishWithResponse(view, statusLine.getStatusCode(), statusLine.getReasonPhrase(), content);
							i = 1;
						} catch (Exception e) {
							Logger.debug(e);
							if (handler.request.isAborted()) {
								break;
							}
							// First attempt: wait three seconds and retry. Second attempt: report
							// 500 with the exception message.
							if (i < 1) {
								//短暂停留后执行重试
								SystemClock.sleep(3000);
							} else {
								handler.finishWithError(view, HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getMessage());
								return;
							}
						}
						break;
					default:
						// A non-200 status on the first attempt retries at once, with no pause; on
						// the second, the server's own status and reason go to JavaScript.
						if (i == 1) {
							//超过了重试次数
							//确定为错误
							Logger.debug("%s reach retry max count, status: %d ", LOG, statusLine.getStatusCode());
							handler.finishWithError(view, statusLine.getStatusCode(), statusLine.getReasonPhrase());
						} else {
							//未超过重试数，重试最上方循环
							Logger.debug("%s unknown status: %d ", LOG, statusLine.getStatusCode());
						}
				}	
			}catch (Exception e) {
				Logger.debug(e);
				if (handler.request.isAborted()) {
					//已经尝试中断，退出吧
					i = 1;
					// i is set before returning so the finally block releases the slot.
					return;
				}
				if (i < 1) {
					//短暂停留后执行重试
					SystemClock.sleep(3000);
				} else {
					handler.finishWithError(view, HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getMessage());
					return;
				}
			} finally {
				// Runs after every attempt, returns included, so the stream and entity are
				// released before a retry.
				JsonUtils.closeQuietly(inputStream);
				handler.consumeEntity(entity);
				// Only a finishing attempt frees the slot; a first attempt that will be retried
				// keeps it.
				if (i == 1) {
					XMLHttpRequestDispatcher.freeXMLHttpRequestObject(view, handler.requestId);	
				}
			}
		}
	}
	
	private static final String LOG = "XHR#";
	
}
