/*
 * Runnable that defers XmlHttpRequestHandler.readLocalFile to another thread, holding the cache
 * key, cache manager, cache age and WebView that send captured for an async file request.
 */
package cn.lanvitor.api.bridge.xhr;

import android.webkit.WebView;

import cn.lanvitor.module.imagecache.CacheManager;

class LocalFileReadTask implements Runnable {
	
	LocalFileReadTask(XmlHttpRequestHandler handler, String cacheKey,
			CacheManager cacheManager, int cacheAge, WebView webView) {
		this.handler = handler;
		url = cacheKey;
		cache = cacheManager;
		this.cacheAge = cacheAge;
		view = webView;
	}

	final XmlHttpRequestHandler handler;
	
	final String url;
	
	final CacheManager cache;
	
	final int cacheAge;
	
	final WebView view;
	
	@Override
	public void run() {
		handler.readLocalFile(url, cache, cacheAge, view);
	}
	
}
