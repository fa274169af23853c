/*
 * Drives the home screen: a scroll view of panels under a header image, with a floating search
 * bar. loadData sends a combined batch request of type 10005, and onRequestFinished stores its
 * panel list in homePageData and has the scroll view rebuild. Panel tasks read those entries back
 * by position through the static getInstance and getHomePageModel. Panel refreshes arrive as
 * MainMessage codes in dispatchMessage, which sends the matching request; the reply is mapped back
 * to the same constant by toMessageType and redelivered with its bundle, while the active flag and
 * lifecycle callbacks decide when panels are reset or detached.
 */
package cn.lanvitor.biz.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lanvitor.R;
import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.main.common.HomePagePanelModel;
import cn.lanvitor.biz.main.common.PanelScrollViewEnhance;
import cn.lanvitor.biz.menu.WebEventReceiver;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.PopupManager;
import cn.lanvitor.biz.util.ViewUtil;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.json.BitmapUtil;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.net.request.ApiRequests;
import cn.lanvitor.lib.task.TaskExecutor;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainHomePanel extends BaseInflatedView implements View.OnClickListener, WebEventReceiver,
    cn.lanvitor.lib.datadroid.requestmanager.RequestListener, MessageListener {
  private PanelScrollViewEnhance scrollView;

  private ViewGroup floatingSearchBar;

  /**
   * Panel models in on-screen order, indexed by panel position; each 10005 response replaces the
   * whole list, and it becomes null if the response has no list.
   */
  private ArrayList homePageData = new ArrayList();

  /**
   * True from onLoadData or onShown until onHidden or onRelease; onResume resets the panels only
   * while this is set.
   */
  private boolean active = false;

  private View loadingView;

  /**
   * Wall-clock millis of the most recent focus image request.
   */
  private long lastFocusImageTime;

  /**
   * Set by the constructor to the newest instance and null until one is built; the load tasks
   * dereference it without a check.
   */
  public static MainHomePanel currentInstance;

  /**
   * Cached once because values() returns a new array on each call; dispatchMessage uses it to turn
   * msg.what back into a constant by ordinal.
   */
  private static final MainMessage[] messageTypes = MainMessage.values();

  public MainHomePanel(Context context) {
    super(context, R.layout.main_scroll_view);

    /*
     * 首页图片
     */
    Resources resources = context.getResources();
    // The header bitmap is decoded at the size given by the two dimension resources rather than at
    // the drawable's full size.
    int targetHeight = resources.getDimensionPixelOffset(R.dimen.hong_pic_height);
    Bitmap homePic = BitmapUtil.decodeSampledBitmapFromResource(resources, R.drawable.hong_pic,
        resources.getDimensionPixelOffset(R.dimen.hong_pic_width), targetHeight);

    ((ImageView) findViewById2(R.id.home_img_header)).setImageBitmap(homePic);
    scrollView = (PanelScrollViewEnhance) findViewById2(R.id.main_scroll_view);
    loadingView = findViewById2(R.id.loading);

    // Both bar buttons send their clicks to onClick below.
    floatingSearchBar = ((ViewGroup) findViewById2(R.id.floating_search_bar));
    floatingSearchBar.findViewById(R.id.btnMore).setOnClickListener(this);
    floatingSearchBar.findViewById(R.id.nav_logo1).setOnClickListener(this);

    /*
     * begin: bar相关
     */
    scrollView.setFloatingSearchView(floatingSearchBar);
    // The scroll view keeps both the bar and the header view; isScrolledDown reads back the bar's
    // visibility.
    scrollView.setHeaderImgView(findViewById2(R.id.home_img_header));
    /*
     * end: bar 相关
     */

    eventBus = NineGameClientApplication.getInstance().getEventBus();
    // Paired with the unregister in onRelease; this event reaches handleMessage.
    eventBus.register(EventType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE, this);
    setEvents(messageTypes);
    // Done last, so getInstance never hands out a panel whose views are not yet wired.
    currentInstance = this;
  }

  /**
   * A visible floating bar is taken as the scrolled-down state.
   */
  @Override
  public boolean isScrolledDown() {
    return floatingSearchBar.getVisibility() == View.VISIBLE;
  }

  public static MainHomePanel getInstance() {
    return currentInstance;
  }

  /**
   * Non-null args start a fresh fetch with the loading view shown; null args only rebuild the
   * panels from data already held.
   */
  @Override
  public void onLoadData(Object args) {
    active = true;
    super.onLoadData(args);

    if (args != null) {
      ViewUtil.toggleNetworkError(loadingView, true);
      loadData();
    } else {
      scrollView.resetData(false);
    }
  }

  @Override
  public void onRelease() {
    active = false;
    super.onRelease();
    scrollView.detachPanels(true);
    eventBus.unregister(EventType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE, this);
  }

  /**
   * Unlike onPause, this clears active, so a following onResume leaves the panels detached until
   * onShown.
   */
  @Override
  public void onHidden() {
    active = false;
    scrollView.detachPanels(false);
  }

  @Override
  public void onShown(Object args) {
    active = true;
    scrollView.resetData(false);
  }

  /**
   * The loading case is the retry path: it shows the loading state again and resends the home
   * batch. The logo case refreshes the main tab and records two stats.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.loading:
        ViewUtil.toggleNetworkError(loadingView, true);
        loadData();
        break;
      case R.id.btnMore:
        PopupManager.getInstance().showWithTitle(context2, floatingSearchBar, "sy");
        break;
      case R.id.nav_logo1:
        MainActivity.getInstance().refreshMainTab();
        StatisticsManager.getInstance().addStat("bar_refresh", "sy_all", "", "");
        StatisticsManager.getInstance().addStat("bar_top", "sy_all", "", "");
        break;
    }
  }

  /**
   * Also asks the application for user info; the batch's outcome returns through onRequestFinished
   * or onRequestError with request type 10005.
   */
  private void loadData() {
    app.requestUserInfo();
    app.getNetRequester().execute(ApiRequests.getCombinedBatch10005(), this);
  }

  @Override
  public void onPause() {
    scrollView.detachPanels(false);
  }

  @Override
  public void onResume() {
    if (active) {
      scrollView.resetData(false);
    }
  }

  @Override
  public void resetScroll() {
    super.resetScroll();
    scrollView.smoothScrollTo(0, 0);
  }

  /**
   * Only the no-image toggle is handled here, and it rebuilds the panels with resetData(true).
   */
  @Override
  public void handleMessage(Message2 msg) {
    // The pump delivers on a worker thread: views change on the UI thread.
    if (!TaskExecutor.onUiThread(this, msg)) {
      return;
    }
    switch (msg.what) {
      case TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE:
        scrollView.resetData(true);
        break;
    }
  }

  /**
   * msg.what must be a valid MainMessage ordinal: it indexes messageTypes, so any other value
   * throws ArrayIndexOutOfBoundsException before the base dispatch runs. The base class handles
   * the message first; the switch then sends the panel's request, whose reply returns as the same
   * constant through toMessageType.
   */
  @Override
  public void dispatchMessage(android.os.Message msg) {
    MainMessage mt = messageTypes[msg.what];
    super.dispatchMessage(msg);
    switch (mt) {
      case MESSAGE_DAILY_RECOMEND:
        app.getNetRequester().execute(ApiRequests.getCombinedBatch4301(), this);
        break;
      case MESSAGE_FOCUS_IMAGE:
        app.getNetRequester().execute(ApiRequests.getCombinedBatch4401(), this);
        lastFocusImageTime = System.currentTimeMillis();
        break;
      case MESSAGE_HOT_GAME:
        app.getNetRequester().execute(ApiRequests.getCombinedBatch4601(), this);
        break;
      case MESSAGE_NAV_INFO:
        app.getNetRequester().execute(ApiRequests.getNavigationInfo(), this);
        break;
      case MESSAGE_NEW_GAME_RECOMMEND:
        app.getNetRequester().execute(ApiRequests.getCombinedBatch4901(), this);
        break;
      case MESSAGE_OPEN_TEST:
        app.getNetRequester().execute(ApiRequests.getCombinedBatch5001(), this);
        break;
      case MESSAGE_HEAD_LINES:
        app.getNetRequester().execute(ApiRequests.getCombinedBatch4501(), this);
        break;
      case MESSAGE_GET_GIFT_INCR_COUNT:
        // If the preference is missing, the four-character text null is what gets sent.
        String lastTime =
            NineGameClientApplication.getInstance().getPrefs()
                .getString("get_gift_incr_count_last_time", "null");
        app.getNetRequester().execute(ApiRequests.getIncrCount(lastTime), this);
        break;
      // Only relays to the event bus; no request is made.
      case MESSAGE_GIFT_COUNT_CHANGED:
        eventBus.post(EventType.GIFT_NEW_COUNT_CHANGED, null);
        break;
      case MESSAGE_OPEN_SERVER:
        app.getNetRequester().execute(ApiRequests.getCombinedBatch5601(), this);
        break;
      // The three rank panels share request 5901 and differ only by the tags in the message
      // bundle; messageForRankTag tells the replies apart again by rankTag.
      case MESSAGE_NEW_GAME_HOT_RANK:
      case MESSAGE_NEW_GAME_EXPECT:
      case MESSAGE_NET_GAME_RANK:
        Bundle args = msg.getData();

        String cateTag = args.getString("cateTag");
        String rankTag = args.getString("rankTag");
        // Page and size each default to 1 when absent.
        int page = args.getInt("page", 1);
        int size = args.getInt("size", 1);

        app.getNetRequester().execute(ApiRequests.getCombinedBatch5901(cateTag, rankTag, page, size), this);
        break;
      case MESSAGE_TOPIC_EVERYDAY:
        app.getNetRequester().execute(ApiRequests.getCombinedBatch5701(), this);
        break;
      case MESSAGE_NEW_GAME_TIPOFF:
        app.getNetRequester().execute(ApiRequests.getCombinedBatch5801(), this);
        break;
      case MESSAGE_ADVERTISING_SPACE:
        app.getNetRequester().execute(ApiRequests.getActivityAd(100), this);
        break;
    }
  }

  @Override
  public void onRequestFinished(Request request, Bundle result) {
    int requestType = request.getRequestType();
    // Type 10005 is the whole home batch; every other type is one panel's refresh.
    if (requestType == 10005) {
      /*
       * batch request 10005 is for home page
       */
      result.setClassLoader(HomePagePanelModel.class.getClassLoader());
      // The class loader set just above lets the bundle unmarshal HomePagePanelModel entries;
      // without it, reading the list can fail.
      homePageData = result.getParcelableArrayList("homePageData");
      // A null or empty list counts as a failed load. A loadingerror stat is sent and the error
      // view is shown, flagged by whether the network is unavailable, with this as its listener.
      if (homePageData == null || homePageData.size() <= 0) {
        String action = "loadingerror";
        String page = "sy";
        StatReporter.sendStatWithObject((JSONObject) null, action, page,
            NetworkUtils.getNetworkState().getTypeName(), (String) null);
        ViewUtil.showNetworkError(loadingView, NetworkUtils.getNetworkState() == NetworkState.UNAVAILABLE, this);
      } else {
        ViewUtil.toggleNetworkError(loadingView, false);
        scrollView.resetData(true);
      }
    } else {
      // Unmapped types come back null and are dropped.
      MainMessage mt = toMessageType(requestType, result);
      if (mt != null) {
        // Headlines arriving means page content is back, so the error view is cleared and the page
        // scrolls to the top.
        if (mt == MainMessage.MESSAGE_HEAD_LINES) {
          ViewUtil.toggleNetworkError(loadingView, false);
          resetScroll();
        }
        // The message carries the whole result bundle to whatever handles mt.
        android.os.Message msg = createMessage(mt);
        msg.setData(result);
        deliverMessage(msg);
      }
    }
  }

  /**
   * Failures are routed like successes, but the delivered message carries the request's input
   * bundle instead of a result. Only a failed home batch or headlines request shows the error
   * view.
   */
  @Override
  public void onRequestError(Request request, Bundle input, int statusCode, int errorCode) {
    int requestType = request.getRequestType();
    if (requestType == 10005) {
      String action = "loadingerror";
      String page = "sy";
      StatReporter.sendStatWithObject((JSONObject) null, action, page,
          NetworkUtils.getNetworkState().getTypeName(), (String) null);
      ViewUtil.showNetworkError(loadingView, NetworkUtils.getNetworkState() == NetworkState.UNAVAILABLE, this);
    } else {
      MainMessage mt = toMessageType(requestType, input);
      if (mt != null) {
        if (mt == MainMessage.MESSAGE_HEAD_LINES) {
          String action = "loadingerror";
          String page = "sy";
          StatReporter.sendStatWithObject((JSONObject) null, action, page,
              NetworkUtils.getNetworkState().getTypeName(), (String) null);
          ViewUtil.showNetworkError(loadingView, NetworkUtils.getNetworkState() == NetworkState.UNAVAILABLE, this);
        }
        android.os.Message msg = createMessage(mt);
        msg.setData(input);
        deliverMessage(msg);
      }
    }
  }

  /**
   * Maps a request type back to the panel message it serves; for example, 4501 gives
   * MESSAGE_HEAD_LINES and 4401 gives MESSAGE_FOCUS_IMAGE. Type 5901 needs rankTag in the given
   * bundle, and any unlisted type, 10005 included, returns null.
   */
  private MainMessage toMessageType(int requestType, Bundle input) {
    MainMessage messageType = null;
    switch (requestType) {
      case 5901:
        messageType = messageForRankTag(input.getString("rankTag"));
        break;
      case 4701:
        messageType = MainMessage.MESSAGE_NET_GAME_RANK;
        break;
      case 4801:
        messageType = MainMessage.MESSAGE_NEW_GAME_EXPECT;
        break;
      case 4401:
        messageType = MainMessage.MESSAGE_FOCUS_IMAGE;
        break;
      case 4301:
        messageType = MainMessage.MESSAGE_DAILY_RECOMEND;
        break;
      case 4901:
        messageType = MainMessage.MESSAGE_NEW_GAME_RECOMMEND;
        break;
      case 4601:
        messageType = MainMessage.MESSAGE_HOT_GAME;
        break;
      case 5001:
        messageType = MainMessage.MESSAGE_OPEN_TEST;
        break;
      case 4501:
        messageType = MainMessage.MESSAGE_HEAD_LINES;
        break;
      case 5101:
        messageType = MainMessage.MESSAGE_GET_GIFT_INCR_COUNT;
        break;
      case 5601:
        messageType = MainMessage.MESSAGE_OPEN_SERVER;
        break;
      case 5701:
        messageType = MainMessage.MESSAGE_TOPIC_EVERYDAY;
        break;
      case 5801:
        messageType = MainMessage.MESSAGE_NEW_GAME_TIPOFF;
        break;
      case 7201:
        messageType = MainMessage.MESSAGE_ADVERTISING_SPACE;
        break;
      case 10004:
        messageType = MainMessage.MESSAGE_NAV_INFO;
    }
    return messageType;
  }

  /**
   * Exact, case-sensitive match against three tags; for example, xyrb gives
   * MESSAGE_NEW_GAME_HOT_RANK. Any other value, null included, returns null.
   */
  private MainMessage messageForRankTag(String rankTag) {
    MainMessage ret = null;
    if ("wyrb".equals(rankTag)) {
      ret = MainMessage.MESSAGE_NET_GAME_RANK;
    } else if ("xyrb".equals(rankTag)) {
      ret = MainMessage.MESSAGE_NEW_GAME_HOT_RANK;
    } else if ("xyqdb".equals(rankTag)) {
      ret = MainMessage.MESSAGE_NEW_GAME_EXPECT;
    }
    return ret;
  }

  /**
   * Returns null before data loads or when position is past the end, for example position 5 with 5
   * entries. Position must not be negative, since that passes the size check and get throws.
   */
  public HomePagePanelModel getHomePageModel(int position) {
    return homePageData != null && homePageData.size() > position ? (HomePagePanelModel) homePageData.get(position)
        : null;
  }
}
