/*
 * Writes, reads and deletes debug log chunks through a ContentResolver at CONTENT_URI, using the
 * application object as context, instead of opening a database directly. DataChunk fields are
 * stored under the provider's column names: size as priority, sequence as insert_time, flags as
 * extend1 and label as extend2. Errors are logged. Inserts then report -1, and deletes report 0.
 */
package cn.lanvitor.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.pojo.DataChunk;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.List;

/**debug log使用ContentProvider**/
public class DebugLogDao
{
	public static final Uri CONTENT_URI = Uri.parse("content://cn.lanvitor.privider/debuglog");
	
	private Context context;

	private DebugLogDao()
	{
		context = NineGameClientApplication.getInstance();
	}

	
	/**
	 * 插入一条记录
	 * @param chunk 待插入的日志
	 * @return 如果插入成功，则返回1,否则返回-1
	 */
	public long insertLog(DataChunk chunk)
	{
		long id = -1;
		try
		{
			ContentValues values = new ContentValues();
			values.put("data", chunk.data);
        	values.put("priority", chunk.size);
        	values.put("insert_time", chunk.sequence);
        	values.put("extend1", chunk.flags);
        	values.put("extend2", chunk.label);
        	// A non-null URI means the provider accepted the row. The method then returns 1, not a
        	// row id.
        	Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
            Logger.debug( "%s result: %s", "Stat#", uri);
            if(uri!=null)
            	id = 1;
		}
		catch(Exception e)
		{
			Logger.error( e);
		}
		return id;
	}
	
	/**
	 * 获取所有日志
	 * @return 返回日志列表
	 */
	public List<DataChunk> getAllLogs()
	{
		List<DataChunk> logs = new ArrayList<DataChunk>();
		Cursor cursor = null ;
		try
		{
			// A null projection, selection and sort leave the choice and order of columns to the
			// provider, and the reads below index them by position.
			cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
			if(cursor!=null && cursor.moveToFirst())
			{
				while(!cursor.isAfterLast())
				{
					long time = cursor.getLong(0);
					byte data[] = cursor.getBlob(1);
					int priority = cursor.getInt(2);
					long dataSize = cursor.getLong(3);
					int extend1 = cursor.getInt(4);
					String extend = cursor.getString(5);
					DataChunk chunk = new DataChunk(time, data, priority, dataSize, extend1, extend);
					logs.add(chunk);
					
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
		
		return logs;
	}
	
	/**
	 * 删除指定id日志
	 * @param ids 需要删除的日志id列表，形如 (1,2,3,4)
	 * @return 删除的行数
	 */
	public int deleteLogsByIds(String ids)
	{
		int id = 0;
		try
		{
			// ids is spliced into the selection unchanged, so it must already be a parenthesised
			// list; for example, (1,2,3) gives _id in (1,2,3).
			id = context.getContentResolver().delete(CONTENT_URI, "_id in " + ids, null);
			Logger.debug( "%s result: %d", "DebugLog#", id);
		}
		catch(Exception e)
		{
			Logger.error( e);
			id = 0;
		}
		return id;
		
	}
	
	/**
	 * 删除所有日志
	 * @return 返回删除的行数
	 */
	public int deleteAllLogs()
	{
		int id = 0;
		try
		{
			id = context.getContentResolver().delete(CONTENT_URI, null, null);
			Logger.debug( "%s result: %d", "DebugLog#", id);
		}
		catch(Exception e)
		{
			Logger.error( e);
			id = 0;
		}
		return id;
		
	}
	
	/**
	 * 删除指定时间之前的日志
	 * @param time 时间戳
	 * @return 返回删除的行数
	 */
	public int deleteLogsBefore(long time)
	{
		int id = 0;
		try
		{
			StringBuilder where = new StringBuilder();
			where.append("insert_time").append('<').append(time);
			id = context.getContentResolver().delete(CONTENT_URI, where.toString(), null);
			Logger.debug( "%s result: %d", "Stat#", id);
		}
		catch(Exception e)
		{
			Logger.error( e);
			id = 0;
		}
		return id;
		
	}
}
