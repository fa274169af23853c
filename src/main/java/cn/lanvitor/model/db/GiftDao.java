/*
 * Persists the gift packages the user has received in the book_gifts table, as BookGiftInfo
 * objects. Every read fetches all columns and pulls them by position 0 to 9, in the order the
 * column constants are declared, so the table's column order must match. Lookups by gift id go
 * through queryGift, which builds one object from the first matching row. Errors are logged and
 * answered with an empty list, null, -1 or 0.
 */
package cn.lanvitor.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.db.DatabaseProvider;
import cn.lanvitor.model.pojo.BookGiftInfo;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.List;

public class GiftDao extends BaseDao
{
	private static final String TABLE_NAME = "book_gifts";
	private static final String COL_ID = "_id";
	private static final String COL_GIFT_ID = "gift_id";
	private static final String COL_GAME_ID = "game_id";
	private static final String COL_PACKAGE_NAME = "package_name";
	private static final String COL_TITLE = "title";
	private static final String COL_SUMMARY = "summary";
	private static final String COL_ICON_URL = "icon_url";
	private static final String COL_ICON_DEST_PATH = "icon_dest_path";
	private static final String COL_EXPIRED = "expired";
	private static final String COL_GET_TIME = "get_gift_time";
	
	
	/**
	 * Private constructor; it binds to the helper that DatabaseProvider.getInstance gives for the
	 * application object.
	 */
	private GiftDao()
	{
		super(DatabaseProvider.getInstance(NineGameClientApplication.getInstance()));
	}
	
	/**
	 * 获取所有我的礼包，按 expired 倒序、再按 _id 倒序排列
	 * @return 返回我的礼包列表
	 */
	public List<BookGiftInfo> getAllGifts()
	{
		List<BookGiftInfo> gifts = new ArrayList<BookGiftInfo>();
		Cursor cursor = null ;
		try
		{
			// Rows are sorted by expired descending, then by newest _id. So rows with expired 1
			// come before those with 0, and among equal values id 7 comes before id 3.
			cursor = getReadableDb().query(TABLE_NAME, null, null, null, null, null, COL_EXPIRED + " DESC, " + COL_ID + " DESC");
			if(cursor!=null && cursor.moveToFirst())
			{
				while(!cursor.isAfterLast())
				{
					int id = cursor.getInt(0);
					long giftId = cursor.getLong(1);
					int gameId = cursor.getInt(2);
					String packageName = cursor.getString(3);
					String title = cursor.getString(4);
					String summary = cursor.getString(5);
					String iconUrl = cursor.getString(6);
					String iconDestPath = cursor.getString(7);
					// expired is read as an int and serves as the primary sort key above.
					int expired = cursor.getInt(8);
					long getGiftTime = cursor.getLong(9);
					BookGiftInfo gift = new BookGiftInfo(id, giftId, gameId, packageName, title, summary, iconUrl, iconDestPath, expired, getGiftTime);
					gifts.add(gift);
					
					cursor.moveToNext();
				}
			}
		}
		catch(Exception e)
		{
			Logger.error( e);
		}
		finally
		{
			if(cursor!=null)
			{
				cursor.close();
			}
		}
		
		return gifts;
	}
	
	/**
	 * 根据gift id查询礼包
	 * @param giftId 礼包id
	 * @return 返回查询到的礼包，若没有则返回null
	 */
	public BookGiftInfo getGiftById(long giftId)
	{
		// No sort is passed, so when several rows share a gift id, SQLite decides which one is
		// returned.
		return queryGift(COL_GIFT_ID + "=?", new String[]{String.valueOf(giftId)}, null);
	}
	
	/**
	 * 根据查询条件查询礼包
	 * @param condition 查询条件
	 * @param conditionArgs 查询条件参数
	 * @param sort 排序
	 * @return 返回查询到的礼包，若没有则返回null
	 */
	private BookGiftInfo queryGift(String condition, String[] conditionArgs, String sort)
	{
		Cursor cursor = null ;
		BookGiftInfo gift = null;
		try
		{
			cursor = getReadableDb().query(TABLE_NAME, null, condition, conditionArgs, null, null, sort);
			// Only the first row is read; null remains when nothing matches or the query fails.
			if(cursor!=null && cursor.moveToFirst())
			{
				int id = cursor.getInt(0);
				long giftId = cursor.getLong(1);
				int gameId = cursor.getInt(2);
				String packageName = cursor.getString(3);
				String title = cursor.getString(4);
				String summary = cursor.getString(5);
				String iconUrl = cursor.getString(6);
				String iconDestPath = cursor.getString(7);
				int expired = cursor.getInt(8);
				long getGiftTime = cursor.getLong(9);
				gift = new BookGiftInfo(id, giftId, gameId, packageName, title, summary, iconUrl, iconDestPath, expired, getGiftTime);
			}
		}
		catch(Exception e)
		{
			Logger.error( e);
		}
		finally
		{
			if(cursor!=null)
			{
				cursor.close();
			}
		}
		return gift;
	}
	
	/**
	 * 插入一个新的礼包
	 * @param gift 礼包
	 * @return 如果插入失败，则返回-1，否则返回插入的行id 
	 */
	public long insertGift(BookGiftInfo gift)
	{
		long id = -1;
		try
		{
			SQLiteDatabase db = getWritableDb();
			ContentValues values = new ContentValues();
			values.put(COL_GIFT_ID, gift.giftId);
			values.put(COL_GAME_ID, gift.gameId);
			values.put(COL_PACKAGE_NAME, gift.packageName);
			values.put(COL_TITLE, gift.title);
			values.put(COL_SUMMARY, gift.summary);
			values.put(COL_ICON_URL, gift.iconUrl);
			values.put(COL_ICON_DEST_PATH, gift.iconDestPath);
			values.put(COL_EXPIRED, gift.expired);
			values.put(COL_GET_TIME, gift.getGiftTime);
			// _id is not set, so the database assigns it. insert returns -1 on a failed insert
			// without throwing, and the catch covers any other errors.
			id = db.insert(TABLE_NAME, null, values);
			Logger.debug( "%s result: %d", "Gift#", id);
		}
		catch(Exception e)
		{
			Logger.error( e);
			id = -1;
		}
		return id;
	}
	
	/**
	 * 根据礼包id删除礼包
	 * @param giftId 礼包id
	 * @return 删除的行数
	 */
	public int deleteGift(long giftId)
	{
		int count = 0;
		try
		{
			SQLiteDatabase db = getWritableDb();
			// Removes every row with this gift id. The result 0 means either no row matched or an
			// exception occurred.
			count = db.delete(TABLE_NAME, COL_GIFT_ID + "=?", new String[]{String.valueOf(giftId)});
			Logger.debug( "%s result: %d", "Gift#", count);
		}
		catch(Exception e)
		{
			Logger.error( e);
			count = 0;
		}
		return count;
		
	}
}
