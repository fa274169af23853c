/*
 * Shows a remote web page in a tab with a header bar, switching between a loading view, the page
 * itself and a network-error notice. RemoteWebViewClient shows the loading view when a page
 * starts; a finished load or an error then calls refreshNetState, which picks the error notice or
 * the content. The loadFailed flag is shared: the web client sets it on an error, and the refresh
 * and reload buttons clear it before reloading. Titles come both from the chrome client and from
 * WEBVIEW_EVENT_SET_TITLE messages, which are subscribed in onLoadData and dropped in onRelease
 * together with the web tab.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.web.BrowserTabController;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.lib.task.TaskExecutor;

public class RemotePage extends BrowserTabController implements View.OnClickListener {
    TextView titleView;
    View netErrorView;
    View loadingView;
    boolean loadFailed = false;
    private TextView netErrorText;
    private ImageView netErrorIcon;

    public RemotePage(Context context) {
        super(context, R.layout.remote_page);
        Logger.info("H5Page#RemotePage Constractors");

        browserTab.setWebViewClient(new RemoteWebViewClient(this));
        browserTab.setWebChromeClient(new RemoteWebChromeClient(this));

        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        titleView.setOnClickListener(new TitleClickListener(this));

        // The header's select-all button is relabelled and reused as a refresh button.
        Button rightBtn = (Button) findViewById2(R.id.btnSelectAll);
        rightBtn.setText(context.getResources().getString(R.string.refresh));
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);

        Button btnReload = (Button) findViewById2(R.id.btnReload);
        btnReload.setOnClickListener(this);

        View layout = findViewById2(R.id.loadingRv);
        netErrorView = layout.findViewById(R.id.llNetWorkUnavailableNotice);
        layout.findViewById(R.id.btnReload).setVisibility(View.GONE);
        layout.findViewById(R.id.loadingView).setVisibility(View.GONE);
        netErrorIcon = (ImageView) netErrorView.findViewById(R.id.net_err_img);
        netErrorText = (TextView) netErrorView.findViewById(R.id.net_err_text);

        loadingView = findViewById2(R.id.loadingTv);

        // The page starts with only the loading view showing, until the web client reports a
        // finished load or an error.
        netErrorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        browserTab.setVisibility(View.GONE);

        browserTab.setOnTouchListener(new WebViewTouchListener(this));
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        Logger.info("H5Page#RemotePage onShown");
        eventBus.register(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        // The URL itself is loaded by BrowserTabController.onLoadData.
    }

    final void refreshNetState() {
        // The error notice appears whenever the network is unavailable or the last load failed;
        // otherwise the content is shown and the notice hidden.
        if (NetworkUtils.getNetworkState() == NetworkState.UNAVAILABLE) {
            showNetError();
        } else if (loadFailed) {
            showNetError();
        } else {
            browserTab.setVisibility(View.VISIBLE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        Logger.info("H5Page#RemotePage onHidden");
        // Undoes the registration made in onLoadData so the bus no longer delivers title events to
        // a released page.
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        app.clearFromNotificationKeys();
        // A tab not yet destroyed is detached from its parent before being destroyed.
        if (browserTab != null && !browserTab.isDestroyed()) {
            ViewGroup parent = (ViewGroup) browserTab.getParent();
            if (parent != null) {
                parent.removeView(browserTab);
            }
            browserTab.destroy();
        }
    }

    @Override
    public boolean handleBackPressed() {
        Logger.info("H5Page#RemotePage goBack");
        // Walks back through the tab's history while it has any, and only then asks for this page
        // to be popped; returning true always consumes the back press.
        if (browserTab == null || !browserTab.canGoBack()) {
            eventBus.postWithArg(EventType.POP_PAGE, null, 3);
        } else {
            browserTab.goBack();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack: {
                handleBackPressed();
                break;
            }
            case R.id.btnSelectAll:
                // Refresh clears loadFailed before checking, so only a missing network can show
                // the error before the reload; clearCache(true) also removes cached files on disk.
                loadFailed = false;
                browserTab.clearCache(true);
                refreshNetState();
                browserTab.reload();
                break;
            case R.id.btnReload:
                loadFailed = false;
                refreshNetState();
                browserTab.reload();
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
                // The bus is shared, so titles are applied only when the event came from this
                // page's own tab.
                if (msg.obj2 == browserTab) {
                    titleView.setText((String) msg.obj);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    private void showNetError() {
        NetworkState netState = NetworkUtils.getNetworkState();
        // A missing network and a failed load get their own icon and text; either way the content
        // and loading views are hidden so only the notice remains.
        int imageId = netState == NetworkState.UNAVAILABLE ? R.drawable.net : R.drawable.load_err;
        int imageTxt = netState == NetworkState.UNAVAILABLE ? R.string.more_packet_network_unavailable_notice
                : R.string.network_load_err;
        netErrorIcon.setBackgroundResource(imageId);
        netErrorText.setText(imageTxt);
        netErrorView.setVisibility(View.VISIBLE);
        browserTab.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }
}
