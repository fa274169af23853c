/*
 * Builds the user-center header view and keeps it in step with the account. The constructor
 * inflates the layout, sends six clickable areas to onClick, and registers for account-change and
 * user-info events, both of which lead to refreshUserInfo. Five areas need a login: when logged in
 * they act at once, otherwise they start a login with a callback that carries a fresh prompt from
 * createLoginRequest. The favorites area skips that check. Every page switch here also records a
 * statistics entry.
 */
package cn.lanvitor.biz.download2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.stat.StatInfo;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.imagecache.BitmapLoader;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;
import cn.lanvitor.lib.task.TaskExecutor;

import org.json.JSONObject;

public class UserCenterHeader implements View.OnClickListener, MessageListener {
    private Context context;

    private NineGameClientApplication app;

    private View headerView;

    private TextView nameText;
    
    private View tipsView;

    private ImageView avatarView;
    
    public UserCenterHeader(Context context) {
        this.context = context;
        this.app = NineGameClientApplication.getInstance();
        
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.user_center_header, null);

        // All six areas share the single onClick below, which branches on the view id.
        headerView.findViewById(R.id.user_info).setOnClickListener(this);
        headerView.findViewById(R.id.user_info_gift).setOnClickListener(this);
        headerView.findViewById(R.id.user_info_posts).setOnClickListener(this);
        headerView.findViewById(R.id.user_info_notifications).setOnClickListener(this);
        headerView.findViewById(R.id.user_info_collect).setOnClickListener(this);
        headerView.findViewById(R.id.user_info_follow).setOnClickListener(this);
        
        nameText = (TextView)headerView.findViewById(R.id.user_info_name);
        tipsView = headerView.findViewById(R.id.user_info_tips);
        avatarView = (ImageView)headerView.findViewById(R.id.user_info_img);
        
        // Both events end in refreshUserInfo through handleMessage.
        this.app.getEventBus().register(EventType.ACCOUNT_STATUS_CHANGE, this);
        this.app.getEventBus().register(EventType.GET_USER_INFO_COMPLETE, this);
    }
    
    public void refresh(Object data) {
        // The argument is ignored; callers get the same redraw as an account event.
        refreshUserInfo();
    }
    
    /**
     * Also called by LoginRefreshCallback after a successful login.
     */
    final void refreshUserInfo() {
        if (app.getAccountManager().isLoggedIn()) {
            String avatarUrl = null;
            String name = AccountComponent.getInstance()
                    .getNickname();

            // The nickname from user info replaces the account component's nickname whenever user
            // info exists, even when that nickname is null.
            if (app.getAccountManager().getUserInfo() != null) {
                avatarUrl = app.getAccountManager().getUserInfo().avatarUrl;
                name = app.getAccountManager().getUserInfo().nickname;
            }
            
            int avatarSize = NineGameClientApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.user_info_img_scale);
            // The pixel size from a dimension resource serves as both width and height; a null URL
            // shows the default image with no load.
            if (avatarUrl == null) {
                avatarView.setImageResource(R.drawable.profiles_icon_default);
            } else {
                BitmapLoader.displayImage(avatarView, avatarUrl,
                        avatarSize, avatarSize, 0.0F, R.drawable.profiles_icon_default);
            }
            
            nameText.setText(name);
            nameText.setVisibility(View.VISIBLE);
            // INVISIBLE keeps both views in their layout slots, so switching login state doesn't
            // shift the header.
            tipsView.setVisibility(View.INVISIBLE);
        } else {
            // When logged out, the avatar resets to the default and the name is hidden while
            // keeping its last text.
            avatarView.setImageResource(R.drawable.profiles_icon_default);
            nameText.setVisibility(View.INVISIBLE);
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    public View getHeaderView() {
        return headerView;
    }
    
    final void openMyGifts() {
        // JSONObject.put declares a checked JSONException. Any exception from building the data or
        // switching the page is logged, and the statistic below is still recorded.
        try {
            JSONObject data = new JSONObject();
            data.put("tabIndex", 4);

            AppUtils.switchToPage("gift", data, (String) null);
        } catch (Exception ex) {
            Logger.log("UserInfo#UserInfo onClick my_gift_lv cause exception: "
                    + ex.toString());
        }
        StatisticsManager.getInstance().addStat("btn_mygifts`wdyx``");
    }

    final void openMyPosts() {
        // Logger.isDebug picks a test address or a production address for the forum page;
        // openMyNotifications chooses the same way.
        AppUtils.switchToPage("forum", null,
                Logger.isDebug() ? "http://myspace.test4.portal.example/space/viewActivities?pageType=forum" : "http://myspace.portal.example/space/viewactivities");
        StatisticsManager.getInstance().addStat("btn_myactivities`wdyx``");
    }

    final void openMyNotifications() {
        AppUtils.switchToPage("forum", null,
                Logger.isDebug() ? "http://myspace.test4.portal.example/message/index?pageType=forum" : "http://myspace.portal.example/message/index");
        StatisticsManager.getInstance().addStat("btn_notifications`wdyx``");
    }

    final void openMyFollowing() {
        // Following is opened by posting a SWITCH_PAGE event with a page-id pair on the app event
        // bus, not through AppUtils.
        NineGameClientApplication.getInstance().getEventBus().postWithArg(EventType.SWITCH_PAGE,
                new Pair(PageId.PAGE_ID_MY_INSTERESTED_GAME, true),
                3);
        StatisticsManager.getInstance().addStat("btn_myconcern`wdyx``");
    }
    
    @Override
    public void handleMessage(Message2 msg) {
        // The pump delivers on a worker thread: views change on the UI thread.
        if (!TaskExecutor.onUiThread(this, msg)) {
            // Only a true result lets the view updates below run in this call.
            return;
        }
        if (msg.what == EventType.ACCOUNT_STATUS_CHANGE) {
            Pair pair = (Pair) msg.obj;
            // Any other account state leaves the header unchanged.
            if (pair.first == AccountState.LOGINED
                    || pair.first == AccountState.UNLOGINED
                    || pair.first == AccountState.UPDATE_NICKNAME) {
                refreshUserInfo();
            }
        } else if (msg.what == EventType.GET_USER_INFO_COMPLETE) {
            refreshUserInfo();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_info:
                if (app.getAccountManager().isLoggedIn()) {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_MANAGER, null);
                    // The statistic embeds the account's ucid through %d.
                    StatisticsManager.getInstance().addStat(String.format("btn_zone`wdyx_zhzl`%d`", 
                            NineGameClientApplication.getInstance().getAccountManager().getUcid()));
                } else {
                    // When logged out, tapping the profile area only logs in; LoginRefreshCallback
                    // then redraws the header.
                    AccountComponent.getInstance().login(new LoginRefreshCallback(this, createLoginRequest()));
                }
                break;

            case R.id.user_info_gift:
                if (app.getAccountManager().isLoggedIn()) {
                    openMyGifts();
                } else {
                    AccountComponent.getInstance().login(new LoginGiftCallback(this, createLoginRequest()));
                }
                break;

            case R.id.user_info_posts:
                if (app.getAccountManager().isLoggedIn()) {
                    openMyPosts();
                } else {
                    AccountComponent.getInstance().login(new LoginPostsCallback(this, createLoginRequest()));
                }
                break;

            case R.id.user_info_notifications:
                if (app.getAccountManager().isLoggedIn()) {
                    openMyNotifications();
                } else {
                    AccountComponent.getInstance().login(new LoginNotificationsCallback(this, createLoginRequest()));
                }
                break;

            case R.id.user_info_follow:
                if (app.getAccountManager().isLoggedIn()) {
                    openMyFollowing();
                } else {
                    // Following hands the login to ReloadCallback rather than one of the four
                    // callbacks in this package.
                    AccountComponent.getInstance().login(new ReloadCallback(this, createLoginRequest()));
                }
                break;
            case R.id.user_info_collect:
                // Favorites open in any login state, with no login check.
                NineGameClientApplication.getInstance().getEventBus().postWithArg(EventType.SWITCH_PAGE,
                        new Pair(PageId.PAGE_ID_FAVORITE,null),
                        3);
                StatisticsManager.getInstance().addStat("btn_favoritefolder`wdyx``");
                break;

        }
    }
  
    /**
     * Builds a new prompt for each login attempt and records the sign-in statistic while doing so,
     * so the count follows prompts built, not logins completed.
     */
    private PromptParams createLoginRequest() {
        PromptParams promptParams = new PromptParams(1);
        promptParams.setButtonText(context.getString(R.string.login));
        promptParams.setHint("");
        promptParams.setSubtitle("floatview");
        StatInfo statInfo = new StatInfo();
        statInfo.a1 = "wdyx_dltc";
        promptParams.setItem(statInfo);
        StatisticsManager.getInstance().addStat("btn_signin`wdyx_dltc``");
        return promptParams;
    }
}
