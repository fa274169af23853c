/*
 * Reads and writes rows of the net_game_notification SQLite table as NetGameNotificationInfo
 * objects, using the readable and writable databases that BaseDao obtains from the
 * application-wide DatabaseProvider. Lookups go through queryList or queryFirst, which select
 * every column and map it by position, so the table's column order must match the indexes used
 * there. Single-row inserts, updates and deletes catch and log any exception and return -1 or 0
 * instead of throwing, while insertBatch lets exceptions escape after its transaction is rolled
 * back. Rows are addressed by combinations of _id, target_id, game_id, uc_id and alarm_type.
 */
package cn.lanvitor.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.db.DatabaseProvider;
import cn.lanvitor.model.pojo.NetGameNotificationInfo;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 网游通知DAO
 *
 */
public class NetGameNotificationDao extends BaseDao {

    /**
     * Private constructor, so only code within this class can create instances; it binds the DAO
     * to the shared DatabaseProvider built from the application instance.
     */
    private NetGameNotificationDao() {
        super(DatabaseProvider.getInstance(NineGameClientApplication.getInstance()));
    }

    /**
     * 查询列表
     *
     * @param selection       条件
     * @param selectionArgs   参数
     * @param sortOrder       排序
     * @return 通知列表
     */
    public List queryList(String selection, String[] selectionArgs, String sortOrder) {
        // Created before the query and returned even when the query fails, so callers get an empty
        // list rather than null on error or no match.
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDb();
            // Passing null as the column list selects all columns, so the getX calls below depend
            // on the table's physical column order, from _id at index 0 to the value read into
            // extra at index 14.
            cursor = db.query("net_game_notification", null, selection, selectionArgs, null, null, sortOrder);
            if (cursor != null) {
                // moveToFirst returns false for an empty result, leaving the list empty.
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        NetGameNotificationInfo info = new NetGameNotificationInfo();
                        info.rowId = cursor.getInt(0);
                        info.gameId = cursor.getInt(1);
                        info.targetId = cursor.getLong(2);
                        info.alarmType = cursor.getInt(3);
                        info.title = cursor.getString(4);
                        info.content = cursor.getString(5);
                        info.getGiftTime = cursor.getLong(6);
                        info.url = cursor.getString(7);
                        info.status = cursor.getInt(8);
                        info.validStart = cursor.getLong(9);
                        info.validEnd = cursor.getLong(10);
                        info.showStart = cursor.getString(11);
                        info.showEnd = cursor.getString(12);
                        info.ucId = cursor.getInt(13);
                        info.extra = cursor.getString(14);
                        list.add(info);
                        // Advancing here is what ends the loop: once the cursor moves past the
                        // last row, isAfterLast becomes true.
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception ex) {
            // Any database or cursor error is logged and swallowed; rows already added before the
            // failure are still returned.
            Logger.logError(ex);
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 根据用户中心id和相约类型查找列表
     *
     * @param ucId      用户的id
     * @param alarmType 相约的类型
     * @return 相约列表
     */
    public List findByUcAndType(int ucId, int alarmType) {
        // The numeric arguments are passed as decimal strings because selectionArgs only takes
        // strings; ucId 5 and alarmType 0 become "5" and "0". A null sortOrder leaves row order to
        // SQLite.
        return queryList(" uc_id=? and alarm_type=? ", new String[]{
                String.valueOf(ucId), String.valueOf(alarmType)
        }, null);
    }
    
    /**
     * 根据游戏id和相约类型查找列表
     *
     * @param gameId      	游戏的id
     * @param alarmType 	相约的类型
     * @return 相约列表
     */
    public List findByGameAndType(int gameId, int alarmType) {
    	// Same pattern as findByUcAndType, filtered on game_id instead of uc_id.
    	return queryList(" game_id=? and alarm_type=? ", new String[]{
                String.valueOf(gameId), String.valueOf(alarmType)
        }, null);
    }
    
    /**
     * 根据sqlite表的自增id查找通知
     *
     * @param rowId
     *      表的id
     * @return 结果或者null
     */
    public NetGameNotificationInfo findById(int rowId) {
        // Matches the SQLite autoincrement key, so at most one row can match; null when absent or
        // on error.
        return queryFirst("_id=?", new String[]{
                String.valueOf(rowId)
        });
    }

    /**
     * 根据targetId和相约类型查找
     *
     * @param targetId  the id
     * @param alarmType 相约类型
     * @return 通知或者null
     */
    public NetGameNotificationInfo findByTargetAndType(long targetId, int alarmType) {

        // If several rows share this target and alarm type, only the first one the query yields is
        // returned.
        return queryFirst("target_id=? and alarm_type=?",
                new String[]{String.valueOf(targetId), String.valueOf(alarmType)
        });
    }

    /**
     * Looks up a notification by the full combination of game, target, alarm type, gift time and
     * title, returning the first match or null.
     */
    public NetGameNotificationInfo findByKey(int gameId, long targetId, int alarmType,
               long getGiftTime, String title) {
        // All five conditions must match exactly; numbers are compared through their decimal
        // strings, so getGiftTime 1500 is passed as "1500".
        return queryFirst("game_id=? and target_id=? and alarm_type=? and get_gift_time=? and title=? ",
                new String[]{
                    String.valueOf(gameId), String.valueOf(targetId), String.valueOf(alarmType),
                    String.valueOf(getGiftTime), title
                });
    }

    /**
     * 查询，并返回第一个元素
     * @param selection 条件
     * @param selectionArgs 条件参数
     * @return NotificationInfo对象或者null
     */
    private NetGameNotificationInfo queryFirst(String selection, String[] selectionArgs) {
        NetGameNotificationInfo info = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDb();

            // No sort order is given, so which row comes first among several matches is not fixed
            // by this code.
            cursor = db.query("net_game_notification", null,
                    selection,
                    selectionArgs, null, null, null);

            // After a successful moveToFirst the cursor sits on a row, so the inner check always
            // passes; info stays null for an empty result.
            if (null != cursor && cursor.moveToFirst()) {
                if (!cursor.isAfterLast()) {
                    info = new NetGameNotificationInfo();
                    // Same positional mapping as queryList; a change to the column order must be
                    // made in both places.
                    info.rowId = cursor.getInt(0);
                    info.gameId = cursor.getInt(1);
                    info.targetId = cursor.getLong(2);
                    info.alarmType = cursor.getInt(3);
                    info.title = cursor.getString(4);
                    info.content = cursor.getString(5);
                    info.getGiftTime = cursor.getLong(6);
                    info.url = cursor.getString(7);
                    info.status = cursor.getInt(8);
                    info.validStart = cursor.getLong(9);
                    info.validEnd = cursor.getLong(10);
                    info.showStart = cursor.getString(11);
                    info.showEnd = cursor.getString(12);
                    info.ucId = cursor.getInt(13);
                    info.extra = cursor.getString(14);
                }
            }
        } catch (Exception ex) {
            // An error gives null, the same result as no match.
            Logger.logError(ex);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return info;
    }


    /**
     * 插入一条记录
     *
     * @param newNetGameNotificationInfo        a info of NewNetGameNotificationInfo
     * @return 返回id
     */
    public long insert(NetGameNotificationInfo newNetGameNotificationInfo) {
        long newRowId;
        try {
            SQLiteDatabase db = getWritableDb();
            // _id is left out so SQLite assigns the new row id, which is returned.
            ContentValues values = new ContentValues();
            values.put("target_id", newNetGameNotificationInfo.targetId);
            values.put("game_id", newNetGameNotificationInfo.gameId);
            values.put("alarm_type", newNetGameNotificationInfo.alarmType);
            values.put("title", newNetGameNotificationInfo.title);
            values.put("content", newNetGameNotificationInfo.content);
            values.put("get_gift_time", newNetGameNotificationInfo.getGiftTime);
            values.put("url", newNetGameNotificationInfo.url);
            values.put("status", newNetGameNotificationInfo.status);
            values.put("valid_start", newNetGameNotificationInfo.validStart);
            values.put("valid_end", newNetGameNotificationInfo.validEnd);
            values.put("show_start", newNetGameNotificationInfo.showStart);
            values.put("show_end", newNetGameNotificationInfo.showEnd);
            values.put("uc_id", newNetGameNotificationInfo.ucId);
            // The extra field is written to the type_id column, while the queries above read index
            // 14 into extra.
            values.put("type_id", newNetGameNotificationInfo.extra);
            // SQLiteDatabase.insert itself returns -1 when the row cannot be inserted without
            // throwing.
            newRowId = db.insert("net_game_notification", null, values);
        } catch (Exception ex) {
            // -1 also marks failure when an exception is thrown, so callers can test for a
            // negative id in both cases.
            newRowId = -1;
            Logger.logError(ex);
        }
        return newRowId;
    }

    /**
     * 根据对应的targetid和相约类型删除
     *
     * @param targetId targetId
     * @param alarmType 相约类型
     * @return 删除行数
     */
    public int deleteByTargetAndType(long targetId, int alarmType) {
        int rowsDeleted = 0;
        try {
            SQLiteDatabase db = getWritableDb();
            // Returns the number of rows removed; 0 means either no match or a logged error.
            rowsDeleted = db.delete("net_game_notification", "target_id=? and alarm_type=?",
                    new String[]{String.valueOf(targetId), String.valueOf(alarmType)}
            );
        } catch (Exception ex) {
            Logger.logError(ex);
        }
        return rowsDeleted;
    }
    
    /**
     * 根据游戏id和相约类型删除
     *
     * @param gameId 		游戏id
     * @param alarmType 	相约类型
     * @return 删除行数
     */
    public int deleteByGameAndType(int gameId, int alarmType) {
    	int rowsDeleted = 0;
        try {
            SQLiteDatabase db = getWritableDb();
            
            // Removes every notification of the given alarm type for one game; 0 on no match or a
            // logged error.
            rowsDeleted = db.delete("net_game_notification", "game_id=? and alarm_type=?",
            		new String[]{String.valueOf(gameId), String.valueOf(alarmType)}
            );
        } catch (Exception ex) {
            Logger.logError(ex);
        }
        return rowsDeleted;
    }

    /**
     * 根据sqlite表的自增id删除
     *
     * @param rowId
     *           - Int 表的自增id
     * @return 影响行数
     */
    public int deleteById(int rowId) {
        int rowsDeleted = 0;
        try {
            SQLiteDatabase db = getWritableDb();

            // Deletes by the autoincrement key, so the result is 0 or 1 unless an error occurs.
            rowsDeleted = db.delete("net_game_notification",
                    "_id=?",
                    new String[]{String.valueOf(rowId)}
                    );
        } catch (Exception ex) {
            Logger.logError(ex);
        }
        return rowsDeleted;
    }

    /**
     * 删除当前所有的非默认账户的相约
     *
     * @return 删除行数
     */
    public int deleteNonDefault(){
        int rowsDeleted = 0;
        try {
            SQLiteDatabase db = getWritableDb();

            // Removes rows whose uc_id is not 0 and whose alarm_type is 0; rows with uc_id 0 are
            // kept.
            rowsDeleted = db.delete("net_game_notification",
                    "uc_id!=? and alarm_type=?",
                    new String[]{String.valueOf(0),
                            String.valueOf(0)
                    }
            );
        } catch (Exception ex) {
            Logger.logError(ex);
        }
        return rowsDeleted;
    }

    /**
     * 根据对应的targetid和相约类型更新
     *
     * @param values 新的值
     * @param targetId targetId
     * @param alarmType 相约类型
     * @return 更新行数
     */
    public int updateByTargetAndType(ContentValues values,long targetId, int alarmType ) {
        int rowsUpdated = 0;
        try {
            SQLiteDatabase db = getReadableDb();
            // Only the columns present in values are changed, on every row matching target and
            // alarm type; the count of changed rows is returned, 0 on error.
            rowsUpdated = db.update("net_game_notification",
                    values, "target_id=? and alarm_type=?",
                    new String[]{String.valueOf(targetId), String.valueOf(alarmType)});
        } catch (Exception ex) {
            Logger.logError(ex);
        }
        return rowsUpdated;
    }

    /**
     * 批量插入通知数据
     *
     * @param list 列表数据
     * @return 插入耗时
     */
    public long insertBatch(List list) {
        // Start time for the elapsed-time result, in milliseconds.
        long runTime = System.currentTimeMillis();

        SQLiteDatabase db = getWritableDb();

        StringBuilder sql = new StringBuilder();
        // INSERT OR REPLACE deletes any existing row that conflicts with a uniqueness constraint
        // before inserting, so re-sending a notification replaces it instead of failing on such a
        // constraint.
        sql.append("insert or replace into ").append("net_game_notification");
        sql.append("(target_id, game_id, alarm_type, title, content, get_gift_time, url, status, valid_start, valid_end, show_start, show_end, uc_id, type_id");
        sql.append(") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

        // Compiled once and rebound for each item, so the SQL is parsed only once per batch.
        SQLiteStatement s = db.compileStatement(sql.toString());

        // One transaction covers the whole list: either all rows are committed or, if any insert
        // throws, none are.
        db.beginTransaction();
        try {
            for (Iterator i = list.iterator(); i.hasNext(); ) {
                // The list is raw, so each element is cast; an element of another type throws
                // ClassCastException, which rolls back the batch and propagates to the caller.
                NetGameNotificationInfo m = (NetGameNotificationInfo) i.next();
                // All 14 parameters are rebound on each iteration, so no value carries over from
                // the previous item.
                s.bindLong(1, m.targetId);
                s.bindLong(2, m.gameId);
                s.bindLong(3, m.alarmType);
                // bindString does not accept null, so null text fields are stored as empty
                // strings.
                s.bindString(4, m.title == null ? "" : m.title);
                s.bindString(5, m.content == null ? "" : m.content);
                s.bindLong(6, m.getGiftTime);
                s.bindString(7, m.url == null ? "" : m.url);
                s.bindLong(8, m.status);
                s.bindLong(9, m.validStart);
                s.bindLong(10, m.validEnd);
                s.bindString(11, m.showStart == null ? "" : m.showStart);
                s.bindString(12, m.showEnd == null ? "" : m.showEnd);
                s.bindLong(13, m.ucId);
                s.bindString(14, m.extra == null ? "" : m.extra);
                s.executeInsert();
            }
            // Marks the transaction for commit; without this call endTransaction rolls everything
            // back.
            db.setTransactionSuccessful();
        } finally {
            // Runs even when an insert throws, committing only if setTransactionSuccessful was
            // reached; the compiled statement is released afterwards.
            db.endTransaction();
            s.close();
        }

        // Elapsed milliseconds, e.g. a start of 1000 and an end of 1250 give 250.
        runTime = System.currentTimeMillis() - runTime;

        Logger.info("NetGame#inertDateBatch:" + runTime);
        return runTime;
    }


    /**
     * 按照targetIds批量删除
     *
     * @param targetIds
     * 		该参数要求是一串id,id之间用","隔开,如"1,2,3,4",重复不介意
     * @param alarmType 相约类型
     * @return 总是返回0
     */
    public int deleteByTargetIds(String targetIds, int alarmType){
    	try {
            SQLiteDatabase db = getWritableDb();

            // 只接受数字id，避免拼接任意SQL
            StringBuilder ids = new StringBuilder();
            if (targetIds != null) {
                // Each comma-separated token is trimmed and parsed as a long, so " 1, 2,,3 "
                // becomes "1,2,3"; empty tokens are skipped.
                for (String id : targetIds.split(",")) {
                    String trimmed = id.trim();
                    if (trimmed.length() == 0) {
                        continue;
                    }
                    if (ids.length() > 0) {
                        ids.append(",");
                    }
                    // A token that is not a number throws NumberFormatException, which is caught
                    // below, so nothing is deleted by that call.
                    ids.append(Long.parseLong(trimmed));
                }
            }
            
            // For ids "1,2" and alarmType 0 the statement is: delete from net_game_notification
            // where target_id in (1,2) and alarm_type=0.
            StringBuilder sql = new StringBuilder();
            sql.append("delete from ").append("net_game_notification")
            .append(" where ").append("target_id")
            .append(" in (").append(ids).append(") and ");
            sql.append("alarm_type")
            .append("=").append(alarmType);
            
			db.execSQL(sql.toString());
		} catch (Exception e) {
			Logger.logError(e);
			e.printStackTrace();
		}
    	// The number of deleted rows is not reported; 0 is returned in every case.
    	return 0;
    }
}
