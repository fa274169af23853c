/*
 * Records the answer to the silent-install prompt. The second button sends a y stat and stores
 * silent_install as true; the first sends n and stores false. Each press overwrites the earlier
 * choice.
 */
package cn.lanvitor.activity;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.MessageBoxCallback;
import cn.lanvitor.biz.stat.StatReporter;

/**
 * 静默安装监听
 */
class SilentInstallListener implements MessageBoxCallback {
	
	final MessageBoxActivity activity;
	final NineGameClientApplication app;

	SilentInstallListener(MessageBoxActivity activity, NineGameClientApplication app) {
		this.activity = activity;
		this.app = app;
	}

	@Override
	public void onSecondConfirmed(boolean alwaysChoose) {			
		StatReporter.sendStatWithObject(null, "btn_silentinstall", "scxz_jmaz", "y", null);
		app.getPrefs().edit().putBoolean("silent_install", true).commit();
	}

	@Override
	public void onFirstConfirmed(boolean alwaysChoose) {
		StatReporter.sendStatWithObject(null, "btn_silentinstall", "scxz_jmaz", "n", null);
		app.getPrefs().edit().putBoolean("silent_install", false).commit();
	}
}
