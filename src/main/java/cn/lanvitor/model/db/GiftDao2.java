/*
 * Stores and reads the user's gifts in the my_gifts table. The public lookups go through
 * queryGifts, which maps every matching row to a MyGiftInfo, or queryGift, which maps only the
 * first row. Both pass a null projection, so they get every column in table order and read them by
 * position 0 to 14. insertGift writes every field except the row id, and deleteGift removes rows
 * by gift id limited to pickup type 1. Each method catches exceptions, logs them and returns an
 * empty list, null, -1 or 0.
 */
package cn.lanvitor.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.db.DatabaseProvider;
import cn.lanvitor.model.pojo.MyGiftInfo;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.List;

public class GiftDao2 extends BaseDao {

    private GiftDao2() {
        super(DatabaseProvider.getInstance(NineGameClientApplication.getInstance()));
    }

    /**
     * A null where clause with null arguments selects every row, ordered by expired descending and
     * then _id descending.
     */
    public List getAllGifts() {
        return queryGifts(null, null);
    }

    /**
     * Matches on the _id column and passes no order. Returns null when no row has this _id or the
     * query throws.
     */
    public MyGiftInfo getGiftById(int giftId) {
        return queryGift("_id=?", new String[]{String.valueOf(giftId)}, null);
    }
    
    /**
     * Shared by the list lookups. Each ? in whereClause is bound from params in order. An empty
     * result leaves the list empty because moveToFirst returns false.
     */
    private List queryGifts(String whereClause, String[] params) {
        Cursor c = null;
        List result = new ArrayList();
        try {
            c = getReadableDb().query("my_gifts", null, whereClause,
                    params, null, null, "expired DESC, _id DESC");
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int id = c.getInt(0);
                    long giftId = c.getLong(1);
                    int gameId = c.getInt(2);
                    String packageName = c.getString(3);
                    String giftCode = c.getString(4);
                    int pickupType = c.getInt(5);
                    int isTransfer = c.getInt(6);
                    int isMulti = c.getInt(7);
                    String title = c.getString(8);
                    String summary = c.getString(9);
                    String iconUrl = c.getString(10);
                    String iconDestPath = c.getString(11);
                    int expired = c.getInt(12);
                    long validTimeBegin = c.getLong(13);
                    long validTimeEnd = c.getLong(14);
                    result.add(new MyGiftInfo(id, giftId, gameId, packageName, giftCode, pickupType,
                    		isTransfer, isMulti, title, summary, iconUrl, iconDestPath, expired, validTimeBegin, validTimeEnd));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
			if (c != null) {
				c.close();
			}
        }
        return result;
    }

    /**
     * Several rows may share a gift_id, so the order decides which one comes back: the row with
     * the larger expired value wins, and ties go to the newest _id. For example, rows (_id 3,
     * expired 0) and (_id 5, expired 1) return the _id 5 row.
     */
    public MyGiftInfo getGiftByGiftId(long giftId) {
        return queryGift("gift_id=?", new String[]{String.valueOf(giftId)}, "expired DESC, _id DESC");
    }

    /**
     * Reads only the first row of the result. myGift stays null when there are no rows or when an
     * exception is caught.
     */
    private MyGiftInfo queryGift(String whereClause, String[] params, String orderBy) {
        Cursor c = null;
        MyGiftInfo myGift = null;
        try {
            c = getReadableDb().query("my_gifts", null, whereClause,
                    params, null, null, orderBy);
            if (c != null && c.moveToFirst() && !c.isAfterLast()) {
                int id = c.getInt(0);
                long giftId = c.getLong(1);
                int gameId = c.getInt(2);
                String packageName = c.getString(3);
                String giftCode = c.getString(4);
                int pickupType = c.getInt(5);
                int isTransfer = c.getInt(6);
                int isMulti = c.getInt(7);
                String title = c.getString(8);
                String summary = c.getString(9);
                String iconUrl = c.getString(10);
                String iconDestPath = c.getString(11);
                int expired = c.getInt(12);
                long validTimeBegin = c.getLong(13);
                long validTimeEnd = c.getLong(14);
                myGift = new MyGiftInfo(id, giftId, gameId, packageName, giftCode, pickupType,
                		isTransfer, isMulti, title, summary, iconUrl, iconDestPath, expired, validTimeBegin, validTimeEnd);
            }
        } catch (Exception e) {
        	Logger.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return myGift;
    }

    /**
     * _id is not put, so the database assigns it. The returned id is -1 both when insert reports
     * an error and when an exception is caught before or during the insert.
     */
    public long insertGift(MyGiftInfo myGift) {
    	long rowId = -1;
        try {
			final SQLiteDatabase db = getWritableDb();
			final ContentValues values = new ContentValues();
			values.put("gift_id", myGift.giftId);
			values.put("game_id", myGift.gameId);
			values.put("package_name", myGift.packageName);
			values.put("gift_code", myGift.giftCode);
			values.put("pickup_type", myGift.pickupType);
			values.put("is_transfer", myGift.isTransfer);
			values.put("is_multi", myGift.isMulti);
			values.put("title", myGift.title);
			values.put("summary", myGift.summary);
			values.put("icon_url", myGift.iconUrl);
			values.put("icon_dest_path", myGift.iconDestPath);
			values.put("expired", myGift.expired);
			values.put("valid_time_begin", myGift.validTimeBegin);
			values.put("valid_time_end", myGift.validTimeEnd);
			rowId = db.insert("my_gifts", null, values);
			Logger.debug("%s result: %d", "Gift#", rowId);
        } catch (Exception e) {
        	Logger.logException(e);
        }
        return rowId;
    }

    /**
     * Deletes only rows whose pickup_type is 1. Rows with the same gift_id but another pickup type
     * are kept. Returns the number of rows removed, which stays 0 on exception.
     */
    public int deleteGift(long giftId) {
        int count = 0;
        try {
            final SQLiteDatabase db = getWritableDb();
            String whereClause = "pickup_type=? AND gift_id=?";
            String[] params = new String[] { String.valueOf(1), String.valueOf(giftId) };
            count = db.delete("my_gifts", whereClause, params);
            Logger.debug("%s result: %d", "Gift#", count);
        } catch (Exception e) {
        	Logger.logException(e);
        }
        return count;
    }
}
