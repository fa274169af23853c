/*
 * Runs one lookup on a background task: it posts a host name to a given server URL and reports the
 * outcome through its DnsCallback. The task result itself is always null.
 */
package cn.lanvitor.net.dns;

import android.text.TextUtils;

import cn.lanvitor.lib.http.HttpClientHolder;
import cn.lanvitor.lib.json.BaseAsyncTask;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class DnsRequest extends BaseAsyncTask {
	private DnsCallback callback;

	@Override
	protected Object doInBackground(Object... args) {
		return fetchFromUcdns((String[]) args);
	}

	public void setCallback(final DnsCallback callback) {
		this.callback = callback;
	}

	/**
	 * args[0] is the server URL and args[1] is the host name. The request body is "1|" followed by
	 * the host name, encoded as UTF-8.
	 */
	protected String fetchFromUcdns(String... args) {
		String originUrl = args[0];
		HttpPost httppost = null;
		HttpEntity resEntity = null;
		InputStream inputStream = null;
		try {
			Logger.info("UCDNSHelper# request to ucdns originUrl: " + originUrl);
			httppost = new HttpPost(originUrl);
			httppost.addHeader("User-Agent", "UCWEB");
			StringBuilder sb = new StringBuilder();
			sb.append("1").append("|").append(args[1]);
			byte[] bytes = sb.toString().getBytes("utf-8");

			httppost.setHeader("Content-Type", "binary/octet-stream");

			HttpEntity se = new ByteArrayEntity(bytes);
			httppost.setEntity(se);
			HttpResponse response = HttpClientHolder.getClient().execute(httppost);
			// Only a 200 status with a non-empty body counts as success. A non-200 status, an
			// empty body or any exception falls through to onFailure.
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				// HttpResponse connection success, get response entity
				resEntity = response.getEntity();
				inputStream = resEntity.getContent();

				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] data = new byte[1024];
				int count;
				while ((count = inputStream.read(data)) > 0) {
					outputStream.write(data, 0, count);
				}

				// toString decodes the bytes with the platform default charset.
				final String result = outputStream.toString();
				Logger.info("UCDNSHelper# onComplete result: " + result);
				if (!TextUtils.isEmpty(result)) {
					// result is not empty, hand it to the callback
					if (callback != null) {
						callback.onSuccess(DnsRequest.this, result);
					}
					return null;
				}
			}
		} catch (Exception e) {
			Logger.error("UCDNSHelper# errror " + e);
		} finally {
			JsonUtils.closeQuietly(inputStream);
			JsonUtils.consumeQuietly(resEntity);
		}
		// With no callback set, the outcome goes unreported.
		if (callback != null) {
			callback.onFailure(DnsRequest.this);
		}
		return null;
	}
}
