package cn.lanvitor.biz.base.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * List used by pages that expose their list through getRefreshableView(). The list is the view
 * itself, so rows, adapter and click listener are the ListView's own; like a pull-to-refresh list,
 * it holds the (here empty) refresh header as position 0, so rows start at position 1.
 */
public class PullToRefreshListView extends ListView {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addHeaderView(new View(context), null, false);
	}

	public ListView getRefreshableView() {
		return this;
	}
}
