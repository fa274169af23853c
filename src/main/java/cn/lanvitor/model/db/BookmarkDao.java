/*
 * Stores and looks up bookmarks in the bookmarks table. Plain bookmarks leave game_id unset, while
 * in-game bookmarks also carry a game id, a game name and a logo. Inserts escape their text fields
 * with JsonUtils and also store a hash of the raw URL. hasBookmark and deleteBookmarkByUrl find
 * rows by recomputing that hash, so they match on the unescaped URL. Each method catches its own
 * exceptions and logs them. It then returns the list built so far, false or -1 instead of
 * throwing.
 */
package cn.lanvitor.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DatabaseProvider;
import cn.lanvitor.model.pojo.DatedEntry;
import cn.lanvitor.model.pojo.ListItem;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDao extends BaseDao
{

	/**
	 * Private constructor; it binds to the helper that DatabaseProvider.getInstance returns for
	 * the application object.
	 */
	private BookmarkDao()
	{
		super(DatabaseProvider.getInstance(NineGameClientApplication.getInstance()));
	}

	/**
	 * 获取所有书签（不包含游戏中的书签）
	 * @return 返回书签列表
	 */
	public List<DatedEntry> getAllBookmarks()
	{
		List<DatedEntry> bookmarks = new ArrayList<DatedEntry>();
		Cursor cursor = null;
		try
		{
			// The IS NULL filter keeps in-game bookmarks out of this list, and rows come newest
			// timestamp first.
			cursor = getReadableDb().rawQuery("SELECT _id, title, url, timestamp FROM bookmarks where game_id IS NULL  ORDER BY timestamp DESC", null);
			if (cursor.moveToFirst())
			{
				while (!cursor.isAfterLast())
				{
					int id = cursor.getInt(0);
					String title = cursor.getString(1);
					String url = cursor.getString(2);
					String time = cursor.getString(3);
					DatedEntry bookmark = new DatedEntry(id, title, url, time);
					bookmarks.add(bookmark);

					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			// On failure, any rows read before the error are still in the returned list.
			Logger.error( e);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return bookmarks;
	}

	/**
	 * 插入一条书签
	 * @param title 标题
	 * @param url 地址
	 * @return 如果插入成功，则返回插入的行id，否则返回-1
	 */
	public int insertBookmark(String title, String url)
	{

		Cursor cursor = null;
		int id = -1;
		try
		{
			SQLiteDatabase db = getWritableDb();
			ContentValues values = new ContentValues();
			String escapeTitle = JsonUtils.escape(title);
			String escapeUrl = JsonUtils.escape(url);
			String urlHash = JsonUtils.hash(url);
			values.put("title", escapeTitle);
			values.put("url", escapeUrl);
			values.put("url_hash", urlHash);
			// With CONFLICT_IGNORE, a row that clashes with a unique constraint is skipped and the
			// call yields -1, so a duplicate is reported the same way as a failure.
			id = (int) db.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_IGNORE);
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
		return id;
	}

	/**
	 * 删除书签
	 * @param id 数据行id
	 * @return 删除的书签数
	 */
	public int deleteBookmarkById(int id)
	{
		int count = -1;
		try
		{
			SQLiteDatabase db = getWritableDb();
			// The result is the number of rows removed: 0 when no row has that id, and -1 only
			// when an exception was caught.
			count = db.delete("bookmarks", "_id=?", new String[]
			{ String.valueOf(id) });
		}
		catch (Exception e)
		{
			Logger.error( e);
		}
		return count;
	}

	/**
	 * 根据地址删除第一条匹配该地址的书签
	 * @param url 地址
	 * @return 如果删除失败，则返回-1 ，否则返回删除的数据行id 
	 */
	public int deleteBookmarkByUrl(String url)
	{
		int count = -1;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = getWritableDb();
			String urlHash = JsonUtils.hash(url);
			// Only the first row returned for the hash is used, so other rows with the same URL
			// are left in place.
			cursor = db.rawQuery("SELECT _id FROM bookmarks WHERE url_hash='" + urlHash + "'", null);
			if (cursor.moveToFirst() && !cursor.isAfterLast())
			{
				// count holds the matched _id, not a row count, so the caller receives the id of
				// the deleted row.
				count = cursor.getInt(0);
				db.execSQL("DELETE FROM bookmarks WHERE _id =" + count);
			}
		}
		catch (Exception e)
		{
			Logger.error(e);
			count = -1;
		}
		finally
		{

			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	/**
	 * 判断书签是否已经存在
	 * @param url 地址
	 * @return 如果书签已经存在，则返回true，否则返回false
	 */
	public boolean hasBookmark(String url)
	{
		boolean exist = false;
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = getReadableDb();
			String urlHash = JsonUtils.hash(url);
			// Any row with this URL hash counts, whether it is a plain or an in-game bookmark.
			cursor = db.rawQuery("SELECT 1 FROM bookmarks WHERE url_hash='" + urlHash + "'", null);
			if (cursor.moveToFirst() && !cursor.isAfterLast())
			{
				exist = true;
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
		return exist;
	}

	/**
	 * 插入一条游戏内书签
	 * @param bean 游戏内书签
	 * @return 如果插入成功，则返回插入的行id，否则返回-1
	 */
	public int insertGameBookmark(ListItem bean)
	{

		Cursor cursor = null;
		int id = -1;
		try
		{
			SQLiteDatabase db = getWritableDb();
			ContentValues values = new ContentValues();
			// ListItem holds a game bookmark as name=title, summary=game id, url=game name,
			// iconUrl=url and tag=logo, the order getGameBookmarks builds it in.
			String escapeTitle = JsonUtils.escape(bean.name);
			String escapeUrl = JsonUtils.escape(bean.iconUrl);
			// The hash is taken from the raw iconUrl, which matches how hasBookmark and
			// deleteBookmarkByUrl hash a URL.
			String urlHash = JsonUtils.hash(bean.iconUrl);
			String gameId = JsonUtils.escape(bean.summary);
			String gameName = JsonUtils.escape(bean.url);
			String logo = JsonUtils.escape(bean.tag);
			values.put("title", escapeTitle);
			values.put("url", escapeUrl);
			values.put("url_hash", urlHash);
			values.put("game_id", gameId);
			values.put("game_name", gameName);
			values.put("logo", logo);
			// Conflict handling is the same as in insertBookmark: a skipped duplicate returns -1.
			id = (int) db.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_IGNORE);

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
		return id;

	}

	/**
	 * 获取所有游戏内书签
	 * @return 返回游戏内书签列表
	 */
	public List<ListItem> getGameBookmarks()
	{
		List<ListItem> bookmarks = new ArrayList<ListItem>();
		Cursor cursor = null;
		try
		{
			// In SQL, a NULL game_id makes the != '' test unknown, so plain bookmarks are excluded
			// here. A row whose game_id is '' would appear in neither list.
			cursor = getReadableDb().rawQuery("SELECT _id, title, game_id, game_name,logo,url, timestamp FROM bookmarks where game_id !='' ORDER BY timestamp DESC", null);
			if (cursor.moveToFirst())
			{
				while (!cursor.isAfterLast())
				{
					int id = cursor.getInt(0);
					String title = cursor.getString(1);
					String gameId = cursor.getString(2);
					String gameName = cursor.getString(3);
					String logo = cursor.getString(4);
					String url = cursor.getString(5);
					String time = cursor.getString(6);
					// The argument order puts url before logo, which differs from the column order
					// of the query above.
					ListItem bookmark = new ListItem(id, title, gameId, gameName, url, logo, time);
					bookmarks.add(bookmark);

					cursor.moveToNext();
				}
			}

		}
		catch (Exception e)
		{
			Logger.error(e);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return bookmarks;
	}
}
