/*
 * Walks every id in AlarmScheduler's shared callback table and calls trigger only where canTrigger
 * returns true. An id whose lookup returns null is removed.
 */
package cn.lanvitor.module.alarm;

import java.util.Enumeration;

class AlarmTask implements Runnable {
	final AlarmReceiver receiver;

	AlarmTask(AlarmReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		Enumeration<?> keys = AlarmScheduler.getCallbacks().keys();
		while (keys.hasMoreElements()) {
			Integer id = (Integer) keys.nextElement();
			AlarmCallback cb = (AlarmCallback) AlarmScheduler.getCallbacks().get(id);
			if (cb != null) {
				if (cb.canTrigger((int) id)) {
					cb.trigger((int) id);
				}
			} else {
				AlarmScheduler.getCallbacks().remove(id);
			}
		}
	}
}
