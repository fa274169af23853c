/*
 * Draws a row of dots, one per SlideView page, reading the count, sizes and current position
 * straight from the owning SlideView. The current page's dot is opaque white and the others are
 * translucent.
 */
package cn.lanvitor.biz.main.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

class SlideIndicatorView extends View {

	final SlideView slideView;

	public SlideIndicatorView(SlideView container, Context context) {
		super(context);
		this.slideView = container;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawIndicators(canvas);
	}

	private void drawIndicators(Canvas canvas) {
		int count = slideView.getDataCount();
		if (count == 0) {
			return;
		}

		Paint p = new Paint();
		p.setAntiAlias(true);

		// Total row width: with 4 dots, radius 6 and gap 16, that is 48 + 48 = 96. The row is
		// centred, and nothing is drawn if it is wider than the slide view.
		int rectangleWidth = slideView.dotRadius * count * 2 + (count - 1) * slideView.dotGap;

		if (rectangleWidth > slideView.viewWidth) {
			return;
		}

		int left = (slideView.viewWidth - rectangleWidth) / 2;
		for (int i = 0; i < count; i++) {
			if (slideView.currentPosition == i) {
				p.setColor(0xffffffff);
			} else {
				p.setColor(0x99ffffff);
			}
			// Dot centres sit one radius below this view's top.
			canvas.drawCircle(left + slideView.dotRadius, slideView.dotRadius, slideView.dotRadius, p);
			left += slideView.dotRadius * 2 + slideView.dotGap;
		}
	}

}
