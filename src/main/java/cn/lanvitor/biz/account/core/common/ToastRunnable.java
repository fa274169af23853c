package cn.lanvitor.biz.account.core.common;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.biz.base.ui.AnimationsToastInfo;

final class ToastRunnable implements Runnable {

    final String message;
    final int iconRes;

    ToastRunnable(String message, int iconRes) {
        this.message = message;
        this.iconRes = iconRes;
    }

    @Override
    public void run() {
        // Only the message and icon are set; subtitle and duration keep null and zero.
        AnimationsToastInfo info = new AnimationsToastInfo();
        info.title = message;
        info.iconResId = iconRes;
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        // The activity shows it (SHOW_ACCOUNT_TOAST): a popup needs a window to anchor on.
        app.getEventBus().postWithArg(EventType.SHOW_ACCOUNT_TOAST, info, 1);
    }
}
