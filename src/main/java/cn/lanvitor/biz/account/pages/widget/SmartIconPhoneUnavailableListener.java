/*
 * Click handler for the disabled phone option on the icon panel; a click only shows a toast saying
 * phone login is temporarily unavailable.
 */
package cn.lanvitor.biz.account.pages.widget;

import android.view.View;

import cn.lanvitor.biz.account.core.common.SystemUtils;

class SmartIconPhoneUnavailableListener implements View.OnClickListener {

    final SmartIconLoginPanel binder;

    SmartIconPhoneUnavailableListener(SmartIconLoginPanel binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View view) {
        SystemUtils.showToast("手机号登录暂时不可用");
    }
}
