/*
 * Turns an incoming "details" or "search" link into an in-app page. handleIntent reads the link's
 * host and query, loadContent sends a network request, and onRequestFinished or onRequestError
 * passes the response to a parser. The detail and search parsers post a LaunchMarketItem to the
 * handler, and dispatchResult picks the next page from its match count. A detail link with exactly
 * one match also checks whether the package is installed and asks for update info before opening
 * the upgrade page or the game detail page. The host, query, launch link and pending item are kept
 * in fields so the reload button can repeat the same request.
 */
package cn.lanvitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.model.pojo.ItemInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.request.ApiRequests;
import cn.lanvitor.page.PageId;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchMarketActivity extends Activity implements View.OnClickListener,
		RequestListener {

	private Uri launchUri;

	/**
	 * Host of the launch link; only "details" and "search" lead to a request, and loadContent
	 * reads it again on reload.
	 */
	private String host;

	/**
	 * The id or q query parameter, kept so a reload and the search page use the same value.
	 */
	private String queryValue;

	private String detailId;

	/**
	 * Item waiting for the update-info reply; checkInstalled sets it and handleUpdateInfos reads
	 * it.
	 */
	private LaunchMarketItem pendingGame;

	private String searchKeyword;

	private NineGameClientApplication application;

	private View loadingView;

	private View netErrorView;

	private TextView netErrorText;

	private ImageView netErrorImage;

	private Button reloadButton;

	/**
	 * Receives message 1 with a LaunchMarketItem from both parsers and empty message 2 from
	 * openGameDetail.
	 */
	private Handler handler = new LaunchMarketHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blank_loading_page);
		application = NineGameClientApplication.getInstance();

		netErrorView = findViewById(R.id.llNetWorkUnavailableNotice);
		reloadButton = (Button) findViewById(R.id.btnReload);
		loadingView = findViewById(R.id.loadingView);
		netErrorImage = (ImageView) netErrorView.findViewById(R.id.net_err_img);
		netErrorText = (TextView) netErrorView.findViewById(R.id.net_err_text);

		reloadButton.setOnClickListener(this);

		Intent intent = getIntent();
		if (null != intent) {
			handleIntent(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// Recorded for every handled intent, including those that arrive through onNewIntent.
		StatisticsManager.getInstance().addStat("btn_choose9game`yysddy``");

		boolean dispatched = false;
		String resultValue = null;
		launchUri = intent.getData();

		// An intent without a data link is ignored here.
		if (launchUri != null) {
			host = launchUri.getHost();
			if ("details".equals(host)) {
				queryValue = launchUri.getQueryParameter("id");
				loadContent();
				dispatched = true;
			} else if ("search".equals(host)) {
				queryValue = launchUri.getQueryParameter("q");
				if (queryValue != null) {
					// Queries starting with "pub:" are not searched; they go to the forum page and
					// record result 6, so q=pub:abc stores "choose9gameresult`yysddy`6`".
					if (!queryValue.startsWith("pub:")) {
						loadContent();
						dispatched = true;
					} else {
						resultValue = "6";
					}
				}
			}

			// Links not handled here are passed on to the forum page.
			if (!dispatched) {
				PageRouter
						.openPage(PageId.PAGE_ID_FORUM, AppUtils
								.buildGooglePlayUrl(host, launchUri));

				finish();

				// Every other link not dispatched above, such as an unknown host or a search link
				// without q, records result 9.
				if (resultValue == null) {
					resultValue = "9";
				}
				StatisticsManager.getInstance().addStat(
						"choose9gameresult`yysddy`" + resultValue + "`");
			}
		}
	}

	private void loadContent() {
		// Showing the spinner and hiding the error view first means a reload from the error screen
		// goes back to loading.
		loadingView.setVisibility(View.VISIBLE);
		netErrorView.setVisibility(View.GONE);

		if ("details".equals(host)) {
			requestDetail(queryValue);
		} else if ("search".equals(host)) {
			requestSearch(queryValue);
		}
	}

	private void requestDetail(String detailId) {
		// Stored for parseDetailResult, which copies it into the result's downloadUrl.
		this.detailId = detailId;
		Request request = ApiRequests.listGamesByPkgName(detailId, 1, 2);
		application.getNetRequester().execute(request, this);
	}

	/**
	 * Fills downloadUrl with the package name and versionCode with the page total, and sets
	 * downloadId only when the total is 1 and the list has exactly one entry. A parse failure is
	 * logged and the partly filled item is still sent to the handler as message 1.
	 */
	private void parseDetailResult(Bundle data) {
		LaunchMarketItem result = new LaunchMarketItem(this, host);
		result.downloadUrl = detailId;

		if (data != null) {
			try {
				JSONObject pageObject = new JSONObject(data.getString("page"));
				if (pageObject != null) {
					result.versionCode = pageObject.getInt("total");
				}
				// A total of 2 or more leaves downloadId unset, and dispatchResult then opens the
				// search page instead of the detail page.
				if (result.versionCode == 1) {
					JSONObject jsonObject = new JSONObject(data
							.getString("data"));
					if (jsonObject != null && jsonObject.has("list")) {
						JSONArray gameList = jsonObject.getJSONArray("list");
						if (gameList != null && gameList.length() == 1) {
							JSONObject game = gameList.getJSONObject(0)
									.getJSONObject("game");
							result.downloadId = game.getInt("id");
						}
					}
				}
			} catch (Exception e) {
				Logger.warn(e);
			}
		}

		Message msg = Message.obtain(handler, 1, result);
		handler.sendMessage(msg);
	}

	private void requestSearch(String keyword) {
		this.searchKeyword = keyword;
		StringBuilder builder = new StringBuilder("");
		// For the keyword "abc", the parameter string becomes "kwds|abc^pcount|2".
		builder.append("kwds").append("|")
				.append(keyword).append("^");
		builder.append("pcount|2");

		Request request = ApiRequests.getTclientParams("104",
				builder.toString());
		application.getNetRequester().execute(request, this);
	}

	private void parseSearchResult(Bundle data) {
		LaunchMarketItem result = new LaunchMarketItem(this, host);
		// iconUrl carries the keyword here, and versionCode below takes the first column's total,
		// which dispatchResult reads as the match count.
		result.iconUrl = searchKeyword;

		if (data != null) {
			try {
				JSONObject jsonObject = new JSONObject(data
						.getString("searchResult"));
				if (jsonObject != null && jsonObject.has("column_ary")) {
					JSONArray columnArray = jsonObject
							.getJSONArray("column_ary");
					if (columnArray != null && columnArray.length() > 0) {
						JSONObject column = columnArray.getJSONObject(0);
						result.versionCode = column.getInt("total");
					}
				}
			} catch (Exception e) {
				Logger.warn(e);
			}
		}

		Message msg = Message.obtain(handler, 1, result);
		handler.sendMessage(msg);
	}

	/**
	 * Chooses the next step from versionCode. A null item or -1 shows the error view. 0 opens the
	 * forum page (stat 5 for details, 8 for search). 1 on a details link goes to the install
	 * check. 1 on a search link, or any larger count, opens the search page (stat 4 or 7). The
	 * forum and search branches finish the activity.
	 */
	void dispatchResult(LaunchMarketItem result) {
		if (null == result) {
			showNetworkError();
		} else {
			String resultValue = null;
			switch (result.versionCode) {
			case -1:
				showNetworkError();
				break;
			case 0:
				PageRouter.openPage(PageId.PAGE_ID_FORUM, AppUtils
						.buildGooglePlayUrl(host, launchUri));
				if ("details".equals(result.packageName)) {
					resultValue = "choose9gameresult`yysddy`5`";
				} else if ("search".equals(result.packageName)) {
					resultValue = "choose9gameresult`yysddy`8`";
				}
				finish();
				break;
			case 1:
				if ("details".equals(result.packageName)) {
					checkInstalled(result);
					break;
				}
				// a single search hit is shown like any other search result
			default:
				// A details link passes the package name as pkgName and a search link passes the
				// raw query as keyword; for any other packageName the data stays empty but the
				// search page still opens.
				JSONObject data = new JSONObject();
				try {
					if ("details".equals(result.packageName)) {
						data.put("pkgName", queryValue);
						resultValue = "choose9gameresult`yysddy`4`";
					} else if ("search".equals(result.packageName)) {
						data.put("keyword", queryValue);
						resultValue = "choose9gameresult`yysddy`7`";
					}
				} catch (JSONException e) {
					Logger.warn(e);
				}
				PageRouter.openPageByType("search", data);
				finish();
			}

			if (resultValue != null) {
				StatisticsManager.getInstance().addStat(resultValue);
			}
		}
	}

	/**
	 * For an installed package, sends a one-element JSON array with the package name, its
	 * installed versionCode, the matched game id and the channel read from the APK at sourceDir,
	 * and handleUpdateInfos handles the reply. A package that is not installed opens the game
	 * detail directly with stat 1. If reading the package info throws, the error is logged and no
	 * page is opened.
	 */
	private void checkInstalled(LaunchMarketItem result) {
		pendingGame = result;
		if (JsonUtils.isPackageInstalled(this, pendingGame.downloadUrl)) {
			try {
				PackageManager pm = getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(result.downloadUrl,
						0);
				PackageInfo pi = pm.getPackageInfo(result.downloadUrl, 0);
				ItemInfo game = new ItemInfo();
				game.setName(result.downloadUrl);
				game.setCount(pi.versionCode);
				game.setIndex(result.downloadId);
				game.setDescription(AppUtils.readChannelFromPackage(new File(
						ai.sourceDir)));

				ArrayList<ItemInfo> appList = new ArrayList<ItemInfo>(1);
				appList.add(game);
				if (appList != null && appList.size() > 0) {
					JSONArray jsonArray = new JSONArray();
					for (ItemInfo deviceApp : appList) {
						JSONObject jsonObject = new JSONObject();
						jsonObject
								.put("pkgName", deviceApp
										.getName());
						jsonObject.put("versionCode",
								deviceApp.getCount());
						jsonObject.put("gameId",
								deviceApp.getIndex());
						jsonObject.put("ch",
								deviceApp.getDescription());
						jsonArray.put(jsonObject);
					}

					Request request = ApiRequests.getUpdatableApps(jsonArray
								.toString());
					application.getNetRequester().execute(request, this);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		} else {
			openGameDetail(result);
			StatisticsManager.getInstance().addStat("choose9gameresult`yysddy`1`");
		}
	}

	/**
	 * Marks installed when the mapped object has the package name as a key, then opens the upgrade
	 * page (stat 2) or the game detail page (stat 3). The return skips the fallback below, so null
	 * data or a parse error reaches openGameDetail without a stat.
	 */
	private void handleUpdateInfos(Bundle data) {
		if (data != null) {
			try {
				JSONObject jsonObject = new JSONObject(data
						.getString("gameUpdateInfos"));
				jsonObject = AppUtils.mapPackageList(jsonObject);
				pendingGame.installed = (jsonObject != null && jsonObject
						.has(pendingGame.downloadUrl));

				String resultValue = null;
				if (pendingGame.installed) {
					openUpgradePage();
					resultValue = "choose9gameresult`yysddy`2`";
				} else {
					openGameDetail(pendingGame);
					resultValue = "choose9gameresult`yysddy`3`";
				}

				if (resultValue != null) {
					StatisticsManager.getInstance().addStat(resultValue);
				}

				return;
			} catch (Exception e) {
				Logger.error(e);
				// proceed on exception
			}
		}

		openGameDetail(pendingGame);
	}

	private void openGameDetail(LaunchMarketItem result) {
		// A downloadId of -1 means no single game was matched; the handler gets message 2 and this
		// activity is not finished here.
		if (result.downloadId == -1) {
			handler.sendEmptyMessage(2);
		} else {
			try {
				JSONObject data = new JSONObject();
				data.put("gameId", result.downloadId);
				PageRouter.openPageByType("game_detail", data);
				StatisticsManager.getInstance().addStat(
						"detail_game`yysddy`" + result.downloadId + "`");
			} catch (JSONException e) {
				Logger.error(e);
			}
			// finish runs even when building the page data threw, so a JSONException still closes
			// this activity without opening the detail page.
			finish();
		}
	}

	private void openUpgradePage() {
		JSONObject data = new JSONObject();
		JsonUtils.put(data, "tabIndex", 2);
		PageRouter.openPageByType("download_upgrade", data);
		finish();
	}

	final void showNetworkError() {
		NetworkState state = NetworkUtils.getNetworkState();
		// The no-network image and text are used only when the state is UNAVAILABLE; any other
		// state shows the generic load-error pair.
		int imgRes = (state == NetworkState.UNAVAILABLE ? R.drawable.net
				: R.drawable.load_err);
		int txtRes = (state == NetworkState.UNAVAILABLE ? R.string.more_packet_network_unavailable_notice
				: R.string.network_load_err);
		netErrorImage.setBackgroundResource(imgRes);
		netErrorText.setText(txtRes);

		loadingView.setVisibility(View.GONE);
		netErrorView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnReload:
			// Repeats the request with the host and queryValue kept from the last intent.
			loadContent();
			break;
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle data) {
		// 3201 goes to the detail parser, 3301 to the search parser and 1201 to the update-info
		// handler; other request types are ignored.
		switch (request.getRequestType()) {
		case 3201:
			parseDetailResult(data);
			break;
		case 3301:
			parseSearchResult(data);
			break;
		case 1201:
			handleUpdateInfos(data);
		}
	}

	@Override
	public void onRequestError(Request request, Bundle data, int errorCode, int errorType) {
		// Passing null still gives each path an outcome: the parsers post an item with no parsed
		// fields, and the update path falls back to the game detail page.
		switch (request.getRequestType()) {
		case 3201:
			parseDetailResult(null);
			break;
		case 3301:
			parseSearchResult(null);
			break;
		case 1201:
			handleUpdateInfos(null);
		}
	}
}
