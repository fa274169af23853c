/*
 * Sends a POST for an XmlHttpRequestHandler on a worker thread, with the given body as a
 * form-urlencoded entity. A 200 response reaches JavaScript as the headers (readyState 2) followed
 * by the body text (readyState 4). Any other status goes back as an error with the server's code
 * and reason. There is no retry, caching or URI rewriting here.
 */
package cn.lanvitor.api.bridge.xhr;

import android.webkit.WebView;

import cn.lanvitor.lib.http.HttpClientHolder;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

class PostRequestTask implements Runnable {
	
	PostRequestTask(XmlHttpRequestHandler handler, String body,
			WebView webView) {
		this.handler = handler;
		this.body = body;
		view = webView;
	}

	final XmlHttpRequestHandler handler;
	
	final String body;
	
	final WebView view;
	
	@Override
	public void run() {
			InputStream inputStream = null;
			HttpEntity entity = null;
			try {
				// The cast below holds because sendBody only creates this task when the request
				// method is POST.
				StringEntity stringEntity = new StringEntity(body);
				stringEntity.setContentType("application/x-www-form-urlencoded");
				((HttpPost)handler.request).setEntity(stringEntity);
				HttpResponse response = HttpClientHolder.getClient().execute(handler.request);
				StatusLine statusLine = response.getStatusLine();
				switch (statusLine.getStatusCode()){
				case HttpStatus.SC_OK:
					handler.dispatchHeaders(view, response, statusLine);
					entity = response.getEntity();
					inputStream = entity.getContent();
					String content = handler.readStream(inputStream);
					handler.finishWithResponse(view, statusLine.getStatusCode(), statusLine.getReasonPhrase(), content);
					break;
				default:
					handler.finishWithError(view, statusLine.getStatusCode(), statusLine.getReasonPhrase());
					break;
				}
			} catch (Exception e) {
				Logger.debug(e);
				// A failure caused by abort() is not reported, so JavaScript gets no completion
				// for an aborted POST.
				if (!handler.request.isAborted()) {
					handler.finishWithError(view, HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getMessage());
				}
			} finally {
				JsonUtils.closeQuietly(inputStream);
				handler.consumeEntity(entity);
			}
	}
}
