/*
 * Base class for home-screen panels that track ad statistic slots bound to their child views and
 * report them as they come into view. Views are registered into an AdStatCache through
 * bindViewList and addViewStat. When a layout pass finds the cache changed, the panel marks itself
 * dirty and notifies its DataChangedListener, which can then call getAdverPositions for the
 * rectangles of the new slots. reportStats, setSlotFlag and hasSlotFlag address those slots by the
 * same top and bottom values. Slide views get this panel as their switch listener, so only the
 * page being shown keeps its stat enabled.
 */
package cn.lanvitor.biz.main.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.AdStatData;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePanelView extends LinearLayout implements SlideSwitchListener {

	private AdStatCache adStatCache;

	public LayoutInflater inflater;
	public Context context;
	public PanelScrollViewEnhance scrollViewParent;
	private boolean panelVisible = false;
	/**
	 * Set when a layout pass finds the cache changed; only getAdverPositions clears it.
	 */
	private boolean dirty = false;
	private DataChangedListener dataChangedListener;
	private int slideDuration = 300;
	/**
	 * State codes seen here: 0 means set-up is still pending, 3 empties the stat cache, and 5
	 * hides the panel when applied by VisibilityRunnable.
	 */
	private int loadState = 0;

	public BasePanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(getContext());
		adStatCache = new AdStatCache(this);
	}

	public void bindViewList(View v, List list) {
		adStatCache.bindViewList(v, list);
	}

	public void addViewStat(View v, AdStatData stat) {
		adStatCache.addViewStat(v, stat);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Checking after layout means later position reads see settled bounds. Marking the cache
		// clean makes each batch of changes notify the listener once, not on every later layout.
		if (adStatCache.isDirty()) {
			dirty = true;
			adStatCache.markClean();
			if (dataChangedListener != null) {
				dataChangedListener.onDataChanged();
			}
		}
	}

	protected abstract int getPanelPosition();

	/**
	 * isAnim becomes the runnable's visible flag, so visibility changes only when it is true. The
	 * stored state is updated at once, before the posted runnable runs.
	 */
	public void setLoadState(int loadState, boolean isAnim) {
		this.loadState = loadState;
		TaskExecutor.runOnUiThread(new VisibilityRunnable(this, isAnim, loadState));
		if (this.loadState == 3) {
			adStatCache.clearAll();
		}
	}

	public int getDataLoadState() {
		return loadState;
	}

	/** Redraws the panel from the data it already holds. */
	public abstract void refreshContent();

	/** First set-up, run when the panel is attached while still in state 0. */
	public void loadInitial() {
	}

	/** Loads the panel's data; the scroll engine calls it when the panel comes into view. */
	public abstract void load(int scrollY);

	/** Shows the data already loaded again, without a new load (state 4). */
	public void unload() {
	}

	/** The panel came into view. */
	public void showAd(int scrollY) {
	}

	/** The panel left the view. */
	public void hideAd(int scrollY) {
	}

	/** The panel left the view before its load finished, or the panels are detached. */
	public void recover(int scrollY) {
	}

	/** Releases what the panel holds; run when the panels are detached for good. */
	public void reset() {
	}

	/**
	 * Clears the cache's stats, then rebuilds them from every registered view and returns {top,
	 * bottom} pairs for the slots the cache's addStat did not accept. The keys come from
	 * getViewData, which must return an AbstractMap for the cast to hold.
	 */
	public ArrayList getAdverPositions() {
		adStatCache.clearStats();
		ArrayList<Integer[]> result = new ArrayList();
		for (Object key : ((AbstractMap) adStatCache.getViewData()).keySet()) {
			View v = (View) key;
			ArrayList<Integer[]> outer = collectPositions(v);
			if (outer != null && outer.size() > 0) {
				result.addAll(outer);
			}
		}
		dirty = false;
		return result;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Returns null when a view has no slots or its slot count does not fit its layout. Otherwise
	 * it returns the rejected rectangles, which may be an empty list.
	 */
	private ArrayList collectPositions(View v) {
		ArrayList<Integer[]> list = new ArrayList();
		List slots = adStatCache.getViewList(v);
		int slotCount = slots == null ? 0 : slots.size();
		if (slotCount == 0) {
			return null;
		}

		int top = v.getTop();
		int bottom = v.getBottom();
		// List rows pair with slots by index, and each row's bounds are shifted by the list's own
		// top. For example, a list at top 200 with a row spanning 0..120 gives 200..320. There
		// must be at least as many slots as visible rows.
		if (v instanceof AbsListView) {
			AbsListView aListView = (AbsListView) v;
			int childCount = aListView.getChildCount();
			if (slotCount < childCount) {
				return null;
			}

			for (int index = 0; index < childCount; index++) {
				View child = aListView.getChildAt(index);
				int absTop = top + child.getTop();
				int absBottom = top + child.getBottom();
				if (!addSlotStat(absTop, absBottom, (AdStatData) slots.get(index))) {
					list.add(new Integer[] { absTop, absBottom });
				}
			}
		} else if (v instanceof SlideView) {
			SlideView sView = (SlideView) v;
			if (slotCount != sView.getDataCount()) {
				return null;
			}

			// All slots are disabled and then the first one is enabled, so reportStats reports
			// only one page. onSwitched later moves the enabled flag to the page actually shown.
			for (Object slot : slots) {
				((AdStatData) slot).setEnabled(false);
			}
			((AdStatData) slots.get(0)).setEnabled(true);
			sView.setOnSwitchListener(this);
			// The whole slide view's rectangle carries all of its slots together.
			if (!addSlotStats(top, bottom, slots)) {
				list.add(new Integer[] { top, bottom });
			}
		} else {
			// Any other view must carry exactly one slot, covering its own bounds.
			if (slotCount != 1) {
				return null;
			}

			if (!addSlotStat(top, bottom, (AdStatData) slots.get(0))) {
				list.add(new Integer[] { top, bottom });
			}
		}
		return list;
	}

	private boolean addSlotStat(int top, int bottom, AdStatData stat) {
		return adStatCache.addStat(top, bottom, stat);
	}

	private boolean addSlotStats(int top, int bottom, List stats) {
		return adStatCache.addStats(top, bottom, stats);
	}

	public void onSlotChanged(int top, int bottom, int currentPosition) {}

	/**
	 * Reports each enabled stat stored for the rectangle. An event named "ad_show" is reported as
	 * "ad_show", and any other name is reported as "btn_show".
	 */
	public void reportStats(int top, int bottom, int listTop) {
		List<AdStatData> statList = this.adStatCache.getStats(top, bottom);
		if (statList != null) {

			for (AdStatData stat : statList) {
				if (stat.getEnabled()) {
					if (stat.eventName.equals("ad_show")) {
						AdStatData.reportStat(stat, "ad_show");
					} else {
						AdStatData.reportStat(stat, "btn_show");
					}
				}
			}
		}
	}

	/**
	 * Flags are kept per rectangle, and setPanelVisibility(false) clears all of them.
	 */
	public void setSlotFlag(int top, int bottom, boolean flag) {
		adStatCache.setFlag(top, bottom, flag);
	}

	public boolean hasSlotFlag(int top, int bottom) {
		return adStatCache.getFlag(top, bottom);
	}

	/**
	 * Enables only the slot at position and disables the rest; for example, with 3 slots and
	 * position 1, only slot 1 stays on. If the panel is visible, the new page's stat is reported
	 * right away. A position at or beyond the slot count changes nothing.
	 */
	@Override
	public void onSwitched(SlideView container, int position) {
		List slots = adStatCache.getViewList(container);
		int slotCount = slots == null ? 0 : slots.size();
		if (slotCount > position) {

			for (int index = 0; index < slotCount; index++) {
				boolean current = index == position;
				AdStatData stat = (AdStatData) slots.get(index);
				stat.setEnabled(current);
				if ((this.panelVisible) && (current)) {
					AdStatData.reportStat(stat, "ad_show");
				}
			}
		}
	}

	public void onPositionBound(int position) {}

	public void onPositionUnbound(int position) {}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Hiding the panel clears every slot flag, so the flags start over the next time the panel is
	 * shown.
	 */
	void setPanelVisibility(boolean visible) {
		this.panelVisible = visible;
		if (!this.panelVisible) {
			adStatCache.clearFlags();
		}
	}

	boolean isPanelVisible() {
		return panelVisible;
	}

	public void setScrollViewParent(PanelScrollViewEnhance parent) {
		this.scrollViewParent = parent;
	}

	public PanelScrollViewEnhance getScrollViewParent() {
		return scrollViewParent;
	}

	public void setOnDataChangedListener(DataChangedListener listener) {
		this.dataChangedListener = listener;
	}
}
