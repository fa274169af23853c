/*
 * Static entry points that each start one bridge or sync action. Every call builds a fresh handler
 * and kicks it off, so no state carries over between calls. Overloads taking a WebView cast it to
 * BrowserTab, which the handlers use to answer the page. SyncFollowRequest calls back into
 * syncGameStatus or syncGameInfo here once its follow list is sent.
 */
package cn.lanvitor.api.bridge.handlers;

import android.webkit.WebView;

import cn.lanvitor.biz.base.browser.BrowserTab;

import org.json.JSONObject;

public class RequestLauncher {

	/**
	 * The cast throws ClassCastException if the view is not a BrowserTab, and the same holds for
	 * every WebView overload.
	 */
	public static void syncGiftCheck(WebView webview, JSONObject params) {
		DataApiHandler dataHandler = new DataApiHandler((BrowserTab) webview);
		dataHandler.execute(params);
	}

	public static void syncGiftSettings(WebView webview, JSONObject params) {

		GiftHandler giftHandler = new GiftHandler((BrowserTab) webview);
		giftHandler.requestGift(params);
	}

	public static void registerGift(WebView webview, JSONObject params) {

		RegisterGiftRequest registerRequest = new RegisterGiftRequest((BrowserTab) webview);
		registerRequest.start(params);
	}

	public static void subscribeGift(WebView webview, JSONObject params) {

		SubscribeGiftRequest subGiftReq = new SubscribeGiftRequest((BrowserTab) webview);
		subGiftReq.start(params);
	}

	public static void getGift(WebView webview, JSONObject params) {
		GetGiftRequest getGiftReq = new GetGiftRequest((BrowserTab) webview);
		getGiftReq.start(params);
	}

	public static void queryGiftList(WebView webview, JSONObject params) {
		GiftUnsubscribeRequest getGiftReq = new GiftUnsubscribeRequest((BrowserTab) webview);
		getGiftReq.start(params);
	}

	public static void syncGiftState(WebView webview, JSONObject params) {
		GiftSyncRequest getGiftReq = new GiftSyncRequest((BrowserTab) webview);
		getGiftReq.start(params);
	}

	public static void syncGiftBook(WebView webview, JSONObject params) {
		SyncGiftBookRequest getGiftReq = new SyncGiftBookRequest((BrowserTab) webview);
		getGiftReq.start(params);
	}

	/**
	 * With a null tab the gift book is still fetched and stored, but no page is answered.
	 */
	public static void syncGiftBook(JSONObject params) {
		SyncGiftBookRequest getGiftReq = new SyncGiftBookRequest(null);
		getGiftReq.start(params);
	}

	/**
	 * useUserInfo later picks syncGameStatus over syncGameInfo.
	 */
	public static void syncFollow(boolean supportInstallTip, boolean checkfollow, boolean useUserInfo) {
		SyncFollowRequest request = new SyncFollowRequest(supportInstallTip, checkfollow, useUserInfo);
		request.sync();
	}
	
	public static void syncAppState() {
		FollowSyncRequest request = new FollowSyncRequest();
		request.startSync() ;
	}
	
	/**
	 * Takes the same flags as syncGameStatus, but runs checkSyncIfForeground instead of
	 * checkFollow on a new manager.
	 */
	public static void syncGameInfo(boolean supportInstallTip, boolean checkfollow) {
		FollowSyncManager manager = new FollowSyncManager(supportInstallTip, checkfollow);
		manager.checkSyncIfForeground();
	}
	
	public static void syncGameStatus(boolean supportInstallTip, boolean checkfollow) {
		FollowSyncManager manager = new FollowSyncManager(supportInstallTip, checkfollow);
		manager.checkFollow();
	}
	
	public static void getUserInfo() {
		GetUserInfoRequest request = new GetUserInfoRequest();
		request.start();
	}
}
