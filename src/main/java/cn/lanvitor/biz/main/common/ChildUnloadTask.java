/*
 * Runnable that calls unload on one child panel; no scroll offset is passed.
 */
package cn.lanvitor.biz.main.common;

class ChildUnloadTask implements Runnable {
	final PanelUpdateTask owner;
	final BasePanelView child;

	ChildUnloadTask(PanelUpdateTask owner, BasePanelView child) {
		this.owner = owner;
		this.child = child;
	}

	@Override
	public void run() {
		this.child.unload();
	}
}
