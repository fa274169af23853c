/*
 * Listener bound to the activity's current detail view. The show flag picks the phase it acts on:
 * showing makes the view visible at start, and hiding tears the view down at the end.
 */
package cn.lanvitor.activity;

import android.view.View;
import android.view.animation.Animation;

class AssistantViewAnimationListener implements Animation.AnimationListener {
	
	final AssistantActivity activity;
	final boolean show;

	AssistantViewAnimationListener(AssistantActivity activity, boolean show) {
		this.activity = activity;
		this.show = show;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (show) {
			this.activity.detailView.getRootView().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (!show) {
			this.activity.detailView.getRootView().setVisibility(View.GONE);
			// The view is released, removed from the root layout, and then the field is cleared.
			// After this, detailView is null until a new one is set.
			this.activity.detailView.onRelease();
			// 直接移除
			this.activity.rootLayout.removeView(this.activity.detailView.getRootView());
			// 销毁
			this.activity.detailView = null;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
