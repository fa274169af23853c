/*
 * Runnable that calls load on one child panel, passing the owning update task's scroll offset as
 * read at run time.
 */
package cn.lanvitor.biz.main.common;

class ChildLoadTask implements Runnable {
	final PanelUpdateTask owner;
	final BasePanelView child;

	ChildLoadTask(PanelUpdateTask owner, BasePanelView child) {
		this.owner = owner;
		this.child = child;
	}

	@Override
	public void run() {
		this.child.load(this.owner.scrollY);
	}
}
