/*
 * Forwards each touch event on the pager to the page's gesture detector and returns its result, so
 * the GestureDetector callbacks in SlideShowPage decide whether the event is consumed.
 */
package cn.lanvitor.biz.slidingmenu;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * user touch the slideshow image.
 *
 */
class SlideShowTouchListener implements View.OnTouchListener {

	final SlideShowPage slideShowPage;
	final GestureDetector gestureDetector;

	SlideShowTouchListener(SlideShowPage slideShowPage,
			GestureDetector gestureDetector) {
		this.slideShowPage = slideShowPage;
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return gestureDetector.onTouchEvent(event);
	}
}
