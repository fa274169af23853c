/*
 * Runnable posted by BasePanelView.setLoadState. When visible is true, it hides the panel with
 * GONE for state 5 and shows it for any other state; otherwise it does nothing.
 */
package cn.lanvitor.biz.main.common;

import android.view.View;

/**
 * 设置模块的展现与否
 * 
 */
class VisibilityRunnable implements Runnable {
	final BasePanelView panel;
	final boolean visible;
	final int state;

	VisibilityRunnable(BasePanelView panel, boolean visible, int state) {
		this.panel = panel;
		this.visible = visible;
		this.state = state;
	}

	@Override
	public void run() {
		if (visible) {
			int visibility = state == 5 ? View.GONE : View.VISIBLE;
			panel.setVisibility(visibility);
		}
	}
}
