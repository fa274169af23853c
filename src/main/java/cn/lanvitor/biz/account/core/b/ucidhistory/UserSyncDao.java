/*
 * Supplies SyncBase with the session-specific parts of a two-store sync. loadRecords reads store 0
 * into internalRecords, and store 1 into sdRecords when the SD card is available. matches pairs
 * records by account, and compare orders them by last login time. applyDifferSets writes each
 * resulting SyncItem through the config manager, with the store index swapped.
 */
package cn.lanvitor.biz.account.core.b.ucidhistory;

import java.util.ArrayList;

import cn.lanvitor.biz.account.core.model.SessionDetail;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.database.ManagerProvider;

public class UserSyncDao extends SyncBase {

	private UcidHistoryDao syncHelper = ManagerProvider
			.getConfigManager();

	protected boolean sameKey(SessionDetail a, SessionDetail b) {
		return a.getAccount().equals(b.getAccount());
	}

	/**
	 * Compares explicitly instead of subtracting, so a large gap between long times cannot
	 * overflow an int; times 200 and 100 give 1, and equal times give 0.
	 */
	protected int compareByTime(SessionDetail a, SessionDetail b) {
		if (a.getLastLoginTime() > b.getLastLoginTime()) {
			return 1;
		} else if (a.getLastLoginTime() < b.getLastLoginTime()) {
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	protected void applyDifferSets(ArrayList differ) {

		AccountLogger.debug("SyncBase<T>", "doSyncJob", "differ set size:"
				+ differ.size());
		// An item with target 0 is written with argument 1 and target 1 with argument 0.
		// Operations other than "insert" and "update" are skipped.
		for (int i = 0; i < differ.size(); i++) {

			SyncItem item = (SyncItem) differ.get(i);
			if (item.op.equals("insert")) {
				if (item.target == 0) {
					syncHelper.saveEncrypted(
							(SessionDetail) item.data,
							1);
				} else if (item.target == 1) {
					syncHelper.saveEncrypted(
							(SessionDetail) item.data,
							0);
				}
			} else if (item.op.equals("update")) {
				if (item.target == 0) {
					syncHelper.updateEncrypted(
							(SessionDetail) item.data,
							1);
				} else if (item.target == 1) {
					syncHelper.updateEncrypted(
							(SessionDetail) item.data,
							0);
				}
			}
		}
	}

	@Override
	protected void loadRecords() {
		
		internalRecords = syncHelper
				.readAll(0);

		// sdRecords is set to null when the card is unavailable, so no list from an earlier load
		// is kept.
		if (syncHelper.isSdCardAvailable())
			sdRecords = syncHelper
					.readAll(1);
		else
			sdRecords = null;
	}

	@Override
	protected boolean matches(Object a, Object b) {
		return sameKey((SessionDetail) a, (SessionDetail) b);
	}

	@Override
	protected int compare(Object a, Object b) {
		return compareByTime((SessionDetail) a, (SessionDetail) b);
	}

}
