/*
 * ListView that measures itself tall enough to lay out every row, so a scrolling parent can hold
 * it at full height.
 */
package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;

import cn.lanvitor.R;

public class ExpandedListView extends ListView {

	public ExpandedListView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		setCacheColorHint(0);
		setBackgroundColor(Color.WHITE);
		setVerticalScrollBarEnabled(true);
		setSelector(R.drawable.main_category_rank_button_corner_selector);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large size makes ListView measure all children and report
        // their total height; the shift keeps the size inside the spec's size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
