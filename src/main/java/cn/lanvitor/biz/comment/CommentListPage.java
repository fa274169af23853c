/*
 * Shows a game's comment list in a browser tab under a header with title, more, share and back
 * controls, plus a button that opens the comment dialog. onLoadData loads the URL, reads the game
 * id and version from it, and subscribes to title, share-info and favorite-info events. onRelease
 * unsubscribes and destroys the tab. Bus messages set the title text and the share parameters used
 * by the share button. The comment button passes the game id and version to the page's comment
 * dialog through the JS bridge.
 */
package cn.lanvitor.biz.comment;

import cn.lanvitor.biz.util.PopupManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.stat.StatReporter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.api.bridge.NineGameClientJSBridge;
import cn.lanvitor.biz.base.web.BrowserTabController;
import cn.lanvitor.biz.share.base.ShareHelper;
import cn.lanvitor.biz.share.base.ShareParams;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.lib.task.TaskExecutor;

import org.json.JSONObject;

public class CommentListPage extends BrowserTabController implements View.OnClickListener, MessageListener {

    private ShareParams shareInfo;
    private int gameId;
    private String gameVersion;
    /**
     * Field initializers run after the superclass constructor has inflated the layout, so these
     * lookups find their views.
     */
    private View header = findViewById2(R.id.comment_list_header);
    private TextView title = (TextView) findViewById2(R.id.tvHeaderBarTitle);
    private RelativeLayout commentButtonLayout;
    private ImageButton backButton;

    public CommentListPage(Context context) {
        super(context, R.layout.comment_list_page);
        title.setOnClickListener(this);
        findViewById2(R.id.btnMore).setOnClickListener(this);
        findViewById2(R.id.btnShare).setOnClickListener(this);
        commentButtonLayout = (RelativeLayout) findViewById2(R.id.comment_list_btn_layout);
        commentButtonLayout.setOnClickListener(this);
        backButton = (ImageButton) findViewById2(R.id.btnHeaderBarBack);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        Logger.debug("H5Page#CommentListPage onShown");
        eventBus.register(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.register(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
        eventBus.register(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, this);
        // With null data no URL loads, and gameId and gameVersion keep their earlier values; a URL
        // without these parameters gives -1 and "-1".
        if (data != null) {
            browserTab.loadResolvedUrl((String) data);
            // game id and version come from the page url's parameters
            JSONObject params = AppUtils.parseQueryParams((String) data, false);
            gameId = params.optInt("gameId", -1);
            gameVersion = params.optString("gameVersion", "-1");
        }
        onVisibilityChanged(true);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        Logger.debug("H5Page#CommentListPage onHidden");
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
        eventBus.unregister(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, this);
        if (browserTab != null && !browserTab.isDestroyed()) {
            // Visibility is reported off before the tab is detached and destroyed, and the
            // isDestroyed check skips this on a second release.
            onVisibilityChanged(false);
            ViewGroup parent = (ViewGroup) browserTab.getParent();
            if (parent != null) {
                parent.removeView(browserTab);
            }
            browserTab.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHeaderBarBack:
                eventBus.postWithArg(EventType.POP_PAGE, null, 3);
                break;
            case R.id.tvHeaderBarTitle:
                // Tapping the title scrolls the page back only when it has been scrolled down.
                if (isScrolledDown()) {
                    resetScroll();
                }
                break;
            case R.id.btnMore:
                PopupManager.getInstance().show(context2, header);
                break;
            case R.id.comment_list_btn_layout:
                {
                    // Builds {gameInfo: {gameId, gameVersion}, statInfo: {action, a1, a2}}, with
                    // the game id also as a2. Both the try and the catch end in break, so this
                    // case never falls through to btnShare.
                    JSONObject gameInfo = new JSONObject();
                    try {
                        gameInfo.put("gameId", gameId);
                        gameInfo.put("gameVersion", gameVersion);
                        JSONObject statInfo = new JSONObject();
                        statInfo.put("action", "btn_scorecomment");
                        statInfo.put("a1", "zq_xq-yxpl");
                        statInfo.put("a2", gameId);
                        JSONObject dialogParams = new JSONObject();
                        dialogParams.put("gameInfo", gameInfo);
                        dialogParams.put("statInfo", statInfo);
                        NineGameClientJSBridge.popCommentDialog(browserTab, dialogParams);
                        break;
                    } catch (Exception e) {
                        Logger.logException(e);
                        break;
                    }
                }
            case R.id.btnShare:
                // Sharing waits until the page has sent share info through
                // WEBVIEW_EVENT_SET_SHARE_INFO.
                if (shareInfo != null) {
                    StatReporter.sendStat(shareInfo);
                    ShareHelper.shareParams(shareInfo);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMessage(Message2 message) {
        // The pump delivers on a worker thread: views change on the UI thread.
        if (!TaskExecutor.onUiThread(this, message)) {
            return;
        }
        switch (message.what) {
            case WEBVIEW_EVENT_SET_TITLE:
                // Events whose obj2 is another tab are ignored; only this page's own tab sets the
                // title.
                if (message.obj2 == browserTab) {
                    title.setText((String) message.obj);
                }
                break;
            case WEBVIEW_EVENT_SET_SHARE_INFO:
                if (message.obj2 == browserTab) {
                    try {
                        // The cast sits in the try, so an obj of another type is logged and the
                        // earlier share info stays.
                        shareInfo = (ShareParams) message.obj;
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                break;
            default:
                // Other message types, including the favorite-info event this page subscribes to,
                // go to the superclass handler.
                super.handleMessage(message);
                break;
        }
    }
}
