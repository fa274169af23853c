/*
 * Lazily created singleton that owns a FlexParamLoader. Creating it restores the saved parameters
 * and registers for the sy04Code notification, which forces a refresh. Otherwise refreshIfNeeded
 * refreshes only when no last check time has been saved.
 */
package cn.lanvitor.module.flex;

import android.content.Context;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.pojo.NotifyCommand;
import cn.lanvitor.module.notify.NotifyDispatcher;
import cn.lanvitor.module.notify.NotifyHandler;

public class FlexParamManager implements NotifyHandler {

	private FlexParamSync loader;

    private static FlexParamManager instance;

	public static void refreshIfNeeded(boolean force) {
		if (instance == null) {
			instance = new FlexParamManager(NineGameClientApplication.getInstance());
        }
        long lastCheckTime = NineGameClientApplication.getInstance().getPrefs().
                getLong("pref_check_client_param_last_time", 0);
		// A value of 0 means no successful fetch was ever recorded, so a fresh install refreshes
		// on the first call.
		if (lastCheckTime == 0 || force) {
			instance.loader.refresh();
		}
	}

    public FlexParamManager(Context context) {
		loader = new FlexParamLoader(context);
		loader.start();
		NotifyDispatcher.getInstance().register(NotifyDispatcher.sy04Code, this);
	}

	@Override
	public boolean handle(NotifyCommand command) {
		if (command.getName().equals(NotifyDispatcher.sy04Code)) {
			FlexParamManager.refreshIfNeeded(true);
		}
		// Returns false whether or not the command matched.
		return false;
	}

}
