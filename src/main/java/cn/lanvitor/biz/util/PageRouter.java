/*
 * Static navigation helpers. Some switch pages inside the running UI by posting SWITCH_PAGE with a
 * (PageId, argument) Pair on the application event bus. Others start MainActivity or
 * MessageBoxActivity with a new-task Intent whose extras say what to show. The URL helpers point
 * into the html folder under the app's files directory.
 */
package cn.lanvitor.biz.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.activity.MessageBoxActivity;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import org.json.JSONObject;

public class PageRouter {
    /**
     * Public, non-final statics; reassigning one changes the key for every user of it.
     */
    public static String gameIdKey = "gameId";
    public static String packageNameKey = "packageName";
    public static String stateKey = "state";
    public static String orientationKey = "orientation";
    
    public static String getHtmlBaseUrl(Context context) {
        String dir = context.getFilesDir() + "/html";
        return "file://" + dir;
    }
    
    public static void openSearchPage() {
        
        PageId pageId = PageId.PAGE_ID_SEARCH_VIEW;
        Pair msg = new Pair(pageId, null);
        NineGameClientApplication.getInstance().getEventBus().postWithArg(EventType.SWITCH_PAGE, msg, 3);
    }
    
    public static String getSearchUrl(Context context, String keyword) {
        // The keyword is appended as given, so a caller that needs URL encoding must encode it
        // first.
        return getHtmlBaseUrl(context) + "/search.html?keyword=" + keyword;
    }
    
    public static void openGameDetail(int gameId) {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        // Built from getHtmlDir rather than getHtmlBaseUrl, then passed through the URL mapper,
        // which may rewrite it before it is posted.
        String url = "file://" + app.getHtmlDir() + "/game/detail.html?gameId=" + gameId;
        url = app.getUrlMapper().mapUrl(url);
        Pair pair = new Pair(PageId.PAGE_ID_GAME_DETAIL, url);
        app.getEventBus().postWithArg(EventType.SWITCH_PAGE, pair, 3);
    }
    
    public static void openPageByType(String pageType, JSONObject params) {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        Intent intent = new Intent(app, MainActivity.class);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("request", "request_jump_to_page");
        intent.putExtra("page_type", pageType);
        if(params != null) {
            // params travel as a JSON string; the extra is left out when params is null.
            intent.putExtra("params", params.toString());
        }
        NineGameClientApplication.getInstance().startActivity(intent);
    }
    
    public static void openPage(PageId pageId, String url) {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        Intent intent = new Intent(app, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("request", "request_jump_to_page");
        // The page travels as its enum ordinal, so the receiver must decode it with the same
        // PageId order.
        intent.putExtra("page_id", pageId.ordinal());
        intent.putExtra("url", url);
        NineGameClientApplication.getInstance().startActivity(intent);
    }
    
    public static void openPageForQuickDownload(PageId pageId, String url) {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        Intent intent = new Intent(app, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("request", "request_jump_to_page");
        intent.putExtra("page_id", pageId.ordinal());
        intent.putExtra("url", url);
        // Same Intent as openPage plus the for_quick_download flag.
        intent.putExtra("for_quick_download", true);
        NineGameClientApplication.getInstance().startActivity(intent);
    }
    
    public static void showMessageBox(int dialogId, Bundle extraBundle) {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        Intent it = new Intent(app, MessageBoxActivity.class);
        it.putExtra("dialog_id", dialogId);
        // MessageBoxActivity receives dialog_id and extra_bundle with no request extra; showDialog
        // below sends the same pair to MainActivity with request_show_dialog.
        it.putExtra("extra_bundle", extraBundle);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NineGameClientApplication.getInstance().startActivity(it);
    }
    
    public static void showDialog(int dialogId, Bundle extraBundle) {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        Intent it = new Intent(app, MainActivity.class);
        it.putExtra("dialog_id", dialogId);
        it.putExtra("extra_bundle", extraBundle);
        it.putExtra("request", "request_show_dialog");
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NineGameClientApplication.getInstance().startActivity(it);
    }
}
