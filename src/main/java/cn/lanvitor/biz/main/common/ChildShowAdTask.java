/*
 * Runnable that calls showAd on one child panel, passing the owning update task's scroll offset as
 * read at run time.
 */
package cn.lanvitor.biz.main.common;

class ChildShowAdTask implements Runnable {
	final PanelUpdateTask owner;
	final BasePanelView child;

	ChildShowAdTask(PanelUpdateTask owner, BasePanelView child) {
		this.owner = owner;
		this.child = child;
	}

	@Override
	public void run() {
		this.child.showAd(this.owner.scrollY);
	}
}
