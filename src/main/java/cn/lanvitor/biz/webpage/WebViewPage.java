/*
 * Hosts one in-app browser tab with a header bar, a more menu for share, open-in-browser and
 * refresh, bookmark toggling and an error view. The constructor wires the WebView clients,
 * settings, toolbar and reload button. onLoadData registers four event types that onRelease
 * unregisters before destroying the WebView, and handleMessage applies title and share events only
 * when they name this tab. Share data comes from the loaded URL's query, from a share-info event,
 * or, failing both, from the title and URL at share time.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.base.web.BrowserTabController;
import cn.lanvitor.biz.menu.BrowserCallback;
import cn.lanvitor.biz.menu.GameDetailShareMenu;
import cn.lanvitor.biz.menu.ReloadCallback;
import cn.lanvitor.biz.menu.ShareCallback;
import cn.lanvitor.biz.share.base.ShareHelper;
import cn.lanvitor.biz.share.base.ShareParams;
import cn.lanvitor.biz.stat.StatInfo;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PopupManager;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.BookmarkDao;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.lib.task.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebViewPage extends BrowserTabController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener , ReloadCallback, ShareCallback, BrowserCallback
{

	TextView titleView;

	private View toolbar;

	/**
	 * Cleared on each load.
	 */
	boolean resumed;

	private GameDetailShareMenu shareMenu;

	private Button closeButton;//关闭按钮

	/**
	 * In toggleStopReload, true means the tab is stopped and false means it is reloaded; the flag
	 * flips after each toggle.
	 */
	private boolean loading = false;

	/**
	 * While true, updateNetworkView keeps the error view up even with a network; the reload button
	 * clears it before reloading.
	 */
	boolean loadFailed = false;
	private View loadingText;
	private View errorView;
	private ImageView errorIcon;
	private TextView errorText;

	Map params = new HashMap();
	private BookmarkDao bookmarkService;

	/**
	 * Null until share data arrives; share() builds a fallback from the title and URL while it is
	 * null.
	 */
	private ShareParams shareInfo;

	public WebViewPage(Context context)
	{
		super(context, R.layout.main_forum_page);
		Logger.info("H5Page#ForumPage Constructors");

		bookmarkService = DaoFactory.getDao(BookmarkDao.class);

		// The chrome client also gets the progress indicator view; all three clients receive this
		// page.
		this.browserTab.setWebChromeClient(new BrowserWebChromeClient(this, findViewById2(R.id.loadingProgressIndicator)));
		this.browserTab.setWebViewClient(new BrowserWebViewClient(this));
		this.browserTab.setDownloadListener(new DownloadStartListener(this));
		
		WebSettings settings = this.browserTab.getSettings();
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		
		// Images load unless the no-images preference is set; the no-image toggle event later
		// changes the same setting.
		settings.setLoadsImagesAutomatically(!this.app.getPrefs().getBoolean("pref_no_images", false));
		
		initToolbar();
		
		View hintView = findViewById2(R.id.loadingRv);//底部提示文本
		// Within the hint block the reload button and loading view start hidden; showNetworkError
		// makes the reload button visible again.
		errorView = hintView.findViewById(R.id.llNetWorkUnavailableNotice);
		hintView.findViewById(R.id.btnReload).setVisibility(View.GONE);
		hintView.findViewById(R.id.loadingView).setVisibility(View.GONE);
		
		errorIcon = (ImageView) errorView.findViewById(R.id.net_err_img);
		errorText = (TextView) errorView.findViewById(R.id.net_err_text);
		loadingText = findViewById2(R.id.loadingTv);
		final Button reloadButton = (Button)findViewById2(R.id.btnReload);
		reloadButton.setOnClickListener(this);

	}

	private void initToolbar()
	{
		toolbar = findViewById2(R.id.llTopNav);// 使用PopMenu时锚点控件

		titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		closeButton = (Button) findViewById2(R.id.btnHeaderBarClose);
		
		closeButton.setOnClickListener(this);

		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);

		findViewById2(R.id.btnMore).setOnClickListener(this);

		shareMenu = new GameDetailShareMenu();
		StatInfo statinfo3 = new StatInfo();
		statinfo3.a1 = "llqms_all";
		shareMenu.statInfo = statinfo3;

		// The menu calls back here for share and open-in-browser; refreshAction is set each time
		// the menu is shown.
		shareMenu.browserAction = (BrowserCallback) this;
		shareMenu.shareAction = (ShareCallback) this;
		titleView.setOnClickListener(this);

	}
	/**
	 * 提取分享参数
	 * @param url 传入URL是整个网址地址，对其切分是不对的
	 */
	private void applyShareInfo(String url)
	{
		// Reads shareInfo and statInfo as JSON objects from the query; without a non-empty
		// shareInfo the current share data is left unchanged.
		JSONObject params = AppUtils.parseQueryParams(url, true);
		
		JSONObject shareInfo = JsonUtils.getJSONObject(params, "shareInfo");
		if ((shareInfo == null) || (StringUtils.isEmpty(shareInfo.toString()))) {
			return;
		}
		
		JSONObject statInfo = JsonUtils.getJSONObject(params, "statInfo");
		
		String title = JsonUtils.getString(shareInfo, "title");
		String content = JsonUtils.getString(shareInfo, "content");
		String shareUrl = JsonUtils.getString(shareInfo, "shareUrl");
		String imgUrl = JsonUtils.getString(shareInfo, "imgUrl");
		String iconUrl = JsonUtils.getString(shareInfo, "iconUrl");
		String adWord = JsonUtils.getString(shareInfo, "adWord");
		String adUrl = JsonUtils.getString(shareInfo, "adUrl");
		String platform = JsonUtils.getString(shareInfo, "platform");
		String from = JsonUtils.getString(shareInfo, "from");

		// Runs before the new page reports its title, so the title is the tab's current one. The
		// fixed text is used only when that is null too.
		if (title == null) {
			
			if (this.browserTab.getTitle() == null)
			{
				title = "乐游盒试玩中心，免下载安装，直接体验游戏大作，和好友比技能秀节操，不服来战！";	
			}
			else
			{

				title = this.browserTab.getTitle();
			}
			
		}
		// adWord, adUrl and platform get fixed defaults when absent, while content, shareUrl,
		// imgUrl, iconUrl and from are stored even when null.
		if (adWord == null) {
			
			adWord = "手机游戏，尽在乐游盒";
		}
			
		if  (adUrl == null){
			
			adUrl = "http://app.example?ch=KD_3";
		}
		
		if (platform == null){
			
			platform = "";
		}
		
		this.shareInfo = new ShareParams();
		this.shareInfo.putParam("title", title);
		this.shareInfo.putParam("content", content);
		this.shareInfo.putParam("shareUrl", shareUrl);
		this.shareInfo.putParam("imgUrl", imgUrl);
		this.shareInfo.putParam("iconUrl", iconUrl);
		this.shareInfo.putParam("adWord", adWord);
		this.shareInfo.putParam("adUrl", adUrl);
		this.shareInfo.putParam("platform", platform);
		this.shareInfo.putParam("from", from);
		
		// A stat target is attached only when the query carries statInfo; its missing fields come
		// out as empty strings.
		if (statInfo != null){
			StatInfo statinfo = new StatInfo();
			statinfo.action = statInfo.optString("action");
			statinfo.a1 = statInfo.optString("a1");
			statinfo.a2 = statInfo.optString("a2");
			statinfo.a3 = statInfo.optString("a3");
			
			if (statinfo.action == null)
				statinfo.action = "";
			if (statinfo.a1 == null)
				statinfo.a1 = "";
			if (statinfo.a2 == null)
				statinfo.a2 = "";
			if (statinfo.a3 == null)
				statinfo.a3 = "";
			
			this.shareInfo.setTarget(statinfo);
			
		}

	}

	  @Override
	  public void onLoadData(Object bundle)
	  {
	    super.onLoadData(bundle);
		// Each registration here is matched by an unregistration in onRelease.
		this.eventBus.register(EventType.WEBVIEW_EVENT_SET_TITLE, this);
		this.eventBus.register(EventType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE, this);
		this.eventBus.register(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
		this.eventBus.register(EventType.ACCOUNT_STATUS_CHANGE, this);
	    
	    this.resumed = false;
	    if (bundle != null)
		{
	    	// The URL itself is loaded by BrowserTabController.onLoadData.
	    	applyShareInfo((String)bundle);
		}

		//统计H5浏览事件
		StatisticsManager.getInstance().addStat("browser", null, null, null);


	}

	@Override
	public void onRelease()
	{
		super.onRelease();
		
		this.eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TITLE, this);
		this.eventBus.unregister(EventType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE, this);
		this.eventBus.unregister(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
		this.eventBus.unregister(EventType.ACCOUNT_STATUS_CHANGE, this);

		// The WebView is detached from its parent, then its cache, disk files included because of
		// the true argument, is cleared before it is destroyed.
		ViewGroup parent = (ViewGroup) this.browserTab.getParent();
		if (parent != null) {
			parent.removeView(this.browserTab);
		}
		this.browserTab.clearCache(true);
		this.browserTab.destroy();

	}

	@Override
	public boolean handleBackPressed()
	{
		// When the base class handles the back step the close button is made visible and a
		// backward stat is sent; otherwise a quit stat is sent and the caller decides what to do.
		boolean flag = super.handleBackPressed();
	    if( flag && (closeButton.getVisibility() == View.GONE))
	    {
	    	
	    	 closeButton.setVisibility(View.VISIBLE);
	    }

		//============发送返回按钮点击统计============
		if (!flag) {
			StatisticsManager.getInstance().addStat("btn_quit`llq``");
		} else {
			StatisticsManager.getInstance().addStat("btn_backward", "llq", null, null);

		}

		return flag;
	}

	@Override
	public void onClick(View v)
	{
		// Any exception from a click action is logged and swallowed.
		try{
			switch (v.getId())
			{
				
				case R.id.btnHeaderBarBack://网页走后退流程
					// When the tab has nothing to go back to, the header back button pops the
					// whole page.
					if (!handleBackPressed())
					{
						eventBus.postWithArg(EventType.POP_PAGE, null, 3);
					}
					break;
				case R.id.tvHeaderBarTitle:
					// Tapping the title scrolls to the top only after isScrolledDown reports a
					// scroll.
					if (this.isScrolledDown() ){
						this.scrollTop(this.browserTab, false);
					}				
					break;
				case R.id.btnBrowserForward:
					this.browserTab.goForward();
					break;
				case R.id.btnBrowserRefreshOrStopLoading:
					toggleStopReload();
					break;
					
				case R.id.btnMore:
					 
					// refreshAction is this page only when isWebPage accepts the current URL,
					// otherwise null.
					shareMenu.refreshAction = (isWebPage() ? this : null) ;
					PopupManager.getInstance().show(this.context2, toolbar, shareMenu);
					break;
					
				case R.id.btnReload:
						// The failure flag is cleared before updateNetworkView so the WebView
						// reappears, unless the network is unavailable.
						loadFailed = false;
						updateNetworkView();
						browserTab.reload();
						break;
				case R.id.btnHeaderBarClose:
					eventBus.postWithArg(EventType.POP_PAGE, null, 3);
					
					//============点击关闭按钮============
					StatisticsManager.getInstance().addStat("btn_quit`llq``");
					break;
					
				default:
					break;
			}
		}catch(Exception e){
			Logger.error(e);

		}

	}

	//切换“刷新/停止资源加载”操作
	public void toggleStopReload()
	{
		try {

			this.setLoading(loading);

			// Starting from false the first call reloads, and because the flag flips afterwards,
			// consecutive calls alternate between reload and stop.
			if (this.loading) {

				this.browserTab.stopLoading();
			} else {
				this.browserTab.reload();
			}
			
			this.loading = (!this.loading);


		} catch (Exception e) {
			Logger.error(e);
		}

	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * 收藏处理
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		Logger.debug("H5Page#ForumPage " + buttonView.isEnabled() + "," + buttonView.isPressed());
		
		//isEnabled 和 isPressed时针对点击
		if ((!buttonView.isEnabled()) || (!buttonView.isPressed())) {
			return;
		}
		if(this.browserTab != null){
			
			if (isChecked) {
                // Checking adds a bookmark for the original URL titled with the page title, or
                // with the URL when there is no title; a positive id counts as success and posts
                // the add event.
                String getOriginalUrl = browserTab.getOriginalUrl();
                String shareTitle;
                if (browserTab.getTitle() != null) {
                    shareTitle = browserTab.getTitle();
                } else {
                    shareTitle = getOriginalUrl;
                }

                Logger.debug("H5Page#ForumPage " + getOriginalUrl + "," + shareTitle);

                if ((getOriginalUrl != null) && (shareTitle != null)) {

                    int bookmarkId = bookmarkService.insertBookmark(shareTitle,
                            getOriginalUrl);

                    Logger.debug("H5Page#ForumPage onCheckedChanged isChecked bookmarkId: "
                            + bookmarkId);
                    if (bookmarkId > 0) {
                        app.showAnimationsToast("收藏成功!", null, 0, 0);
                        eventBus.postWithArg(EventType.FAVORITE_BOOKMARK_ADD,
                                null, 3);

                    }
                }
            } else {

                String getOriginalUrl = browserTab.getOriginalUrl();
                if (getOriginalUrl != null) {

                    // Unchecking deletes by the same original URL; a positive result shows the
                    // toast and posts the remove event.
                    Integer bookmarkId = bookmarkService.deleteBookmarkByUrl(getOriginalUrl);

                    Logger.debug("H5Page#ForumPage onCheckedChanged is not Checked bookmarkId: "
                            + bookmarkId);
                    if (bookmarkId > 0) {
                        app.showAnimationsToast("取消成功!", null, 0, 0);

                        eventBus.postWithArg(
                                EventType.FAVORITE_BOOKMARK_REMOVE, null,
                                3);
                    }

                }

            }
			 
			//============发送收藏按钮点击统计============
			StatisticsManager.getInstance().addStat("btn_collet`lt``");

		}

	}

	@Override
	public void handleMessage(Message2 message)
	{
		// The pump delivers on a worker thread: views change on the UI thread.
		if (!TaskExecutor.onUiThread(this, message)) {
			return;
		}
		switch (message.what) {
			case TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE:
				boolean openNoImageMode = (Boolean) message.obj;
				browserTab.getSettings().setLoadsImagesAutomatically(!openNoImageMode);

				break;
			case WEBVIEW_EVENT_SET_TITLE:
				// Title and share events carry their WebView in obj2; events for another tab are
				// dropped.
				if (message.obj2 != browserTab) {
					return;
				}
				titleView.setText((String) message.obj);
				break;
			case WEBVIEW_EVENT_SET_SHARE_INFO:
				if (message.obj2 != browserTab) {
					return;
				}
				try {
					this.shareInfo = ((ShareParams) message.obj);
					// After shared info reports isSent, the open-in-browser action is taken off
					// the menu.
					if (shareInfo.isSent()) {
						shareMenu.browserAction = null;
					}
				} catch (Exception e) {
					Logger.error(e);
				}

				break;

			default:
				super.handleMessage(message);
				break;
		}

	}

	private void showNetworkError() {

		NetworkState networkState = NetworkUtils.getNetworkState();
		boolean networkUnavailable = networkState == NetworkState.UNAVAILABLE;
		// The icon and text tell apart an unavailable network from a load that failed with a
		// network.
		int iconResId = networkUnavailable ? R.drawable.net : R.drawable.load_err;
		int textResId = networkUnavailable ? R.string.more_packet_network_unavailable_notice : R.string.network_load_err;

		errorIcon.setBackgroundResource(iconResId);
		errorText.setText(textResId);
		errorView.setVisibility(View.VISIBLE);

		browserTab.setVisibility(View.GONE);

		loadingText.setVisibility(View.GONE);

		View hintView = findViewById2(R.id.loadingRv);
		hintView.findViewById(R.id.btnReload).setVisibility(View.VISIBLE);//显示点击刷新
	}

	final void updateNetworkView()
	{
		NetworkState networkState = NetworkUtils.getNetworkState();
		// Both error branches show the same view; the WebView returns only with a network and no
		// recorded failure.
		if (networkState == NetworkState.UNAVAILABLE) {
			showNetworkError();
		} else if (loadFailed) {
			showNetworkError();
		} else {
			browserTab.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);

			final View hintView = findViewById2(R.id.loadingRv);
			hintView.findViewById(R.id.btnReload).setVisibility(View.GONE);

		}
	}

	//刷新按钮的处理
	@Override
	public void refresh()
	{
		this.browserTab.reload();

	}


	//分享，没有分享参数时按当前网页标题和地址分享
	 @Override
	 public void share()
	 {
		// Without share data an empty title cancels the share; otherwise the title, a see-details
		// text and the current URL are shared with a default stat target. The fallback is not
		// stored, so it is rebuilt on each share.
		ShareParams info = shareInfo;
		if (info == null) {
			String title = String.valueOf(titleView.getText());
			if (TextUtils.isEmpty(title)) {
				return;
			}
			info = new ShareParams();
			info.putParam("title", title);
			info.putParam("content", context2.getString(R.string.see_details));
			info.putParam("shareUrl", browserTab.getUrl());

			if (info.getTarget() == null) {
				
				StatInfo statInfo = new StatInfo();
				statInfo.action = "btn_share";
				statInfo.a1 = "llqms_all";
				info.setTarget(statInfo);

			}

		}

		// The stat is sent after the params are handed to ShareHelper.
		ShareHelper.shareParams(info);

		//============发送分享按钮点击统计============
		StatReporter.sendStat(info);
		
	 }

	//用浏览器打开当前网页
	@Override
	public void openInBrowser()
	{
		AppUtils.openInBrowser(browserTab.getUrl());
		StatisticsManager.getInstance().addStat("btn_browser", "llq", null, null );
	}


	public boolean isWebPage()
	{
		// Any URL that resolvePageType does not classify as "browser" counts as a web page.
		String resolvePageType = AppUtils.resolvePageType(browserTab.getUrl());
		return !"browser".equals(resolvePageType);
	}

	@Override
	public String getCurrentUrl()
	{
		// Returns a fixed key, not the loaded address; the address itself comes from
		// browserTab.getUrl().
		return "llqms";
	}

}
