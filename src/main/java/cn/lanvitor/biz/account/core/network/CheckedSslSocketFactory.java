/*
 * Supplies TLS sockets to HttpClient's https scheme, creating them from its own SSLContext rather
 * than the superclass's. That context is initialised with a CheckedTrustManager, so server chains
 * are checked against the platform's default trust store. Layered sockets also get an explicit
 * host name check, using whatever verifier has been set on the factory.
 */
package cn.lanvitor.biz.account.core.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

class CheckedSslSocketFactory extends SSLSocketFactory {
        /**
         * Field initialisers run after super(truststore) returns and before the constructor body,
         * so the context already exists when init is called.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public CheckedSslSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
                super(truststore);
                TrustManager tm = new CheckedTrustManager(this);

                sslContext.init(null, new TrustManager[] { tm }, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
                Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
                // layered sockets are not checked by connectSocket
                getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
                return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
                // Unconnected sockets also come from the same context, so they use the same trust
                // checks.
                return sslContext.getSocketFactory().createSocket();
        }
}
