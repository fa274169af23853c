/*
 * Keeps update-type notifications in the notifications_tb table, keyed by the code column, and
 * converts rows to and from AppUpdateInfo. insertIgnore adds a row only when none conflicts,
 * update and updateByCode rewrite every column of the row with a given code, updateStatusByCode
 * changes only its status, and the query methods return one AppUpdateInfo or a list of them.
 * Numeric values are mostly concatenated into the SQL text while text values are bound as
 * arguments, and every method catches and logs exceptions rather than throwing them.
 */
package cn.lanvitor.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DatabaseProvider;
import cn.lanvitor.model.pojo.AppUpdateInfo;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * update类型的通知,DAO
 *
 */
public class NotificationDao extends BaseDao {

    /**
     * Private constructor; binds the DAO to the shared DatabaseProvider for the application.
     */
    private NotificationDao() {
        super(DatabaseProvider.getInstance(NineGameClientApplication.getInstance()));
    }

    /**
     * 插入一条通知，已存在时忽略
     *
     * @param entity 通知内容
     */
    public void insertIgnore(AppUpdateInfo entity) {

        SQLiteDatabase db = getWritableDb();
        try {
            final StringBuilder sql = JsonUtils.obtainStringBuilder();
            // INSERT OR IGNORE skips the insert when it would break a uniqueness constraint, so an
            // existing notification is kept unchanged rather than replaced.
            sql.append("INSERT OR IGNORE INTO ")
                    .append("notifications_tb")
                    .append(" (code, type, title, content, show_time, url, status, valid_start, valid_end, show_start, show_end")
                    .append(") VALUES ").append("(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            // Arguments follow the column list: code takes entity.type2, type takes entity.id and
            // show_time takes entity.fileSize. String.valueOf stores a null text field as the text
            // "null".
            db.execSQL(sql.toString(), new Object[]{
                    String.valueOf(entity.type2), String.valueOf(entity.id),
                    String.valueOf(entity.title), String.valueOf(entity.content),
                    String.valueOf(entity.fileSize),
                    String.valueOf(entity.url),
                    String.valueOf(entity.status),
                    String.valueOf(entity.validStart),
                    String.valueOf(entity.validEnd),
                    String.valueOf(entity.showStart),
                    String.valueOf(entity.showEnd)
            });
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * 更新一条记录的状态
     *
     * @param code   code
     * @param status 状态
     */
    public boolean updateStatusByCode(int code, int status) {
        SQLiteDatabase db = getWritableDb();
        boolean result = true;
        try {
            final StringBuilder sql = new StringBuilder();
            // For code 7 and status 2 this builds: UPDATE notifications_tb SET status=2 WHERE
            // code=7.
            sql.append("UPDATE ")
                    .append("notifications_tb")
                    .append(" SET ")
                    .append("status")
                    .append("=").append(status).append(" WHERE ")
                    .append("code")
                    .append("=").append(code);
            db.execSQL(sql.toString());
        } catch (Exception ex) {
            result = false;
            Logger.logError(ex);
        }

        // true means no exception occurred, not that a row matched, because execSQL reports no row
        // count.
        return result;
    }

    /**
     * 更新update通知
     *
     * @param updateInfo 通知内容
     * @return 成功失败
     */
    public boolean update(AppUpdateInfo updateInfo) {
        // Uses the same field-to-column mapping as insertIgnore, type2 as the code and id as the
        // type, so an object inserted and later updated addresses the same row.
        return updateByCode(updateInfo.type2, updateInfo.id, updateInfo.title,
                updateInfo.content, updateInfo.fileSize, updateInfo.url, updateInfo.status,
                updateInfo.validStart, updateInfo.validEnd, updateInfo.showStart, updateInfo.showEnd);
    }

    /**
     * 根据code更新一条记录
     *
     * @param code
     *          - Int 更新通知的code
     * @param type
     *          - Int 更新通知的类型
     * @param title
     *          - String 标题
     * @param content
     *          - String 详情
     * @param showTime
     *            - long 消息显示时间
     * @param status
     *          - Int 状态
     * @param showStart
     *          - String 显示时间开始
     * @param showEnd
     *          - String 显示时间结束
     * @param validStart
     *          - long 有效期开始
     * @param validEnd
     *          - long 有效期结束
     *
     */
    public boolean updateByCode(int code, int type, String title, String content, long showTime,
                                String url, int status, long validStart, long validEnd, String showStart, String showEnd) {
        SQLiteDatabase db = getWritableDb();
        boolean result = true;
        try {
            final StringBuilder sql = new StringBuilder();
            // Integers and longs are inlined into the statement, while the five text columns use ?
            // placeholders bound in the order title, content, url, show_start, show_end.
            sql.append("UPDATE ")
                    .append("notifications_tb")
                    .append(" SET ")
                    .append("type")
                    .append("=").append(type)
                    .append(" , ")
                    .append("title")
                    .append("=?")
                    .append(" , ")
                    .append("content")
                    .append("=?")
                    .append(" , ")
                    .append("show_time")
                    .append("=").append(showTime)
                    .append(" , ")
                    .append("url")
                    .append("=?")
                    .append(" , ")
                    .append("status")
                    .append("=").append(status)
                    .append(" , ")
                    .append("valid_start")
                    .append("=").append(validStart)
                    .append(" , ")
                    .append("valid_end")
                    .append("=").append(validEnd)
                    .append(" , ")
                    .append("show_start")
                    .append("=?")
                    .append(" , ")
                    .append("show_end")
                    .append("=?")
                    .append(" WHERE ").append("code")
                    .append("=").append(code);
            // The argument order must follow the order of the ? marks above; String.valueOf turns
            // null values into the text "null".
            db.execSQL(sql.toString(), new Object[]{
                    String.valueOf(title), String.valueOf(content), String.valueOf(url),
                    String.valueOf(showStart), String.valueOf(showEnd)
            });
        } catch (Exception ex) {
            result = false;
            Logger.logError(ex);
        }

        // false only when an exception was thrown; a code that matches no row still returns true.
        return result;
    }


    /**
     * 根据状态和类型查询update通知
     *
     * @param status     状态
     * @param updateType 类型
     * @return 通知列表
     */
    public List queryByStatus(int status, Integer updateType) {
        List result = new ArrayList();
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDb();
        try {
            final StringBuilder sql = new StringBuilder();
            // Status is always filtered; the type condition is added only when updateType is
            // non-null, e.g. status 1 and type 3 give WHERE status=1 and type=3.
            sql.append("SELECT ")
                    .append("code, type, title, content, show_time, url, status, valid_start, valid_end, show_start, show_end")
                    .append(" FROM ").append("notifications_tb")
                    .append(" WHERE ").append("status")
                    .append("=").append(status).append(" ");

            if (null != updateType) {
                sql.append("  and ").append("type")
                        .append("=").append(updateType);
            }

            cursor = db.rawQuery(sql.toString(), null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Columns are read by index in the order listed in the SELECT and passed in
                    // that order to the AppUpdateInfo constructor.
                    result.add(new AppUpdateInfo(cursor.getInt(0), cursor.getInt(1),
                            cursor.getString(2), cursor.getString(3),
                            cursor.getLong(4), cursor.getString(5), cursor.getInt(6),
                            cursor.getLong(7), cursor.getLong(8), cursor.getString(9), cursor.getString(10)));
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            // On error the rows read so far are returned.
            Logger.logError(ex);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 根据通知id查询
     *
     * @param code code
     * @return 查询到的对象
     */
    public AppUpdateInfo findByCode(int code) {
        AppUpdateInfo result = null;
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDb();
        try {
            final StringBuilder sql = new StringBuilder();
            sql.append("SELECT ")
                    .append("code, type, title, content, show_time, url, status, valid_start, valid_end, show_start, show_end")
                    .append(" FROM ").append("notifications_tb")
                    .append(" WHERE ").append("code")
                    .append("=").append(code).append(" ");

            cursor = db.rawQuery(sql.toString(), null);
            // Only the first matching row is used; result stays null when nothing matches or on
            // error.
            if (cursor.moveToFirst()) {
                result = new AppUpdateInfo(cursor.getInt(0), cursor.getInt(1),
                        cursor.getString(2), cursor.getString(3),
                        cursor.getLong(4), cursor.getString(5), cursor.getInt(6),
                        cursor.getLong(7), cursor.getLong(8), cursor.getString(9), cursor.getString(10));
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 查询当前所有的通知，由于都是要显示在通知栏里面，所以不添加分页功能
     *
     * @return 查询到的通知列表
     */
    public List queryAll() {
        List result = new ArrayList();
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDb();
        try {
            final StringBuilder sql = new StringBuilder();
            sql.append("SELECT ")
                    .append("code, type, title, content, show_time, url, status, valid_start, valid_end, show_start, show_end")
                    .append(" FROM ").append("notifications_tb");

            // No WHERE or ORDER BY: every row is returned, in whatever order SQLite yields it.
            cursor = db.rawQuery(sql.toString(), null);
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    result.add(new AppUpdateInfo(cursor.getInt(0), cursor.getInt(1),
                            cursor.getString(2), cursor.getString(3),
                            cursor.getLong(4), cursor.getString(5), cursor.getInt(6),
                            cursor.getLong(7), cursor.getLong(8), cursor.getString(9), cursor.getString(10)));
                    cursor.moveToNext();
                }
            }

        } catch (Exception ex) {
            Logger.logError(ex);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // Empty list when the table is empty or the query fails.
        return result;
    }


}
