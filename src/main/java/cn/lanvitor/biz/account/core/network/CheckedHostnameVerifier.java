/*
 * Wraps the HttpClient library's browser-compatible host name check and passes every verify
 * overload straight to it, adding no logic of its own. HttpPoster installs one shared instance on
 * each HTTPS socket factory it builds.
 */
package cn.lanvitor.biz.account.core.network;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

final class CheckedHostnameVerifier implements X509HostnameVerifier {
	// the library's default host name check
	private static final X509HostnameVerifier delegate = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

	@Override
	public boolean verify(String host, SSLSession session) {
		return delegate.verify(host, session);
	}

	@Override
	public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
		delegate.verify(host, cns, subjectAlts);
	}

	/**
	 * CheckedSslSocketFactory.createSocket calls this overload for layered sockets, so a host name
	 * mismatch surfaces there as an IOException.
	 */
	@Override
	public void verify(String host, SSLSocket socket) throws IOException {
		delegate.verify(host, socket);
	}

	@Override
	public void verify(String host, X509Certificate certificate) throws SSLException {
		delegate.verify(host, certificate);
	}
}
