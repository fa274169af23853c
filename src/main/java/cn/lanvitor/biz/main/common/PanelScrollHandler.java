/*
 * Handler for the scroll view. On message 1001, sent once scrolling slows, it lets panels load
 * again and queues a fresh PanelUpdateTask at the last recorded scroll offset.
 */
package cn.lanvitor.biz.main.common;

import android.os.Handler;
import android.os.Message;

class PanelScrollHandler extends Handler {
	final PanelScrollView panel;

	PanelScrollHandler(PanelScrollView panel) {
		this.panel = panel;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			// allow loading again
			this.panel.allowLoad = true;

			// update the panels
			this.panel.postTask(new PanelUpdateTask(this.panel, this.panel.scrollY));
			break;
		default:
			break;
		}
	}
}
