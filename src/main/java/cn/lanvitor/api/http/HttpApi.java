/*
 * Static HTTP helpers for the API host and for plain downloads, keeping no state between calls.
 * postJsonWithPage wraps data in an envelope; post gzips and encrypts it and sends it to the URL
 * from buildUrl; readGzipString decrypts and gunzips the reply before it is parsed. download
 * copies a URL into a stream, following redirects. Its retries skip bytes that were already
 * written and can switch the host to an IP through UcdnsHelper.
 */
package cn.lanvitor.api.http;

import android.content.Context;
import android.os.SystemClock;

import cn.lanvitor.R;
import cn.lanvitor.api.bridge.handlers.ClientParams;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.InstalledAppsCollector;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.http.HttpClientHolder;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.dns.ApiHost;
import cn.lanvitor.net.dns.UcdnsHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class HttpApi {
    @Deprecated
    public static JSONObject postJson(JSONObject data, Context context, String path) {
        // Same as postJsonWithPage with no page block.
        return postJsonWithPage(data, null, context, path);
    }

    @Deprecated
    public static JSONObject postJsonWithPage(JSONObject data, JSONObject page, Context context, String path) {
        JSONObject result = null;
        if (data == null) {
            JsonUtils.closeQuietly((Closeable) null);
            JsonUtils.consumeQuietly((HttpEntity) null);
        } else {
            HttpEntity entity = null;
            try {
                // Envelope: the caller's data, a generated id, an optional page object, plus the
                // client fields added by injectClientParams.
                JSONObject request = new JSONObject();
                request.put("data", data);
                request.put("id", JsonUtils.generateId());
                if (page != null) {
                    request.put("page", page);
                }
                ClientParams.injectClientParams(request, true);
                HttpResponse response = post(context, path, request.toString().getBytes("utf-8"), 2);
                if (response == null || response.getStatusLine().getStatusCode() != 200) {
                    entity = response != null ? response.getEntity() : null;
                } else {
                    entity = response.getEntity();
                    String responseText = entity != null ? readGzipString(entity.getContent()) : null;
                    if (responseText != null) {
                        result = new JSONObject(responseText);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                JsonUtils.closeQuietly((Closeable) null);
                JsonUtils.consumeQuietly(entity);
            }
        }
        return result;
    }

    /**
     * Returns the first response obtained, whatever its status, since only exceptions cause
     * another attempt. rty is clamped to 1..5 and gives the attempt count. With rty 2: i becomes
     * 1, the attempt fails and the thread sleeps (5 - 1) * 2000 = 8000 ms; i becomes 0 and the
     * second attempt fails with no sleep; i becomes -1 and null is returned.
     */
    private static HttpResponse post(Context context, String path, byte[] data, int rty) {
        HttpResponse response = null;
        if (rty <= 0) {
            rty = 1;
        } else if (rty > 5) {
            rty = 5;
        }
        int i = rty;
        while (true) {
            i--;
            if (i >= 0) {
                try {
                    HttpPost request = new HttpPost(buildUrl(context, path).toString());
                    // The body is gzipped first and then encrypted; readGzipString undoes the two
                    // steps in reverse order on replies.
                    byte[] body = AppUtils.encryptBytes(gzip(data));
                    request.setHeader("Content-Type", "binary/octet-stream");
                    request.setEntity(new ByteArrayEntity(body));
                    return HttpClientHolder.getClient().execute(request);
                } catch (Exception e) {
                    Logger.error(e);
                    // back off longer before each further attempt
                    if (i > 0) {
                        SystemClock.sleep((long) ((5 - i) * 2000));
                    }
                }
            } else {
                return response;
            }
        }
    }

    /**
     * close() writes the gzip trailer, so the bytes are complete only after it.
     */
    public static byte[] gzip(byte[] src) throws IOException {
        ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();
        GZIPOutputStream os = new GZIPOutputStream(bytesOutput);
        os.write(src);
        os.flush();
        os.close();
        return bytesOutput.toByteArray();
    }

    /**
     * Default host, then path, then a fixed query of client fields. Values are appended as they
     * are, without URL encoding, and the query opens with '?', so url must be a bare path.
     */
    public static StringBuilder buildUrl(Context context, String url) {
        StringBuilder sb = new StringBuilder(ApiHost.getInstance().getDefaultHost());
        sb.append(url);
        sb.append("?platform=android");
        sb.append("&version=").append(InstalledAppsCollector.getVersionName(context));
        sb.append("&uuid=").append(NineGameClientApplication.getInstance().getOrCreateUuid());
        sb.append("&ch=").append(AppUtils.getChannel(context));
        sb.append("&template_version=").append(AppUtils.getTemplateVersion(context));
        sb.append("&build=").append(context.getString(R.string.build));
        sb.append("&app_name=" + context.getString(R.string.server_app_name));
        sb.append("&app_flag=" + context.getString(R.string.server_app_flag));
        sb.append("&network=").append(NetworkUtils.getInstance().getNetworkType());
        return sb;
    }

    /**
     * Appends defaultChFlag=1 and the account ucid to url through AppUtils.appendParams. app_name
     * and app_flag are added only when url starts with "http", which also matches https; any
     * exception gives null.
     */
    public static String buildParams(Context context, String url) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("defaultChFlag", "1");
            obj.put("ucid", String.valueOf(NineGameClientApplication.getInstance().getAccountManager().getUcid()));
            if (url.startsWith("http")) {
                obj.put("app_name", context.getString(R.string.server_app_name));
                obj.put("app_flag", context.getString(R.string.server_app_flag));
            }
            return AppUtils.appendParams(obj, url, true, false);
        } catch (Exception ex) {
            Logger.error(ex);
            return null;
        }
    }

    /**
     * Reads the whole stream into memory, decrypts it, gunzips the reported span and returns UTF-8
     * text. An empty stream gives null, and is itself is left open for the caller.
     */
    public static String readGzipString(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int num = is.read(buffer);
            if (num == -1) {
                break;
            } else if (num > 0) {
                baos.write(buffer, 0, num);
            }
        }
        if (baos.size() <= 0) {
            return null;
        }
        byte[] toBeUncompressed = baos.toByteArray();
        // decrypts the buffer and returns the offset and length of the gzip payload
        int[] result = AppUtils.decryptInPlace(toBeUncompressed);
        InputStream bais = new GZIPInputStream(new ByteArrayInputStream(toBeUncompressed, result[0], result[1]));
        baos.reset();
        while (true) {
            int num = bais.read(buffer);
            if (num == -1) {
                bais.close();
                return baos.toString("utf-8");
            } else if (num > 0) {
                baos.write(buffer, 0, num);
            }
        }
    }

    /**
     * Creates or truncates destFile and downloads into it; rty 1 becomes 2 attempts inside
     * download. Any exception, including failure to open the file, yields false.
     */
    public static boolean downloadToFile(String url, File destFile, DownloadListener2 listener) {
        boolean returnVal = false;
        try {
            returnVal = download(url, new FileOutputStream(destFile), 1, listener);
        } catch (Exception e) {
        }
        return returnVal;
    }

    /**
     * Returns true once a 200 body has been fully copied. rty is raised to at least 2 attempts;
     * the listener hears onError when the last one fails. outputStream is closed on return.
     */
    public static boolean download(String url, OutputStream outputStream, int rty, DownloadListener2 listener) {
        int retryTimes = 0;
        // rty 0, 1 or 2 all become 2 attempts; 3 or more is kept.
        if (rty <= 2) {
            rty = 2;
        }
        // latest target url, updated when the server redirects
        String redirUrl = url;
        // non-null when the host could already be replaced by a resolved IP
        String requestUrl = UcdnsHelper.replaceHostWithIpUrl(url);
        // hit tells whether the first attempt already targets an IP; it decides how a failure
        // changes requestUrl below.
        boolean hit = requestUrl != null;
        if (!hit) {
            requestUrl = url;
        }
        // bytes already written to outputStream by earlier attempts
        long writtenByteCount = 0;
        while (retryTimes < rty) {
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                URL uri = new URL(requestUrl);
                conn = (HttpURLConnection) uri.openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                conn.setRequestMethod("GET");
                // With an IP in the URL, the Host header carries the real host name taken from
                // redirUrl, so the server still sees the intended site.
                if (UcdnsHelper.isIpAddress(uri.getHost())) {
                    conn.setRequestProperty("Host", UcdnsHelper.getHostName(redirUrl));
                }
                long totalByteCount;
                byte[] buffer;
                long downloadedByteCount;
                int byteCount;
                int responseCode = conn.getResponseCode();
                // Each 301 or 302 is followed on a new connection to Location, and redirUrl keeps
                // the latest target for the Host lookup and for later retries.
                while (responseCode == 302 || responseCode == 301) {
                    redirUrl = conn.getHeaderField("Location");
                    conn.disconnect();
                    conn = (HttpURLConnection) new URL(redirUrl).openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(3000);
                    conn.setRequestMethod("GET");
                    responseCode = conn.getResponseCode();
                }
                if (responseCode == 200) {
                    is = conn.getInputStream();
                    // getContentLength() is -1 when no length is sent, and progress then reports
                    // -1 as the total. The downloaded count restarts from 0 on each attempt.
                    totalByteCount = (long) conn.getContentLength();
                    buffer = new byte[8192];
                    downloadedByteCount = 0;
                    while (true) {
                        byteCount = is.read(buffer);
                        if (byteCount == -1) {
                            break;
                        }
                        downloadedByteCount += (long) byteCount;
                        if (listener != null) {
                            listener.onProgress(downloadedByteCount, totalByteCount);
                        }
                        // skip counts the bytes of this chunk that an earlier attempt already
                        // wrote. Example: an attempt wrote 10000 bytes and failed. On retry the
                        // first 8192-byte chunk gives skip 10000, which is not below 8192, so it
                        // is dropped. The next chunk gives skip 10000 - 8192 = 1808, so 6384 bytes
                        // from offset 1808 are written, bringing the total to 16384.
                        long skip = writtenByteCount - (downloadedByteCount - (long) byteCount);
                        if (skip < (long) byteCount) {
                            int off = (int) Math.max(0, skip);
                            outputStream.write(buffer, off, byteCount - off);
                            writtenByteCount = downloadedByteCount;
                        }
                    }
                    if (listener != null) {
                        listener.onComplete();
                    }
                    // Statistics are recorded only for attempts after the first, on success and on
                    // failure alike.
                    if (retryTimes > 0) {
                        UcdnsHelper.recordStat(true, requestUrl, redirUrl, requestUrl);
                    }
                    JsonUtils.closeQuietly(outputStream);
                    return true;
                }
                // A non-200 reply throws nothing, so requestUrl is unchanged for the next attempt;
                // only the last attempt reports onError, with a null exception.
                if (retryTimes == rty - 1 && listener != null) {
                    listener.onError(null);
                }
            } catch (Exception e) {
                Logger.error(e);
                // On the first failure of a request that did not start on an IP, the host of
                // redirUrl is resolved. The retry then targets that IP, or redirUrl when
                // resolution gives null, and later failures keep requestUrl. A request that
                // started on an IP falls back to redirUrl instead.
                if (!hit) {
                    if (retryTimes == 0) {
                        String ip = UcdnsHelper.resolveIp(UcdnsHelper.getHostName(redirUrl));
                        if (ip != null) {
                            requestUrl = UcdnsHelper.replaceHost(redirUrl, ip);
                        } else {
                            requestUrl = redirUrl;
                        }
                        Logger.debug("UCDNS#after first retry, request tianlei ip " + ip);
                    }
                } else {
                    requestUrl = redirUrl;
                }
                if (retryTimes == rty - 1 && listener != null) {
                    listener.onError(e);
                }
                if (retryTimes > 0) {
                    UcdnsHelper.recordStat(false, requestUrl, redirUrl, requestUrl);
                }
            } finally {
                // The connection is closed after every attempt; the caller's outputStream only once
                // the last attempt is over.
                JsonUtils.closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            retryTimes++;
        }
        JsonUtils.closeQuietly(outputStream);
        return false;
    }
}
