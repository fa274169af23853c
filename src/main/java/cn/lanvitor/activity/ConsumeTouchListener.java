/*
 * Touch listener that returns true for every event, so the view it is attached to consumes each
 * touch.
 */
package cn.lanvitor.activity;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {

	final UserGuideActivity activity;
	
	ConsumeTouchListener(UserGuideActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 消费所有触摸事件
		return true;
	}
}
