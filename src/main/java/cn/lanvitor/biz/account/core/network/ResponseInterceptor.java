/*
 * HttpClient response interceptor that inspects the entity's Content-Encoding header elements and,
 * when gzip is among them, replaces the entity with a GzipHttpEntity wrapping it.
 */
package cn.lanvitor.biz.account.core.network;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Replaces a gzip-encoded response body by one that reads decompressed (HttpClient path).
 */
class ResponseInterceptor implements HttpResponseInterceptor {

	@Override
	public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
		HttpEntity entity = response.getEntity();
		// A response with no body, or with no Content-Encoding header, is left untouched.
		if (entity == null) {
			return;
		}
		Header encoding = entity.getContentEncoding();
		if (encoding == null) {
			return;
		}
		for (HeaderElement element : encoding.getElements()) {
			// Matched case-insensitively, so "GZIP" counts, while "deflate" alone leaves the body
			// as it is.
			if (element.getName().equalsIgnoreCase("gzip")) {
				response.setEntity(new GzipHttpEntity(entity));
				// Stops at the first gzip element so the entity is wrapped only once.
				return;
			}
		}
	}
}
