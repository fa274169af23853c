/*
 * Shows the signed-in account's avatar, nickname and UCID, and lets the user edit the nickname,
 * change password, switch account or log out. When the account is logged in, the constructor wires
 * the views; otherwise it starts relogin and leaves the view fields null, which is why onLoadData
 * registers for GET_USER_INFO_COMPLETE only when nicknameTextView is set. A nickname edit is
 * checked locally, sent through AccountActions.updateNickname, and finished by
 * NicknameUpdateCallback and NicknameUpdateSuccessRunnable. Logout goes through a
 * MessageBoxDialog, LogoutDialogListener, AccountChangeCallback and ReturnToAccountRunnable, and
 * the helper listeners reach back into the package-private fields nicknameTextView and
 * clickCounter.
 */
package cn.lanvitor.biz.account.pages;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.Character.UnicodeBlock;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountActions;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.common.vo.UserInfo;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.module.imagecache.BitmapLoader;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.page.PageId;
import cn.lanvitor.lib.task.TaskExecutor;

public class AccountManagerPage extends AccountBasePage implements View.OnClickListener, MessageListener {

    private Button logoutButton;

    private ImageView avatarImageView;

    private TextView ucidTextView;

    /**
     * Package-private so NicknameUpdateSuccessRunnable can write the new name; stays null when the
     * page is built while logged out.
     */
    TextView nicknameTextView;

    private EditText nicknameEditText;

    /**
     * Shared tap count for the info tip: ClickCounterListener cycles it through 1 to 10, and
     * EasterEggLongClickListener needs at least 7.
     */
    int clickCounter;

    /**
     * Sends the header's and the page's button clicks to this page's onClick, starts with the
     * nickname row shown and the editor hidden, then fills avatar, nickname and UCID from the
     * account manager. Called only from the constructor, and only when logged in.
     */
    private void initServices() {
        TextView titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        titleView.setText(context2.getString(R.string.user_info));
        // 8 is View.GONE: the header's hide button is not used on this page.
        findViewById2(R.id.hideBtn).setVisibility(8);
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(R.id.account_manager_linearlayout).setOnClickListener(this);
        findViewById2(R.id.account_manager_changeaccount_button).setOnClickListener(this);
        findViewById2(R.id.account_manager_changepassword_button).setOnClickListener(this);
        findViewById2(R.id.account_manager_nicknameupdate_imageview).setOnClickListener(this);
        findViewById2(R.id.account_manager_nicknamesubmit_imageview).setOnClickListener(this);

        findViewById2(R.id.account_manager_nickname_relativelayout).setVisibility(View.VISIBLE);
        findViewById2(R.id.account_manager_nicknameeditor_relativelayout).setVisibility(View.GONE);

        this.avatarImageView = (ImageView) findViewById2(R.id.account_manager_avatar_imageview);
        this.ucidTextView = (TextView) findViewById2(R.id.account_ucid);
        this.logoutButton = (Button) findViewById2(R.id.btn_logout);
        this.logoutButton.setOnClickListener(this);
        this.nicknameTextView = (TextView) findViewById2(R.id.account_manager_nickname_textview);
        this.nicknameEditText = (EditText) findViewById2(R.id.account_manager_nickname_edittext);
        // Enter in the nickname field submits the same way as the submit icon.
        this.nicknameEditText.setOnKeyListener(new SubmitOnEnterListener(this));
        refreshUserInfo();
        this.ucidTextView.setText("UCID：" + app.getAccountManager().getUcid());
        bindInfoTipListeners();
    }

    /**
     * The avatar is loaded from UserInfo with a bundled placeholder. The nickname falls back to
     * the account user name when UserInfo or its nickname is empty, and the text is left unchanged
     * when both are empty. This also reruns on GET_USER_INFO_COMPLETE.
     */
    private void refreshUserInfo() {
        UserInfo user = app.getAccountManager().getUserInfo();
        if (user != null) {
            BitmapLoader.displayIcon(this.avatarImageView, user.avatarUrl, R.drawable.account_img_managerpage_avatar_imageview);
        }
        if (user != null && !TextUtils.isEmpty(user.nickname)) {
            this.nicknameTextView.setText(user.nickname);
        } else if (!TextUtils.isEmpty(app.getAccountManager().getUserName())) {
            this.nicknameTextView.setText(app.getAccountManager().getUserName());
        }
    }

    /**
     * A logged-out construction starts relogin instead of building the views, so the view fields
     * stay null; a login already in progress is flagged as needing an account switch.
     */
    public AccountManagerPage(Context context) {
        super(context, R.layout.account_manager_page);
        if (app.getAccountManager().isLoggedIn()) {
            initServices();
        } else {
            AccountComponent.getInstance().relogin();
        }
        if (LoginFacade.isLoginStarted()) {
            LoginFacade.setNeedsAccountSwitch(true);
        }
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        // Registers on data load rather than in the constructor, and only when the views are
        // wired; onRelease unregisters.
        if (this.nicknameTextView != null) {
            eventBus.register(EventType.GET_USER_INFO_COMPLETE, this);
        }
    }

    private void bindInfoTipListeners() {
        findViewById2(R.id.account_manager_infotips_textview).setOnClickListener(new ClickCounterListener(this));
        findViewById2(R.id.account_manager_infotips_textview).setOnLongClickListener(new EasterEggLongClickListener(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHeaderBarBack:
                // Header back leaves the same way as the hardware back key, passing the pending
                // request count to popPage.
                AccountComponent.getInstance().popPage(Integer.valueOf(AccountComponent.getInstance().getPendingRequests()));
                return;
            case R.id.account_manager_linearlayout:
                cancelNicknameEdit();
                return;
            case R.id.account_manager_nicknameupdate_imageview:
                // Swaps the read-only row for an empty editor, focuses it and brings up the
                // keyboard, then logs the stat with the UCID.
                findViewById2(R.id.account_manager_nickname_relativelayout).setVisibility(View.GONE);
                findViewById2(R.id.account_manager_nicknameeditor_relativelayout).setVisibility(View.VISIBLE);
                this.nicknameEditText.setHint(R.string.input_new_nick_name);
                this.nicknameEditText.setText("");
                AccountViewUtils.refocusEditText(this.nicknameEditText);
                AccountViewUtils.scheduleKeyboardToggle();
                AccountComponent.getInstance().logStat(String.format("btn_name`grzx`%s``", new Object[]{Integer.valueOf(app.getAccountManager().getUcid())}));
                return;
            case R.id.account_manager_nicknamesubmit_imageview:
                submitNickname();
                return;
            case R.id.account_manager_changepassword_button:
                AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_UCID_CHANGE_PASSWORD, null);
                AccountComponent.getInstance().logStat(String.format("btn_password`grzx`%s``", new Object[]{Integer.valueOf(app.getAccountManager().getUcid())}));
                return;
            case R.id.account_manager_changeaccount_button:
                // Switching account reuses relogin, the same call the constructor makes when
                // logged out.
                AccountComponent.getInstance().relogin();
                AccountComponent.getInstance().logStat(String.format("btn_changeaccount`grzx`%d``", new Object[]{Integer.valueOf(app.getAccountManager().getUcid())}));
                return;
            case R.id.btn_logout:
                MessageBoxDialog dialog = new MessageBoxDialog(this.context2);
                dialog.setTitle(this.context2.getString(R.string.logout));
                dialog.setMessageTag("EXIT");
                // LogoutDialogListener logs out on the second button, so that one is "confirm".
                dialog.setFirstButtonText(this.context2.getString(R.string.cancel));
                dialog.setSecondButtonText(this.context2.getString(R.string.confirm));
                dialog.setMessageHtml(this.context2.getString(R.string.logout_message));
                dialog.setListener(new LogoutDialogListener(this));
                dialog.showWithOptions(true, false);
                return;
            default:
                return;
        }
    }

    /**
     * Called by LogoutDialogListener; when logout completes, AccountChangeCallback pops the
     * account pages on the UI thread.
     */
    void logout() {
        AccountComponent.getInstance().logout(this.context2, new AccountChangeCallback(this));
    }

    /**
     * Acts only while the editor is on screen; isShown also requires every ancestor to be visible,
     * so a hidden page does nothing.
     */
    private void cancelNicknameEdit() {
        RelativeLayout nicknameLayout = (RelativeLayout) findViewById2(R.id.account_manager_nickname_relativelayout);
        RelativeLayout editorLayout = (RelativeLayout) findViewById2(R.id.account_manager_nicknameeditor_relativelayout);
        if (editorLayout.isShown()) {
            nicknameLayout.setVisibility(View.VISIBLE);
            editorLayout.setVisibility(View.GONE);
            AccountViewUtils.hideKeyboard(nicknameLayout);
        }
    }

    /**
     * Input is trimmed first, so a whitespace-only name counts as empty. The checks run as
     * emptiness, then weighted length, then the request; a failing check only shows a toast and
     * leaves the editor open.
     */
    void submitNickname() {
        String newNickname = this.nicknameEditText.getText().toString().trim();
        if (StringUtils.isEmpty(newNickname)) {
            SystemUtils.showToast("昵称不能为空");
        } else if (exceedsNicknameLength(newNickname)) {
            SystemUtils.showToast("昵称不能超过20个字符");
        } else {
            AccountActions.updateNickname(newNickname, buildNicknameCallback(newNickname));
        }
    }

    // Wide characters count twice toward the limit of 20.
    protected boolean exceedsNicknameLength(String nickname) {
        boolean z = false;
        int length = 0;
        // Each UTF-16 char is weighed on its own: "中文ab" counts 2+2+1+1 = 6; ten CJK ideographs
        // count 20 and are accepted, eleven count 22 and are rejected, as are 21 ASCII letters. A
        // supplementary character is two chars and counts 2.
        for (int i = 0; i < nickname.length(); i++) {
            if (isWideChar(nickname.charAt(i))) {
                length += 2;
            } else {
                length++;
            }
        }
        // The test is strictly greater than 20, so exactly 20 is accepted.
        if (length > 20) {
            z = true;
        }
        return z;
    }

    /**
     * Wide means one of six Unicode blocks: CJK unified and compatibility ideographs, CJK
     * extension A, general punctuation, CJK symbols and punctuation, and halfwidth and fullwidth
     * forms, so halfwidth katakana in that last block counts 2 as well.
     */
    protected static boolean isWideChar(char c) {
        UnicodeBlock unicodeBlock = UnicodeBlock.of(c);
        if (unicodeBlock == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || unicodeBlock == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || unicodeBlock == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || unicodeBlock == UnicodeBlock.GENERAL_PUNCTUATION || unicodeBlock == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || unicodeBlock == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return false;
    }

    /**
     * The spinning dialog is created up front; NicknameUpdateCallback shows it on start and
     * dismisses it on finish.
     */
    private RequestCallback buildNicknameCallback(String nickname) {
        SpinningDialog dialog = AccountViewUtils.createLoadingDialog(this.context2, "正在修改昵称...");
        return new NicknameUpdateCallback(this, dialog, nickname);
    }

    @Override
    public boolean handleBackPressed() {
        // Returns true so the back key is consumed here.
        AccountComponent.getInstance().popPage(Integer.valueOf(AccountComponent.getInstance().getPendingRequests()));
        return true;
    }

    @Override
    public void onRelease() {
        // Listeners are removed first, so no GET_USER_INFO_COMPLETE refresh reaches views that are
        // being released.
        this.eventBus.unregisterAll(this);
        super.onRelease();
        AccountViewUtils.hideKeyboard(this.nicknameEditText);
    }

    @Override
    public void onHidden() {
        super.onHidden();
        AccountViewUtils.hideKeyboard(this.nicknameEditText);
    }

    @Override
    public void handleMessage(Message2 msg) {
        // The pump delivers on a worker thread: views change on the UI thread.
        if (!TaskExecutor.onUiThread(this, msg)) {
            return;
        }
        switch (msg.what) {
            // Only user-info completion is handled; it reloads the avatar and nickname.
            case GET_USER_INFO_COMPLETE:
                refreshUserInfo();
                return;
            default:
                return;
        }
    }
}
