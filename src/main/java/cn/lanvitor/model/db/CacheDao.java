/*
 * Keeps JSON text in the cache table, keyed by a string, with an expiry time on each row. Rows can
 * be removed by key, all at once, or when their expiry is older than a given age. Each method logs
 * and swallows exceptions, and signals failure with false, null or -1.
 */
package cn.lanvitor.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.db.DatabaseProvider;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.imagecache.CacheEntry;

public class CacheDao extends BaseDao
{

	private CacheDao()
	{
		super(DatabaseProvider.getInstance(NineGameClientApplication.getInstance()));
	}

	/**
	 * 写入缓存
	 * @param key 缓存key
	 * @param jsonText 缓存内容
	 * @param time 缓存过期时间
	 * @return 成功则返回true，否则返回false
	 */
	public boolean putCache(String key, String jsonText, long time)
	{
		boolean result = false;
		try
		{
			SQLiteDatabase db = getWritableDb();
			// INSERT OR REPLACE replaces a row that clashes on a unique constraint instead of
			// failing. The three values are bound as arguments rather than spliced into the SQL.
			db.execSQL("INSERT OR REPLACE INTO cache (key, value, expire_time) VALUES (?, ?, ?)", new Object[]
			{ key, jsonText, Long.valueOf(time) });
			result = true;
		}
		catch (Exception e)
		{
			Logger.error( e);
			result = false;
		}
		return result;
	}

	/**
	 * 删除某条缓存记录
	 * @param key 缓存key
	 * @return 删除行数
	 */
	public int removeCache(String key)
	{
		int result = -1;
		try
		{
			SQLiteDatabase db = getWritableDb();
			result = db.delete("cache", "key=?", new String[]
			{ key });
		}
		catch (Exception e)
		{
			Logger.error( e);
		}
		return result;
	}

	/**
	 * 根据缓存key获取指定缓存数据
	 * @param key 缓存key
	 * @return 如果缓存存在，则返回缓存，否则返回null
	 */
	public CacheEntry getCache(String key)
	{
		Cursor cursor = null;
		CacheEntry entry = null;
		try
		{
			cursor = getWritableDb().rawQuery("SELECT value, expire_time FROM cache WHERE key=?", new String[]
			{ key });
			if (cursor.moveToFirst() && !cursor.isAfterLast())
			{
				String json = cursor.getString(0);
				long expireTime = cursor.getLong(1);
				// Only the first matching row is read. Null is returned when the key is absent or
				// the query fails.
				entry = new CacheEntry(json, expireTime, 1);
			}
		}
		catch (Exception e)
		{
			Logger.error( e);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return entry;
	}
	
	/**
	 * 删除所有缓存
	 * @return 删除的行数，出错时返回-1
	 */
	public int clearCache()
	{
		int result = -1;
		try
		{
			result = getWritableDb().delete("cache", null, null);
		}
		catch (Exception e)
		{
			Logger.error( e);
		}
		return result;
	}

	/**
	 * 删除过期缓存
	 * @param timeInSecond 过期间隔（秒）
	 * @return 删除的行数
	 */
	public int deleteExpiredCache(int timeInSecond)
	{
		int result = -1;
		try
		{
			SQLiteDatabase db = getWritableDb();
			StringBuilder expiredWhere = new StringBuilder();
			// The cutoff is the current time in seconds minus the given age, so expire_time must
			// be stored in seconds. For example, at now = 1,000,000 s and timeInSecond = 3600,
			// rows with expire_time below 996,400 are deleted.
			expiredWhere.append("expire_time<").append(System.currentTimeMillis() / 1000 - timeInSecond);

			result = db.delete("cache", expiredWhere.toString(), null);
		}
		catch (Exception e)
		{
			Logger.error( e);
		}
		return result;
	}

}
