/*
 * UI-thread step after a failed root check: unchecks the silent-install toggle and shows a no-root
 * toast.
 */
package cn.lanvitor.biz.settings;

class RootDeniedTask implements Runnable {

	final SilentInstallTask task;

	RootDeniedTask(SilentInstallTask installTask) {
		task = installTask;
	}

	@Override
	public void run() {
		task.toggle.setChecked(false);
		task.settingsPage.app.showAnimationsToast("手机未获得root权限", null, 0, 0);
	}
}
