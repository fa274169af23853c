package cn.lanvitor.lib.datadroid.d;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import cn.lanvitor.module.debug.Logger;

/**
 * One HTTP call to a URL: GET by default, POST when a body is set or the method says so. Form
 * parameters go into the query (GET) or the form body (POST).
 */
public class NetworkConnection {

    private static final int TIMEOUT_MILLIS = 20000;

    private final Context context;
    private final String url;
    private Method method = Method.GET;
    private String body;
    private HashMap<String, String> params;
    private boolean useCaches;
    private boolean gzip = true;
    private boolean followRedirects = true;
    private boolean retryable;
    private boolean logEnabled;
    private String tag = "DataDroid#";

    public NetworkConnection(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    /** Sets the POST body text; the method becomes POST. */
    public void setPostText(String body) {
        this.body = body;
        this.method = Method.POST;
    }

    /** Sets form parameters. */
    public void setParameters(HashMap<String, String> params) {
        this.params = params;
    }

    /** Whether the HTTP cache of the platform may answer. */
    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    /** Whether a gzip response is asked for (and then unpacked). */
    public void setGzipEnabled(boolean gzip) {
        this.gzip = gzip;
    }

    /** Whether redirects are followed. */
    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    /** Whether a call that fails without an answer is tried once more. */
    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    /** Whether the URL, the body and the answer are logged (under the tag). */
    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** Executes the call. */
    public ConnectionResult execute() throws cn.lanvitor.lib.datadroid.b.ConnectionException {
        try {
            return connect();
        } catch (IOException ex) {
            if (!retryable) {
                throw new cn.lanvitor.lib.datadroid.b.ConnectionException(ex);
            }
            Logger.warn(ex);
            try {
                return connect();
            } catch (IOException again) {
                throw new cn.lanvitor.lib.datadroid.b.ConnectionException(again);
            }
        }
    }

    private ConnectionResult connect() throws IOException, cn.lanvitor.lib.datadroid.b.ConnectionException {
        String form = encodeParams();
        String target = url;
        if (method == Method.GET && form.length() > 0) {
            target += (url.indexOf('?') < 0 ? '?' : '&') + form;
        }
        if (logEnabled) {
            Logger.debug("%s %s %s %s", tag, method, target, body);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setUseCaches(useCaches);
            conn.setInstanceFollowRedirects(followRedirects);
            conn.setRequestProperty("User-Agent", UserAgentUtils.get(context));
            if (gzip) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            conn.setRequestMethod(method.name());
            if (method == Method.POST) {
                byte[] out;
                if (body != null) {
                    String trimmed = body.trim();
                    boolean json = trimmed.startsWith("{") || trimmed.startsWith("[");
                    conn.setRequestProperty("Content-Type", (json ? "application/json" : "text/plain") + "; charset=UTF-8");
                    out = body.getBytes("UTF-8");
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    out = form.getBytes("UTF-8");
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(out.length);
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(out);
                } finally {
                    os.close();
                }
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new cn.lanvitor.lib.datadroid.b.ConnectionException("HTTP " + status + " for " + target, status);
            }
            String text = readBody(conn);
            if (logEnabled) {
                Logger.debug("%s answer %s", tag, text);
            }
            Map<String, List<String>> headers = new HashMap<String, List<String>>(conn.getHeaderFields());
            return new ConnectionResult(headers, text);
        } finally {
            conn.disconnect();
        }
    }

    private String encodeParams() throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

}
