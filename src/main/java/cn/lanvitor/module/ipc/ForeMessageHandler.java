/*
 * Turns background replies into event-bus posts in the foreground. 60001 carries an account status
 * change; every other code is taken as an EventType ordinal.
 */
package cn.lanvitor.module.ipc;

import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;

public class ForeMessageHandler implements ResultCallback {

	@Override
	public void onResult(int what, Bundle data) {
		if (what == 60001) {
			if (data != null) {
				// Expects a nested bundle holding the AccountState ordinal under "status" and a
				// text under "data".
				Bundle bd = data.getBundle("data");
				if (bd != null) {
					int index = bd.getInt("status");
					AccountState status = AccountState.values()[index];
					String msg = bd.getString("data");
					Pair p = new Pair(status, msg);
					Logger.debug("ForeProcHandler#handleMessage send ACCOUNT_STATUS_CHANGE message " + msg);
					NineGameClientApplication.getInstance().getEventBus().postWithArg(EventType.ACCOUNT_STATUS_CHANGE, p, 3);
				}
			}
		} else {
			// The handshake code is remapped here; its bundle holds "back_messenger" and no
			// "data", so the posted value is null.
			if (what == 10002) what = EventType.CONNECT_BACK_PROC_COMPLETE.ordinal();
			// Codes outside the EventType range, or messages with no bundle, are dropped.
			if (data != null && what >= 0 && what < EventType.values().length) {
				EventType eventType = EventType.values()[what];
				Object value = data.get("data");
				// Four progress-style events post with argument 1; all other events post with 2.
				int v = (eventType == EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH || eventType == EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE || eventType == EventType.UPDATE_GAME_INFO || eventType == EventType.PACKAGE_EXTRACTING_DATA_PACKAGE) ? 1 : 2;
				NineGameClientApplication.getInstance().getEventBus().postWithArg(eventType, value, v);
			}
		}
	}
}
