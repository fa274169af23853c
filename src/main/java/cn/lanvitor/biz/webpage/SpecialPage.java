/*
 * Hosts a web page in a browser tab under a header bar whose title, share action and favorite
 * action are set by events coming from that tab's own web view. The constructor wires the back and
 * more buttons and a title tap listener. onLoadData subscribes to the title, share-info and
 * favorite-info events, and onRelease unsubscribes and destroys the tab, so the two must pair up.
 * handleMessage moves each event to the UI thread and stores its data, which the more menu's share
 * and favorite callbacks then use.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.browser.NavigationViewClient;
import cn.lanvitor.biz.base.web.BrowserTabController;
import cn.lanvitor.biz.favorite.FavoriteUtil;
import cn.lanvitor.biz.menu.FavoriteCallback;
import cn.lanvitor.biz.menu.GameDetailShareMenu;
import cn.lanvitor.biz.menu.ShareCallback;
import cn.lanvitor.biz.share.base.ShareHelper;
import cn.lanvitor.biz.share.base.ShareParams;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.biz.util.PopupManager;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.ListItem;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.lib.task.TaskExecutor;

public class SpecialPage extends BrowserTabController implements View.OnClickListener, ShareCallback , FavoriteCallback{

	private View headerLayout;
	private View navBarLayout;
	private TextView titleView;
	private GameDetailShareMenu moreMenu;
	private ShareParams shareInfo;
	private ListItem favoriteInfo;
	private boolean favorited = false;

	public SpecialPage(Context context) {
		super(context, R.layout.main_special_page);
		Logger.verbose( "H5Page#SpecialPage Constractors");
		
		// The navigation client is installed here, before onLoadData loads any URL into the tab.
		browserTab.setWebViewClient(new NavigationViewClient());
		headerLayout = findViewById2(R.id.header_nav_bar_linearlayout2);
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(R.id.btnMore).setOnClickListener(this);
        // The menu starts with no share or favorite action; handleMessage attaches this page as
        // each one once the matching info arrives.
        moreMenu = new GameDetailShareMenu();
        navBarLayout = findViewById2(R.id.header_nav_bar_linearlayout2);
        titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        titleView.setOnClickListener(new SpecialPageTitleClickListener(this));
	}

	@Override
	public void onLoadData(Object data) {
		super.onLoadData(data);

		Logger.verbose( "H5Page#SpecialPage onShown");
		
		// These registrations happen on each load; onRelease removes the same three.
		eventBus.register(EventType.WEBVIEW_EVENT_SET_TITLE, this);
		eventBus.register(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
		eventBus.register(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, this);
		// The URL itself is loaded by BrowserTabController.onLoadData. Visibility is set on every
		// load, with or without a URL.
		onVisibilityChanged(true);
	}

	@Override
	public void onRelease() {
		super.onRelease();
		Logger.verbose( "H5Page#SpecialPage onHidden");

		eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TITLE, this);
		eventBus.unregister(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
		eventBus.unregister(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, this);
		app.clearFromNotificationKeys();
		//to hide the keyboard on exitting.
		try{
			JsonUtils.hideSoftInput(context2, browserTab.getWindowToken());
		}catch(Exception e){
			Logger.error(e);
		}

		// The isDestroyed check keeps a second release from destroying the tab again, and the tab
		// is detached from its parent before destroy.
		if (browserTab != null && !browserTab.isDestroyed()){
			// Visibility is reported false before the tab is removed, matching the true sent at
			// the end of onLoadData.
			onVisibilityChanged(false);
			ViewGroup vp = (ViewGroup) browserTab.getParent();
			if(vp != null){
				vp.removeView(browserTab);
			}
			browserTab.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnHeaderBarBack:
				eventBus.postWithArg(EventType.POP_PAGE,null, 3);
				break;
			case R.id.btnSearch:
				PageRouter.openSearchPage();
				StatisticsManager.getInstance().addStat("btn_newsearch`lby``");
				break;
			case R.id.btnMore:
				// Shows the more menu anchored to the header layout.
				PopupManager.getInstance().show(context2, headerLayout, moreMenu);
				break;
			case R.id.btnShare:
				StatReporter.sendStat(shareInfo);
				ShareHelper.shareParams(shareInfo);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void handleMessage(Message2 msg) {
		// The pump delivers on a worker thread: views change on the UI thread.
		if (!TaskExecutor.onUiThread(this, msg)) {
			return;
		}
		switch (msg.what) {
			case WEBVIEW_EVENT_SET_TITLE:
				// Events from other pages' web views are ignored: only messages whose obj2 is this
				// page's own tab are applied.
				if(msg.obj2 == browserTab){
					titleView.setText((String)msg.obj);
				}
				break;
			case WEBVIEW_EVENT_SET_SHARE_INFO:
				if(msg.obj2 == browserTab){
					try{
                        // A payload of the wrong type throws in the cast and is logged, leaving
                        // the previous share info and menu action as they were.
                        this.shareInfo = (ShareParams) msg.obj;
                        moreMenu.shareAction = this;
					}catch(Exception e){
						Logger.error(e);
					}
				}
				break;
			case WEBVIEW_EVENT_SET_FAVORITE_INFO:
				if(msg.obj2 == browserTab){
					try{
						this.favoriteInfo = (ListItem)msg.obj;
						moreMenu.favoriteAction = this;
						// The favorite state is looked up by the item's iconUrl, the same key
						// removeFavorite uses.
						favorited  = FavoriteUtil.isFavorite(this.favoriteInfo.iconUrl);
					}catch(Exception e){
						Logger.error(e);
					}
				}
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}
		
	@Override
	public void share() {
		// Same stat-then-share steps as the btnShare click, using the last share info received.
		StatReporter.sendStat(shareInfo);
		ShareHelper.shareParams(shareInfo);		
	}

	@Override
	public boolean isFavorite() {
		return favorited;
	}

	@Override
	public void addFavorite() {
		FavoriteUtil.addFavorite(favoriteInfo);
		favorited = true;
	}

	@Override
	public void removeFavorite() {
		FavoriteUtil.removeFavorite(favoriteInfo.iconUrl);
		favorited = false;
	}

}
