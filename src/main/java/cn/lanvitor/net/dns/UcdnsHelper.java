/*
 * Resolves host names to IP addresses through an HTTP lookup and rewrites URLs to use them.
 * resolveIp races three DnsRequests through a DnsRaceHandler and blocks until one succeeds or all
 * fail. The answer is then read from the resource cache, which getCachedIp and the URL rewrite
 * methods also read. isIpAddress lets each path skip hosts that are already IPs.
 */
package cn.lanvitor.net.dns;

import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.imagecache.CacheEntry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UcdnsHelper {

    /**
     * Matches four dot-separated numbers from 0 to 255 with no leading zeros. The first number
     * must be 1 to 255, so an address that starts with 0 does not match.
     */
    private static Pattern ipPattern = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");

    public static boolean isIpAddress(final String hostName) {
        // The length check rejects early: the shortest dotted form has 7 characters and the
        // longest has 15, with three digits in each of the four parts.
        if (TextUtils.isEmpty(hostName) || hostName.length() < 7 || hostName.length() > 15)
            return false;
        return ipPattern.matcher(hostName).matches();
    }

    public static String getCachedIp(String hostName) {
        CacheEntry entry = NineGameClientApplication.getInstance().getResourceLoader().getEntry(hostName);
        if (entry != null) {
            // check expire time
            if (entry.expireTime >= System.currentTimeMillis() / 1000L) {
                // The stat ends in 1 for a valid hit, 0 for an expired entry and 2 for no entry.
                Logger.stat("UCDNS#DN2IP,1");
                return entry.value;
            } else {
                Logger.stat("UCDNS#DN2IP,0");
            }
        } else {
            Logger.stat("UCDNS#DN2IP,2");
        }
        return null;
    }

    public static String resolveIp(final String hostName) {
        Logger.info("UCDNSHelper# requestUCDNSForIP hostName: " + hostName);
        // Input that is already an IP returns null and sends no request.
        if (!isIpAddress(hostName)) {
            final DnsRequest httpsrequest1 = new DnsRequest();
            final DnsRequest httpsrequest2 = new DnsRequest();
            final DnsRequest httpsrequest3 = new DnsRequest();
            final Object lock = new Object();

            DnsRaceHandler handler = new DnsRaceHandler(httpsrequest1, httpsrequest2, httpsrequest3, lock);
            httpsrequest1.setCallback(handler);
            httpsrequest2.setCallback(handler);
            httpsrequest3.setCallback(handler);

            try {
                final String[] servers = getDnsServers();
                httpsrequest1.executeOnExecutor(DnsRequest.executor, new String[]{servers[0] + "/httpdns/request", hostName});
                httpsrequest2.executeOnExecutor(DnsRequest.executor, new String[]{servers[1] + "/httpdns/request", hostName});
                httpsrequest3.executeOnExecutor(DnsRequest.executor, new String[]{servers[2] + "/httpdns/request", hostName});

                // The handler notifies when the last request fails or the first succeeds; one
                // that is done before this point leaves remaining at 0 or -1, so no wait follows.
                synchronized (lock) {
                    // The loop checks the counter again after each wake, so a spurious wakeup does
                    // not end the wait early.
                    while (handler.remaining > 0) {
                        lock.wait();
                    }
                }
            } catch (InterruptedException e) {
                Logger.logError(e);
            }
            // The answer comes from the cache the handler filled, not from the requests. After all
            // three fail, or after an interrupt, this returns null unless an earlier entry is
            // still valid.
            return getCachedIp(hostName);
        }
        return null;
    }


    /**
     * The three racing HTTPDNS servers. A non-empty "pref_setting_httpdns_host" setting (one base
     * URL, or up to three separated by commas, e.g. "http://10.0.2.2:8080") replaces them; with one
     * entry all three requests go there.
     */
    static String[] getDnsServers() {
        String[] servers = {"http://203.0.113.1:8080", "http://203.0.113.2:8080", "http://203.0.113.3:8080"};
        String setting = NineGameClientApplication.getInstance().getPrefs().getString("pref_setting_httpdns_host", "");
        if (!TextUtils.isEmpty(setting)) {
            String[] parts = setting.split(",");
            for (int i = 0; i < servers.length; i++) {
                // Example: the setting "a, b" gives the servers a, b, b. Each part is trimmed, and
                // the last part fills any remaining slots.
                servers[i] = parts[Math.min(i, parts.length - 1)].trim();
            }
        }
        return servers;
    }

    public static String getHostName(String urlStr) {
        String hostName = "";
        try {
            URL url = new URL(urlStr);
            hostName = url.getHost();
        } catch (MalformedURLException e) {
            Logger.error("UCDNSHelper# getHostName urlStr: " + urlStr);
            Logger.logException(e);
        }
        return hostName;
    }

    /**
     * Returns null for an unparseable URL, or for a host with no valid cached IP. A URL whose host
     * is already an IP is returned unchanged.
     */
    public static String replaceHostWithIpUrl(String originUrlStr) {

        URL originUrl = null;
        try {
            originUrl = new URL(originUrlStr);
        } catch (MalformedURLException e) {
            Logger.error("UCDNSHelper# replaceHostURLToIpURL originUrlStr: " + originUrlStr);
            Logger.logException(e);
            return null;
        }

        final String hostName = originUrl.getHost();
        if (isIpAddress(hostName)) {
            return originUrlStr;
        }

        final String cachedIP = getCachedIp(hostName);
        if (cachedIP == null) {
            return null;
        }

        // Pattern.quote makes dots in the host match literally, and quoteReplacement stops "$" or
        // "\" in the IP from being read as group references. Only the first occurrence of the host
        // text is replaced.
        return originUrlStr.replaceFirst(Pattern.quote(hostName), Matcher.quoteReplacement(cachedIP));
    }

    public static URL toIpUrl(URL url) {
        String originUrlStr = url.toString();
        String targetUrlStr = replaceHostWithIpUrl(originUrlStr);
        // Changed text is parsed again. If it can't be parsed, the error is logged and the
        // original URL is returned.
        if (!originUrlStr.equals(targetUrlStr)) {
            try {
                url = new URL(targetUrlStr);
            } catch (MalformedURLException e) {
                Logger.error("UCDNSHelper# replaceHostURLToIpURL originUrlStr: " + targetUrlStr);
                Logger.logException(e);
            }
        }
        return url;
    }

    public static URL toIpUrlWithIp(URL url, String ip) {
        String originUrlStr = url.toString();
        String targetUrlStr = replaceHost(originUrlStr, ip);
        if (!originUrlStr.equals(targetUrlStr)) {
            try {
                url = new URL(targetUrlStr);
            } catch (MalformedURLException e) {
                Logger.error("UCDNSHelper# replaceHostURLToIpURL targetUrlStr: " + targetUrlStr + " replacementIP: " + ip);
                Logger.logException(e);
            }
        }
        return url;
    }

    /**
     * Unlike replaceHostWithIpUrl, each early return here gives back the input text unchanged.
     */
    public static String replaceHost(String originUrlStr, String replacementIP) {
        if (replacementIP == null) {
            return originUrlStr;
        }

        URL originUrl = null;
        try {
            originUrl = new URL(originUrlStr);
        } catch (MalformedURLException e) {
            Logger.error("UCDNSHelper# replaceHostURLToIpURL originUrlStr: " + originUrlStr + " replacementIP: " + replacementIP);
            Logger.logException(e);
            return originUrlStr;
        }

        final String hostName = originUrl.getHost();
        if (isIpAddress(hostName)) {
            return originUrlStr;
        }

        return originUrlStr.replaceFirst(Pattern.quote(hostName), Matcher.quoteReplacement(replacementIP));
    }


    /**
     * Logs only while the network is available. The stat holds "IP" or "DN" for the form of the
     * original host and the host of the target URL. It adds the final URL's host when that URL
     * differs from the target, and ends in 1 or 0 for success. A parse error is logged instead.
     */
    public static void recordStat(boolean success, String originUrlStr, String targetUrl, String finalUrl) {
        final boolean available = NetworkUtils.isNetworkAvailable();
        try {
            if (available) {
                String originRequestType, originRequestHost, targetRequestHost;

                URL url = new URL(originUrlStr);
                originRequestType = UcdnsHelper.isIpAddress(url.getHost()) ? "IP" : "DN";

                url = new URL(targetUrl);
                originRequestHost = url.getHost();

                if (targetUrl.equals(finalUrl)) {
                    Logger.stat("UCDNS#%s_%s,%d", originRequestType, originRequestHost, success ? 1 : 0);
                } else {
                    url = new URL(finalUrl);
                    targetRequestHost = url.getHost();
                    Logger.stat("UCDNS#%s_%s_%s,%d", originRequestType, originRequestHost, targetRequestHost, success ? 1 : 0);
                }
            }
        } catch (Exception e) {
            Logger.error("UCDNSHelper# addStat url " + originUrlStr + " exception" + e);
        }

    }
}
