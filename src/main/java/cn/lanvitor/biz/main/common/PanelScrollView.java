/*
 * Scroll container that tracks which child panels and ad slots are on screen and drives their
 * loading. Layout changes refresh the content height and queue a PanelAreaUpdater, which stores
 * each panel's bounds. Scroll and data changes queue a PanelUpdateTask on a lazily started worker
 * thread, and those tasks post per-panel work back through the handler. The ad slot lists, kept in
 * a SparseArray by panel index, and the area table are reached through synchronized accessors
 * because both threads touch them. A vertical drag sets allowLoad false, and the delayed message
 * 1001 sets it true again once scrolling slows.
 */
package cn.lanvitor.biz.main.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.lanvitor.R;
import cn.lanvitor.lib.task.TaskExecutor2;
import cn.lanvitor.module.debug.Logger;

import java.util.List;

/**
 * 面板的滚动容器
 */
public class PanelScrollView extends ScrollView implements DataChangedListener {
	public PanelScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Panels still in load state 0 get their initial load when the view is attached; panels in
		// other states are left to the update tasks.
		int count = this.getContainerView().getChildCount();
		for (int index = 0; index < count; ++index) {
			BasePanelView panel = (BasePanelView) this.getContainerView().getChildAt(index);
			int dataLoadState = panel.getDataLoadState();

			if (dataLoadState == 0) {
				panel.loadInitial();
			}
		}
	}

	public PanelScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 状态
	 */
	private boolean resetting = false;
	
	private boolean suspended = false;

	/**
	 * 容器
	 */
	private ViewGroup container;

	/**
	 * 工作线程
	 */
	private TaskExecutor2 workerThread;

	/**
	 * 广告数组
	 */
	private SparseArray adArr;

	/**
	 * 广告块
	 */
	private int[][] panelAreas;

	/**
	 * view高度
	 */
	private int viewHeight;

	/**
	 * content高度
	 */
	private int contentHeight;

	/**
	 * 重置数据
	 * 
	 * @param clear 是否清除广告数据并回到顶部
	 */
	public void resetData(boolean clear) {
		Logger.info("IndexPage#PanelScrollView start# resetData:" + clear, new Object[0]);
		// A call made while a reset is in progress returns at once, so re-entrant calls during the
		// loop below are dropped.
		if (this.resetting) {
			return;
		}

		this.resetting = true;

		// reset the position if user want to first of all
		if (clear) {
			// Clearing drops every ad slot list and the recorded scroll offset, so the next update
			// measures from the top.
			this.clearAdArr();

			this.scrollY = 0;
			this.smoothScrollTo(0, 0);
		}

		int count = this.getContainerView().getChildCount();
		for (int i = 0; i < count; ++i) {
			BasePanelView panel = (BasePanelView) this.getContainerView().getChildAt(i);
			int dataLoadState = panel.getDataLoadState();

			// tag them to reload
			if (dataLoadState != 0) {
				// Panels that have loaded at all become state 3 when clearing and state 4
				// otherwise. PanelUpdateTask loads a visible panel again in state 3 and unloads it
				// in state 4, and panels still at 0 keep that state.
				panel.setLoadState(clear ? 3 : 4, false);
			}

			// hide the panel
			panel.setPanelVisibility(false);
			// Each panel gets this view as its data listener, so a data change queues a
			// PanelUpdateTask.
			panel.setOnDataChangedListener(this);
		}

		// reset the content height
		this.contentHeight = 0;
		// Zeroing contentHeight first makes updateContentHeight treat the next measured height as
		// the initial one, so its PanelAreaUpdater also triggers a refresh. If the measured height
		// is still 0, nothing is queued.
		this.updateContentHeight();

		// clear the reset flag
		this.resetting = false;
	}

	/**
	 * 恢复，卸载所有的子Panel
	 */
	public void detachPanels(boolean recycle) {
		// The worker thread is dropped first; the next postTask starts a fresh one.
		if (this.workerThread != null) {
			this.workerThread.quit();
			this.workerThread = null;
		}

		// unload all panels
		int count = this.getContainerView().getChildCount();
		for (int index = 0; index < count; ++index) {
			BasePanelView panel = (BasePanelView) this.getContainerView().getChildAt(index);

			// recover
			panel.recover(this.scrollY);

			// clear listener
			panel.setOnDataChangedListener(null);

			// hide the panel
			panel.setPanelVisibility(false);

			if (recycle) {
				panel.reset();
			}
		}
	}

	/**
	 * 加载的允许标记
	 */
	boolean allowLoad = true;
	/**
	 * 消息句柄
	 */
	Handler handler = new PanelScrollHandler(this);

	/**
	 * 触摸状态
	 */
	private int touchState = 0;
	/**
	 * 可以显示广告的区域
	 */
	int[] visibleRange = { 0, 0 };

	/**
	 * 上次刷新时的滚动位置
	 */
	int scrollY = 0;

	/**
	 * 滚动数据
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Each scroll event cancels the pending settle message. It is sent again only for a step
		// of 6 pixels or less, at the bottom or at the top, so allowLoad returns 10 ms after such
		// a step.
		this.handler.removeMessages(1001);

		if (Math.abs(t - oldt) <= 6 || (t >= (this.contentHeight - this.viewHeight)) || t == 0) {
			this.handler.sendEmptyMessageDelayed(1001, 10);
		}
		// Updates re-run only once the offset moves more than 100 pixels from the last recorded
		// one; e.g. 0 to 101 triggers a run, while 0 to 100 does not.
		if (Math.abs(t - scrollY) > 100) {
			// if we scroll too much
			this.scrollY = t;

			// background thread post again
			this.postTask(new PanelUpdateTask(this, scrollY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		this.updateContentHeight();
	}

	/**
	 * 更新容器的高度
	 */
	private void updateContentHeight() {
		// Areas are recomputed only when the measured container height changes. A refresh is
		// requested only when the previous height was 0, which happens on first layout or after
		// resetData.
		boolean init = this.contentHeight == 0;

		int height = this.getContainerView().getMeasuredHeight();
		if (height != this.contentHeight) {
			this.contentHeight = height;
			this.viewHeight = this.getMeasuredHeight();
			
			this.visibleRange[0] = 0;
			// The visible range is the viewport itself, from 0 to the view height, and is compared
			// with panel bounds minus scrollY.
			this.visibleRange[1] = this.viewHeight;
			
			// background thread post again
			this.postTask(new PanelAreaUpdater(this, init));
		}
	}

	/**
	 * 获得滚动区域的容器
	 */
	public ViewGroup getContainerView() {
		if (this.container == null) {
			// Looked up once by id and cached; every loop here casts its children to
			// BasePanelView, so each child must be one.
			this.container = (ViewGroup) this.findViewById(R.id.main_container);
		}

		return this.container;
	}

	private float downX;
	private float downY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;

		try {
			float x = ev.getX();
			float y = ev.getY();

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.downX = x;
				this.downY = y;
				this.touchState = 1;
				break;
			case MotionEvent.ACTION_MOVE:
				// 如果touchState为一，则认为是触摸落在控件上的
				if (this.touchState == 1) {
					int distanceX = (int) (x - this.downX);
					int dsitanceY = (int) (y - this.downY);
					int absX = Math.abs(distanceX);
					int absY = Math.abs(dsitanceY);
					// A move counts as a drag once it passes 10 pixels on either axis. A mostly
					// horizontal drag (state 64) is left to the children, and a vertical one
					// (state 32) stops loading until scrolling settles.
					if (absX > 10 || absY > 10) {
						// 更新状态，否则保持touchState为1, 认为在控件上滑动
						if (absX > absY) {
							this.touchState = 64;
						} else {
							this.touchState = 32;
							this.allowLoad = false;
						}
					}
				}
				break;
			default:
				break;
			}

			// 横向滑动时不拦截事件
			if (this.touchState != 64) {
				// Horizontal drags skip the ScrollView's own interception so a child can scroll
				// sideways; an exception is logged and the event is not intercepted.
				intercept = super.onInterceptTouchEvent(ev);
			}
		} catch (Exception e) {
			Logger.error(e);
		}

		return intercept;
	}

	/**
	 * 设置广告数据
	 */
	public synchronized void setAdArr(SparseArray adArr) {
		this.adArr = adArr;
	}

	/**
	 * 增加广告
	 */
	public synchronized void setAdList(int panelIndex, List panel) {
		// Created on first use, so slots can be stored again after clearAdArr has set the array to
		// null.
		if (this.adArr == null) {
			this.adArr = new SparseArray();
		}

		if (this.adArr != null) {
			this.adArr.put(panelIndex, panel);
		}
	}

	/**
	 * 获取对应panel的广告列表
	 */
	public synchronized List getAdList(int panelIndex) {
		// Returns null when no array exists or the index has no entry; PanelUpdateTask treats both
		// like an empty list.
		if (this.adArr != null) {
			return (List) this.adArr.get(panelIndex);
		}

		return null;
	}

	/**
	 * 清除广告数据
	 */
	private synchronized void clearAdArr() {
		if (this.adArr != null) {
			this.adArr.clear();
		}

		this.adArr = null;
	}

	/**
	 * areas setter
	 */
	public synchronized void setPanelAreas(int[][] panelAreas) {
		this.panelAreas = panelAreas;
	}

	/**
	 * 获取广告
	 */
	public synchronized SparseArray getAdArr() {
		return this.adArr;
	}

	/**
	 * 获取panelAreas
	 */
	public synchronized int[][] getPanelAreas() {
		return this.panelAreas;
	}

	@Override
	public void onDataChanged() {
		this.postTask(new PanelUpdateTask(this, this.scrollY));
	}

	void postTask(Runnable task) {
		// The worker thread starts lazily here, so posting after detachPanels starts a new one.
		if (this.workerThread == null) {
			this.workerThread = new TaskExecutor2();
			this.workerThread.start();
		}

		this.workerThread.post(task);
	}
}
