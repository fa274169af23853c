package cn.lanvitor.biz.main.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PanelUpdateTask implements Runnable {
	final PanelScrollView panel;
	int scrollY;

	public PanelUpdateTask(PanelScrollView panelScrollView, int scrollY) {
		this.panel = panelScrollView;
		this.scrollY = scrollY;
	}

	/**
	 * 更新所有面板及其广告的状态
	 */
	@Override
	public void run() {
		// get visible areas and boundaries
		int[][] areas = this.panel.getPanelAreas();
		// With no area snapshot yet, the pass does nothing.
		int areaCount = areas == null ? 0 : areas.length;

		// loop all panels
		for (int count = 0; count < areaCount; ++count) {
			// update the child load state
			BasePanelView child = (BasePanelView) this.panel.getContainerView().getChildAt(count);

			// update the local ad array
			if (child.isDirty()) {
				ArrayList panel = child.getAdverPositions();
				this.panel.setAdList(count, panel);
			}

			// get boundaries to update the ads
			int top, bottom;
			// Area {1200, 1800} at scrollY 1000 gives top 200 and bottom 800.
			top = areas[count][0] - this.scrollY;
			bottom = areas[count][1] - this.scrollY;

			// update static ads
			boolean block = this.updateVisibility(top, bottom, child);
			this.updateAdSlots(top, bottom, child, count, block);

			this.updateChildState(child);
		}
	}

	/**
	 * The state changes before a task is posted, so later passes skip it. 0, 3 or 5 go to 1 and
	 * load; 4 goes to 2 and unloads. A hidden panel in state 1 goes to 3 and recovers. Loads wait
	 * while allowLoad is false.
	 */
	private void updateChildState(BasePanelView child) {
		int dataLoadState = child.getDataLoadState();

		// judge whether there are some panels around the board
		if (this.panel.allowLoad && child.isPanelVisible()) {
			if (dataLoadState == 0
					|| dataLoadState == 3
					|| dataLoadState == 5) {
				// tag the view
				child.setLoadState(1, false);

				// start load data
				this.panel.handler.post(new ChildLoadTask(this, child));
			} else if (dataLoadState == 4) {
				// tag the view
				child.setLoadState(2, false);

				// directly update the child state to prevent multiple updates
				this.panel.handler.post(new ChildUnloadTask(this, child));
			}
		} else if (!child.isPanelVisible() && dataLoadState == 1) {
			// tag the view
			child.setLoadState(3, false);

			// directly update the child state to prevent multiple updates
			this.panel.handler.post(new ChildRecoverTask(this, child));
		}
	}

	/**
	 * Any overlap with the viewport counts as visible. Show and hide tasks are posted only on a
	 * change.
	 */
	private boolean updateVisibility(int top, int bottom, BasePanelView child) {
		// judge the visibility to compute ads
		boolean block = top < this.panel.visibleRange[1] && bottom > this.panel.visibleRange[0];

		// judge whether there are some panels around the board
		if (block && !child.isPanelVisible()) {
			// tag the flag
			child.setPanelVisibility(true);

			// show ads
			this.panel.handler.post(new ChildShowAdTask(this, child));
		} else if (!block && child.isPanelVisible()) {
			// tag the flag
			child.setPanelVisibility(false);

			// hide ads
			this.panel.handler.post(new ChildHideAdTask(this, child));
		}

		return block;
	}

	/**
	 * info[0] and info[1] are a slot's offsets inside the panel and also identify it. E.g. {100,
	 * 300} at top -250 spans -150 to 50, which is visible.
	 */
	private void updateAdSlots(int top, int bottom, BasePanelView child, int count, boolean block) {
		// get all the ads
		List panelInfo = this.panel.getAdList(count);

		// just in case ..
		if (panelInfo == null || panelInfo.size() == 0) {
			return;
		}

		// update the ad visibilities
		if (block) {
			Iterator it = panelInfo.iterator();
			while (it.hasNext()) {
				Integer[] info = (Integer[]) it.next();
				boolean visible = info[0] + top < this.panel.visibleRange[1] && info[1] + top > this.panel.visibleRange[0];
				boolean piclserted = child.hasSlotFlag(info[0].intValue(), info[1].intValue());

				if (visible && !piclserted) {
					child.setSlotFlag(info[0].intValue(), info[1].intValue(), true);
					// tag the shown ad
					child.reportStats(info[0].intValue(), info[1].intValue(), this.scrollY);
				} else if (!visible && piclserted) {
					child.setSlotFlag(info[0].intValue(), info[1].intValue(), false);
					child.onSlotChanged(info[0].intValue(), info[1].intValue(), this.scrollY);
				}
			}
		} else {
			// With the panel out of view, every shown slot is hidden.
			Iterator it = panelInfo.iterator();
			while (it.hasNext()) {
				Integer[] info = (Integer[]) it.next();
				if (child.hasSlotFlag(info[0].intValue(), info[1].intValue())) {
					child.setSlotFlag(info[0].intValue(), info[1].intValue(), false);
					child.onSlotChanged(info[0].intValue(), info[1].intValue(), this.scrollY);
				}
			}
		}
	}
}
