/*
 * Shows the discovery list. On load it first fills the list from a JSON string cached in
 * preferences, then requests a fresh batch, and a successful response is parsed into DiscoveryItem
 * objects behind a new DiscoveryAdapter. Row taps go to DiscoveryItemClickListener, which indexes
 * the items field by position and calls back into markItemRead and openItem. markItemRead edits
 * the same cached JSON that restoreCachedList parses, so a later show reflects read marks.
 * openItem routes an item's url to a tab or page using parseParams, and a tap on the loading view
 * retries the request.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.base.ui.refresh.PullToRefreshListView;
import cn.lanvitor.biz.menu.WebEventReceiver;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.ViewUtil;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.net.request.ApiRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryPage extends BaseInflatedView implements View.OnClickListener, WebEventReceiver, cn.lanvitor.lib.datadroid.requestmanager.RequestListener
{
	/**
	 * Kept for resources and adapters; the click listener reads it for the login button text.
	 */
	Context context4 = null;

	/**
	 * Replaced by each parse; stays null until a list has been parsed, and the click listener
	 * indexes it by row position.
	 */
	List items = null;
	private DiscoveryAdapter adapter = null;
	private PullToRefreshListView listView = null;
	private View loadingView;

	public DiscoveryPage(Context context) {
		super(context, R.layout.discovery_page);

		context4 = context;
		listView = (PullToRefreshListView) findViewById2(R.id.categoryList);
		loadingView = findViewById2(R.id.loading);

		listView.setOnItemClickListener(new DiscoveryItemClickListener(this));
	}

	 /**
	  * Routes on the raw subtitle, checked in order: contains "native", starts with "file", contains
	  * "http". A URL containing both "native" and "http" goes to a tab. A URL matching none opens
	  * nothing.
	  */
	 void openItem(DiscoveryItem entity) {
		//这里处理app跳转内部或外部
		String url = entity.getSubtitle();
		// For an http url only PageType is taken from the map; the raw url is passed on as given.
		Map parameters = parseParams(url);

		if (url.contains("native")) {
			AppUtils.switchToTab((String)parameters.get("PageType"), -1, (String)parameters.get("url"), null);

		}
		else if(url.startsWith("file")){
			AppUtils.switchToPage((String)parameters.get("PageType"), null, (String)parameters.get("url"));
		}
		else if (url.contains("http"))
		{
			// Passes the original url rather than the lowercased one from parseParams, so the case
			// of the address is kept.
			AppUtils.switchToPage((String)parameters.get("PageType"), null, url);
		}

	}

	@Override
	public void onLoadData(Object bundle) {
		super.onLoadData(bundle);
		// The cached list shows at once while the fresh request runs; the second argument is true
		// only when nothing cached could be shown.
		if (this.restoreCachedList()) {
			ViewUtil.toggleNetworkError(loadingView, false);
		} else {
			ViewUtil.toggleNetworkError(loadingView, true);
		}

		// The result comes back to this page in onRequestFinished or onRequestError.
		app.getNetRequester().execute(ApiRequests.getCombinedBatch11001(System.nanoTime()), this);
	}
	
	@Override
	public void onShown(Object data)
	{
		super.onShown(data);
		// Rebuilds from the cache on every show, so flagType and clickstate values written by
		// markItemRead reach the new adapter.
		this.restoreCachedList();
		
	}

	//解析发现列表
	public List parseList(String data)
	{
		List items = new ArrayList();
		
		// Every element must carry each key read with get; a missing key throws, the exception is
		// logged and the items parsed so far are returned, so one bad element cuts the list short
		// at that point.
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++)
			{

				DiscoveryItem item = new DiscoveryItem();
				
				JSONObject obj = array.getJSONObject(i);
				item.setIconUrl(obj.get("iconUrl").toString());
				item.setName(obj.get("name").toString());
				item.setFlagType(obj.get("flagType").toString());
				item.setFlagNumber(obj.get("flagNum").toString());
				item.setGuideText(obj.get("summary").toString());
				item.setGuidePicUrl(obj.get("imageUrl").toString());
				item.setSubtitle(obj.get("url").toString());
				item.setSectionKey(obj.get("groupCode").toString());
				item.setTag(obj.get("code").toString());
				item.setExtra(obj.get("effectType").toString());
				item.setExtraName(obj.get("clickstate").toString());
				item.setLinkUrl("0000-00-00 00:00:00");
				// loginFlag and loginWord use the opt reads, so an absent value gives 0 and an
				// empty string instead of stopping the parse.
				item.setPriority(obj.optInt("loginFlag"));
				item.setPageId(obj.optString("loginWord"));
				items.add(item);
				

			}

		} catch (Exception e) {
			Logger.warn(e);
		}
		
		return items;
	}
	
	//列表请求成功
	@Override
	public void onRequestFinished(Request request, Bundle content) {
		ViewUtil.toggleNetworkError(loadingView, false);
		String discovery_list = content.getString("discovery_list");
		// An empty JSON array shows the error view; any other non-empty string replaces items and
		// the adapter; an empty string shows the error view flagged by whether the network is
		// unavailable.
		if (discovery_list.equals("[]")) {
			ViewUtil.showNetworkError(loadingView, false, this);
		}
		else if (!TextUtils.isEmpty(discovery_list)){
			
			items = this.parseList(discovery_list);
			adapter = new DiscoveryAdapter(context4, items);
			listView.setAdapter(adapter);
		}
		else{
			boolean flag = NetworkUtils.getNetworkState() == NetworkState.UNAVAILABLE;
			ViewUtil.showNetworkError(loadingView, flag, this);
		}
		// Posted after every finished request so flag displays refresh whichever branch ran.
		eventBus.post(EventType.DISCOVERY_FLAG_SHOW_STATE, null);

	}

	@Override
	public void onRequestError(Request request, Bundle args, int statusCode,
			int reasonPhraseResId) {
		ViewUtil.toggleNetworkError(loadingView, false);
		int id = request.getRequestType();
		// Only 11001, the type built by getCombinedBatch11001, shows an error; other request types
		// are ignored.
		switch (id) {
		
		case 11001: {
			boolean flag = NetworkUtils.getNetworkState() == NetworkState.UNAVAILABLE;
			ViewUtil.showNetworkError(loadingView, flag, this);
			break;
		}

		default: {
			break;
		}
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {

			// The loading view doubles as the retry target, since showNetworkError is handed this
			// page as its click listener.
			case R.id.loading: {
				ViewUtil.toggleNetworkError(loadingView, true);
				app.getNetRequester().execute(ApiRequests.getCombinedBatch11001(System.nanoTime()), this);
				break;
			}
		}

	}

	//从缓存中读取发现列表
	private boolean restoreCachedList()
	{
		String discovery_list = NineGameClientApplication.getInstance().getPrefs().getString("pref_key_discovery_list", null);
		boolean flag = false;
		// Returns false and shows nothing when no list is cached. A cached "[]" also counts as no
		// list.
		if (discovery_list != null)
		{
			if (!discovery_list.equals("[]"))
			{
				items = this.parseList(discovery_list);
				adapter = new DiscoveryAdapter(context4, items);
				listView.setAdapter(adapter);
				// true tells onLoadData that cached content is on screen.
				flag = true;
			}
			
		}
		return flag;
	}
	
	
	private Map parseParams(String url)
	{
		Map parameters = new HashMap();
		// Splits on the literal "?": one part means no query, two parts a single query, more parts
		// yield an empty map below.
		String[] urls = url.toLowerCase().split("\\?");

		//native://forum?pagetype=forum&fid=san
		JSONObject params = AppUtils.parseQueryParams(url.toLowerCase(), false);
		
		if (url.toLowerCase().contains("native")){
			url = url.subSequence("native://".length(), url.length()).toString().toLowerCase();
		}else if (url.toLowerCase().contains("file")){
			url = url.subSequence("file://".length(), url.length()).toString().toLowerCase();
		}

		if (urls.length == 2 && params.has("pagetype")) {
			
			parameters.put("url", url);
			parameters.put("PageType", JsonUtils.getString(params, "pagetype", "common"));
		
		} else if( urls.length == 1){
			
			// A url without "?" gets only the url entry, so openItem passes a null PageType.
			parameters.put("url", url);
		}
		
		
		return parameters;
	}
	
	
	/**
	 * Finds the first cached element whose code equals the tapped tag, sets its lasttime from the
	 * last-time preference, flagType to "0" and clickstate to "1", commits the whole array back
	 * and stops. No cache or no match leaves preferences unchanged, and a JSON failure is only
	 * printed.
	 */
	final void markItemRead(String code)
	{
		String discovery_list = NineGameClientApplication.getInstance().getPrefs().getString("pref_key_discovery_list", null);
		if (discovery_list != null)
		{
			
			try {
				JSONArray array = new JSONArray(discovery_list);
				for (int i = 0 ;i < array.length(); i++){
					if (array.getJSONObject(i).get("code").toString().equals(code)){
						String discovery_last_time = NineGameClientApplication.getInstance().getPrefs().getString("pref_key_discovery_last_time", null);
						array.getJSONObject(i).put("lasttime", discovery_last_time );
						array.getJSONObject(i).put("flagType", "0");
						array.getJSONObject(i).put("clickstate", "1");
						
						SharedPreferences.Editor editor = NineGameClientApplication.getInstance().getPrefs().edit();
						editor.putString("pref_key_discovery_list", array.toString());
				    	editor.commit();
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	}

	/**
	 * 
	 * @return true 已经滚动过，false 没有滚动过
	 */
	@Override
	public boolean isScrolledDown()
	{
		if (listView.getChildCount() != 0) {
			
           View c = listView.getChildAt(0); //this is the first visible row
           
           // Approximates the scroll offset as first visible position times the first child's
           // height minus its top, assuming equal row heights: position 2, height 100 and top -30
           // give 230, above the threshold of 5.
           int scrollY = (listView.getRefreshableView().getFirstVisiblePosition() * c.getHeight() - c.getTop());
           return  scrollY > 5; // 5 is just a threshold
           
       }
       return false;
	}
}
