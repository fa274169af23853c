/*
 * Wraps a response entity so each getContent call returns a fresh GZIP-decompressing stream over
 * the wrapped entity's raw content.
 */
package cn.lanvitor.biz.account.core.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class GzipHttpEntity extends HttpEntityWrapper {

	public GzipHttpEntity(final HttpEntity wrapped) {
		super(wrapped);
	}

	@Override
	public InputStream getContent() throws IOException {
		return new GZIPInputStream(wrappedEntity.getContent());
	}

	// the decompressed length is not known
	@Override
	public long getContentLength() {
		return -1; // an unknown length
	}
}
