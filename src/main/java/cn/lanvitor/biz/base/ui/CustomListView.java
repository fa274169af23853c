package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 自定义listview
 */
public class CustomListView extends ListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 使listview的高度根据内容自适应
	 */
	public void fitHeightToContent() {
		ListAdapter adapter = getAdapter();
		if (null != adapter) {
			int height = 0;
			height += getPaddingTop();
			height += getPaddingBottom();
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				// Every row is inflated anew (no convertView) and measured unspecified, since a
				// spec of 0 is UNSPECIFIED.
				View view = adapter.getView(i, null, this);
				view.measure(0, 0);
				height += view.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = getLayoutParams();
			// Example: three rows of 50 px, a 2 px divider and no padding give 150 + 2 × 2 = 154.
			params.height = height + (getDividerHeight() * Math.max(count - 1, 0));
			setLayoutParams(params);
		}
	}
}
