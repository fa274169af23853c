/*
 * Shows the change-password form, with current, new and confirm fields, and submits it through
 * AccountActions.bindAccount. The constructor wires the header and link buttons to onClick,
 * focuses the current-password field and schedules a keyboard toggle; onLoadData refocuses that
 * field each time the page is loaded. The submit button or Enter in the confirm field runs
 * submitChange. It checks the three fields locally and only then starts the request, whose
 * progress and result ChangePasswordCallback handles.
 */
package cn.lanvitor.biz.account.pages;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountActions;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.page.PageId;

public class ChangePasswordPage extends AccountBasePage implements View.OnClickListener, View.OnKeyListener {
    private EditText confirmEdit;

    public ChangePasswordPage(Context context) {
        super(context, R.layout.account_ucid_changepassword_page);
        initServices();
        ((EditText) findViewById2(R.id.account_ucidchangepassword_currentpassword_edittext)).requestFocus();
        AccountViewUtils.scheduleKeyboardToggle();
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        AccountViewUtils.refocusEditText((EditText) findViewById2(R.id.account_ucidchangepassword_currentpassword_edittext));
    }

    private void initServices() {
        ((TextView) findViewById2(R.id.tvHeaderBarTitle)).setText("修改密码");
        // 4 is View.INVISIBLE, so the hidden button still takes up its space in the header bar.
        findViewById2(R.id.hideBtn).setVisibility(4);
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(R.id.account_ucidchangepassword_submit_button).setOnClickListener(this);
        findViewById2(R.id.account_changepassword_forgetpassword_textview).setOnClickListener(this);
        confirmEdit = (EditText) findViewById2(R.id.account_ucidchangepassword_confirmpassword_edittext);
        // A View keeps only one OnKeyListener, so PasswordKeyListener replaces this one at the end
        // of the method; both submit on Enter.
        confirmEdit.setOnKeyListener(this);
        // Prefills the confirm field from AccountGlobals.channel whenever that value is not empty.
        if (StringUtils.isNotEmpty(AccountGlobals.channel)) {
            confirmEdit.setText(AccountGlobals.channel);
        }
        confirmEdit.setOnKeyListener(new PasswordKeyListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                // Back posts a SLIDING_MENU_REBOUND event with argument 3 rather than closing the
                // page itself.
                eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null, 3);
                break;
            case R.id.account_ucidchangepassword_submit_button:
                submitChange();
                break;
            case R.id.account_changepassword_forgetpassword_textview:
                // Switches to the forgot-password page, passing a web address as the page data.
                AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_UCID_FORGETPASSWORD, "https://id.account.example/security/forgotpassword/index?appId=YOUR_APP_ID");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Repeat count 0 limits it to one submit per press. Returning false leaves the key
        // unconsumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                    submitChange();
                    break;
            }
        }
        return false;
    }

    /**
     * The checks run in a fixed order and stop at the first failure, each showing a warning toast.
     * They test for an empty current password, then for differing new and confirm passwords, then
     * run isValidPassword on the new and then the current password. For example, new "abc123" with
     * confirm "abc124" stops at the mismatch toast and sends nothing.
     */
    final void submitChange() {
        String currentPassword = ((EditText) findViewById2(R.id.account_ucidchangepassword_currentpassword_edittext)).getText().toString();
        String newPassword = ((EditText) findViewById2(R.id.account_ucidchangepassword_newpassword_edittext)).getText().toString();
        String confirmPassword = ((EditText) findViewById2(R.id.account_ucidchangepassword_confirmpassword_edittext)).getText().toString();
        boolean canSubmit = false;
        if (currentPassword.length() == 0) {
            app.showAccountToast("请输入当前密码", null, R.drawable.toast_icon_sigh, 0, 17);
        } else if (!newPassword.equals(confirmPassword)) {
            app.showAccountToast("新密码两次输入不一致", null, R.drawable.toast_icon_sigh, 0, 17);
        } else if (!AccountViewUtils.isValidPassword(newPassword)) {
            app.showAccountToast("新密码要求6~20位之间", null, R.drawable.toast_icon_sigh, 0, 17);
        } else if (!AccountViewUtils.isValidPassword(currentPassword)) {
            app.showAccountToast("旧密码要求6~20位之间", null, R.drawable.toast_icon_sigh, 0, 17);
        } else {
            canSubmit = true;
        }
        if (canSubmit) {
            // The dialog is only created here; ChangePasswordCallback shows it in onStart and
            // dismisses it in onFinish.
            SpinningDialog dialog = AccountViewUtils.createLoadingDialog(context2, "正在提交请求...");
            AccountActions.bindAccount(currentPassword, newPassword, new ChangePasswordCallback(this, dialog));
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Returning false leaves handling of the back key to the caller.
        return false;
    }
}
