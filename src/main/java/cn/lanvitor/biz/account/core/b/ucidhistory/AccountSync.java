/*
 * Keeps the account login history the same on internal storage and the SD card by supplying
 * account rules to the SyncBase loop. Records are read through the history DAO, two records match
 * when their account strings are equal, and the one with the later last login time is chosen. Each
 * entry of the difference list that SyncBase builds is then written to the store opposite its
 * source.
 */
package cn.lanvitor.biz.account.core.b.ucidhistory;

import cn.lanvitor.biz.account.core.database.ManagerProvider;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.model.AccountInfo;

import java.util.ArrayList;

public class AccountSync extends SyncBase
{
	private AccountHistoryDao dao;

	public AccountSync() {
		dao = ManagerProvider.getSessionManager();
	}
	
	@Override
	protected int compare(Object o1, Object o2)	{ // 按登录时间大小比较
		return compareLastLoginTime((AccountInfo) o1, (AccountInfo) o2);
	}
	
	@Override
	protected boolean matches(Object o1, Object o2) {
		return isSameAccount((AccountInfo) o1, (AccountInfo) o2);
	}
	
	@Override
	protected void loadRecords() {
		internalRecords = dao.queryAll(0);// 0：内部存储
		// Leaving sdRecords null when the card is unavailable makes SyncBase return an empty
		// difference list, so neither store is written.
		if (dao.isSdCardAvailable()) {
			sdRecords = dao.queryAll(1);// 1：sd卡
		} else {
			sdRecords = null;
		}
	}
	
	@Override
	protected void applyDifferSets(ArrayList differSets) {
		AccountLogger.debug("SyncBase<T>", "doSyncJob", "differ set size:" + differSets.size());
		SyncItem ai;
		for (int i = 0; i < differSets.size(); i++) {
			ai = (SyncItem) differSets.get(i);
			// target为记录来源，写入另一方存储
			if (ai.op.equals("insert")) {
				// Target names the store the record came from: a record from internal storage (0)
				// is inserted into store 1, and one from the SD card (1) into store 0.
				if (ai.target == 0) {
					dao.insert((AccountInfo) ai.data, 1);
				} else if (ai.target == 1) {
					dao.insert((AccountInfo) ai.data, 0);
				}
			} else if (ai.op.equals("update")) {
				if (ai.target == 0) {
					dao.deleteAccount((AccountInfo) ai.data, 1);
				} else if (ai.target == 1) {
					dao.deleteAccount((AccountInfo) ai.data, 0);
				}
			}
		}
	}
	
	protected boolean isSameAccount(AccountInfo ai1, AccountInfo ai2) {
		// A null on either side counts as no match, so that record is treated as present in only
		// one store.
		if (ai1 == null || ai2 == null) {
			return false;
		}
		return ai1.getAccount().equals(ai2.getAccount());
	}
	
	protected int compareLastLoginTime(AccountInfo account1, AccountInfo account2) {
		return account1.getLastLoginTime() > account2.getLastLoginTime() ? 1 : account1.getLastLoginTime() < account2.getLastLoginTime() ? -1 : 0;
	}

}
