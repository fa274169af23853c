/*
 * Routes alarm broadcasts by their action. The repeating alarm action runs an AlarmTask over the
 * registered callbacks. The notify action runs NotifyChecker.checkNotify. Any other action is
 * taken as a command that was scheduled earlier.
 */
package cn.lanvitor.module.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.NotifyCommand;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.notify.NotifyChecker;
import cn.lanvitor.module.notify.NotifyDispatcher;

public class AlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (AlarmScheduler.ALARM_ACTION.equals(action)) {
			TaskExecutor.execute(new AlarmTask(this));
		} else if (AlarmScheduler.NOTIFY_ACTIVATE.equals(action)) {
			NotifyChecker notifyChecker = NotifyChecker.getInstance();
			notifyChecker.checkNotify(context);
		} else {
			Logger.debug("Start Cmd Alarm#cmd: " + intent.getAction(), new Object[0]);
			// Any other action is a command name set by AlarmScheduler.scheduleCommand. The
			// command is stored as parcelable "cmd" inside the "bundle" extra, and a broadcast
			// missing either one is ignored.
			Bundle cmdPack = intent.getBundleExtra("bundle");
			if (cmdPack != null && cmdPack.containsKey("cmd")) {
				NotifyCommand cmd = (NotifyCommand) cmdPack.getParcelable("cmd");
				NotifyDispatcher.getInstance().dispatch(cmd, false);
			}
		}
	}
}
