package cn.lanvitor.biz.base.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List used by pages that expose their list through getRefreshableView(). The list is the view
 * itself, so rows, adapter and click listener are the ListView's own.
 */
public class PullToRefreshListView extends ListView {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListView getRefreshableView() {
		return this;
	}
}
