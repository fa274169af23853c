/*
 * Checks certificate chains by delegating every call to the platform's default X509 trust manager.
 * The constructor obtains that manager once from a TrustManagerFactory. CheckedSslSocketFactory
 * builds one of these for its TLS context. The factory reference is kept, but the checks never use
 * it.
 */
package cn.lanvitor.biz.account.core.network;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class CheckedTrustManager implements X509TrustManager {
	CheckedTrustManager(CheckedSslSocketFactory checkedSslSocketFactory) throws NoSuchAlgorithmException, KeyStoreException {
		this.factory = checkedSslSocketFactory;
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory fall back to the platform's default trust store.
		trustManagerFactory.init((KeyStore) null);
		// Takes the first manager the factory returns and casts it, so this assumes that manager
		// is an X509TrustManager.
		this.systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
	}

	final CheckedSslSocketFactory factory;

	// the platform's default trust manager
	private final X509TrustManager systemTrustManager;

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		systemTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		systemTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return systemTrustManager.getAcceptedIssuers();
	}
}
