/*
 * Runnable run on the scroll view's worker thread. It records each child panel's top and bottom
 * within the container into the scroll view's area table. When refresh is set, it then queues a
 * PanelUpdateTask so visibility is recomputed against the new areas.
 */
package cn.lanvitor.biz.main.common;

class PanelAreaUpdater implements Runnable {
	final PanelScrollView panel;
	final boolean refresh;

	PanelAreaUpdater(PanelScrollView panel, boolean refresh) {
		this.panel = panel;
		this.refresh = refresh;
	}

	@Override
	public void run() {
		int[][] areas = new int[this.panel.getContainerView().getChildCount()][2];

		int count = -1;
		while (++count < areas.length) {
			BasePanelView child = (BasePanelView) this.panel.getContainerView().getChildAt(count);
			areas[count][0] = child.getTop();
			areas[count][1] = child.getBottom();
		}

		// store the panel areas
		this.panel.setPanelAreas(areas);

		if (this.refresh) {
			// update the panels, if possible
			this.panel.postTask(new PanelUpdateTask(this.panel, this.panel.scrollY));
		}
	}
}
