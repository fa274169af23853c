/*
 * Lazily builds one Apache HttpClient on the first call and returns the same instance on every
 * later call; the synchronized getter keeps concurrent first calls from creating two.
 */
package cn.lanvitor.lib.http;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One thread-safe Apache HttpClient shared by the app.
 */
@SuppressWarnings("deprecation")
public final class HttpClientHolder {

    /**
     * Used for both the connect timeout and the socket read timeout: 20000 ms, that is 20 seconds
     * each.
     */
    private static final int TIMEOUT_MILLIS = 20000;

    private static HttpClient client;

    private HttpClientHolder() {
    }

    public static synchronized HttpClient getClient() {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
            SchemeRegistry registry = new SchemeRegistry();
            // Plain HTTP on port 80 and HTTPS on port 443, using the library's default SSL socket
            // factory.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // A thread-safe connection manager lets several threads send requests through the one
            // shared client at the same time.
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
            client = new DefaultHttpClient(manager, params);
        }
        return client;
    }

}
