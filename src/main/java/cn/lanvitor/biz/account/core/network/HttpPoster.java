/*
 * Sends a POST body and returns the whole response as bytes, choosing HttpURLConnection or Apache
 * HttpClient by API level and proxy need. request tries an IP-substituted URL from UcdnsHelper
 * when one exists, otherwise the original URL, and retries with a resolved IP on failure. Whenever
 * an IP replaces the host, the real host name travels in a Host header. Each attempt passes
 * through postRequest into one post method, which records the outcome in statusCode: an HTTP code,
 * -1 for no network, -2 when HttpClient got no response, or -4 on cancel. Per-request state lives
 * in instance fields, so one instance should run one request at a time.
 */
package cn.lanvitor.biz.account.core.network;

import android.content.Context;
import android.os.Build;

import cn.lanvitor.biz.account.core.common.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.dns.UcdnsHelper;

public class HttpPoster {
	
	
	/**
	 * Empty by default; createHttpClient only sets the User-Agent parameter when this is
	 * non-empty.
	 */
	protected String userAgent = "";
	protected HttpHost proxy = null;
	protected Context context = null;
	protected int statusCode;
	private String cachedHost = null;
	/**
	 * Updated only with real HTTP codes, so it keeps the last server code even after later -2 or
	 * -4 results.
	 */
	private int lastStatusCode = -1;
	
	private HttpURLConnection connection = null;
	private HttpClient httpClient = null;
	
	/**
	 * Checked before sending and in the catch and finally blocks, then reset to false after each
	 * post so a cancel does not carry into the next request.
	 */
	private boolean cancelled = false;

	/**
	 * One verifier shared by every HttpClient this class creates.
	 */
	private static X509HostnameVerifier hostnameVerifier = new CheckedHostnameVerifier();

	public HttpPoster(){
		context = SystemUtils.getAppContext();
		proxy =  ApnUtil.getProxyHttpHost(context);
	}

	/**
	 * For example, behind an APN proxy both the connect and read timeouts are 40000 ms, otherwise
	 * 20000 ms.
	 */
	public static int getTimeout (Context context) {
		if (ApnUtil.isProxyNeeded(context)) {
			return 1000 * 40;
		} else {
			return 1000 * 20;
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	public byte [] request(String url, byte [] param) throws IOException {
		byte [] result = null;
		String host = UcdnsHelper.getHostName(url);
		String ipUrl = UcdnsHelper.replaceHostWithIpUrl(url);
		if(ipUrl != null) {
			try {
				// A success here returns at once without recording a stat; failures are only
				// logged, so the fallback below runs.
				return postRequest(ipUrl, host, param);
			} catch (ClientProtocolException e) {
				Logger.logException(e);
			} catch (IOException e) {
				Logger.logException(e);
			}

			// the ip url failed, fall back to the original url
			try {
				// The fallback's outcome is recorded either way, and a failure is rethrown to the
				// caller.
				result = postRequest(url, null, param);
				UcdnsHelper.recordStat(true,url, url,ipUrl);
			} catch (ClientProtocolException e) {
				UcdnsHelper.recordStat(false,url, url, ipUrl);
				throw e;
			} catch (IOException e) {
				UcdnsHelper.recordStat(false,url,url,ipUrl);
				throw e;
			}
		} else {
			try {
				result = postRequest(url, null, param);
			} catch (ClientProtocolException e) {
				Logger.logException(e);
				// After a direct post fails, the host is resolved through UcdnsHelper and the post
				// is retried on that IP with the Host header. If no IP comes back, the original
				// exception is rethrown.
				String dnsIp = UcdnsHelper.resolveIp(UcdnsHelper.getHostName(url));
				if(dnsIp != null) {
					String replacedUrl = UcdnsHelper.replaceHost(url, dnsIp);
					try {
						Logger.debug("UCDNSHelper# request add Host " + host);
						result = postRequest(replacedUrl, host, param);
						UcdnsHelper.recordStat(true,replacedUrl, url, replacedUrl);
					} catch (ClientProtocolException e1) {
						UcdnsHelper.recordStat(false, replacedUrl, url, replacedUrl);
						throw e1;
					} catch (IOException e1) {
						UcdnsHelper.recordStat(false,replacedUrl, url, replacedUrl);
						throw e1;
					}
				} else {
					throw e;
				}
			} catch (IOException e) {
				Logger.logException(e);	

				// Same recovery as the branch above, for I/O errors that are not protocol errors.
				String dnsIp = UcdnsHelper.resolveIp(UcdnsHelper.getHostName(url));
				if(dnsIp != null) {
					String replacedUrl = UcdnsHelper.replaceHost(url, dnsIp);
					try {
						Logger.debug("UCDNSHelper# request add Host " + host);
						result = postRequest(replacedUrl, host, param);
						UcdnsHelper.recordStat(true,replacedUrl, url, replacedUrl);
					} catch (ClientProtocolException e1) {
						UcdnsHelper.recordStat(false, replacedUrl, url, replacedUrl);
						throw e1;
					} catch (IOException e1) {
						UcdnsHelper.recordStat(false,replacedUrl, url, replacedUrl);
						throw e1;
					}
				} else {
					throw e;
				}
			}
		}
		return result;
	}


	/**
	 * For example: SDK 9 or above always uses HttpURLConnection; SDK 8 with a proxy uses
	 * HttpClient; SDK 8 without one uses HttpURLConnection; SDK 7 or below always uses HttpClient.
	 */
	private byte [] postRequest(String url,String host, byte [] param) throws IOException {
		byte[] result = null;
		//android 2.3 and above
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			result = postByHttpUrlConnection(url, host, param);
		} else {
			if (ApnUtil.isProxyNeeded(context)) {
				result = postByHttpClient(url, host, param);
			} else {
				//android 2.1 and below
				if (Integer.parseInt(Build.VERSION.SDK) <= 7) {
					result = postByHttpClient(url, host, param);
				} else {
					result = postByHttpUrlConnection(url, host, param);
				}
			}
		}
		return result;
	}
	
	/**
	 * post httpClient
	 */
	private byte [] postByHttpClient(String url,String host,byte[] parameters) throws IOException {
		byte[] result = null;

		// With no network this returns null and sets -1 without throwing, so callers must check
		// statusCode.
		if (!ApnUtil.isNetworkConnected(context)) {
			statusCode = -1;
		} else {
			HttpPost httpPost = null;
			HttpResponse httpResponse = null;

			try {
				// A new client is built for every request and held in the field while the request
				// is in flight.
				httpClient = createHttpClient(context, userAgent);
				httpPost = new HttpPost(url);
				httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				if(host != null) {
					httpPost.setHeader("Host",host);
				}
				Logger.debug("UCDNSHelper# request add Host " + host);
				httpPost.setEntity(new ByteArrayEntity(parameters));
				if(!cancelled) {
					httpResponse = httpClient.execute(httpPost);
					// The whole entity is read into memory.
					result = EntityUtils.toByteArray(httpResponse.getEntity());
				}
			} catch (ClientProtocolException e) {

				// When cancelled, the exception is swallowed, so the caller gets null with -4
				// instead of an error.
				if (!cancelled) {
					throw e; 
				} else {
					AccountLogger.debug("HttpConnection", "getBodyStrByPostHttpClient", "主动断开HTTP连接");
					statusCode = -4;
				}			

			} catch (IOException e) {

				if (!cancelled) {
					throw e;
				} else {
					AccountLogger.debug("HttpConnection", "getBodyStrByPostHttpClient", "主动断开HTTP连接");
					statusCode = -4;
				}
			} finally {
				// This overrides any earlier status. With no response, for example after an
				// exception, the code becomes -2, or -4 if cancelled. The connection manager is
				// then shut down, releasing the sockets of this single-use client.
				if (httpResponse != null) {
					statusCode = httpResponse.getStatusLine().getStatusCode();
					lastStatusCode = statusCode;
				} else {
					statusCode = -2;
				}
				if (cancelled) {
					result = null;
					statusCode = -4;
				}
				cancelled = false;
				connection = null;
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
				httpClient = null;
			}
		}
		return result;
	}
	
	
	/**
	 * 初始化HttpClient
	 */
	protected static DefaultHttpClient createHttpClient(Context c, String useragent) {
		// https is registered only if the SSL setup below succeeds. On failure only http remains,
		// so https URLs cannot be served by this client.
		final SchemeRegistry supportedSchemes = new SchemeRegistry();

		supportedSchemes.register(new Scheme("http",
				PlainSocketFactory.getSocketFactory(), 80));
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with nulls creates an empty keystore, which must be loaded before it can be
			// used.
			trustStore.load(null, null);

			SSLSocketFactory sf = new CheckedSslSocketFactory(trustStore);
			sf.setHostnameVerifier(hostnameVerifier);

			supportedSchemes.register(new Scheme("https", sf, 443));
		} catch (Exception e) {
			e.printStackTrace();
		}
		final HttpParams params = new BasicHttpParams();
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
				supportedSchemes);

		if (useragent.length() > 0) {
			params.setParameter(CoreProtocolPNames.USER_AGENT, useragent);
		}
		// The same value serves as both the connect timeout and the socket read timeout.
		HttpConnectionParams
				.setConnectionTimeout(params, getTimeout(c));
		HttpConnectionParams.setSoTimeout(params,
				getTimeout(c));
		DefaultHttpClient httpclient = new DefaultHttpClient(ccm, params);
		applyProxy(httpclient, c);
		httpclient.addRequestInterceptor(new RequestInterceptor());
		httpclient.addResponseInterceptor(new ResponseInterceptor());
		return httpclient;
	}

	/**
	 * post httpURLConnection
	 */
	private byte [] postByHttpUrlConnection(String url,String host, byte[] parameters) throws IOException{
		Context context = this.context;
		byte[] result = null;

		// No network gives null and -1 without throwing, as in the HttpClient path.
		if (!ApnUtil.isNetworkConnected(context)) {
			statusCode = -1;
		} else {
			try {
				URL u  = new URL(url);
				connection = (HttpURLConnection)u.openConnection();
				Logger.debug("UCDNSHelper# request add Host " + host);
				// When the URL holds an IP, this carries the real host name.
				if(host != null) {
					connection.setRequestProperty("Host",host);
				}
				connection.setConnectTimeout(getTimeout(context));
				connection.setReadTimeout(getTimeout(context));
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestMethod("POST");
				connection.setUseCaches(false);
				
				connection.setInstanceFollowRedirects(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				// disable keep-alive so the socket is closed after the request
				System.setProperty("http.keepAlive", "false");


				// The proxy properties are process-wide too. They are cleared when no proxy
				// applies, so a previous APN's proxy does not persist.
				if (ApnUtil.isProxyNeeded(context)) {
					String proxyHost = ApnUtil.getProxyHost(context);
					if (proxyHost != null) {
						System.setProperty("http.proxyHost", proxyHost);

						int proxyPort = ApnUtil.getProxyPort(context);
						System.setProperty("http.proxyPort", String.valueOf(proxyPort));
					} else {
						System.clearProperty("http.proxyHost");
						System.clearProperty("http.proxyPort");
					}
				} else {
					System.clearProperty("http.proxyHost");
					System.clearProperty("http.proxyPort");
				}
				connection.connect();

				if(!cancelled) { 
					DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
					dos.write(parameters);
					dos.flush();
					// The status is read before getInputStream, which throws IOException for error
					// codes such as 404. statusCode therefore still holds the server's code when
					// the caller catches the exception.
					statusCode = connection.getResponseCode();
					lastStatusCode = statusCode;
					dos.close();
					result = readAll(connection.getInputStream());
					connection.disconnect();
				}

			} catch (ClientProtocolException e) {

				if (!cancelled) {
					throw e; 
				} else {
					AccountLogger.debug("HttpConnection", "getBodyStrByPostHttpUrlConnection", "主动断开HTTP连接");
					statusCode = -4;
				}			

			} catch (IOException e) {

				if (!cancelled) {
					throw e;
				} else {
					AccountLogger.debug("HttpConnection", "getBodyStrByPostHttpUrlConnection", "主动断开HTTP连接");
					statusCode = -4;
				}
			}finally {
				// A cancel forces -4 and a null result. The disconnect runs even after an
				// exception.
				if (cancelled) {
					statusCode = -4;
					result = null;
				}
				cancelled = false;
				if (connection != null) {
					connection.disconnect();
				}
				connection = null;
				httpClient = null;
			}
		}
		return result;
	}

	/**
	 * Reads until end of stream in chunks of up to 1024 bytes. For example, 2500 bytes may arrive
	 * as 1024 + 1024 + 452. The stream is not closed here.
	 */
	private static byte[] readAll(InputStream in) throws IOException{

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];

		while (true) {
			int n = in.read(buf, 0, buf.length);
			if (n==-1) break;
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/**
	 * The proxy is applied only when the APN needs one and a host is known; otherwise the client
	 * connects directly.
	 */
	private static void applyProxy(DefaultHttpClient httpclient, Context c) {
		// set the proxy on the client if the APN needs one
		if (ApnUtil.isProxyNeeded(c)) {
			String proxyHost = ApnUtil.getProxyHost(c);

			if (proxyHost != null) {
				int port = ApnUtil.getProxyPort(c);
				HttpHost p = new HttpHost(proxyHost, port);
				httpclient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, p);
			}
		}
	}
}
