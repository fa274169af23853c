package cn.lanvitor.biz.account.common;

import android.app.Activity;

import cn.lanvitor.biz.base.ui.AnimationToast;
import cn.lanvitor.biz.base.ui.AnimationsToastInfo;

public class AccountToast {

	public static void showAccountToast(final AnimationsToastInfo info, final Activity activity) {
		if (info == null || activity == null || activity.isFinishing()) {
			return;
		}
		// The toast is a popup anchored on the window, shown on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AnimationToast.showToast(info, activity, null, activity.getWindow().getDecorView());
			}
		});
	}
}
