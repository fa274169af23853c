/*
 * Dialog page shown after a registration that offers to log straight in with the new credentials.
 * onLoadData reads the id and password from a JSONObject into fields and shows them in two text
 * fields. The login button builds LoginParams from those fields and hands them to
 * AccountActions.login with a LoginCallback that owns the loading dialog. The close button pops
 * the page stack and reports UNLOGINED when no account is logged in, and the licence text switches
 * to the licence page through the event bus.
 */
package cn.lanvitor.biz.account.pages.login;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountActions;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.account.pages.AccountBasePage;
import cn.lanvitor.biz.base.web.ViewType;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.page.PageId;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSuccessPage extends AccountBasePage implements
        View.OnClickListener {

    /**
     * Both stay null until onLoadData parses them; submitLogin does nothing while either is null
     * or empty.
     */
    private String ucid;
    private String password;

    public RegisterSuccessPage(Context context) {
        super(context, R.layout.account_ucid_registersucc_dialog_page);
        viewType = ViewType.TYPE_DIALOG;
        initServices();
    }

    private void initServices() {
        // set dialog title
        ((TextView) findViewById2(R.id.account_dialog_title))
                .setText(R.string.register_successed);
        // set listeners
        findViewById2(R.id.account_dialog_close).setOnClickListener(this);
        // listeners for this page
        findViewById2(R.id.account_ucidregistersucc_login_button)
                .setOnClickListener(this);
        findViewById2(R.id.account_ucidregistersucc_licence_textview)
                .setOnClickListener(this);
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);

        // data must be a JSONObject holding string keys ucid and password. A missing key throws
        // JSONException, which is only printed. For example, if password is missing, ucid has
        // already been stored but neither text field is updated.
        JSONObject object = (JSONObject) data;
        try {
            this.ucid = object.getString("ucid");
            this.password = object.getString("password");

            // update view
            EditText accountEditText = (EditText) findViewById2(R.id.account_ucidregistersucc_account_edittext);
            accountEditText.setText(this.ucid);
            EditText pwdEditText = (EditText) findViewById2(R.id.account_ucidregistersucc_password_edittext);
            pwdEditText.setText(this.password);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.account_dialog_close:
            // close dialog
            AccountComponent
                    .getInstance()
                    .popPage(AccountComponent.getInstance().getPendingRequests());
            // The page is popped before the login check, and UNLOGINED is sent only when the
            // account manager reports no login, so closing while logged in sends no state change.
            if (!app.getAccountManager().isLoggedIn())
                AccountComponent.getInstance().notifyAccountState(
                        AccountState.UNLOGINED);
            break;
        case R.id.account_ucidregistersucc_login_button:
            // The stat is the action name, a backquote, the channel and two backquotes; for
            // example, channel abc gives btn_signin`abc``.
            AccountComponent.getInstance()
                    .logStat("btn_signin`" + LoginFacade.getChannel() +"``");
            submitLogin();
            break;
        case R.id.account_ucidregistersucc_licence_textview:
            // The switch goes through the event bus rather than AccountComponent, and the Pair
            // carries the licence page id with no data.
            eventBus.postWithArg(EventType.SWITCH_PAGE,
                    new Pair(PageId.PAGE_ID_ACCOUNT_LICENCE, null),
                    3);
            break;
        }
    }

    /**
     * Starts a password login for the registered id and password, with LoginCallback showing and
     * dismissing the loading dialog and handling the result. Null or empty credentials skip the
     * request silently, with no toast.
     */
    private void submitLogin() {
        if (this.ucid != null && this.password != null
                && this.ucid.length() > 0 && this.password.length() > 0) {
            SpinningDialog loadingDialog = AccountViewUtils
                    .createLoadingDialog(context2, "正在轻松登录...");
            LoginCallback loginCallback = new LoginCallback(this, loadingDialog);

            LoginParams loginReq = new LoginParams();
            loginReq.setAccount(this.ucid);
            loginReq.setLoginType(0);
            loginReq.setPassword(this.password);
            // Auto-login and remember are requested here, while LoginCallback calls
            // LoginFacade.setAutoLoginEnabled(false) after a success.
            loginReq.setAutoLogin(true);
            loginReq.setRemember(true);
            loginReq.setToken(null);
            loginReq.setLoginChannel(0);
            AccountActions.login(loginReq,
                    loginCallback);
        }
    }

}
