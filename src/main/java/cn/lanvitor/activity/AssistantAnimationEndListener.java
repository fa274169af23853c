/*
 * Entry-animation listener. When the animation ends, it copies the pkgName extra of the launching
 * intent into the activity's userKey and starts the data request. If there is no intent, nothing
 * happens.
 */
package cn.lanvitor.activity;

import android.content.Intent;
import android.view.animation.Animation;

class AssistantAnimationEndListener implements Animation.AnimationListener {
	
	final AssistantActivity activity;
	
	AssistantAnimationEndListener(AssistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// 请求数据
		Intent intent = this.activity.getIntent();
		if (intent != null) {
			this.activity.userKey = intent.getStringExtra("pkgName");
			// Removing the extra means a later read of the same intent returns null instead of the
			// old value.
			intent.removeExtra("pkgName");
			this.activity.requestData();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
}
