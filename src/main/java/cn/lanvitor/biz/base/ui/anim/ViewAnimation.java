package cn.lanvitor.biz.base.ui.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view in or out by animating its bottom margin. A view whose bottom margin is 0 is
 * collapsed to minus its height and then hidden (GONE); any other margin is opened to 0 and the
 * view shown. The direction is taken each time the animation is started, so one instance can be
 * reused.
 */
public class ViewAnimation extends Animation {
	private final View target;
	private int marginStart;
	private int marginEnd;
	private boolean hideAfter;
	private boolean ended;

	public ViewAnimation(View target, int durationMs) {
		this.target = target;
		setDuration(durationMs);
	}

	@Override
	public void setStartTime(long startTimeMillis) {
		super.setStartTime(startTimeMillis);
		// Also called from the Animation constructor, before target is set.
		if (target != null) {
			prepare();
		}
	}

	private void prepare() {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
		marginStart = params.bottomMargin;
		if (marginStart == 0) {
			int height = target.getHeight();
			if (height == 0) {
				target.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				height = target.getMeasuredHeight();
			}
			marginEnd = -height;
			hideAfter = true;
		} else {
			marginEnd = 0;
			hideAfter = false;
		}
		ended = false;
		target.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
		if (interpolatedTime < 1.0f) {
			params.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
			target.requestLayout();
		} else if (!ended) {
			params.bottomMargin = marginEnd;
			target.requestLayout();
			if (hideAfter) {
				target.setVisibility(View.GONE);
			}
			ended = true;
		}
	}
}
