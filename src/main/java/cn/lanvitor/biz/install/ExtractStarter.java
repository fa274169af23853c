/*
 * Runnable that calls installSilent on the prompt task's owner for that task's record.
 */
package cn.lanvitor.biz.install;

class ExtractStarter implements Runnable {
	final InstallPromptTask task;
	
	ExtractStarter(InstallPromptTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.owner.installSilent(task.record);
	}
	
}
