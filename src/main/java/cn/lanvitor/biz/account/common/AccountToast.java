package cn.lanvitor.biz.account.common;

import android.app.Activity;

import cn.lanvitor.biz.base.ui.AnimationToast;
import cn.lanvitor.biz.base.ui.AnimationsToastInfo;

public class AccountToast {

	public static void showAccountToast(AnimationsToastInfo info, Activity activity) {
		if (info == null || activity == null || activity.isFinishing()) {
			return;
		}
		AnimationToast.showToast(info, activity, null, null);
	}
}
