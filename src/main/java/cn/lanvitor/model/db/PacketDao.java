/*
 * Reads and writes packet records in two SQLite tables, packets and packets_cache, which share the
 * same eight columns. savePacket and saveCachedPacket upsert one Packet into each table, getPacket
 * looks a row up by package name in packets, getCachedPackets loads every row of packets_cache,
 * and deletePacket removes packets rows by id and package name. Every method catches exceptions,
 * logs them and returns a fallback value (false, null, -1 or an empty list) instead of throwing.
 */
package cn.lanvitor.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DatabaseProvider;
import cn.lanvitor.model.pojo.Packet;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.List;

// packets 与 packets_cache 表的访问层
public class PacketDao extends BaseDao {

    /**
     * Private, so instances can be created only from inside this class; the base class receives
     * the DatabaseProvider obtained for the application instance.
     */
    private PacketDao() {
        super(DatabaseProvider.getInstance(NineGameClientApplication.getInstance()));
    }

    public boolean savePacket(Packet packet) {
        try {
            SQLiteDatabase db = getWritableDb();
            StringBuilder sb = JsonUtils.obtainStringBuilder();
            // INSERT OR REPLACE makes this an upsert: a row that conflicts with the new one on a
            // unique or primary key is deleted and the new row is inserted, so saving the same
            // packet twice leaves one row.
            sb.append("INSERT OR REPLACE INTO packets (id, game_id, pkg_name, app_name, packet_name, packet_path, " +
                    "app_icon_url, packet_bytes) VALUES ")
                    .append("(?, ?, ?, ?, ?, ?, ?, ?)");
            // Each value is bound as a string through String.valueOf, in the same order as the
            // column list, so id, gameId and size are passed as their text form.
            db.execSQL(sb.toString(), new String[]{String.valueOf(packet.id), String.valueOf(packet.gameId),
                    String.valueOf(packet.packageName), String.valueOf(packet.gameName), String.valueOf(packet.fileName),
                    String.valueOf(packet.fileDir), String.valueOf(packet.iconUrl),
                    String.valueOf(packet.size)});
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    public Packet getPacket(String pkgName) {
        Cursor c = null;
        try {
            c = getReadableDb().rawQuery("SELECT id, game_id, pkg_name, app_name, packet_name, packet_path, " +
                    "app_icon_url, packet_bytes FROM packets WHERE pkg_name=?", new String[]{String.valueOf(pkgName)});
            // Only the first matching row is read; with no match the code falls through to the
            // final return and yields null.
            if (c.moveToFirst() && !c.isAfterLast()) {
                // Column indexes follow the order of the SELECT list, so changing the query means
                // changing these indexes too.
                int id = c.getInt(0);
                int gameId = c.getInt(1);
                String pkg_name = c.getString(2);
                String app_name = c.getString(3);
                String packet_name = c.getString(4);
                String packet_path = c.getString(5);
                String appIconUrl = c.getString(6);
                long packetBytes = c.getLong(7);
                return new Packet(id, gameId, pkg_name, app_name, packet_name, packet_path, appIconUrl, packetBytes);
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            // The cursor is closed on every path, including the return from inside the try block.
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    public int deletePacket(int id, String pkgName) {
        try {
            SQLiteDatabase db = getWritableDb();
            StringBuilder sb = new StringBuilder(64);
            // The int id is written into the clause directly while pkgName is bound to the
            // placeholder; a row is deleted only when both match.
            sb.append("id=").append(id).append(" AND pkg_name=?");
            // Returns the number of rows deleted, 0 when none matched, and -1 when an exception
            // occurred.
            return db.delete("packets", sb.toString(), new String[]{String.valueOf(pkgName)});
        } catch (Exception e) {
            Logger.error(e);
            return -1;
        }
    }

    public boolean saveCachedPacket(Packet packet) {
        try {
            SQLiteDatabase db = getWritableDb();
            StringBuilder sb = JsonUtils.obtainStringBuilder();
            // Same upsert as savePacket but into packets_cache, so a packet can exist in both
            // tables independently of each other.
            sb.append("INSERT OR REPLACE INTO packets_cache (id, game_id, pkg_name, app_name, packet_name, packet_path, " +
                    "app_icon_url, packet_bytes) VALUES ")
                    .append("(?, ?, ?, ?, ?, ?, ?, ?)");
            db.execSQL(sb.toString(), new String[]{String.valueOf(packet.id), String.valueOf(packet.gameId),
                    String.valueOf(packet.packageName), String.valueOf(packet.gameName), String.valueOf(packet.fileName),
                    String.valueOf(packet.fileDir), String.valueOf(packet.iconUrl),
                    String.valueOf(packet.size)});
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    public List getCachedPackets() {
        Cursor c = null;
        // The list is created before the query, so callers get an empty list rather than null when
        // the table is empty or the query fails; rows read before a failure stay in it.
        List packets = new ArrayList();
        try {
            c = getReadableDb().rawQuery("SELECT id, game_id, pkg_name, app_name, packet_name, packet_path, " +
                    "app_icon_url, packet_bytes FROM packets_cache", null);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int id = c.getInt(0);
                    int gameId = c.getInt(1);
                    String pkg_name = c.getString(2);
                    String app_name = c.getString(3);
                    String packet_name = c.getString(4);
                    String packet_path = c.getString(5);
                    String appIconUrl = c.getString(6);
                    long packetBytes = c.getLong(7);
                    packets.add(new Packet(id, gameId, pkg_name, app_name, packet_name, packet_path, appIconUrl, packetBytes));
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
        return packets;
    }

}
