/*
 * Stores and reads binary statistics messages through a content provider at statUri rather than
 * opening a database directly. insertStat writes one BinaryMessage as a row, queryStats and
 * queryStatsByPriority read rows back into BinaryMessage objects, and deleteStats removes rows by
 * _id. Errors are logged and turned into -1, an empty list or 0.
 */
package cn.lanvitor.model.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.pojo.BinaryMessage;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.List;

// 统计数据存取操作简单封装
public class StatRepository {

    public static final Uri statUri = Uri.parse("content://cn.lanvitor.privider/stat");

    private Context context = NineGameClientApplication.getInstance();

    private StatRepository() {
    }

    /**
     * Returns 1 when the provider hands back a row Uri and -1 when it returns null or throws; the
     * inserted row id is not returned.
     */
    public long insertStat(BinaryMessage msg) {
        long rc = -1;
        try {
            ContentValues v = new ContentValues();
            v.put("data", msg.payload);
            v.put("priority", msg.length);
            v.put("insert_time", msg.timestamp);
            v.put("extend1", msg.code);
            v.put("extend2", msg.message);
            Uri uri = context.getContentResolver().insert(statUri, v);
            Logger.debug("%s result: %s", "Stat#", uri);
            if (uri != null) {
                rc = 1;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return rc;
    }

    public List queryStats(String selection, String[] selectionArgs) {
        Cursor c = null;
        List stats = new ArrayList();
        try {
            Uri uri = statUri;
            ContentResolver resolver = context.getContentResolver();
            c = resolver.query(uri, null, selection, selectionArgs, null);
            // The resolver can return a null cursor, so null is checked before moving to the first
            // row. With a null projection, columns are read by position, so the provider must
            // return them in the order id, payload blob, priority, timestamp, upload flag, log
            // path.
            if (null != c && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int id = c.getInt(0);
                    byte[] payload = c.getBlob(1);
                    int priority = c.getInt(2);
                    long timestamp = c.getLong(3);
                    int upload = c.getInt(4);
                    String logPath = c.getString(5);

                    BinaryMessage msg = new BinaryMessage(id, payload, priority, timestamp, upload, logPath);
                    stats.add(msg);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return stats;
    }

    public List queryStatsByPriority(int priority) {
        // Priority 1 applies no filter and returns every row; any other value matches rows equal
        // to it, for example 2 becomes priority=? with the argument "2".
        if (priority == 1) {
            return queryStats(null, null);
        } else {
            return queryStats("priority=?", new String[]{String.valueOf(priority)});
        }
    }

    public int deleteStats(String selection) {
        int rc = 0;
        try {
            ContentResolver resolver = context.getContentResolver();
            // The selection is appended after "_id in ", so the caller passes a parenthesised id
            // list such as "(3,5,8)", giving the clause _id in (3,5,8).
            rc = resolver.delete(statUri, "_id in " + selection, null);
            Logger.debug("%s result: %d", "Stat#", rc);

        } catch (Exception e) {
            Logger.error(e);
            rc = 0;
        }
        return rc;
    }
}
