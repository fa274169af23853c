/*
 * Drives the account-and-password login form: initViews finds the views, prefills the fields from
 * AccountGlobals or the first saved account, and attaches the watchers, key listeners and
 * context-menu callbacks from the sibling classes, which call back into this page. Two modes share
 * the password field: in saved-password mode it shows a fixed mask and getPassword returns
 * savedPassword, otherwise the typed text. submitLogin validates the input, builds LoginParams and
 * hands them to AccountActions.login. The history list under the account field is rebuilt from the
 * saved accounts on each expansion, and its entries can be deleted from storage.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.app.NineGameClientApplication;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountActions;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.b.ucidhistory.UcidHistoryDao;
import cn.lanvitor.biz.account.core.model.SessionDetail;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.database.ManagerProvider;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.pages.loginhistory.LoginHistoryAdapter;
import cn.lanvitor.biz.account.pages.view.ContextMenuDetectEditText;
import cn.lanvitor.biz.account.pages.widget.SmartIconLoginPanel;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class UcidLoginPage extends AccountBasePage implements View.OnClickListener {

    /**
     * Passed unchanged to each LoginHistoryAdapter that toggleHistory builds.
     */
    private static final int[] historyViewTypes = new int[]{0, 1};

    ContextMenuDetectEditText accountEdit;
    ContextMenuDetectEditText passwordEdit;
    LinearLayout captchaSection;
    private EditText captchaEdit;

    /**
     * True while the history list is visible; toggleHistory flips it and collapseHistory resets
     * it.
     */
    boolean historyExpanded = false;
    /**
     * Replaced by the account text on each history expansion; the matching entry is flagged under
     * key 3.
     */
    private String lastAccount = "";
    ListView historyListView = null;
    private LoginHistoryAdapter historyAdapter = null;
    MessageBoxDialog dialog;

    /**
     * True while the field shows the mask, in which case savedPassword, not plainPassword, holds
     * the real value.
     */
    boolean passwordMode = true;
    private String accountText = "";
    private String savedPassword = "";
    /**
     * Updated by PasswordMaskWatcher as the user types and refreshed from the field by
     * getPassword.
     */
    String plainPassword = "";

    /**
     * Holds the PasswordMaskWatcher on passwordEdit, which PasswordFillTask detaches while writing
     * the field.
     */
    TextWatcher accountWatcher;
    private TextWatcher passwordWatcher;

    public UcidLoginPage(Context context) {
        super(context, R.layout.account_ucid_login_page);

        initViews();
    }

    private void initViews() {
        TextView title = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        title.setText("UC号登录");

        findViewById2(R.id.account_ucidlogin_msg_textview).setVisibility(View.GONE);
        View hideBtn = findViewById2(R.id.hideBtn);
        hideBtn.setVisibility(View.VISIBLE);

        lastAccount = AccountGlobals.appKey;

        historyListView = (ListView) findViewById2(R.id.account_ucidlogin_history_listview);
        accountEdit = (ContextMenuDetectEditText) findViewById2(R.id.account_ucidlogin_account_edittext);
        passwordEdit = (ContextMenuDetectEditText) findViewById2(R.id.account_ucidlogin_passowrd_edittext);
        captchaSection = (LinearLayout) findViewById2(R.id.account_section_captcha_linearlayout);
        captchaSection.setVisibility(View.GONE);
        captchaEdit = (EditText) findViewById2(R.id.account_captcha_edittext);

        bindClickListeners();

        initSmartLogin();

        // createAccountWatcher returns a PasswordMaskWatcher and createPasswordWatcher an
        // AccountTextWatcher, and bindInputWatchers takes them in reverse order of its parameter
        // names, so accountEdit ends up with the AccountTextWatcher and passwordEdit with the
        // PasswordMaskWatcher kept in accountWatcher.
        accountWatcher = createAccountWatcher();
        passwordWatcher = createPasswordWatcher();
        bindInputWatchers(passwordWatcher, accountWatcher);

        bindContextMenuCallbacks();
    }

    private void bindContextMenuCallbacks() {
        accountEdit.setContextMenuSelectedCallback(new AccountClearCallback(this));
        passwordEdit.setContextMenuSelectedCallback(new PasswordClearCallback(this));
    }

    private void bindClickListeners() {
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(R.id.hideBtn).setOnClickListener(this);
        findViewById2(R.id.account_ucidlogin_login_history_imageView).setOnClickListener(this);
        findViewById2(R.id.account_ucidlogin_forgetpassword_textview).setOnClickListener(this);
        findViewById2(R.id.account_ucidlogin_login_button).setOnClickListener(this);
        findViewById2(R.id.account_ucidlogin_linearlayout).setOnClickListener(this);
    }

    /**
     * Prefills the form in this order. A non-empty AccountGlobals.deviceId wins, with an empty
     * password. Otherwise the first saved account is used, in saved-password mode only when its
     * saved password (p2) is non-empty. Otherwise everything starts empty.
     */
    private void bindInputWatchers(TextWatcher accountWatcher, TextWatcher passwordWatcher) {
        ArrayList localAccounts = ManagerProvider.getConfigManager().listEncrypted();
        // Each branch sets the mode before setPassword because setPassword stores into
        // savedPassword or plainPassword by the current mode; a saved account with a non-empty p2
        // stores p2 as savedPassword and shows the mask.
        if (StringUtils.isNotEmpty(AccountGlobals.deviceId)) {
            setAccount(AccountGlobals.deviceId);
            setPasswordMode(false);
            setPassword("");
        } else if (localAccounts != null && localAccounts.size() > 0) {
            SessionDetail last = (SessionDetail) localAccounts.get(0);
            // A null first entry sets nothing, leaving the fields empty and passwordMode at its
            // initial true.
            if (last != null) {
                if (TextUtils.isEmpty(last.getP2())) {
                    setPasswordMode(false);
                } else {
                    setPasswordMode(true);
                }
                setAccount(last.getAccount());
                setPassword(last.getP2());
            }
        } else {
            setPasswordMode(false);
            setAccount("");
            setPassword("");
        }

        ImageView historyBar = (ImageView) findViewById2(R.id.account_ucidlogin_login_history_imageView);
        // The history arrow shows only with two or more saved accounts; with exactly two its
        // height is cut to two thirds in integer arithmetic, e.g. 45 becomes 30 and 40 becomes 26.
        if (localAccounts != null && localAccounts.size() > 1) {
            if (localAccounts.size() == 2) {
                ViewGroup.LayoutParams params = historyBar.getLayoutParams();
                params.height = params.height * 2 / 3;
                historyBar.setLayoutParams(params);
            }
            historyBar.setVisibility(View.VISIBLE);
        } else {
            historyBar.setVisibility(View.GONE);
        }

        accountEdit.addTextChangedListener(accountWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher);
        // Enter on either the password or the captcha field submits the login; the password
        // listener also handles Delete.
        passwordEdit.setOnKeyListener(new LoginKeyListener(this));

        captchaEdit.setOnKeyListener(new LoginEnterKeyListener(this));
    }

    private TextWatcher createPasswordWatcher() {
        return new AccountTextWatcher(this);
    }

    private TextWatcher createAccountWatcher() {
        return new PasswordMaskWatcher(this);
    }

    private void initSmartLogin() {
        LinearLayout loginAreas = (LinearLayout) findViewById2(R.id.account_smarticonlogin_linearlayout);
        SmartIconLoginPanel panel = new SmartIconLoginPanel(loginAreas);
        panel.bindDefaultPhoneLogin();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                // Pops this page with the component's pending-request count, then reports
                // UNLOGINED when the account manager has no login; handleBackPressed does the
                // same.
                AccountComponent.getInstance().popPage(Integer.valueOf(AccountComponent.getInstance().getPendingRequests()));
                if (!NineGameClientApplication.getInstance().getAccountManager().isLoggedIn()) {
                    AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
                }
                break;
            case R.id.hideBtn:
                eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER, null), 3);
                AccountComponent.getInstance().logStat("btn_signup`" + LoginFacade.getChannel() + "``");
                break;
            case R.id.account_ucidlogin_linearlayout:
                // A tap on the form body closes an open history list.
                collapseHistory();
                break;
            case R.id.account_ucidlogin_login_history_imageView:
                toggleHistory(v);
                break;
            case R.id.account_ucidlogin_forgetpassword_textview:
                AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_UCID_FORGETPASSWORD, "https://id.account.example/security/forgotpassword/index?appId=YOUR_APP_ID");
                break;
            case R.id.account_ucidlogin_login_button:
                submitLogin();
                break;
        }
    }

    final void submitLogin() {
        // The sign-in stat is recorded only while the captcha section is hidden and no account is
        // logged in.
        if (!captchaSection.isShown() && !AccountComponent.getInstance().isLogined()) {
            AccountComponent.getInstance().logStat("btn_signin`" + LoginFacade.getChannel() + "``");
        }

        String account = getAccount();
        String password = getPassword();

        // && stops at the first failed check, so at most one error toast appears; in
        // saved-password mode the password checks are skipped and the stored password is sent as
        // is.
        if (isAccountValid(account) && (isPasswordMode() || isPasswordValid(password))) {
            String captcha = captchaEdit == null ? "" : captchaEdit.getText().toString();

            // A captcha is required only while its section is shown; otherwise the captcha text,
            // possibly empty, is still sent as the token.
            if (captchaSection.isShown() && StringUtils.isEmpty(captcha)) {
                SystemUtils.showToast("请输入验证码！");
            } else {
                LoginParams params = new LoginParams();
                params.setAccount(account);
                params.setLoginType(0);
                params.setPassword(password);
                params.setAutoLogin(true);
                params.setRemember(true);
                params.setToken(captcha);
                // 1 when the saved password is sent, 0 when the user typed it.
                params.setLoginChannel(passwordMode ? 1 : 0);

                AccountActions.login(params, createLoginCallback());
            }
        }
    }

    private RequestCallback createLoginCallback() {
        // A new loading dialog is made for each login and handed to LoginResultHandler along with
        // this page.
        SpinningDialog loadingDialog = AccountViewUtils.createLoadingDialog(context2, "正在轻松登录...");
        return new LoginResultHandler(this, loadingDialog);
    }

    private boolean isPasswordValid(String password) {
        boolean flag = false;
        // Emptiness is checked first, so an empty password gets its own toast instead of the
        // 6-to-20-character message.
        if (StringUtils.isEmpty(password)) {
            SystemUtils.showToast("请输入密码");
        } else if (!AccountViewUtils.isValidPassword(password)) {
            SystemUtils.showToast("密码要求6~20位之间");
        } else {
            flag = true;
        }
        return flag;
    }

    private boolean isAccountValid(String account) {
        boolean flag = false;
        if (StringUtils.isEmpty(account)) {
            SystemUtils.showToast("请输入用户名");
        } else if (account.contains(" ")) {
            SystemUtils.showToast("用户名不能包含空格");
        } else {
            flag = true;
        }
        return flag;
    }

    private void toggleHistory(View v) {
        ImageView historyBar = (ImageView) v;
        // Collapsing only swaps the arrow and hides the list; expanding rebuilds the adapter from
        // the saved accounts each time.
        if (historyExpanded) {
            historyBar.setImageDrawable(context2.getResources().getDrawable(R.drawable.account_img_arrow_down));
            historyListView.setVisibility(View.GONE);
        } else {
            historyBar.setImageDrawable(context2.getResources().getDrawable(R.drawable.account_img_arrow_up));
            historyListView.setVisibility(View.VISIBLE);
            lastAccount = accountEdit.getText().toString();

            ArrayList historyData = new ArrayList();
            List localAccounts = new ArrayList();

            for (Object localAccount : getSavedAccounts()) {
                HashMap historyItem = new HashMap();
                SessionDetail savedAccount = (SessionDetail) localAccount;
                String account = savedAccount.getAccount();
                // Empty names and names containing "#" are left out; localAccounts gets the same
                // entries in the same order, so a position in historyData also indexes
                // localAccounts.
                if (StringUtils.isNotEmpty(account) && !account.contains("#")) {
                    localAccounts.add(savedAccount);
                    // keys: 1 = account name, 2 = remark, 3 = currently entered account
                    historyItem.put(1, savedAccount.getAccount());
                    historyItem.put(2, savedAccount.getRemark());
                    if (lastAccount != null && lastAccount.equals(account)) {
                        historyItem.put(3, true);
                    } else {
                        historyItem.put(3, false);
                    }
                    historyData.add(historyItem);
                }
            }

            historyAdapter = new LoginHistoryAdapter(
                    context2, historyViewTypes, historyData, new AccountListHandler(this, historyData, localAccounts, historyBar)
            );
            historyListView.setAdapter(historyAdapter);
        }
        // Flipped after either branch, so the flag names the state just entered.
        historyExpanded = !historyExpanded;
    }

    private ArrayList getSavedAccounts() {
        return ManagerProvider.getConfigManager().listEncrypted();
    }

    /**
     * Removes the entry at position from both parallel lists only after hasAccount reports it
     * deleted from storage; the adapter then redraws from the shortened historyData.
     */
    void removeHistoryItem(ArrayList historyData, int position, List localAccounts) {
        String accountToRemove = ((HashMap) historyData.get(position)).get(1).toString();
        if (hasAccount(accountToRemove)) {
            historyData.remove(position);
            SessionDetail removed = (SessionDetail) localAccounts.remove(position);
            String removedAccount = removed.getAccount();

            historyAdapter.setItems(historyData);
            historyAdapter.notifyDataSetChanged();
            if (historyData.size() <= 0 || historyData.size() >= 5) {
            }
            if (AccountGlobals.deviceId.equals(removedAccount)) {
            }
        }
    }

    /**
     * Deletes the account and reports whether anything went: markDeleted runs on the history
     * store, then removeUser on the database manager, whose call sits left of || so it always
     * runs; true means either one removed something.
     */
    private boolean hasAccount(String accountToRemove) {
        UcidHistoryDao configManager = ManagerProvider.getConfigManager();
        SessionDetail deleteEntity = new SessionDetail();
        deleteEntity.setAccount(accountToRemove);
        int deleted = configManager.markDeleted(deleteEntity);

        return ManagerProvider.getDbManager().removeUser(accountToRemove) || deleted > 0;
    }

    @Override
    public boolean handleBackPressed() {
        // Returns true in every case, after the same pop and UNLOGINED report as the header back
        // button.
        AccountComponent.getInstance().popPage(Integer.valueOf(AccountComponent.getInstance().getPendingRequests()));
        if (!NineGameClientApplication.getInstance().getAccountManager().isLoggedIn()) {
            AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
        }
        return true;
    }

    public String getAccount() {
        accountText = accountEdit.getText().toString().trim();
        return accountText;
    }

    public void setAccount(String account) {
        accountText = account;
        // accountText is set at once; the account is passed on to a SetTitleRunnable run through
        // TaskExecutor.runOnUiThread.
        TaskExecutor.runOnUiThread(new SetTitleRunnable(this, account));
    }

    public String getPassword() {
        // plainPassword is refreshed from the field in both modes; only the returned value depends
        // on the mode, so in saved-password mode the mask text is never returned.
        plainPassword = passwordEdit.getText().toString();
        return passwordMode ? savedPassword : plainPassword;
    }

    public void setPassword(String password) {
        // The value is stored by the current mode, so call setPasswordMode first; PasswordFillTask
        // then writes the field, showing the mask for any non-empty value.
        if (passwordMode) {
            savedPassword = password;
        } else {
            plainPassword = password;
        }
        TaskExecutor.runOnUiThread(new PasswordFillTask(this, password));
    }

    public boolean isPasswordMode() {
        return passwordMode;
    }

    public void setPasswordMode(boolean p) {
        passwordMode = p;
    }

    private void collapseHistory() {
        if (historyExpanded) {
            // Does nothing when already collapsed; the arrow is looked up again because no
            // reference to it is kept.
            ImageView historyBar = (ImageView) findViewById2(R.id.account_ucidlogin_login_history_imageView);
            historyBar.setImageDrawable(context2.getResources().getDrawable(R.drawable.account_img_arrow_down));
            historyListView.setVisibility(View.GONE);
            historyExpanded = false;
        }
    }
}
