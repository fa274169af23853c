package cn.lanvitor.biz.account.core.util;

import cn.lanvitor.biz.account.core.control.LoginController;
import cn.lanvitor.biz.account.core.database.ManagerProvider;
import cn.lanvitor.biz.account.core.b.ucidhistory.AccountSync;
import cn.lanvitor.biz.account.core.b.ucidhistory.UcidGameidSync;
import cn.lanvitor.biz.account.core.b.ucidhistory.UserSyncDao;

/**
 * 初始化数据库引擎
 */
public class DatabaseInitializer {
	private static boolean started = false;

	public static void start2() {
		// started is set only after the work is launched, so a failed attempt is retried on the
		// next call.
		if (started) {
			return;
		}
		try {
			if (ManagerProvider.getConfigManager().getRecordCount() == 0) {
				createTables();
			} else {
				// With a local ucid history the tables are synced on a background thread, and start2
				// returns before that ends.
				Thread t = new Thread(new InitRunnable());
				t.start();
			}
			started = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void createTables() {
		new UserSyncDao().sync();
		new UcidGameidSync().sync();
		new AccountSync().sync();
		// The remote sync starts only after all three tables are synced, and only while no ucid
		// history exists on the device.
		if(ManagerProvider.getConfigManager().getRecordCount() == 0){
			LoginController.syncUcidHistoryRemote();	//创建好数据库，立即开启同步
		}
	}
}
