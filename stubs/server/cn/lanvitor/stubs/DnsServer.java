package cn.lanvitor.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the HTTPDNS resolvers the app races (net/dns/UcdnsHelper, DnsRequest,
 * DnsRaceHandler): POST /httpdns/request with the body "1|host[|host...]" (commas also separate
 * hosts). Every host name resolves to this machine: the reply is "host_127.0.0.1_ttl" per host,
 * joined with '|', the format DnsRaceHandler splits. An IP, an empty query or a host holding '_'
 * (which that format cannot carry) is left out; nothing to answer gives 404, which the client
 * treats as a failed resolver.
 */
public class DnsServer extends StubHttp {

	/** Seconds the client is told to keep an answer (the client caches 3600 s whatever it reads). */
	public static final int TTL = 600;

	private final List<String> queried = Collections.synchronizedList(new ArrayList<String>());

	/** Every host name asked for so far, in order. */
	public List<String> getQueriedHosts() {
		synchronized (queried) {
			return new ArrayList<String>(queried);
		}
	}

	@Override
	protected Reply serve(Incoming in) {
		if (!in.path.endsWith("/httpdns/request")) {
			return Reply.text(404, "text/plain", "unknown path");
		}
		if (!"POST".equalsIgnoreCase(in.method)) {
			return Reply.text(405, "text/plain", "POST only");
		}
		String text = new String(in.body, UTF8).trim();
		in.bodyText = text;
		String[] parts = text.split("\\|");
		StringBuilder sb = new StringBuilder();
		// parts[0] is the request kind ("1"); the host names follow it.
		for (int i = 1; i < parts.length; i++) {
			for (String host : parts[i].split(",")) {
				host = host.trim().toLowerCase();
				if (host.length() == 0 || host.indexOf('_') >= 0 || isIp(host)) {
					continue;
				}
				queried.add(host);
				if (sb.length() > 0) {
					sb.append('|');
				}
				sb.append(host).append('_').append("127.0.0.1").append('_').append(TTL);
			}
		}
		if (sb.length() == 0) {
			return Reply.text(404, "text/plain", "");
		}
		return Reply.text(200, "text/plain; charset=UTF-8", sb.toString());
	}

	private static boolean isIp(String host) {
		return host.matches("\\d{1,3}(\\.\\d{1,3}){3}");
	}
}
