/*
 * Coordinates three DnsRequests racing on one lookup, sharing a counter and a lock object with the
 * waiting caller. The first success caches the pairs from its body, cancels the other two requests
 * and wakes the caller. Failures count down and wake the caller only after all three have failed.
 */
package cn.lanvitor.net.dns;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.imagecache.CacheManager;

final class DnsRaceHandler implements DnsCallback {

	final DnsRequest firstRequest, secondRequest, thirdRequest;
	final Object lock;
	/**
	 * Starts at 3 and counts failures down. A value of -1 means a success was already handled, so
	 * later successes return at once and later failures push it below zero without waking anyone.
	 */
	int remaining;

	DnsRaceHandler(final DnsRequest firstRequest, final DnsRequest secondRequest, final DnsRequest thirdRequest, final Object lock) {
		this.firstRequest = firstRequest;
		this.secondRequest = secondRequest;
		this.thirdRequest = thirdRequest;
		this.lock = lock;
		remaining = 3;
	}

	@Override
	public void onSuccess(DnsRequest request, String body) {
		// another request has already completed
		synchronized (this) {
			if (remaining == -1) {
				return;
			}
			remaining = -1;
		}

		Logger.info("UCDNSHelper# onComplete " + request);
		// another requests that haven't finish are cancelled at once
		if (request != firstRequest) {
			firstRequest.cancel(true);
		}
		if (request != secondRequest) {
			secondRequest.cancel(true);
		}
		if (request != thirdRequest) {
			thirdRequest.cancel(true);
		}

		Logger.info("UCDNSHelper# receive: " + body);
		// The body holds entries separated by "|", each made of three parts joined by "_". Only
		// entries with exactly three parts are cached, with the first part as key and the second
		// as value.
		String[] domains = body.split("\\|");
		if (domains != null && domains.length > 0) {
			// process the result and cache each host-to-IP pair
			CacheManager cache = NineGameClientApplication.getInstance().getResourceLoader();
			for (String domain : domains) {
				String[] dms = domain.split("\\_");
				if (dms != null && dms.length == 3) {
					Logger.info("UCDNSHelper# setCache: " + dms[0] + " to " + dms[1]);
					cache.put(dms[0], dms[1], 3600, true);
				}
			}
		}
		recordRequestStat(request, 1);
		// The cache writes finish before notify, so the woken caller's cache read sees them.
		synchronized (lock) {
			lock.notify();
		}
	}

	@Override
	public void onFailure(DnsRequest request) {
		final int left;
		synchronized (this) {
			left = --remaining;
		}

		Logger.info("UCDNSHelper# onError " + request);
		recordRequestStat(request, 0);

		// if all requests return error, terminate the lock immediately
		if (left == 0) {
			synchronized (lock) {
				lock.notify();
			}
		}
	}

	private void recordRequestStat(DnsRequest request, int status) {
		if (request == firstRequest) {
			Logger.stat("UCDNS#Req_1,%d", status);
		} else if (request == secondRequest) {
			Logger.stat("UCDNS#Req_2,%d", status);
		} else if (request == thirdRequest) {
			Logger.stat("UCDNS#Req_3,%d", status);
		}
	}
}
