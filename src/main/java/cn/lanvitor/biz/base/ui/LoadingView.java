package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.lanvitor.R;

public class LoadingView extends ImageView {

	private Context	context;

	public LoadingView(Context context) {
		super(context);
		this.context = context;
		startLoadingAnimation();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		startLoadingAnimation();
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		startLoadingAnimation();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (this.getVisibility() == View.VISIBLE) {
			startLoadingAnimation();
		}
	}

	/**
	 * Loads a new instance of the animation resource on every call and starts it on this view.
	 */
	private void startLoadingAnimation() {
		Animation operatingAnim = AnimationUtils.loadAnimation(context,
				R.anim.animation_loading);
		startAnimation(operatingAnim);
	}

	@Override
	public void setVisibility(int visibility) {
		// Started or cleared before the visibility change itself, so a hidden view keeps no
		// running animation.
		if (visibility == View.VISIBLE) {
			startLoadingAnimation();
		} else {
			clearAnimation();
		}
		super.setVisibility(visibility);
	}

}
