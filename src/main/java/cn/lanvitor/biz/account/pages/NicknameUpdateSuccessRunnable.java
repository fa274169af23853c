/*
 * Applies a successful nickname change on the UI thread. It swaps the editor back to the read-only
 * nickname row, shows the new name and a success toast, writes the name into the cached UserInfo
 * when one exists, and then notifies listeners with UPDATE_NICKNAME.
 */
package cn.lanvitor.biz.account.pages;

import android.view.View;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.core.common.vo.UserInfo;

class NicknameUpdateSuccessRunnable implements Runnable {

    final NicknameUpdateCallback callback;

    NicknameUpdateSuccessRunnable(NicknameUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.outerPage.findViewById2(R.id.account_manager_nickname_relativelayout).setVisibility(View.VISIBLE);
        callback.outerPage.findViewById2(R.id.account_manager_nicknameeditor_relativelayout).setVisibility(View.GONE);
        callback.outerPage.nicknameTextView.setText(callback.nickname);
        callback.outerPage.app.showAccountToast("修改昵称成功", null, R.drawable.toast_icon_tick, 0, 17);
        UserInfo userInfo = callback.outerPage.app.getAccountManager().getUserInfo();
        // Without cached UserInfo, only the user name set by NicknameUpdateCallback holds the new
        // nickname.
        if (userInfo != null) {
            userInfo.nickname = callback.nickname;
            callback.outerPage.app.getAccountManager().setUserInfo(userInfo);
        }
        AccountComponent.getInstance().notifyAccountState(AccountState.UPDATE_NICKNAME);
    }
}
