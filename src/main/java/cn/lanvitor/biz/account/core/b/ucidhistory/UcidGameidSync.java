/*
 * Keeps the per-account game login records the same on internal storage and the SD card by
 * supplying TicketInfo rules to the SyncBase loop. Records are read with UcidGameidDao.loadAll,
 * and two records match only when both the account and the game id are equal. The one with the
 * later last login time is chosen. Each queued insert or update is applied to the store opposite
 * the record's source.
 */
package cn.lanvitor.biz.account.core.b.ucidhistory;

import cn.lanvitor.biz.account.core.database.ManagerProvider;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.model.TicketInfo;

import java.util.ArrayList;

public class UcidGameidSync extends SyncBase
{
	private UcidGameidDao dao;
	
	public UcidGameidSync() {
		dao = ManagerProvider.getStateManager();
	}
	
	@Override
	protected int compare(Object o1, Object o2) { // 按登录时间大小比较
		return compareLastLoginTime((TicketInfo) o1, (TicketInfo) o2);
	}
	
	@Override
	protected boolean matches(Object o1, Object o2) {
		return isSameAccount((TicketInfo) o1, (TicketInfo) o2);
	}
	
	@Override
	protected void loadRecords() {
		internalRecords = dao.loadAll(0);// 0：内部存储
		if (dao.isSdCardAvailable()) {
			sdRecords = dao.loadAll(1);// 1：sd卡
		} else {
			sdRecords = null;
		}
	}
	
	@Override
	protected void applyDifferSets(ArrayList differSets) {
		AccountLogger.debug("Sync2xUcidGameid", "doSyncJob", "differ set size:" + differSets.size());
		SyncItem ai;
		for (int i = 0; i < differSets.size(); i++) {
			ai = (SyncItem) differSets.get(i);
			// target为记录来源，写入另一方存储
			if (ai.op.equals("insert")) {
				if (ai.target == 0) {
					dao.insertHistory((TicketInfo) ai.data, 1);
				} else if (ai.target == 1) {
					dao.insertHistory((TicketInfo) ai.data, 0);
				}
			} else if (ai.op.equals("update")) {
				// An update overwrites the matching account and game row in the other store;
				// updateHistory skips records with an empty account.
				if (ai.target == 0) {
					dao.updateHistory((TicketInfo) ai.data, 1);
				} else if (ai.target == 1) {
					dao.updateHistory((TicketInfo) ai.data, 0);
				}
			}
		}
	}
	
	protected boolean isSameAccount(TicketInfo ti1, TicketInfo ti2)	{
		// Both the account and the game id must be equal, so the same account in two games gives
		// two separate records.
		return ti1.getAccount().equals(ti2.getAccount()) && ti1.getType() == ti2.getType();
	}
	
	protected int compareLastLoginTime(TicketInfo ti1, TicketInfo ti2) {
		return ti1.getLastLoginTime() > ti2.getLastLoginTime() ? 1 : ti1.getLastLoginTime() < ti2.getLastLoginTime() ? -1 : 0;
	}

}
