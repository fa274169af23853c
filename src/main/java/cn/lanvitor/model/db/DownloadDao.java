/*
 * Stores per-game download state in two SQLite tables: download_list_new2 for ordinary downloads
 * and download_list_packet_new for full-package records. The database handles come from BaseDao.
 * Writers first check for an existing row with SELECT 1 and then use INSERT OR IGNORE. Progress is
 * written afterwards by UPDATE statements assembled at run time, whose SET clause leaves out any
 * argument equal to -1. Readers map cursor columns by position into DownloadRecord objects,
 * HashMaps or JSONObject progress summaries, some of them joining or unioning the two tables. A
 * static lock serializes the insert, bulk-load and progress-sum paths, and most methods catch
 * their own exceptions and signal failure through return values such as false, -1, null or a
 * partly filled map.
 */
package cn.lanvitor.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.NativeUtil;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DatabaseProvider;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Table and column names are written as literals inside each query, and results are read back by
 * cursor index. A schema change therefore has to be mirrored in every method that selects the
 * affected columns.
 */
public class DownloadDao extends BaseDao {
    /**
     * Private, so only code inside this class can create an instance; the database comes from the
     * DatabaseProvider instance tied to the application object.
     */
    private DownloadDao() {
        super(DatabaseProvider.getInstance(NineGameClientApplication.getInstance()));
    }
    /**
     * Static, so one monitor is shared by every DownloadDao instance. insertRecord,
     * savePacketRecord, the three load methods, hasAnyRecord, getAllProgress and getTotalProgress
     * synchronize on it; the remaining methods run without it.
     */
    private static final Object lock = new Object();
    
    /**
     * 添加新的下载记录, 只有在记录不存在的时候才执行insert操作
     * 
     * @return 是否新增了纪录（出错时也返回true）
     */
    public boolean insertRecord(DownloadRecord downloadedApp) {
        // Holding the lock makes the existence check and the UPDATE or INSERT that follows a
        // single step for callers of the locked methods, so two of them cannot both see no row and
        // both insert.
        synchronized (lock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getWritableDb();
                StringBuilder query = JsonUtils.obtainStringBuilder();
                query.append("SELECT 1 FROM download_list_new2 WHERE ");
                query.append("game_id=").append(downloadedApp.gameId);
                query.append(" AND pkg_name=?");
                String sql = query.toString();
                // The existence check inlines game_id as a number and binds pkg_name to
                // String.valueOf(downloadedApp.downloadUrl); the same one-element array is reused
                // by the UPDATE in the found branch.
                String[] urlArgs = new String[] { String.valueOf(downloadedApp.downloadUrl) };
                cursor = db.rawQuery(sql, urlArgs);
                // Row found: only a row whose state is 2 is switched to state 0, rows in any other
                // state are left untouched, and false is returned because no record was added.
                if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                    query.delete(0, query.length());
                    query.append("UPDATE download_list_new2 SET ");
                    query.append("state=").append(0);
                    query.append(" WHERE game_id=").append(downloadedApp.gameId);
                    query.append(" AND pkg_name=?");
                    query.append(" AND state=").append(2);
                    // execSQL with the same argument array binds that value to the pkg_name
                    // placeholder of the UPDATE.
                    db.execSQL(query.toString(), urlArgs);
                    return false;
                } else {
                    query.delete(0, query.length());
                    // With INSERT OR IGNORE a constraint conflict is dropped without an exception,
                    // so true is returned even when no row was actually written.
                    query.append("INSERT OR IGNORE INTO download_list_new2 ");
                    query.append("(game_id, pkg_name, app_name, version_name, version_code, ");
                    query.append("app_url, app_dest_path, app_icon_url, app_icon_dest_path, ");
                    query.append("signature, file_length, game_type, category, id, ch_id, is_default_ch ,");
                    query.append(" old_game_id) VALUES (");
                    // Values pair with columns by position. game_id takes gameId; the nine
                    // placeholders fill pkg_name through signature from the first nine bindArgs;
                    // file_length takes endTime and game_type takes errorCode; category takes the
                    // tenth bind value. id takes status, ch_id takes the eleventh value,
                    // is_default_ch takes flags and old_game_id takes network. Reordering either
                    // the column list or bindArgs breaks this pairing.
                    query.append(downloadedApp.gameId).append(", ");
                    query.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ");
                    query.append(downloadedApp.endTime).append(", ");
                    query.append(downloadedApp.errorCode).append(", ?, ");
                    query.append(downloadedApp.status).append(", ?");
                    // TextUtils.isEmpty treats null and the empty string alike, so both are stored
                    // as an empty ch_id.
                    String chId = TextUtils.isEmpty(downloadedApp.source)?"":downloadedApp.source;
                    query.append(", ").append(downloadedApp.flags).append(", ");
                    query.append(downloadedApp.network).append(" )");
                    // Eleven values: nine for the placeholder run, then errorMessage for category
                    // and chId for ch_id.
                    Object[] bindArgs = new Object[] {
                            String.valueOf(downloadedApp.downloadUrl),
                            String.valueOf(downloadedApp.savePath),
                            String.valueOf(downloadedApp.packageName),
                            String.valueOf(downloadedApp.versionCode),
                            String.valueOf(downloadedApp.md5),
                            String.valueOf(downloadedApp.label),
                            String.valueOf(downloadedApp.iconUrl),
                            String.valueOf(downloadedApp.category),
                            String.valueOf(downloadedApp.tag),
                            String.valueOf(downloadedApp.errorMessage),
                            chId
                    };
                    db.execSQL(query.toString(), bindArgs);
                    return true; 
                }
            } catch (Exception e) {
                // After an error control falls through to the final return true, so a caller gets
                // the same answer as for a successful insert.
                Logger.error(e);
            } finally {
                // The finally block also runs on the two returns inside try, so the cursor is
                // closed on every path.
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return true;
    }
    
    /**
     * 保存全包记录信息
     */
    public boolean savePacketRecord(DownloadRecord downloadedApp) {
        // Same lock as insertRecord, so the id check and the insert for the packet table do not
        // interleave with the other locked methods.
        synchronized (lock) {
            Cursor cursor = null;
            // result starts at 1, meaning no existing row, and drops to 0 once a row with this id
            // is found; both return statements turn it into a boolean.
            int result = 1;
            try {
                SQLiteDatabase db = getWritableDb();
                StringBuilder query = JsonUtils.obtainStringBuilder();
                // Packet rows are looked up by the id column, which is filled from
                // downloadedApp.status both here and in the INSERT below.
                query.append("SELECT 1 FROM download_list_packet_new WHERE ");
                query.append("id=").append(downloadedApp.status);
                String sql = query.toString();
                // No bind arguments are needed because the id is written into the SQL as a number.
                cursor = db.rawQuery(sql, null);
                
                // Unlike insertRecord, finding a row does not end the method: state 2 is reset to
                // 0 and execution still continues to the INSERT OR IGNORE.
                if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                    query.delete(0, query.length());
                    query.append("UPDATE download_list_packet_new SET ");
                    query.append("state=").append(0);
                    query.append(" WHERE id=").append(downloadedApp.status);
                    query.append(" AND state=").append(2);
                    // The UPDATE has no placeholders, so the one-argument execSQL is used.
                    db.execSQL(query.toString());
                    result = 0;
                }

                // The insert runs in both branches; when a row already exists, the table's
                // constraints together with OR IGNORE decide whether anything is added.
                query.delete(0, query.length());
                query.append("INSERT OR IGNORE INTO download_list_packet_new ");
                query.append("(id, game_id, pkg_name, app_name, version_name, version_code, ");
                query.append("app_url, app_dest_path, app_icon_url, app_icon_dest_path, ");
                query.append("signature, game_type, category, versionUpdateDesc) VALUES (");
                // Values pair with columns by position. id takes status and game_id takes gameId;
                // the nine placeholders fill pkg_name through signature; game_type takes
                // errorCode. The last two placeholders fill category with errorMessage and
                // versionUpdateDesc with fileName.
                query.append(downloadedApp.status).append(", ");
                query.append(downloadedApp.gameId).append(", ");
                query.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ");
                query.append(downloadedApp.errorCode).append(", ?, ?)");
                // 描述文本可能含单引号，以参数形式绑定
                Object[] bindArgs = new Object[] {
                        String.valueOf(downloadedApp.downloadUrl),
                        String.valueOf(downloadedApp.savePath),
                        String.valueOf(downloadedApp.packageName),
                        String.valueOf(downloadedApp.versionCode),
                        String.valueOf(downloadedApp.md5),
                        String.valueOf(downloadedApp.label),
                        String.valueOf(downloadedApp.iconUrl),
                        String.valueOf(downloadedApp.category),
                        String.valueOf(downloadedApp.tag),
                        String.valueOf(downloadedApp.errorMessage),
                        String.valueOf(downloadedApp.fileName)
                };
                db.execSQL(query.toString(), bindArgs);
                // Example: with no existing row result stays 1 and true is returned; with an
                // existing row it is 0 and false is returned, even though the INSERT statement
                // also ran.
                return result==1?true:false;
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            // Reached only after an exception: true if it happened before a matching row was
            // found, false if it happened after.
            return result==1?true:false;
        }
    }
    
    /**
     * 删除指定id的全包记录
     */
    public int deletePacket(int id) {
        // Returns the row count from SQLiteDatabase.delete, which is 0 when no row has this id,
        // and -1 only when an exception was caught.
        int result = -1;
        try {
            SQLiteDatabase db = getWritableDb();
            StringBuilder query = new StringBuilder(64);
            query.append("id=").append(id);
            result = db.delete("download_list_packet_new", query.toString(), null);
        } catch (Exception e) {
            Logger.error(e);
        }
        return result;
    }

    /**
     * 获取下载记录
     */
    public HashMap loadRecords() {
        // Keyed by AppUtils.concatIdAndString(gameId, packageName). Each later put replaces an earlier one
        // with the same key.
        HashMap map = new HashMap();
        // The SELECT lists 18 columns and the loop reads them back at indices 0 to 17, so a column
        // added to the query must be read at its matching index.
        synchronized (lock) {
            Cursor cursor = null;
            try {
                StringBuilder query = new StringBuilder();
                query.append("SELECT game_id, pkg_name");
                query.append(", app_name, version_name");
                query.append(", version_code, app_url");
                query.append(", app_dest_path, app_icon_url");
                query.append(", app_icon_dest_path, signature");
                query.append(", downloaded_bytes, file_length");
                query.append(", state, error_state");
                // strftime('%s', timestamp) turns the stored timestamp into seconds since the Unix
                // epoch, which getLong(14) reads as the record time; the raw column is used only
                // for ordering.
                query.append(", strftime('%s', timestamp), ");
                query.append("game_type, category");
                query.append(", id");

                query.append(" FROM download_list_new2");
                // Rows arrive newest first, so when two rows share a key, the last put, and the
                // entry kept, is the older row.
                query.append(" ORDER BY timestamp DESC");

                String sql = query.toString();

                cursor = getReadableDb().rawQuery(sql, null);
                
                // On an empty table moveToFirst returns false and the map is returned empty;
                // otherwise the loop walks until isAfterLast.
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        int gameId = cursor.getInt(0);
                        String packageName = cursor.getString(1);
                        String label = cursor.getString(2);
                        String versionName = cursor.getString(3);
                        int versionCode = cursor.getInt(4);
                        String appUrl = cursor.getString(5);
                        String appDestPath = cursor.getString(6);
                        String iconUrl = cursor.getString(7);
                        String iconDestPath = cursor.getString(8);
                        String md5 = cursor.getString(9);
                        long downloadedBytes = cursor.getLong(10);
                        long fileLength = cursor.getLong(11);
                        int downloadStatus = cursor.getInt(12);
                        int errorStatus = cursor.getInt(13);
                        long timestamp = cursor.getLong(14);
                        int gameType = cursor.getInt(15);
                        String category = cursor.getString(16);
                        int packetId = cursor.getInt(17);
                        
                        // The two arguments after category are fixed at 0 and null here, and the
                        // id column is passed last as packetId.
                        DownloadRecord downloadRecord = new DownloadRecord(gameId, packageName, 
                                label, versionName, versionCode, appUrl, appDestPath, iconUrl, 
                                iconDestPath, md5, downloadedBytes, fileLength, downloadStatus,
                                errorStatus, timestamp, gameType, category, 0, null, packetId);
                        // Records from different tables or methods can be matched because they use
                        // the same game id plus package name key.
                        String key = AppUtils.concatIdAndString(gameId, packageName);
                        map.put(key, downloadRecord);
                        
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // After an error the entries read so far stay in the map and are returned.
                Logger.error(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return map;
    }
    
    /**
     * 获取当前下载未完成的下载
     */
    public List loadUnfinishedRecords() {
        Cursor cursor = null;
        List list = new ArrayList();
        // Unions both tables, each limited to states 0, 1, 9, 4, 7 and 8. UNION drops rows that
        // are equal in game_id, pkg_name, state and timestamp, so a main row and a packet row with
        // the same four values appear once.
        synchronized (lock) {
            try {
                StringBuffer sb = new StringBuffer();
                sb.append("SELECT ");
                sb.append("game_id, pkg_name, state, strftime('%s', timestamp)");
                sb.append(" FROM (");
                sb.append("SELECT game_id, pkg_name, state, timestamp");
                sb.append(" FROM download_list_new2 ")
                    .append("where state in (")
                    .append(0).append(", ")
                    .append(1).append(", ")
                    .append(9).append(", ")
                    .append(4).append(", ")
                    .append(7).append(", ")
                    .append(8).append(") ");
                
                sb.append("UNION ");
                sb.append("SELECT game_id, pkg_name, state, timestamp");
                sb.append(" FROM download_list_packet_new")
                    .append(" ").append(" where state in (")
                    .append(0).append(", ")
                    .append(1).append(", ")
                    .append(9).append(", ")
                    .append(4).append(", ")
                    .append(7).append(", ")
                    .append(8).append(")) ");

                // Sorted oldest first by the inner timestamp column, while the outer SELECT
                // returns that value as epoch seconds.
                sb.append("ORDER BY timestamp ASC");
                String sql = sb.toString();

                cursor = getReadableDb().rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Only four fields are set, and they are not the fields the column names
                        // suggest: downloadUrl gets pkg_name, progress gets state and totalBytes
                        // gets the timestamp in seconds. Callers of this list must read those
                        // fields that way.
                        DownloadRecord downinfo = new DownloadRecord();
                        downinfo.gameId = cursor.getInt(0);
                        downinfo.downloadUrl = cursor.getString(1);
                        downinfo.progress = cursor.getInt(2);
                        downinfo.totalBytes = cursor.getLong(3);
                        list.add(downinfo);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        // After an exception the list holds the records read before it.
        return list;
    }
    
    /**
     * 获取全包记录
     */
    public HashMap loadPacketRecords() {
        // Uses the same concatIdAndString key as loadRecords. Rows again come newest first, so for
        // duplicate game and package pairs the oldest row is what remains.
        HashMap map = new HashMap();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                StringBuilder query = new StringBuilder();
                // Eighteen columns are read back at indices 0 to 17; unlike loadRecords, id comes
                // first and no timestamp is selected.
                query.append("SELECT id, game_id");
                query.append(", pkg_name, app_name");
                query.append(", version_name, version_code");
                query.append(", app_url, app_dest_path");
                query.append(", app_icon_url, app_icon_dest_path");
                query.append(", signature");
                query.append(", downloaded_bytes, file_length");
                query.append(", state, error_state");
                query.append(", game_type, category");
                query.append(", versionUpdateDesc");
 
                query.append(" FROM download_list_packet_new");
                query.append(" ORDER BY timestamp DESC");

                String sql = query.toString();

                cursor = getReadableDb().rawQuery(sql, null);
                
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                    	int id = cursor.getInt(0);
                        int gameId = cursor.getInt(1);
                        String packageName = cursor.getString(2);
                        String label = cursor.getString(3);
                        String versionName = cursor.getString(4);
                        int versionCode = cursor.getInt(5);
                        String appUrl = cursor.getString(6);
                        String appDestPath = cursor.getString(7);
                        String iconUrl = cursor.getString(8);
                        String iconDestPath = cursor.getString(9);
                        String md5 = cursor.getString(10);
                        long downloadedBytes = cursor.getLong(11);
                        long fileLength = cursor.getLong(12);
                        int downloadStatus = cursor.getInt(13);
                        int errorStatus = cursor.getInt(14);
                        int gameType = cursor.getInt(15);
                        String category = cursor.getString(16);
                        String versionUpdateDesc = cursor.getString(17);
                        
                        // After category this passes 1 and the stored update description, then id,
                        // an empty string and two zeros, the same trailing values findPacketRecord
                        // uses.
                        DownloadRecord downloadRecord = new DownloadRecord(gameId, packageName, 
                                label, versionName, versionCode, appUrl, appDestPath, iconUrl, 
                                iconDestPath, md5, downloadedBytes, fileLength, downloadStatus,
                                errorStatus, gameType, category, 1, versionUpdateDesc, id, "", 0, 0);
                        String key = AppUtils.concatIdAndString(gameId, packageName);
                        map.put(key, downloadRecord);
                        
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return map;
    }

    /**
     * 更新下载信息，压缩包大小，下载状态
     */
    public boolean updateRecord(int gameId, String packageName, long downloadedCount, long contentLength, int status) {
        // Delegates with errorState 100, so every call through this overload also writes
        // error_state=100 alongside the other values that are not -1.
        return updateRecord(gameId, packageName, downloadedCount, contentLength, status, 100);
    }
    
    /**
     * 设置下载信息，值为-1的项不更新
     */
    public boolean updateRecord(int gameId, String packageName, long downloadedCount, long contentLength, int status, int errorState) {
        // Each argument equal to -1 is left out of the SET clause. The first value that is not -1
        // starts the UPDATE text and later ones are joined with a comma. Example: (5, "a.b", -1,
        // 2048, 1, -1) builds UPDATE download_list_new2 SET file_length=2048, state=1 WHERE
        // game_id=5 AND pkg_name='a.b'.
        try {
            SQLiteDatabase db = getWritableDb();
            StringBuilder query = null;
            if (downloadedCount != -1) {
                query = new StringBuilder("UPDATE ");
                query.append("download_list_new2");
                query.append(" SET ").append("downloaded_bytes");
                query.append('=').append(downloadedCount);
            }
            if (contentLength != -1) {
                if (null != query) {
                    query.append(", ");
                } else {
                    query = new StringBuilder("UPDATE ");
                    query.append("download_list_new2");
                    query.append(" SET ");
                }
                query.append("file_length");
                query.append('=').append(contentLength);
            }
            if (status != -1) {
                if (null != query) {
                    query.append(", ");
                } else {
                    query = new StringBuilder("UPDATE ");
                    query.append("download_list_new2");
                    query.append(" SET ");
                }
                query.append("state").append('=').append(status);
            }
            
            if (errorState != -1) {
                if (null != query) {
                    query.append(", ");
                } else {
                    query = new StringBuilder("UPDATE ");
                    query.append("download_list_new2");
                    query.append(" SET ");
                }
                query.append("error_state").append('=').append(errorState);
            }
            
            // When every argument is -1 no statement runs and false is returned; true means the
            // UPDATE was executed, not that any row matched.
            if (query != null) {
                query.append(" WHERE ");
                query.append("game_id").append('=').append(gameId);
                query.append(" AND ");
                query.append("pkg_name").append("='");
                // Here the package name is written between single quotes after passing through
                // JsonUtils.escape, whereas the other methods bind it as an argument.
                query.append(JsonUtils.escape(packageName)).append('\'');
                String sql = query.toString();
                db.execSQL(sql);
                return true;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }
    
    /**
     * 更新全包下载信息，压缩包大小，下载状态
     */
    public boolean updatePacketRecord(int id, long downloadedCount, long contentLength, int status) {
        // Delegates with errorState 100, as the updateRecord overload does for the main table.
        return updatePacketRecord(id, downloadedCount, contentLength, status, 100);
    }
    
    /**
     * 设置全包下载信息，值为-1的项不更新
     */
    public boolean updatePacketRecord(int id, long downloadedCount, long contentLength, int status, int errorState) {
        // Same rule of skipping -1 values as updateRecord, but rows are matched only by packet id.
        // Example: (7, 500, -1, -1, -1) builds UPDATE download_list_packet_new SET
        // downloaded_bytes=500 WHERE id=7.
        try {
            SQLiteDatabase db = getWritableDb();
            StringBuilder query = null;
            if (downloadedCount != -1) {
                query = new StringBuilder("UPDATE ");
                query.append("download_list_packet_new");
                query.append(" SET ").append("downloaded_bytes");
                query.append('=').append(downloadedCount);
            }
            if (contentLength != -1) {
                if (null != query) {
                    query.append(", ");
                } else {
                    query = new StringBuilder("UPDATE ");
                    query.append("download_list_packet_new");
                    query.append(" SET ");
                }
                query.append("file_length");
                query.append('=').append(contentLength);
            }
            if (status != -1) {
                if (null != query) {
                    query.append(", ");
                } else {
                    query = new StringBuilder("UPDATE ");
                    query.append("download_list_packet_new");
                    query.append(" SET ");
                }
                query.append("state").append('=').append(status);
            }
            
            if (errorState != -1) {
                if (null != query) {
                    query.append(", ");
                } else {
                    query = new StringBuilder("UPDATE ");
                    query.append("download_list_packet_new");
                    query.append(" SET ");
                }
                query.append("error_state").append('=').append(errorState);
            }
            
            // As in updateRecord, with all four values at -1 nothing is executed and the result is
            // false.
            if (query != null) {
                query.append(" WHERE ");
                query.append("id").append('=').append(id);
                String sql = query.toString();
                db.execSQL(sql);
                return true;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * 删除指定的下载记录
     */
    public int deleteRecord(int gameId, String packageName) {
        int result = -1;
        try {
            SQLiteDatabase db = getWritableDb();
            StringBuilder query = new StringBuilder(64);
            query.append("game_id").append('=').append(gameId);
            query.append(" AND ");
            query.append("pkg_name").append("=?");
            // String.valueOf turns a null packageName into the text "null", so a null argument
            // matches only a row stored with that text. The result is the number of rows deleted,
            // or -1 after an exception.
            result = db.delete("download_list_new2", query.toString(),
                    new String[] { String.valueOf(packageName) });
        } catch (Exception e) {
            Logger.error(e);
        }
        return result;
    }

    /**
     * 将状态为0或1的下载记录更新为状态9，全包也一样
     */
    public boolean pauseUnfinished() {
        // The two tables are updated by separate statements with no transaction. If the second one
        // fails, the first stays applied and the method returns false.
        try {
            SQLiteDatabase db = getWritableDb();
            StringBuilder query = new StringBuilder();
            query.append("UPDATE ").append("download_list_new2");
            query.append(" SET ").append("state").append('=').append(
                    9);
            query.append(" WHERE ").append("state").append('=').append(
                    0);
            query.append(" OR ").append("state").append('=').append(
                    1);
            // execSQL每次只执行一条语句，两张表分开更新
            db.execSQL(query.toString());
            query.delete(0, query.length());
            query.append("UPDATE ").append("download_list_packet_new");
            query.append(" SET ").append("state").append('=').append(
                    9);
            query.append(" WHERE ").append("state").append('=').append(
                    0);
            query.append(" OR ").append("state").append('=').append(
                    1);
            
            String sql = query.toString();
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }
    
    /**
     * 将状态为5或6的记录重置为状态3，全包也一样
     */
    public boolean resetErrorStates() {
        // Same two-statement pattern as pauseUnfinished, main table first. An error between the
        // two returns false with only download_list_new2 changed.
        try {
            SQLiteDatabase db = getWritableDb();
            StringBuilder query = new StringBuilder();
            query.append("UPDATE ").append("download_list_new2");
            query.append(" SET ").append("state").append('=').append(
                    3);
            query.append(" WHERE ").append("state").append('=').append(
                    5);
            query.append(" OR ").append("state").append('=').append(
                    6);
            
            String sql = query.toString();
            db.execSQL(sql);
            
            query.delete(0, query.length());
            query.append("UPDATE ").append("download_list_packet_new");
            query.append(" SET ").append("state").append('=').append(
                    3);
            query.append(" WHERE ").append("state").append('=').append(
                    5);
            query.append(" OR ").append("state").append('=').append(
                    6);
            sql = query.toString();
            db.execSQL(sql);
            
            return true;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    public int countAllRecords() {
        // When countAll is true the status argument is never read, so the -1 passed here has no
        // effect.
        return countRecords(-1, true);
    }

    /**
     * Counts only download_list_new2, never the packet table. With countAll false and status 3 the
     * SQL is SELECT COUNT(*) FROM download_list_new2 WHERE state=3. Both an error and an empty
     * result return 0.
     */
    private int countRecords(int status, boolean countAll) {
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT COUNT(*) FROM ");
            query.append("download_list_new2");
            query.append(' ');
            if (!countAll) {
                query.append("WHERE ").append("state");
                query.append('=').append(status);
            }
            String sql = query.toString();

            cursor = getReadableDb().rawQuery(sql, null);

            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 文件已不存在的记录：已下载字节清零，状态置为9（状态7、8除外）
     */
    public void markMissingFiles() {
        // Each row of download_list_new2 is checked with NativeUtil.fileExists on its
        // app_dest_path. For every missing file, rows in both tables with the same game_id and
        // pkg_name get downloaded_bytes=0 and state=9, except rows in state 7 or 8, which keep
        // their values. No lock or transaction is used, so each update commits on its own.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDb();

            StringBuilder query = new StringBuilder();
            query.append("SELECT ");
            query.append("game_id").append(", ");
            query.append("pkg_name").append(", ");
            query.append("app_dest_path");
            query.append(" FROM ");
            query.append("download_list_new2");
            String sql = query.toString();
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                // One builder is reused for both statements of each row and is cleared after each
                // execSQL.
                query = new StringBuilder();
                while (!cursor.isAfterLast()) {
                    int gameId = cursor.getInt(0);
                    String packageName = cursor.getString(1);
                    String filePath = cursor.getString(2);
                    if (!NativeUtil.fileExists(filePath)) {
                        query.append("UPDATE ");
                        query.append("download_list_new2");
                        query.append(" SET ");
                        query.append("downloaded_bytes").append("=0, ");
                        query.append("state").append('=');
                        query.append(9);
                        query.append(" WHERE ").append("game_id").append('=');
                        query.append(gameId);
                        query.append(" AND ").append("pkg_name").append("=? ");
                        query.append("AND ").append("state").append(" not in(")
                                .append(8).append(", ")
                                .append(7).append(")");
                        sql = query.toString();
                        // The same one-element array binds pkg_name in both UPDATE statements.
                        Object[] pkgArgs = new Object[] { String.valueOf(packageName) };
                        db.execSQL(sql, pkgArgs);
                        query.delete(0, query.length());
                        
                        query.append("UPDATE ");
                        query.append("download_list_packet_new");
                        query.append(" SET ");
                        query.append("downloaded_bytes").append("=0, ");
                        query.append("state").append('=');
                        query.append(9);
                        // The packet table is matched by the download row's game_id and pkg_name,
                        // not by an id, so every packet row for that game and package is reset.
                        query.append(" WHERE ").append("game_id").append('=');
                        query.append(gameId);
                        query.append(" AND ").append("pkg_name").append("=? ");
                        query.append("AND ").append("state").append(" not in(")
                        .append(8).append(", ")
                        .append(7).append(")");
                        sql = query.toString();
                        db.execSQL(sql, pkgArgs);
                        query.delete(0, query.length());
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 根据gameId和包名找到指定的下载记录
     */
    public DownloadRecord findRecord(int gameId, String packageName) {
        // Selects 20 columns but reads only indices 2 to 19. game_id and package name in the
        // result come from the parameters, and only the first matching row is used.
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder("SELECT ");
            query.append("game_id").append(", ");
            query.append("pkg_name").append(", ");
            query.append("app_name").append(", ");
            query.append("version_name").append(", ");
            query.append("version_code").append(", ");
            query.append("app_url").append(", ");
            query.append("app_dest_path").append(", ");
            query.append("app_icon_url").append(", ");
            query.append("app_icon_dest_path").append(", ");
            query.append("signature").append(", ");
            query.append("downloaded_bytes").append(", ");
            query.append("file_length").append(", ");
            query.append("state").append(", ");
            query.append("error_state").append(", ");
            query.append("game_type").append(", ");
            query.append("category").append(", ");
            query.append("id").append(" , ");
            query.append("ch_id").append(" , ");
            query.append("is_default_ch").append(" , ");
            query.append("old_game_id");
            query.append(" FROM ").append("download_list_new2");
            query.append(" WHERE ");
            query.append("game_id").append('=').append(gameId);
            query.append(" AND ");
            query.append("pkg_name").append("=?");
            String sql = query.toString();
            cursor = getReadableDb().rawQuery(sql, new String[] { String.valueOf(packageName) });
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                String label = cursor.getString(2);
                String versionName = cursor.getString(3);
                int versionCode = cursor.getInt(4);
                String appUrl = cursor.getString(5);
                String appDestPath = cursor.getString(6);
                String iconUrl = cursor.getString(7);
                String iconDestPath = cursor.getString(8);
                String md5 = cursor.getString(9);
                long downloadedBytes = cursor.getLong(10);
                long fileLength = cursor.getLong(11);
                int downloadStatus = cursor.getInt(12);
                int errorStatus = cursor.getInt(13);
                int gameType = cursor.getInt(14);
                String category = cursor.getString(15);
                int id = cursor.getInt(16);
                
                String chId = cursor.getString(17);
                int defaultCh = cursor.getInt(18);
                int oldGameId = cursor.getInt(19);
                // After category the record gets the fixed values 0 and an empty string, then id,
                // ch_id, is_default_ch and old_game_id from the row.
                return new DownloadRecord(gameId, packageName, label, versionName,
                        versionCode, appUrl, appDestPath, iconUrl, iconDestPath,
                        md5, downloadedBytes, fileLength, downloadStatus,
                        errorStatus, gameType, category, 0, "", id, chId, defaultCh ,oldGameId);
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // null means either no matching row or an exception; the caller cannot tell which.
        return null;
    }
    
    /**
     * 获取下载记录，以gameId为键，进度包含全包部分
     */
    public HashMap findRecordsByGameIds(int[] gameIds){
    	
    	// Null or empty input returns the empty map before any SQL is built. This also keeps the
    	// lastIndexOf below from running on a builder that holds no comma.
    	HashMap<Integer,DownloadRecord> map = new HashMap<Integer,DownloadRecord>();
    	if(gameIds == null || gameIds.length<=0)
    		return map;
        Cursor cursor = null;
        // Builds the IN list. For {3, 8} the loop produces "(3,8,", the delete removes the last
        // comma and the append closes it, giving "(3,8)".
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for(int i=0; i<gameIds.length;i++){
        	builder.append(gameIds[i]+",");
        } 
        builder.delete(builder.lastIndexOf(","), builder.length());
        builder.append(")");
        try {
            StringBuilder query = new StringBuilder("SELECT d1.");
            query.append("game_id").append(", d1.");
            query.append("pkg_name").append(", d1.");
            query.append("app_name").append(", d1.");
            query.append("version_name").append(", d1.");
            query.append("version_code").append(", d1.");
            query.append("app_url").append(", d1.");
            query.append("app_dest_path").append(", d1.");
            query.append("app_icon_url").append(", d1.");
            query.append("app_icon_dest_path").append(", d1.");
            query.append("signature").append(", d1.");
            query.append("downloaded_bytes").append(", d1.");
            query.append("file_length").append(", d1.");
            query.append("state").append(", d1.");
            query.append("error_state").append(", d1.");
            query.append("game_type").append(", d1.");
            query.append("category").append(", d1.");
            query.append("id").append(" , d1.");
            query.append("ch_id").append(" , d1.");
            query.append("is_default_ch").append(" , d1.");
            query.append("old_game_id").append(" , d2.");
            query.append("downloaded_bytes").append(" AS packet_downloaded_bytes , d2.");
            // The two aliased columns carry the joined packet row's progress and are read back at
            // indices 20 and 21.
            query.append("file_length").append(" AS packet_file_length");
            // Each download_list_new2 row whose game_id is in the list is joined with the packet
            // rows of the same game_id.
            query.append(" FROM ").append("download_list_new2").append(" AS d1"); 
            // LEFT JOIN keeps download rows that have no packet row, with their d2 columns NULL. A
            // game with several packet rows produces one joined row per packet row.
            query.append(" ").append(" LEFT ").append(" JOIN ").append("download_list_packet_new").append(" AS d2 ON");
            query.append(" d1.game_id=d2.game_id WHERE d1.game_id IN ").append(builder.toString());
            String sql = query.toString();
            cursor = getReadableDb().rawQuery(sql, null);
            // A fresh cursor sits before the first row, so moveToNext visits every row, and an
            // empty result leaves the map empty.
            while(cursor.moveToNext()){
                int gameId = cursor.getInt(0);
                String packageName = cursor.getString(1);
                String label = cursor.getString(2);
                String versionName = cursor.getString(3);
                int versionCode = cursor.getInt(4);
                String appUrl = cursor.getString(5);
                String appDestPath = cursor.getString(6);
                String iconUrl = cursor.getString(7);
                String iconDestPath = cursor.getString(8);
                String md5 = cursor.getString(9);
                long downloadedBytes = cursor.getLong(10);
                long fileLength = cursor.getLong(11);
                int downloadStatus = cursor.getInt(12);
                int errorStatus = cursor.getInt(13);
                int gameType = cursor.getInt(14);
                String category = cursor.getString(15);
                int id = cursor.getInt(16);
                
                String chId = cursor.getString(17);
                int defaultCh = cursor.getInt(18);
                int oldGameId = cursor.getInt(19);
                long packetBytes = cursor.getLong(20);
                long packetLength = cursor.getLong(21);
                // Bytes and length are the main row's values plus those of the joined packet row.
                // Example: a main row at 300 of 1000 bytes and a packet row at 700 of 2000 give
                // 1000 of 3000. The map key is gameId alone, so when a game yields several joined
                // rows only the last one read remains.
                DownloadRecord record=new DownloadRecord(gameId, packageName, label, versionName,
                        versionCode, appUrl, appDestPath, iconUrl, iconDestPath,
                        md5, downloadedBytes + packetBytes, fileLength + packetLength, downloadStatus,
                        errorStatus, gameType, category, -1, "", id, chId, defaultCh ,oldGameId);
                map.put(gameId, record);
            }
        } catch (Exception e) {
        	// Errors go to printStackTrace rather than Logger, and the partly filled map is still
        	// returned.
        	e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return map;
    }
    
    /**
     * 根据gameId找到指定的下载记录
     */
    public DownloadRecord findRecordByGameId(int gameId) {
        // Matches game_id only. When one game has rows for several packages, the first row SQLite
        // returns is used, since there is no ORDER BY.
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder("SELECT ");
            query.append("game_id").append(", ");
            query.append("pkg_name").append(", ");
            query.append("app_name").append(", ");
            query.append("version_name").append(", ");
            query.append("version_code").append(", ");
            query.append("app_url").append(", ");
            query.append("app_dest_path").append(", ");
            query.append("app_icon_url").append(", ");
            query.append("app_icon_dest_path").append(", ");
            query.append("signature").append(", ");
            query.append("downloaded_bytes").append(", ");
            query.append("file_length").append(", ");
            query.append("state").append(", ");
            query.append("error_state").append(", ");
            query.append("game_type").append(", ");
            query.append("category").append(", ");
            query.append("id").append(" , ");
            // pkg_name is selected a second time at index 17, and that copy fills packageName
            // below; ch_id, is_default_ch and old_game_id follow at 18 to 20.
            query.append("pkg_name").append(" , ");
            query.append("ch_id").append(", ");
            query.append("is_default_ch").append(" , ");
            query.append("old_game_id");
            query.append(" FROM ").append("download_list_new2");
            query.append(" WHERE ");
            query.append("game_id").append('=').append(gameId);
            String sql = query.toString();
            cursor = getReadableDb().rawQuery(sql, null);
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                String label = cursor.getString(2);
                String versionName = cursor.getString(3);
                int versionCode = cursor.getInt(4);
                String appUrl = cursor.getString(5);
                String appDestPath = cursor.getString(6);
                String iconUrl = cursor.getString(7);
                String iconDestPath = cursor.getString(8);
                String md5 = cursor.getString(9);
                long downloadedBytes = cursor.getLong(10);
                long fileLength = cursor.getLong(11);
                int downloadStatus = cursor.getInt(12);
                int errorStatus = cursor.getInt(13);
                int gameType = cursor.getInt(14);
                String category = cursor.getString(15);
                int id = cursor.getInt(16);
                String packageName = cursor.getString(17);
                String chId = cursor.getString(18);
                int defaultCh = cursor.getInt(19);
                int oldGameId = cursor.getInt(20);
                return new DownloadRecord(gameId, packageName, label, versionName,
                        versionCode, appUrl, appDestPath, iconUrl, iconDestPath,
                        md5, downloadedBytes, fileLength, downloadStatus,
                        errorStatus, gameType, category, 0, "", id, chId, defaultCh ,oldGameId);
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * 找到指定版本的下载记录
     */
    public DownloadRecord findRecordByVersion(String packageName, int versionCode, long fileLength) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDb();
            // 找到记录的总数目
            StringBuilder query = new StringBuilder("SELECT count(*)");
            query.append(" from ").append("download_list_new2");
            query.append(" WHERE ").append("pkg_name").append("=? AND ");
            query.append("version_code").append('=').append(versionCode);
            String sql = query.toString();
            String[] selectionArgs = new String[] { String.valueOf(packageName) };
            cursor = db.rawQuery(sql, selectionArgs);
            // An empty cursor or a count of zero returns null; in those cases the finally block
            // closes the count cursor.
            if (!cursor.moveToFirst() || cursor.isAfterLast()) {
                return null;
            }
            int count = cursor.getInt(0);
            if (count <= 0){
                return null;
            }
            // The count cursor is closed here because the variable is reused for the second query
            // and finally only sees the last cursor.
            cursor.close();
            // With exactly one row for this package and version, file size is not checked; with
            // two or more, file_length must also equal the argument. Example: rows of 5000 and
            // 6000 bytes for version 10 with fileLength 6000 select the second one, while 7000
            // matches neither and returns null.
            if (count == 1) {
                sql = "SELECT game_id, " 
                    + "pkg_name, app_name" 
                    + ", version_name, version_code"
                    + ", app_url, app_dest_path, "
                    + "app_icon_url, app_icon_dest_path" 
                    + ", signature, downloaded_bytes, "
                    + "file_length, state, " 
                    + "error_state, game_type, " 
                    + "category, id, " 
                    + "ch_id, is_default_ch , " 
                    + "old_game_id"
                    + " FROM download_list_new2"
                    + " WHERE pkg_name=?"
                    + " AND version_code=" + versionCode;
            } else {
                sql = "SELECT game_id, " 
                    + "pkg_name, app_name" 
                    + ", version_name, version_code"
                    + ", app_url, app_dest_path, "
                    + "app_icon_url, app_icon_dest_path" 
                    + ", signature, downloaded_bytes, "
                    + "file_length, state, " 
                    + "error_state, game_type, " 
                    + "category, id"
                    + ", ch_id, is_default_ch , " 
                    + "old_game_id"
                    + " FROM download_list_new2"
                    + " WHERE pkg_name=?"
                    + " AND version_code=" + versionCode
                    + " AND file_length=" + fileLength;
            }
            cursor = db.rawQuery(sql, selectionArgs);
            // version_code at index 4 and file_length at index 11 are not read, so the record
            // carries the argument values; packageName also comes from the parameter.
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                int gameId = cursor.getInt(0);
                String label = cursor.getString(2);
                String versionName = cursor.getString(3);
                String appUrl = cursor.getString(5);
                String appDestPath = cursor.getString(6);
                String iconUrl = cursor.getString(7);
                String iconDestPath = cursor.getString(8);
                String md5 = cursor.getString(9);
                long downloadedBytes = cursor.getLong(10);
                int downloadStatus = cursor.getInt(12);
                int errorStatus = cursor.getInt(13);
                int gameType = cursor.getInt(14);
                String category = cursor.getString(15);
                int id = cursor.getInt(16);
                String chId = cursor.getString(17);
                int defaultCh = cursor.getInt(18);
                int oldGameId = cursor.getInt(19);
                return new DownloadRecord(gameId, packageName, label, versionName,
                        versionCode, appUrl, appDestPath, iconUrl, iconDestPath,
                        md5, downloadedBytes, fileLength, downloadStatus,
                        errorStatus, gameType, category, 0, "", id, chId, defaultCh ,oldGameId);
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * 根据gameId和包名找到指定的全包记录
     */
    public DownloadRecord findPacketRecord(int gameId, String packageName) {
        // Takes the first packet row for the game id and bound package name. Reading starts at
        // index 3 because id is at 0 and the two key columns sit at 1 and 2.
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder("SELECT ");
            query.append("id").append(", ");
            query.append("game_id").append(", ");
            query.append("pkg_name").append(", ");
            query.append("app_name").append(", ");
            query.append("version_name").append(", ");
            query.append("version_code").append(", ");
            query.append("app_url").append(", ");
            query.append("app_dest_path").append(", ");
            query.append("app_icon_url").append(", ");
            query.append("app_icon_dest_path").append(", ");
            query.append("signature").append(", ");
            query.append("downloaded_bytes").append(", ");
            query.append("file_length").append(", ");
            query.append("state").append(", ");
            query.append("error_state").append(", ");
            query.append("game_type").append(", ");
            query.append("category").append(", ");
            query.append("versionUpdateDesc");
            query.append(" FROM ").append("download_list_packet_new");
            query.append(" WHERE ");
            query.append("game_id").append('=').append(gameId);
            query.append(" AND ");
            query.append("pkg_name").append("=?");
            String sql = query.toString();
            cursor = getReadableDb().rawQuery(sql, new String[] { String.valueOf(packageName) });
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
            	int id = cursor.getInt(0);
                String label = cursor.getString(3);
                String versionName = cursor.getString(4);
                int versionCode = cursor.getInt(5);
                String appUrl = cursor.getString(6);
                String appDestPath = cursor.getString(7);
                String iconUrl = cursor.getString(8);
                String iconDestPath = cursor.getString(9);
                String md5 = cursor.getString(10);
                long downloadedBytes = cursor.getLong(11);
                long fileLength = cursor.getLong(12);
                int downloadStatus = cursor.getInt(13);
                int errorStatus = cursor.getInt(14);
                int gameType = cursor.getInt(15);
                String category = cursor.getString(16);
                String versionUpdateDesc = cursor.getString(17);
                // Passes 1 and the stored update description after category, matching
                // loadPacketRecords.
                return new DownloadRecord(gameId, packageName, label, versionName,
                        versionCode, appUrl, appDestPath, iconUrl, iconDestPath,
                        md5, downloadedBytes, fileLength, downloadStatus,
                        errorStatus, gameType, category, 1, versionUpdateDesc, id, "", 0, 0);
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * 根据gameId和包名，获取下载状态、版本号和错误状态
     * 
     * @return 无记录或出错时返回null
     */
    public JSONObject getRecordStatus(int gameId, String packageName) {
        Cursor cursor = null;
        try {
            // gameId is formatted into the SQL with %d and only the package name is bound; just
            // the first matching row is read.
            String sql = String.format(
            		"SELECT state, version_code, error_state FROM download_list_new2 WHERE game_id=%d AND pkg_name=?", 
            		gameId
            		);
            cursor = getReadableDb().rawQuery(sql, new String[] { String.valueOf(packageName) });
            
            // A row exists only if getCount is above zero and moveToFirst succeeds; otherwise the
            // method ends with the null return below.
            if (cursor != null 
            		&& cursor.getCount() > 0 
            		&& cursor.moveToFirst() 
            		&& !cursor.isAfterLast()) {
                int state = cursor.getInt(0);
                int versionCode = cursor.getInt(1);
                int errorState = cursor.getInt(2);
                // The keys downloadState, versionCode and errorState carry the state, version_code
                // and error_state columns. JSONObject.put can throw JSONException, which the catch
                // turns into a null result.
                JSONObject object = new JSONObject();
                object.put("downloadState", state);
                object.put("versionCode", versionCode);
                object.put("errorState", errorState);
                return object;
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * 判断是否有指定的记录
     * 
     * @return true：存在该记录，false：不存在该记录
     */
    public boolean hasRecord(int gameId) {
        // Checks download_list_new2 only, by game_id across all packages; an error returns false,
        // the same as when no row exists.
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT 1 FROM ");
            query.append("download_list_new2");
            query.append(" WHERE ").append("game_id").append('=');
            query.append(gameId);
            String sql = query.toString();

            cursor = getReadableDb().rawQuery(sql, null);

            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                return true;
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return false;
    }
    
    /**
     * 根据gameId和包名，获取全包状态
     * 无全包或出错时，返回-1
     */
    public int getPacketState(int gameId, String packageName) {
        // version_code is selected but only state from the first row is returned; -1 comes back
        // both when no row matches and when the query fails.
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder("SELECT ");
            query.append("state").append(", ");
            query.append("version_code");
            query.append(" FROM ").append("download_list_packet_new");
            query.append(" WHERE ");
            query.append("game_id").append('=').append(gameId);
            query.append(" AND ");
            query.append("pkg_name").append("=?");
            String sql = query.toString();

            cursor = getReadableDb().rawQuery(sql, new String[] { String.valueOf(packageName) });
            
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return -1;
    }
    
    /**
     * 是否有状态在给定值之中的下载记录或全包记录
     */
    public boolean hasAnyRecord(int[] gameIds) {
        // Each value in gameIds is compared with the state column, not with game_id. A null array
        // skips all queries and returns false.
        Cursor cursor = null;
        Cursor packetCursor = null;
        boolean has = false;
        try {
            if (null != gameIds) {
            	synchronized(lock){
	                SQLiteDatabase db = getReadableDb();
	                
	                // For {1, 9} the loop builds " where state in(1,9)", with a comma between
	                // values and none after the last. The same clause is appended to both table
	                // queries.
	                StringBuilder query = new StringBuilder(" where ");
	                query.append("state").append(" in(");
	                for (int i=0; i<gameIds.length; i++) {
	                    if (i<gameIds.length-1) {
	                        query.append(gameIds[i]).append(',');
	                    } else {
	                        query.append(gameIds[i]);
	                    }
	                }
	                query.append(")");
	                
	                String sql = "SELECT 1 FROM " + "download_list_new2" 
	                		+ query.toString();
	                cursor = db.rawQuery(sql, null);
	                
	                // getCount runs the query and counts every matching row, though only whether
	                // the count is above zero is used.
	                int count = cursor.getCount();
	                has = ((count > 0) ? true : false);
	                Logger.debug("%s has app  sql: %s, count: %d", "Download#", sql, count);
	                // The packet table is queried only when the download table had no matching
	                // row.
	                if (!has) {
		                sql = "SELECT 1 FROM " + "download_list_packet_new" 
		                		+ query.toString();
		                packetCursor = db.rawQuery(sql, null);
		                count = packetCursor.getCount();
		                has = ((count > 0) ? true : false);
		                Logger.debug("%s has packet sql: %s, count: %d", "Download#", sql, count);
	                }
	                // Returning inside try still runs finally, which closes whichever of the two
	                // cursors was opened.
	                return has;
            	}
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != packetCursor) {
                packetCursor.close();
            }
        }
        return has;
    }
    
    /**
     * 获取状态为1的所有游戏进度
     */
	public JSONObject getAllProgress() {
		// Sums the state-1 rows of both tables per game_id and pkg_name. Example: a main row at
		// 400 of 1000 bytes and a packet row at 600 of 2000 give progress 1000 and fileLength
		// 3000. UNION removes rows equal in all four selected columns, so two rows with identical
		// numbers for the same game count once.
		Cursor cursor = null;
		synchronized (lock) {
			JSONObject object = new JSONObject();
			try {
				String sql = "select game_id,pkg_name,sum(downloaded_bytes) as total_downloaded_bytes,sum(file_length) as total_len "
						+ "from (select game_id,pkg_name,downloaded_bytes,file_length from download_list_new2 where state = 1 "
						+ "union select game_id,pkg_name,downloaded_bytes,file_length from download_list_packet_new where state = 1) group by game_id,pkg_name";
				cursor = getReadableDb().rawQuery(sql, null);
				// A fresh cursor sits before the first row, so moveToNext visits each grouped row
				// exactly once.
				while (cursor.moveToNext()) {
					int gameId = cursor.getInt(0);
					String pkgName = cursor.getString(1);
					long downloadBytes = cursor.getLong(2);
					long totalLen = cursor.getLong(3);
					JSONObject obj = new JSONObject();
					obj.put("progress", downloadBytes);
					obj.put("fileLength", totalLen);
					// The output is keyed with AppUtils.concatIdAndString, the same key loadRecords uses.
					object.put(AppUtils.concatIdAndString(gameId, pkgName), obj);
				}
			} catch (Exception e) {
				// After an error the entries added before it are still returned.
				Logger.error(e);
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
			return object;
		}
	}
	
	/**
     * 获取游戏总进度(包含全包、补包大小)
     */
	public JSONObject getTotalProgress(int gameId, String pkgName) {
		// pkgName narrows both queries only when it is non-null and not blank after trimming; the
		// untrimmed value is the one bound.
		Cursor cursor = null;
		Cursor packetCurosr = null;
		synchronized (lock) {
			JSONObject object = new JSONObject();
			try {
				SQLiteDatabase db = getReadableDb();
				// game_id is written into the SQL, and only pkg_name is bound. whereArgs stays
				// null when there is no package filter, which matches a WHERE clause with no
				// placeholder.
				String where = " WHERE " + "game_id" + "=" + gameId;
				String[] whereArgs = null;
				if(pkgName != null && !"".equals(pkgName.trim())){
					where += " and " + "pkg_name" + "=?";
					whereArgs = new String[] { pkgName };
				}
				String sql = "SELECT " + "downloaded_bytes" + ","
								+ "file_length" + " FROM " 
								+ "download_list_new2"
								+ where;
				
				// packetCurosr holds the download_list_new2 query and only its first row is added,
				// whereas cursor holds the packet query and all of its rows are summed.
				packetCurosr = db.rawQuery(sql, whereArgs);
				long downloadLength = 0;
				long totalLength = 0;
				if(packetCurosr.moveToFirst() && !packetCurosr.isAfterLast()){
					downloadLength+=packetCurosr.getLong(0);
					totalLength+=packetCurosr.getLong(1);
				}
				sql = "SELECT " + "downloaded_bytes" + ","
								+ "file_length" + " FROM " 
								+ "download_list_packet_new"
								+ where;
				
				cursor = db.rawQuery(sql, whereArgs);
				while (cursor.moveToNext()) {
					downloadLength+=cursor.getLong(0);
					totalLength+=cursor.getLong(1);
				}
				// downloadBytes is the downloaded sum and downloadLength is the total length.
				// Example: a main row at 200 of 800 plus packet rows at 100 of 500 and 0 of 700
				// give 300 and 2000. After an error the object may lack these keys.
				object.put("downloadBytes", downloadLength);
				object.put("downloadLength", totalLength);
			} catch (Exception e) {
				Logger.error(e);
			} finally {
				if (null != packetCurosr) {
					packetCurosr.close();
				}
				if (null != cursor) {
					cursor.close();
				}
			}
			return object;
		}
	}
}
