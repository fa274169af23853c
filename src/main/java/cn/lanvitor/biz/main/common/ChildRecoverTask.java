/*
 * Runnable that calls recover on one child panel, passing the owning update task's scroll offset
 * as read at run time.
 */
package cn.lanvitor.biz.main.common;

class ChildRecoverTask implements Runnable {
	final PanelUpdateTask owner;
	final BasePanelView child;

	ChildRecoverTask(PanelUpdateTask owner, BasePanelView child) {
		this.owner = owner;
		this.child = child;
	}

	@Override
	public void run() {
		this.child.recover(this.owner.scrollY);
	}
}
