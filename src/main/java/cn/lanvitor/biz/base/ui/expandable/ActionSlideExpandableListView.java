/*
 * ListView that keeps at most one row's action area open. setAdapter wraps the caller's adapter in
 * ToggleAdapter, whose getView calls bindRow on every row. bindRow wires the row's toggle to a
 * ToggleClickListener and sets the action area's margin and visibility from openPosition, so
 * recycled rows show the right state. A click reaches toggle, which updates openPosition and
 * openView and starts a ViewAnimation. That animation picks open or close from the current margin.
 * openPosition and openView are shared by bindRow, toggle and collapse.
 */
package cn.lanvitor.biz.base.ui.expandable;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.ui.anim.ViewAnimation;

/**
 * A ListView whose rows open an action area: a tap on a row's R.id.item slides its R.id.expandable
 * in (ViewAnimation) and closes the row opened before. collapse() closes the open row.
 */
public class ActionSlideExpandableListView extends ListView {
	/**
	 * Duration in milliseconds of every slide this list starts.
	 */
	private static final int ANIMATION_DURATION = 200;

	/**
	 * Position of the open row, or -1 when none. It is kept by position so it survives row
	 * recycling.
	 */
	private int openPosition = -1;
	/**
	 * Action area of the open row as last bound; it becomes null when that view is rebound to
	 * another position.
	 */
	private View openView;

	public ActionSlideExpandableListView(Context context) {
		super(context);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Positions from the old adapter mean nothing for the new one, so the open state is reset
		// before wrapping.
		openPosition = -1;
		openView = null;
		super.setAdapter(adapter == null ? null : new ToggleAdapter(adapter));
	}

	/**
	 * Closes the open row, if any. Returns whether a row was open.
	 */
	public boolean collapse() {
		boolean wasOpen = openPosition != -1;
		if (openView != null && openView.getVisibility() == View.VISIBLE) {
			// ViewAnimation closes a view whose bottom margin is 0, so this slides the open area
			// shut. A view that is not VISIBLE is skipped.
			openView.startAnimation(new ViewAnimation(openView, ANIMATION_DURATION));
		}
		openPosition = -1;
		openView = null;
		return wasOpen;
	}

	void toggle(View expandable, int position) {
		// A tap on the already open row clears the state, and the animation below then finds
		// margin 0 and closes that row.
		if (openPosition == position) {
			openPosition = -1;
			openView = null;
		} else {
			// The previous area is closed only if it is a different view and still visible.
			// Example: tapping row 3 while row 1 is open slides row 1 shut and row 3 open
			// together.
			if (openView != null && openView != expandable && openView.getVisibility() == View.VISIBLE) {
				openView.startAnimation(new ViewAnimation(openView, ANIMATION_DURATION));
			}
			openPosition = position;
			openView = expandable;
		}
		// Runs in both branches, because ViewAnimation decides the direction from the current
		// margin.
		expandable.startAnimation(new ViewAnimation(expandable, ANIMATION_DURATION));
	}

	/**
	 * Puts a recycled row's action area into the state of its position.
	 */
	void bindRow(View row, int position) {
		View toggle = row.findViewById(R.id.item);
		View expandable = row.findViewById(R.id.expandable);
		if (toggle == null || expandable == null) {
			return;
		}
		// A new listener is set on each bind, because a recycled row may now show another
		// position.
		toggle.setOnClickListener(new ToggleClickListener(this, expandable, position));
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) expandable.getLayoutParams();
		if (position == openPosition) {
			openView = expandable;
			// The open state is set directly, without animation, so a row scrolled back into view
			// appears as it was left.
			params.bottomMargin = 0;
			expandable.setVisibility(View.VISIBLE);
		} else {
			// This view now shows a different position, so it no longer stands for the open row;
			// dropping it keeps collapse and toggle from animating the wrong row.
			if (openView == expandable) {
				openView = null;
			}
			// Measuring with UNSPECIFIED gives a height even for a GONE view. A margin of minus
			// that height matches what ViewAnimation leaves after closing, so the next tap opens
			// the area.
			expandable.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			params.bottomMargin = -expandable.getMeasuredHeight();
			expandable.setVisibility(View.GONE);
		}
	}

	static class ToggleClickListener implements View.OnClickListener {
		final ActionSlideExpandableListView list;
		final View expandable;
		final int position;

		ToggleClickListener(ActionSlideExpandableListView list, View expandable, int position) {
			this.list = list;
			this.expandable = expandable;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			list.toggle(expandable, position);
		}
	}

	/**
	 * Passes everything to the wrapped adapter and binds each row's action area.
	 */
	class ToggleAdapter extends BaseAdapter {
		final ListAdapter wrapped;

		ToggleAdapter(ListAdapter wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public int getCount() {
			return wrapped.getCount();
		}

		@Override
		public Object getItem(int position) {
			return wrapped.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return wrapped.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return wrapped.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return wrapped.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return wrapped.getViewTypeCount();
		}

		@Override
		public boolean isEnabled(int position) {
			return wrapped.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return wrapped.areAllItemsEnabled();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			wrapped.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			wrapped.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = wrapped.getView(position, convertView, parent);
			// A null row is returned without binding.
			if (row != null) {
				bindRow(row, position);
			}
			return row;
		}
	}
}
