/*
 * Resets PanelScrollViewEnhance's animating field when its animation ends; start and repeat events
 * do nothing.
 */
package cn.lanvitor.biz.main.common;

import android.view.animation.Animation;

/**
 * Clears the scroll view's animating flag once the bounce-back animation ends.
 */
class PanelAnimationListener implements Animation.AnimationListener {
	final PanelScrollViewEnhance scrollView;

	PanelAnimationListener(PanelScrollViewEnhance scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The flag is cleared only here, so it stays set for the whole run, repeats included.
		scrollView.animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
