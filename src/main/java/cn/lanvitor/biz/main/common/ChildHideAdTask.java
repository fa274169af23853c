/*
 * Runnable that calls hideAd on one child panel, passing the owning update task's scroll offset as
 * read at run time.
 */
package cn.lanvitor.biz.main.common;

class ChildHideAdTask implements Runnable {
	final PanelUpdateTask owner;
	final BasePanelView child;

	ChildHideAdTask(PanelUpdateTask owner, BasePanelView child) {
		this.owner = owner;
		this.child = child;
	}

	@Override
	public void run() {
		this.child.hideAd(this.owner.scrollY);
	}
}
