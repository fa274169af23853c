/*
 * Turns app-switch reports into traffic-tracking calls on a NetworkMonitor; duration reports are
 * ignored.
 */
package cn.lanvitor.biz.traffic;

import cn.lanvitor.biz.base.a.TimedReporter;
import cn.lanvitor.module.debug.Logger;

public class LaunchWatcher extends TimedReporter {
	final NetworkMonitor monitor;

	public LaunchWatcher(NetworkMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void reportDuration(String aPackageName, long aResumeTimestamp,
			long aTimeNow) {
	}

	@Override
	public void reportEvent(String prevPkgName, String nextPkgName, String nextExtraKey) {
		Logger.debug("MyGame#NetworkMonitor onLaunchChanged#aCurPackageName: "
				+ prevPkgName + " aPrePackageName: " + nextPkgName,
				new Object[0]);
		// Saving runs before beginTracking, which replaces the monitor's current record and
		// counters; in the reverse order the finished session would be lost.
		this.monitor.saveTrafficRecord(nextPkgName,nextExtraKey);
		this.monitor.beginTracking(prevPkgName);
	}
}
