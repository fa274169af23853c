/*
 * Runs one sync pass between two record stores: a subclass loads both stores, this class pairs
 * records with the subclass's matches and compare, and the subclass writes the resulting
 * difference list. Each SyncItem carries an op ("insert" or "update"), the record to copy, and a
 * target of 0 or 1 naming the store the record came from. A static lock serialises the
 * load-diff-apply steps, because they pass data through the shared internalRecords and sdRecords
 * fields.
 */
package cn.lanvitor.biz.account.core.b.ucidhistory;

import android.util.Log;

import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.model.TicketInfo;

import java.util.ArrayList;

public abstract class SyncBase
{
	/**
	 * Static, so it is shared by every SyncBase subclass instance; an AccountSync run and a
	 * UcidGameidSync run never overlap.
	 */
	private static byte[] lock = new byte[0];
	protected ArrayList internalRecords;
	protected ArrayList sdRecords;

	/**
	 * 同步上下文，同步内部存储器和sd卡的登录账号历史纪录
	 */
	public void sync() {
		synchronized (lock) {
			AccountLogger.debug("SyncBase<T>", "sync", "初始化获取登录历史");
			// loadRecords must fill both record lists before genDifferSets reads them; the order
			// of these three calls is fixed.
			loadRecords();
			AccountLogger.debug("SyncBase<T>", "sync", "获取差集");
			ArrayList differSets = genDifferSets();
			AccountLogger.debug("SyncBase<T>", "sync", "执行同步操作");
			applyDifferSets(differSets);
		}
	}
	
	/*
	 * 从数据库中读入所有纪录。
	 * 读取内部存储器和sd卡的登录记录
	 */
	protected abstract void loadRecords();

	/*
	 * 对差集进行同步操作
	 */
	protected abstract void applyDifferSets(ArrayList differSets);
	
	/**
	 * 纪录实际对象o1和o2是否是同一个
	 */
	protected abstract boolean matches(Object o1, Object o2);
	
	/**
	 * 比较o1和o2的大小，一般从纪录的某些时间属性比较
	 */
	protected abstract int compare(Object o1, Object o2);
	
	/**
	 * 生成差集
	 */
	private ArrayList genDifferSets() {
		ArrayList differSets = new ArrayList();// 存放差集
		// Holds the indexes of SD records matched by some internal record; after the main loop,
		// any SD index missing from it is treated as SD-only.
		ArrayList intersectionSets = new ArrayList();// 存放交集中sd卡记录的索引
		// With no SD records, the method returns an empty list, so applyDifferSets has nothing to
		// do.
		if (sdRecords != null) {
			for (int i = 0; i < internalRecords.size(); i++) {
				SyncItem si = new SyncItem();
				boolean hasSame = false;// 是否能匹配得上
				for (int k = 0; k < sdRecords.size(); k++) {
					Object sdRecord = sdRecords.get(k);// sd卡记录
					Object internalRecord = internalRecords.get(i);// 内部记录
					if (matches(sdRecord, internalRecord)) {
						si.op = "update";
						// Example: internal A at time 5 and SD A at time 7 give compare > 0, so
						// the SD copy is queued with target 1 and is written into internal
						// storage.
						if (compare(sdRecord, internalRecord) > 0) {
							si.data = sdRecord;
							si.target = 1;// 该记录从sd卡更新到内部存储器
							AccountLogger.debug("SyncBase<T>", "genDifferSets", "存在账号，该记录从sd卡更新到内部存储");
							if (sdRecord instanceof TicketInfo
									|| internalRecord instanceof TicketInfo) {
								TicketInfo ti1 = (TicketInfo) sdRecord;
								TicketInfo ti2 = (TicketInfo) internalRecord;
								Log.d("dbg", "genDifferSets  sd卡记录 " + ti1.getAccount() + " " + ti1.getType() + " " + ti1.getLastLoginTime());
								Log.d("dbg", "genDifferSets  内置存储记录 " + ti2.getAccount() + " " + ti2.getType() + " " + ti2.getLastLoginTime());
							}
							if (si.data instanceof TicketInfo) {
								TicketInfo ti = (TicketInfo) si.data;
								Log.d("dbg", "genDifferSets  存在账号，该记录从sd卡更新到内部存储 " + ti.getAccount() + " " + ti.getType() + " " + ti.getLastLoginTime());
							}
							differSets.add(si);
						} else if (compare(sdRecord, internalRecord) < 0) {
							si.data = internalRecord;
							si.target = 0;// 该记录从内部存储器更新到sd卡
							AccountLogger.debug("SyncBase<T>", "genDifferSets", "存在账号，该记录从内部存储更新到sd卡");
							Log.d("dbg", "genDifferSets  存在账号，该记录从内部存储更新到sd卡");
							if (sdRecord instanceof TicketInfo
									|| internalRecord instanceof TicketInfo) {
								TicketInfo ti1 = (TicketInfo) sdRecord;
								TicketInfo ti2 = (TicketInfo) internalRecord;
								Log.d("dbg", "genDifferSets  sd卡记录 " + ti1.getAccount() + " " + ti1.getType() + " " + ti1.getLastLoginTime());
								Log.d("dbg", "genDifferSets  内置存储记录 " + ti2.getAccount() + " " + ti2.getType() + " " + ti2.getLastLoginTime());
							}
							if (si.data instanceof TicketInfo) {
								TicketInfo ti = (TicketInfo) si.data;
								Log.d("dbg", "genDifferSets  存在账号，该记录从内部存储更新到sd卡 " + ti.getAccount() + " " + ti.getType() + " " + ti.getLastLoginTime());
							}
							differSets.add(si);
						}
						// The index is recorded even when both times are equal; in that case no
						// item is queued, so an identical pair is copied in neither direction.
						intersectionSets.add(k);
						hasSame = true;
					}
				}
				// An internal record with no SD match is queued as an insert with target 0, which
				// sends it to the SD card.
				if (!hasSame) {
					AccountLogger.debug("SyncBase<T>", "genDifferSets", "不存在账号，该记录从内部存储插入到sd卡");
					if (si.data instanceof TicketInfo) {
						TicketInfo ti = (TicketInfo) si.data;
						Log.d("dbg", "genDifferSets  不存在账号，该记录从内部存储插入到sd卡 " + ti.getAccount() + " " + ti.getType() + " " + ti.getLastLoginTime());
					}
					si.data = internalRecords.get(i);
					si.target = 0;
					si.op = "insert";
					differSets.add(si);
				}
			}
			
			StringBuilder sb = new StringBuilder();
			for (Integer integer : (ArrayList<Integer>) intersectionSets) {
				sb.append(",").append(integer);
			}
			Log.d("dbg", "internalRecordsIndexes:" + sb.toString());
			// Continuing the example: with SD records [A, C] and only index 0 matched, C at index
			// 1 is queued as an insert with target 1 and is copied into internal storage.
			for (int i = 0; i < sdRecords.size(); i++) {// 处理非交集的sd卡记录
				if (!intersectionSets.contains(i)) {
					SyncItem si = new SyncItem();
					si.target = 1;// 该记录拷贝到内部存储器
					si.data = sdRecords.get(i);
					si.op = "insert";
					differSets.add(si);
					if (si.data instanceof TicketInfo) {
						TicketInfo ti = (TicketInfo) si.data;
						Log.d("dbg", "genDifferSets  不存在账号，该记录从sd卡更新到内部存储 " + ti.getAccount() + " " + ti.getType() + " " + ti.getLastLoginTime() + " k:" + i);
					}
					AccountLogger.debug("SyncBase<T>", "genDifferSets", "不存在账号，该记录从sd卡更新到内部存储" + i);
				}
			}
		}
		return differSets;
	}
}
