/*
 * Lazily created singleton that writes gift records through DAOs from DaoFactory. Saving a
 * BookGiftInfo also stores a matching notification row and schedules an alarm for it. Deleting a
 * gift can also remove its notifications. MyGiftInfo records go to a separate DAO, GiftDao2.
 */
package cn.lanvitor.biz.install;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.notify.NotificationsPushUtil;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.GiftDao;
import cn.lanvitor.model.db.GiftDao2;
import cn.lanvitor.model.db.NetGameNotificationDao;
import cn.lanvitor.model.pojo.BookGiftInfo;
import cn.lanvitor.model.pojo.MyGiftInfo;
import cn.lanvitor.model.pojo.NetGameNotificationInfo;

public class GameRecordManager {
	/**
	 * volatile, so a thread that sees a non-null instance in the unlocked check also sees it fully
	 * constructed.
	 */
	private static volatile GameRecordManager instance = null;
	
	public static GameRecordManager getInstance() {
		if(null == instance) {
			synchronized (GameRecordManager.class) {
				// Checked again under the lock so two threads that both passed the first check
				// don't each construct an instance.
				if(null == instance) {
					instance = new GameRecordManager();
				}
			}
		}
		
		return instance;
	}
	
	private GameRecordManager() {}
	public int saveRecord(BookGiftInfo bookGiftInfo) {
		int rowId = -1;
		if(null != bookGiftInfo) {
			GiftDao giftDb = DaoFactory.getDao(GiftDao.class);
			long ret = giftDb.insertGift(bookGiftInfo);
			// The row id is narrowed to int and written back into the caller's object, so the
			// caller sees it even when it is negative and the notification step is skipped.
			rowId = (int) ret;
			bookGiftInfo.id = rowId;
			if(rowId >= 0) {
				NetGameNotificationDao netNotifyDao = DaoFactory.getDao(NetGameNotificationDao.class);
				NetGameNotificationInfo info = GiftNotificationManager.getInstance().toGiftInfo(bookGiftInfo);
				netNotifyDao.insert(info);
				// The notification is read back by its key fields to get its rowId, which, with
				// getGiftTime, is handed to setAlarm.
				NetGameNotificationInfo netNotifyInfo = netNotifyDao.findByKey(info.gameId, info.targetId,
						info.alarmType, info.getGiftTime, info.title);
				NotificationsPushUtil.setAlarm(NineGameClientApplication.getInstance(), netNotifyInfo.getGiftTime, netNotifyInfo.rowId);
			}
		}
		return rowId;
	}
	
	public int deleteRecord(long giftId) {
		return deleteRecord(giftId, true);
	}
	
	public int deleteRecord(long giftId, boolean deleteNotification) {
		int deleteFlag = 0;
		GiftDao giftDao = DaoFactory.getDao(GiftDao.class);
		BookGiftInfo bookGiftInfo = giftDao.getGiftById(giftId);
		// An unknown gift id returns 0 without deleting anything or touching notifications.
		if(null != bookGiftInfo) {
			deleteFlag = giftDao.deleteGift(giftId);
			if(deleteFlag > 0 && deleteNotification) {
				NetGameNotificationDao netNotifyDao = DaoFactory.getDao(NetGameNotificationDao.class);
				// Removes only notifications whose target is this gift id and whose type is 0.
				netNotifyDao.deleteByTargetAndType(giftId, 0);
			}
		}
		
		return deleteFlag;
	}
	
	public int insertRecord(MyGiftInfo myGiftInfo) {
		GiftDao2 mGiftDao = DaoFactory.getDao(GiftDao2.class);
		return (int) mGiftDao.insertGift(myGiftInfo);
	}
	
	public int countRecords(long gameId) {
		GiftDao2 mGiftDao = DaoFactory.getDao(GiftDao2.class);
		return mGiftDao.deleteGift(gameId);
	}
}
