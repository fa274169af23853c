/*
 * Keeps per-game comments in the comment table, using SimpleRecord to carry them. Its type holds
 * the game id, name the comment text, count the rating and time the comment time. Saving trims the
 * table first, then updates the game's row or inserts a new one.
 */
package cn.lanvitor.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.db.DatabaseProvider;
import cn.lanvitor.model.pojo.SimpleRecord;
import cn.lanvitor.module.debug.Logger;

/**评论dao**/
public class CommentDao extends BaseDao
{
	private CommentDao()
	{
		super(DatabaseProvider.getInstance(NineGameClientApplication.getInstance()));
	}
	
	/**
	 * 获取指定游戏的最新评论
	 * @param pos 游戏id
	 * @return 返回最新评论
	 */
	public SimpleRecord getLatestComment(int pos)
	{
		Cursor cursor = null;
		SimpleRecord bean = null;
		try
		{
			// SELECT * is read by position, so this depends on the table's columns running in the
			// order id, game id, comment, rating, time.
			cursor = getReadableDb().rawQuery("SELECT * FROM comment WHERE game_id="+pos+" ORDER BY comment_time DESC LIMIT 1", null);
			if(cursor!=null && cursor.moveToFirst() && !cursor.isAfterLast())
			{
				bean = new SimpleRecord();
				bean.id = cursor.getInt(0);
				bean.type = cursor.getInt(1);
				bean.name = cursor.getString(2);
				bean.count = cursor.getInt(3);
				bean.time = cursor.getLong(4);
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
		return bean;
	}
	
	/**
	 * 保存评论
	 * @param bean 评论信息
	 * @return 如果保存成功，则返回更新的行数或插入的行id，否则返回-1 
	 */
	public long saveComment(SimpleRecord bean)
	{
		// Trimming runs before the write. At 100 rows with a unique oldest time, that row is
		// removed, leaving 99, and the insert below brings the table back to 100.
		trimComments();
		
		long rowId = -1;
		// Opening the database sits outside the try, so a failure there reaches the caller instead
		// of returning -1.
		SQLiteDatabase db = getWritableDb();
		try
		{
			ContentValues values = new ContentValues();
			values.put("game_id", bean.type);
			values.put("comment", bean.name);
			values.put("rating", bean.count);
			values.put("comment_time", bean.time);
            // Every row for this game is updated. An update yields the number of changed rows,
            // while the insert yields the new row id.
            int count = db.update("comment", values, "game_id=?", new String[]{bean.type+""});
            if(count ==0)
            	rowId = (int) db.insert("comment", null, values);
            else
            	rowId  = count;
		}
		catch(Exception e)
		{
			Logger.error( e);
		}
		return rowId;
	}
	
	/**
	 * 评论数超过99条时删除最早的评论
	 */
	public void trimComments()
	{
		Cursor cursor = null;
		SQLiteDatabase db = getWritableDb();
		try
		{
			cursor = db.rawQuery("SELECT count(*) FROM comment", null);
			if(cursor!=null && cursor.moveToFirst() && !cursor.isAfterLast())
			{
				int count = cursor.getInt(0);
				if(count>99)
				{
					// This removes every row that shares the oldest time, so ties can drop more
					// than one row. One call removes only that single time value, even when the
					// count is far above 99.
					db.execSQL("delete from comment where comment_time=(select min(comment_time) from comment)");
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
		
	}
}
