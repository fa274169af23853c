/*
 * Round-trips each DAO obtained from DaoFactory through a Robolectric SQLite database: insert,
 * read back, update, delete. Objects are filled by reflection with distinct values, and
 * assertFields compares the named fields of what was stored with what came back. All fill calls
 * draw on one counter field, so no two values within a test repeat. Some checks depend on earlier
 * steps in the same test, such as the combined apk-and-packet row, which needs the packet record
 * saved before the apk record is reinserted.
 */
package cn.lanvitor.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.model.pojo.AppUpdateInfo;
import cn.lanvitor.model.pojo.BookGiftInfo;
import cn.lanvitor.model.pojo.DatedEntry;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.FavoriteGame;
import cn.lanvitor.model.pojo.FollowGame;
import cn.lanvitor.model.pojo.ListItem;
import cn.lanvitor.model.pojo.MyGiftInfo;
import cn.lanvitor.model.pojo.NetGameNotificationInfo;
import cn.lanvitor.model.pojo.NetUsageInfo;
import cn.lanvitor.model.pojo.Packet;
import cn.lanvitor.model.pojo.SimpleRecord;

/** What each DAO stores through DaoFactory comes back, is updated and is deleted. */
@RunWith(RobolectricTestRunner.class)
public class DaoFactoryTest {
    /**
     * Shared across every fill call in a test; it is pre-incremented, so the first filled field
     * gets 8.
     */
    private int counter = 7;

    @Test
    public void downloadRecordsAndPackets() throws Exception {
        DownloadDao dao = DaoFactory.getDao(DownloadDao.class);
        // getDao hands back the same instance for the same class.
        assertSame(dao, DaoFactory.getDao(DownloadDao.class));

        DownloadRecord rec = fill(new DownloadRecord());
        assertTrue(dao.insertRecord(rec));
        // A second insert of the same game id and URL is refused with false.
        assertFalse(dao.insertRecord(rec)); // already there
        DownloadRecord got = dao.findRecord(rec.gameId, rec.downloadUrl);
        assertFields(rec, got, "gameId", "downloadUrl", "savePath", "packageName", "versionCode", "md5", "label",
                "iconUrl", "category", "tag", "endTime", "errorCode", "errorMessage", "status", "source", "flags",
                "network");
        assertEquals(1, dao.countAllRecords());
        // The map is keyed by AppUtils.concatIdAndString of the game id and URL.
        HashMap all = dao.loadRecords();
        assertFields(rec, (DownloadRecord) all.get(AppUtils.concatIdAndString(rec.gameId, rec.downloadUrl)),
                "savePath", "tag", "errorMessage", "status");

        // The test expects updateRecord to store start 500, end 1000 and progress 3; the record's
        // speed then reads back as 100.
        assertTrue(dao.updateRecord(rec.gameId, rec.downloadUrl, 500, 1000, 3));
        got = dao.findRecord(rec.gameId, rec.downloadUrl);
        assertEquals(500, got.startTime);
        assertEquals(1000, got.endTime);
        assertEquals(3, got.progress);
        assertEquals(100, got.speed);
        // The status JSON reports the progress value 3 as downloadState, together with the
        // record's versionCode.
        org.json.JSONObject status = dao.getRecordStatus(rec.gameId, rec.downloadUrl);
        assertEquals(3, status.getInt("downloadState"));
        assertEquals(rec.versionCode, status.getInt("versionCode"));
        // Deleting returns the number of rows removed.
        assertEquals(1, dao.deleteRecord(rec.gameId, rec.downloadUrl));
        assertNull(dao.findRecord(rec.gameId, rec.downloadUrl));

        // the data packet of a download: addressed by id (kept in status)
        DownloadRecord packet = fill(new DownloadRecord());
        // The packet record shares the apk record's game id and URL but lives in its own storage.
        packet.gameId = rec.gameId;
        packet.downloadUrl = rec.downloadUrl;
        assertTrue(dao.savePacketRecord(packet));
        got = dao.findPacketRecord(packet.gameId, packet.downloadUrl);
        assertFields(packet, got, "gameId", "downloadUrl", "savePath", "packageName", "versionCode", "md5", "label",
                "iconUrl", "category", "tag", "errorCode", "errorMessage", "fileName", "status");
        // Packet updates are keyed by the status string that fill gave the record, not by game id.
        assertTrue(dao.updatePacketRecord(packet.status, 10, 20, 4));
        got = dao.findPacketRecord(packet.gameId, packet.downloadUrl);
        assertEquals(10, got.startTime);
        assertEquals(20, got.endTime);
        assertEquals(4, got.progress);
        assertEquals(1, dao.loadPacketRecords().size());
        // a page asking for the game sees apk and packet progress together
        dao.insertRecord(rec);
        dao.updateRecord(rec.gameId, rec.downloadUrl, 500, 1000, 3);
        // Id 1 matches nothing; the map entry for the game merges both downloads.
        DownloadRecord both = (DownloadRecord) dao.findRecordsByGameIds(new int[] {rec.gameId, 1}).get(rec.gameId);
        // Start 510 = apk 500 + packet 10, and end 1020 = apk 1000 + packet 20.
        assertEquals(510, both.startTime);
        assertEquals(1020, both.endTime);
        dao.deleteRecord(rec.gameId, rec.downloadUrl);
        // Deleting the apk record first leaves only the packet, which is then removed by its
        // status key.
        assertEquals(1, dao.deletePacket(packet.status));
        assertNull(dao.findPacketRecord(packet.gameId, packet.downloadUrl));

        // extracted data packets
        PacketDao packets = DaoFactory.getDao(PacketDao.class);
        Packet p = fill(new Packet());
        assertTrue(packets.savePacket(p));
        assertFields(p, packets.getPacket(p.packageName), "id", "gameId", "packageName", "gameName", "fileName",
                "fileDir", "iconUrl", "size");
        p.size = 99;
        // Saving again with the same package replaces the row, so size reads 99.
        packets.savePacket(p); // replaces
        assertEquals(99, packets.getPacket(p.packageName).size);
        assertEquals(1, packets.deletePacket(p.id, p.packageName));
        assertNull(packets.getPacket(p.packageName));
        // Cached packets are stored separately from extracted ones and come back as a list.
        assertTrue(packets.saveCachedPacket(p));
        assertFields(p, (Packet) packets.getCachedPackets().get(0), "id", "fileDir", "size");
    }

    /** At a start after a process death: running downloads pause, failed ones wait, lost files restart. */
    @Test
    public void downloadStatesRecoverAtStart() throws Exception {
        DownloadDao dao = DaoFactory.getDao(DownloadDao.class);
        // A real temporary file, so records whose label points to it count as present and the
        // ".gone" path as missing.
        File present = File.createTempFile("apk", ".apk");
        DownloadRecord running = fill(new DownloadRecord());
        running.label = present.getPath(); // app_dest_path
        DownloadRecord failed = fill(new DownloadRecord());
        failed.label = present.getPath();
        DownloadRecord lost = fill(new DownloadRecord());
        lost.label = present.getPath() + ".gone";
        for (DownloadRecord r : new DownloadRecord[] {running, failed, lost}) {
            dao.insertRecord(r);
        }
        // Progress values 1, 5 and 3 give the three records different states before recovery.
        dao.updateRecord(running.gameId, running.downloadUrl, 300, 1000, 1);
        dao.updateRecord(failed.gameId, failed.downloadUrl, 300, 1000, 5);
        dao.updateRecord(lost.gameId, lost.downloadUrl, 300, 1000, 3);

        // The three recovery steps run in the order a start would use, and the asserts check the
        // combined result.
        dao.pauseUnfinished();
        dao.resetErrorStates();
        dao.markMissingFiles();
        // The running record moves from 1 to 9 and keeps its start time of 300.
        assertEquals(9, dao.findRecord(running.gameId, running.downloadUrl).progress);
        assertEquals(300, dao.findRecord(running.gameId, running.downloadUrl).startTime);
        // The failed record moves from 5 to 3.
        assertEquals(3, dao.findRecord(failed.gameId, failed.downloadUrl).progress);
        DownloadRecord restarted = dao.findRecord(lost.gameId, lost.downloadUrl);
        // The record whose file is gone ends at 9 with its start time reset to 0.
        assertEquals(9, restarted.progress);
        assertEquals(0, restarted.startTime);
        List unfinished = dao.loadUnfinishedRecords();
        // Two of the three recovered records load as unfinished.
        assertEquals(2, unfinished.size());
        present.delete();
    }

    @Test
    public void bookmarksFavoritesAndCommentDrafts() throws Exception {
        BookmarkDao bookmarks = DaoFactory.getDao(BookmarkDao.class);
        // The new bookmark's id must be positive, and deleting by URL later returns that same id.
        int id = bookmarks.insertBookmark("Title", "http://127.0.0.1/a.html");
        assertTrue(id > 0);
        assertTrue(bookmarks.hasBookmark("http://127.0.0.1/a.html"));
        List<DatedEntry> plain = bookmarks.getAllBookmarks();
        assertEquals(1, plain.size());
        assertEquals("Title", plain.get(0).title);
        // A plain bookmark returns its URL in the summary field.
        assertEquals("http://127.0.0.1/a.html", plain.get(0).summary);
        assertEquals(id, bookmarks.deleteBookmarkByUrl("http://127.0.0.1/a.html"));
        assertFalse(bookmarks.hasBookmark("http://127.0.0.1/a.html"));

        ListItem game = new ListItem("Page", "42", "Game", "http://127.0.0.1/g.html", "logo.png");
        int gid = bookmarks.insertGameBookmark(game);
        List<ListItem> games = bookmarks.getGameBookmarks();
        assertEquals(1, games.size());
        assertFields(game, games.get(0), "name", "summary", "url", "iconUrl", "tag");
        // Game bookmarks are kept out of the plain bookmark list.
        assertTrue(bookmarks.getAllBookmarks().isEmpty());
        assertEquals(1, bookmarks.deleteBookmarkById(gid));

        FavoriteDao favorites = DaoFactory.getDao(FavoriteDao.class);
        ContentValues row = new ContentValues();
        row.put("game_id", 42);
        row.put("title", "Game");
        row.put("url", "http://127.0.0.1/d.html");
        row.put("app_icon_dest_path", "/icon.png");
        row.put("file_length", 1234);
        row.put("category", "rpg");
        // Writes a raw row with the table's column names, so the test checks the column-to-field
        // mapping in getFavorites.
        favorites.getWritableDb().insert("favorites", null, row);
        FavoriteGame fav = (FavoriteGame) favorites.getFavorites().get(0);
        assertEquals(42, fav.gameId);
        assertEquals("Game", fav.name);
        // The url column comes back as detailUrl, app_icon_dest_path as iconPath, and file_length
        // as fileSize.
        assertEquals("http://127.0.0.1/d.html", fav.detailUrl);
        assertEquals("/icon.png", fav.iconPath);
        assertEquals(1234, fav.fileSize);
        assertEquals("rpg", fav.category);
        assertEquals(1, favorites.removeFavorite(42));
        assertTrue(favorites.getFavorites().isEmpty());

        // one draft per game; the newest text replaces the old one
        CommentDao comments = DaoFactory.getDao(CommentDao.class);
        SimpleRecord draft = fill(new SimpleRecord());
        assertTrue(comments.saveComment(draft) > 0);
        draft.name = "better";
        draft.count = 5;
        // The second save for the same type overwrites the first draft rather than adding one.
        comments.saveComment(draft);
        assertFields(draft, comments.getLatestComment(draft.type), "type", "name", "count", "time");
        // A type with no saved draft returns null.
        assertNull(comments.getLatestComment(draft.type + 1));
    }

    @Test
    public void giftsFollowedGamesAndAlarms() throws Exception {
        GiftDao booked = DaoFactory.getDao(GiftDao.class);
        BookGiftInfo gift = fill(new BookGiftInfo());
        assertTrue(booked.insertGift(gift) > 0);
        assertFields(gift, booked.getGiftById(gift.giftId), "giftId", "gameId", "packageName", "title", "summary",
                "iconUrl", "iconDestPath", "expired", "getGiftTime");
        assertEquals(1, booked.getAllGifts().size());
        assertEquals(1, booked.deleteGift(gift.giftId));
        assertNull(booked.getGiftById(gift.giftId));

        GiftDao2 owned = DaoFactory.getDao(GiftDao2.class);
        MyGiftInfo mine = fill(new MyGiftInfo());
        // These two fields are overwritten after fill with values the DAO is expected to store
        // unchanged.
        mine.pickupType = 1;
        mine.giftCode = "CODE-1";
        assertTrue(owned.insertGift(mine) > 0);
        assertFields(mine, owned.getGiftByGiftId(mine.giftId), "giftId", "gameId", "packageName", "giftCode",
                "pickupType", "isTransfer", "isMulti", "title", "summary", "iconUrl", "iconDestPath", "expired",
                "validTimeBegin", "validTimeEnd");
        assertEquals(1, owned.getAllGifts().size());
        assertEquals(1, owned.deleteGift(mine.giftId));
        assertTrue(owned.getAllGifts().isEmpty());

        InterestedGameDao follows = DaoFactory.getDao(InterestedGameDao.class);
        FollowGame fg = fill(new FollowGame());
        assertTrue(follows.insertInterestedGame(fg) > 0);
        assertTrue(follows.isInterested(fg.gameId, fg.ucId));
        // Follows are per user: the same game under another ucId reads as not followed.
        assertFalse(follows.isInterested(fg.gameId, fg.ucId + 1));
        List mineFollowed = follows.getInterestedGamesByUser(String.valueOf(fg.ucId));
        assertFields(fg, (FollowGame) mineFollowed.get(0), "gameId", "packageName", "title", "summary", "iconUrl",
                "iconDestPath", "ucId");
        // The map is keyed by game id; the followed game maps to TRUE.
        assertEquals(Boolean.TRUE, follows.queryInterestedGameMap(new int[] {fg.gameId, 1}).get(fg.gameId));
        ContentValues rename = new ContentValues();
        rename.put("title", "renamed");
        // Updates by game id and returns the number of rows changed.
        assertEquals(1, follows.updateInterestedGame(rename, fg.gameId));
        assertEquals("renamed", ((FollowGame) follows.getAllInterestedGames().get(0)).title);
        // Both keys are passed as strings, user first and game second.
        assertEquals(1, follows.deleteInterestedGame(String.valueOf(fg.ucId), String.valueOf(fg.gameId)));
        assertFalse(follows.isInterested(fg.gameId, fg.ucId));

        NetGameNotificationDao alarms = DaoFactory.getDao(NetGameNotificationDao.class);
        NetGameNotificationInfo alarm = fill(new NetGameNotificationInfo());
        assertTrue(alarms.insert(alarm) > 0);
        NetGameNotificationInfo back = alarms.findByTargetAndType(alarm.targetId, alarm.alarmType);
        assertFields(alarm, back, "gameId", "targetId", "alarmType", "title", "content", "getGiftTime", "url",
                "status", "validStart", "validEnd", "showStart", "showEnd", "ucId", "extra");
        assertEquals(1, alarms.findByUcAndType(alarm.ucId, alarm.alarmType).size());
        ContentValues done = new ContentValues();
        done.put("status", 9);
        assertEquals(1, alarms.updateByTargetAndType(done, alarm.targetId, alarm.alarmType));
        // rowId comes from the row read back above, not from the inserted object.
        assertEquals(9, alarms.findById(back.rowId).status);
        assertEquals(1, alarms.deleteByTargetAndType(alarm.targetId, alarm.alarmType));
        assertNull(alarms.findByTargetAndType(alarm.targetId, alarm.alarmType));
    }

    @Test
    public void ignoredUpgradesPushedNotificationsAndTraffic() throws Exception {
        IgnoreUpgradeDao ignored = DaoFactory.getDao(IgnoreUpgradeDao.class);
        ignored.addIgnoredUpgrade("com.example.a");
        ignored.addIgnoredUpgrade("com.example.b");
        // Adding a package name that is already ignored adds no second entry, so the count stays
        // at 2.
        ignored.addIgnoredUpgrade("com.example.a");
        assertEquals(2, ignored.getIgnoredUpgrades().size());
        assertEquals(1, ignored.removeIgnoredUpgrade("com.example.a"));
        // Removing "a" leaves "b" first in the list.
        assertEquals("com.example.b", ignored.getIgnoredUpgrades().get(0));

        NotificationDao notifications = DaoFactory.getDao(NotificationDao.class);
        // The code 501 is what findByCode and updateStatusByCode use to address this notification.
        AppUpdateInfo note = new AppUpdateInfo(501, 2, "title", "content", 1000L, "http://127.0.0.1/n",
                0, 10L, 20L, "08:00", "22:00");
        notifications.insertIgnore(note);
        assertFields(note, notifications.findByCode(501), "type2", "id", "title", "content", "fileSize", "url",
                "status", "validStart", "validEnd", "showStart", "showEnd");
        // The record inserted with status 0 and second constructor argument 2 matches
        // queryByStatus(0, 2).
        assertEquals(1, notifications.queryByStatus(0, 2).size());
        assertTrue(notifications.updateStatusByCode(501, 1));
        // After the status change only status 1 matches; null leaves out the second filter value.
        assertEquals(1, notifications.queryByStatus(1, null).size());
        assertTrue(notifications.queryByStatus(0, null).isEmpty());
        note.title = "changed";
        assertTrue(notifications.update(note));
        assertEquals("changed", notifications.findByCode(501).title);

        NetworkMonitorDao traffic = DaoFactory.getDao(NetworkMonitorDao.class);
        NetUsageInfo usage = new NetUsageInfo("com.example.game", 100, 200, 1000, 2000);
        assertTrue(traffic.save(usage));
        usage.wifi = 150;
        // A second save for the same package replaces its row, so only one row with wifi 150
        // remains.
        traffic.save(usage); // replaces the package's row
        List rows = traffic.queryAll();
        assertEquals(1, rows.size());
        assertFields(usage, (NetUsageInfo) rows.get(0), "pkgName", "wifi", "gprs", "startTime", "endTime");
        assertTrue(traffic.deleteByPkg("com.example.game"));
        assertTrue(traffic.queryAll().isEmpty());
    }

    /** Gives every settable int, long and String field its own value. */
    private <T> T fill(T obj) throws Exception {
        // Walks the class and each superclass up to Object, so inherited fields are filled as
        // well.
        for (Class<?> c = obj.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Static and final fields are skipped, since setting them would fail or change
                // shared state.
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                // Each field takes the next counter value; e.g. with counter at 7, an int becomes
                // 8, a long 100008 and a String named "tag" becomes "tag8".
                int n = ++counter;
                // Fields of any other type, such as boolean or double, keep their defaults.
                if (f.getType() == int.class) f.setInt(obj, n);
                else if (f.getType() == long.class) f.setLong(obj, 100000L + n);
                else if (f.getType() == String.class) f.set(obj, f.getName() + n);
            }
        }
        return obj;
    }

    /**
     * Fails first when the DAO returned nothing, then compares each named field by reflection and
     * uses the field name as the failure message.
     */
    private static void assertFields(Object expected, Object actual, String... names) throws Exception {
        assertNotNull(actual);
        for (String name : names) {
            // The field is found on the expected object's class, so the actual object must have
            // the same field.
            Field f = field(expected.getClass(), name);
            assertEquals(name, f.get(expected), f.get(actual));
        }
    }

    /**
     * Searches the class and then its superclasses for a declared field and makes it accessible.
     */
    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class below Object declares the name.
        throw new NoSuchFieldException(name);
    }
}
