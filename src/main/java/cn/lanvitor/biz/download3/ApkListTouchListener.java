/*
 * Touch listener for the PkgsPage APK list. When a row is expanded and the list has fewer rows
 * than visibleRowCount, a touch below the last row calls expandItem on that row. Move events are
 * consumed unless noAnimation is set.
 */
package cn.lanvitor.biz.download3;

import android.view.MotionEvent;
import android.view.View;

/**
 * 
 * APK列表触摸监听
 * 
 */
class ApkListTouchListener implements View.OnTouchListener {

	final PkgsPage apkPage;

	ApkListTouchListener(PkgsPage pkgsPage) {
		this.apkPage = pkgsPage;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (apkPage.expandedView != null) {
			float y = event.getY();
			// This is the bottom of the content: every row is itemHeight tall, plus the extra
			// height of the expanded view. With itemHeight 100, 3 rows and a 50-pixel expanded
			// view, touches below y 350 trigger.
			Integer maxY = apkPage.itemHeight * apkPage.adapter.getCount()
					+ apkPage.expandedView.getHeight();
			if (apkPage.adapter.getCount() < apkPage.visibleRowCount && y > maxY
					.floatValue()) {
				apkPage.expandItem(apkPage.appList, apkPage.expandedView,
						apkPage.expandedPosition);
			}
		}
		return !apkPage.noAnimation && event.getAction() == MotionEvent.ACTION_MOVE;
	}
}
