/*
 * Handles the two actions raised by a row of the login history list: action 0 asks for
 * confirmation and then deletes a saved account, and action 1 fills the login form from a saved
 * session and collapses the list. The row index arrives as the data object and is used against two
 * parallel lists, accounts for display text and items for session details, so both must stay in
 * the same order. The confirmation dialog is kept on the page and reused across deletions.
 */
package cn.lanvitor.biz.account.pages.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.common.ResultListener;
import cn.lanvitor.biz.account.core.model.SessionDetail;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登录历史记录item事件处理类（比如删除历史记录，选择某个账号填充等）
 */
class AccountItemHandler implements ResultListener {
    final UcidLoginPage page;
    final ArrayList accounts;
    final List items;
    final ImageView arrow;

    AccountItemHandler(UcidLoginPage loginPage, ArrayList arrayList, List detailList, ImageView arrowView) {
        this.page = loginPage;
        this.accounts = arrayList;
        this.items = detailList;
        this.arrow = arrowView;
    }

    @Override
    public void onResult(Object type, Object data) {
        // The type must be an Integer; any other object throws ClassCastException, and null fails
        // when the switch unboxes it.
        handleItemAction((Integer) type, data);
    }

    public void handleItemAction(Integer actionType, Object data) {
        switch (actionType) {
            // 删除账号历史记录
            case 0: {
                final int index = (Integer) data;
                // Each row is a HashMap whose display account is read under Integer key 1.
                HashMap item = (HashMap) this.accounts.get(index);
                String ucidTxt = (String) item.get(1);
                // 首次使用时创建确认弹窗
                if (page.loadingHelper == null) {
                    page.loadingHelper = new MessageBoxDialog(page.context2);
                }

                // Title, buttons, message and listener are set again on every delete, so the
                // reused dialog never keeps an earlier row's index; for account abc the message
                // becomes 确定要删除账号abc?.
                page.loadingHelper.setTitle("温馨提示");
                page.loadingHelper.setFirstButtonText("取消");
                page.loadingHelper.setSecondButtonText("确认");
                String message = String.format("确定要删除账号%s?", ucidTxt);
                page.loadingHelper.setMessageColorSpan(message, message.length(),
                        page.app.getResources().getColor(R.color.light_gray6));
                // The listener captures this row's index, and the deletion only happens from its
                // second-button callback.
                page.loadingHelper.setListener(new ConfirmDialogListener(this,index));
                page.loadingHelper.showWithOptions(true, false);
                break;
            }

            // 选中账号历史记录，填入输入框中
            case 1: {
                int index = ((Integer) data).intValue();
                SessionDetail detail = (SessionDetail) this.items.get(index);

                // A saved password (p2) switches the form to saved-password mode. Without one the
                // form stays in plain account mode.
                if (TextUtils.isEmpty(detail.getP2())) {
                    page.setUsingUsername(false);
                } else {
                    page.setUsingUsername(true);
                }
                this.page.setAccountName(detail.getAccount());
                this.page.setAccountInput(detail.getP2());
                this.page.accountEdit.setText(detail.getAccount());
                // Flips the expanded flag rather than setting it, then hides the list, stops the
                // scroll view redirecting touches and turns the arrow back down.
                this.page.historyExpanded = !this.page.historyExpanded;
                this.page.historyList.setVisibility(View.GONE);
                page.scrollView.setRedirectTouch(false);
                arrow.setImageDrawable(page.context2.getResources().getDrawable(R.drawable.account_img_arrow_down));
                break;
            }

            default:
                break;
        }
    }
}
