package cn.lanvitor.biz.account.core.common;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.AnimationsToast;
import cn.lanvitor.model.pojo.AnimationsToastInfo;

final class ToastRunnable implements Runnable {

    final String message;
    final int iconRes;

    ToastRunnable(String message, int iconRes) {
        this.message = message;
        this.iconRes = iconRes;
    }

    @Override
    public void run() {
        // Only the message and icon vary; the other fields are fixed at null or zero.
        AnimationsToastInfo info = new AnimationsToastInfo(message, null, 0, iconRes, 0);
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        AnimationsToast.show(info, app);
    }
}
