/*
 * Handles the two buttons of the switch-account dialog built by
 * LoginFacade.showAccountSwitchDialog. Each press records a btn_changeucid stat with the params'
 * item title, using "0" for keeping and "1" for switching. Switching also sets the item's a1
 * field, records a btn_signindialog stat and opens the UCID login dialog with the same params.
 * Keeping reports success with an empty message and no data.
 */
package cn.lanvitor.biz.account.core;

import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.base.ui.MessageBoxCallback;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.page.PageId;

final class UcidChangeDialogListener implements MessageBoxCallback {
    final PromptParams loginParams;

    UcidChangeDialogListener(PromptParams params) {
        this.loginParams = params;
    }

    @Override
    public void onSecondConfirmed(boolean moreInfo) {
        StatisticsManager.getInstance()
                .addStat("btn_changeucid", this.loginParams.getItemTitle(), "1",
                        ""); // 统计点：切换账号
        this.loginParams.getItem().a1 =
                "gz_qh";
        StatisticsManager.getInstance().addStat("btn_signindialog",
                this.loginParams.getItemTitle(), "", ""); // 统计点：打开登录框
        AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_UCID_LOGIN_DIALOG,
                this.loginParams);
    }

    @Override
    public void onFirstConfirmed(boolean moreInfo) {
        StatisticsManager.getInstance()
                .addStat("btn_changeucid", this.loginParams.getItemTitle(), "0",
                        ""); // 统计点：当前账号
        // 使用当前账号
        AccountComponent.getInstance().notifyCallback(true, "",
                null);
    }
}
