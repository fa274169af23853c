/*
 * Animation listener that finishes the assistant activity when its animation ends, so the screen
 * closes only after the animation has played.
 */
package cn.lanvitor.activity;

import android.view.animation.Animation;

class AssistantFinishAnimationListener implements Animation.AnimationListener {
	
	final AssistantActivity activity;
	
	AssistantFinishAnimationListener(AssistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.activity.finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
