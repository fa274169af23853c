/*
 * Runs DatabaseInitializer.createTables on the background thread that start2 starts.
 */
package cn.lanvitor.biz.account.core.util;

final class InitRunnable implements Runnable{

	public void run() {
		DatabaseInitializer.createTables();
	}

}
