/*
 * Stores and reads saved login accounts in the ucid_history table, where a password is kept in a
 * p2 column as plain text, as Base64-wrapped Codec ciphertext, or in CryptoUtils form. Index 0
 * opens the local database and any other index the shared one in the read and migrate paths;
 * writes pass their index to the inherited insert and update calls. Every record written is built
 * by toValues. Reads go through queryList, queryOne or readAll, and each holds GameSdkDb.lock
 * while it opens a database and walks a cursor. queryList joins ucid_game, hides rows marked 'D',
 * decrypts random-password p2 values and consumes the shared AccountGlobals.pendingAccount, while
 * migratePasswords fills an empty password or p2 column from the other for older rows.
 */
package cn.lanvitor.biz.account.core.b.ucidhistory;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.lanvitor.biz.account.core.database.BaseDatabase;
import cn.lanvitor.biz.account.core.database.GameSdkDb;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.model.SessionDetail;
import cn.lanvitor.biz.account.core.util.DatabaseUtil;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.core.util.crypto.Base64Codec;
import cn.lanvitor.biz.account.core.util.crypto.Base64Exception;
import cn.lanvitor.biz.account.core.util.codec.Codec;
import cn.lanvitor.biz.account.core.util.crypto.CryptoUtils;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.module.debug.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class UcidHistoryDao extends GameSdkDb {
    private static String listColumns[] = {"account", "p2", "last_login_time", "is_random_password", "game_id", "game_name"};
    /**
     * Projection for readAll and queryOne; unlike the joined baseQuery it includes the raw
     * password column and no game columns.
     */
    private static String fullColumns[] = {"account", "p2", "password", "last_login_time", "is_random_password", "status"};
    // "{where}" is replaced with an extra condition (or nothing) before the query runs
    private String baseQuery = ((new StringBuilder("select ")).append(selfAliasedColumn("account")).append(",").append(selfAliasedColumn("p2")).append(",").append(selfAliasedColumn("last_login_time")).append(",").append(selfAliasedColumn("is_random_password")).append(",").append(selfAliasedColumn("status")).append(",").append(UcidGameidDao.qualifiedAsSelf("game_id")).append(",").append(UcidGameidDao.qualifiedAsSelf("game_name")).append(",").append(UcidGameidDao.qualifiedAs("last_login_time", "ucgameidlastlogin")).toString() + " from ucid_history") + " left join ucid_game on " + UcidGameidDao.qualified("account") + " = " + tableColumn("account") + " where " + tableColumn("status") + " <> 'D'" + " {where}" + " order by " + tableColumn("last_login_time") + " desc, " + UcidGameidDao.qualified("last_login_time") + " desc";

    /**
     * Builds an aliased column: aliasedColumn("p2", "p2") gives "ucid_history.p2 p2", so the
     * cursor column keeps the name "p2" even though the join also brings ucid_game columns.
     */
    private static String aliasedColumn(String column, String alias) {
        return (new StringBuilder("ucid_history")).append(".").append(column).append(" ").append(alias).toString();
    }

    private static String selfAliasedColumn(String column) {
        return aliasedColumn(column, column);
    }

    /**
     * Qualifies a column with the table name, so "status" becomes "ucid_history.status"; baseQuery
     * needs this because ucid_game also has account and last_login_time columns.
     */
    private static String tableColumn(String column) {
        return (new StringBuilder("ucid_history")).append(".").append(column).toString();
    }

    public void deleteAll() {
        clearTable("ucid_history", 0);
    }

    /**
     * The local database is always migrated, the shared one only when isSdCardAvailable returns
     * true.
     */
    public void migratePasswords() {
        migratePassword(0);
        if (isSdCardAvailable()) {
            migratePassword(1);
        }
    }

    private void migratePassword(int dbIndex) {
        // The select and every row update below run under one hold of the lock, so other locked
        // methods of this class cannot run in between.
        synchronized (GameSdkDb.lock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase sqlitedatabase;
                if (dbIndex == 0) {
                    sqlitedatabase = getLocalWritableDatabase();
                } else {
                    sqlitedatabase = getSharedWritableDatabase();
                }
                // A table without a p2 column is left alone, since both the select below and the
                // updates in updatePassword name p2.
                if (!DatabaseUtil.tableSqlContains("ucid_history", "p2", sqlitedatabase)) {
                    AccountLogger.warn("UcidHistoryDao", "migratePassword", "\u6267\u884C\u8FC1\u79FB\u5BC6\u7801\u65F6\uFF0C\u6570\u636E\u5E93\u8868\u4E0D\u5B58\u5728p2\u5B57\u6BB5");
                    return;
                }
                // Rows where one of password and p2 is empty and the other can be carried over
                String sql = "select account, password, is_random_password, p2 from ucid_history where (( password is null or password = '' ) and is_random_password = 1 and p2 <> '' and p2 is not null ) or (( p2 is null or p2 = '' ) and password <> '' and password is not null)";
                // First clause: random-password rows with an empty password and a set p2; second
                // clause: rows of any flag with an empty p2 and a set password. Non-random rows
                // with an empty password are not selected.
                cursor = sqlitedatabase.rawQuery(sql, null);
                if (cursor == null) {
                    return;
                }
                while (cursor.moveToNext()) {
                    String account = cursor.getString(cursor.getColumnIndex("account"));
                    String password = cursor.getString(cursor.getColumnIndex("password"));
                    int randomFlag = cursor.getInt(cursor.getColumnIndex("is_random_password"));
                    String p2 = cursor.getString(cursor.getColumnIndex("p2"));
                    // An exception from updatePassword ends the loop; the catch below logs it and
                    // the remaining rows stay unmigrated until the next call.
                    updatePassword(sqlitedatabase, account, password, randomFlag, p2);
                }
            } catch (Exception exception) {
                AccountLogger.warn("UcidHistoryDao", "migratePassword", (new StringBuilder("\u8FC1\u79FB\u5BC6\u7801\u51FA\u9519 ")).append(exception.getMessage()).toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Picks the copy direction from which column is empty. Example: p2 empty, flag 0 and password
     * recognised by Codec.isEncrypted, so password is Base64-decoded, Codec-decrypted and stored
     * in p2 as CryptoUtils.crypt(1, plain). With p2 empty and flag 1 the password is copied
     * unchanged; with p2 set, password empty and p2 recognised by Codec, p2 is copied into
     * password.
     */
    private void updatePassword(SQLiteDatabase sqlitedatabase, String account, String password, int randomFlag, String p2)
        throws Base64Exception, UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (StringUtils.isEmpty(p2)) {
            if (randomFlag == 1) {
                if (StringUtils.isNotEmpty(password)) {
                    sqlitedatabase.execSQL("update ucid_history set p2 = password where account = ?", (new String[] {
                        account
                    }));
                    AccountLogger.info("UcidHistoryDao", "updatePassword", (new StringBuilder("p2 is Empty, isRandomPassword is true, copy password to p2, account is ")).append(account).toString());
                }
            } else
            if (randomFlag == 0) {
                if (StringUtils.isNotEmpty(password))
                    if (Codec.isEncrypted(password)) {
                        sqlitedatabase.execSQL("update ucid_history set p2 = ?  where  account = ?", (new String[] {
                            CryptoUtils.crypt(1, Codec.decrypt(Base64Codec.decode(password))), account
                        }));
                        AccountLogger.info("UcidHistoryDao", "updatePassword", (new StringBuilder("p2 is Empty, isRandomPassword is false, encrypt password to p2, account is ")).append(account).toString());
                    } else {
                        // A non-random password that Codec does not recognise is left as it is and
                        // only logged.
                        AccountLogger.warn("UcidHistoryDao", "updatePassword", "password\u5B57\u6BB5\u5B58\u50A8\u7684\u6570\u636E\u4E0D\u662F\u91C7\u7528M9\u52A0\u5BC6");
                    }
            } else {
                // A flag other than 0 or 1 writes nothing; only the stored value is logged.
                AccountLogger.warn("UcidHistoryDao", "updatePassword", (new StringBuilder("\u6570\u636E\u5E93\u4E2D\u5B58\u50A8\u7684\u662F\u5426\u968F\u673A\u5BC6\u7801\u5B57\u6BB5\u53EF\u80FD\u88AB\u4FEE\u6539\uFF0C\u6570\u636E\u5E93\u4E2D\u5B9E\u9645\u5B58\u50A8\u7684\u5B57\u6BB5\u4E3A")).append(randomFlag).toString());
            }
        } else
        if (StringUtils.isEmpty(password) && Codec.isEncrypted(p2)) {
            sqlitedatabase.execSQL("update ucid_history set password = p2 where account = ?", (new String[] {
                account
            }));
            AccountLogger.info("UcidHistoryDao", "updatePassword", (new StringBuilder("p2 is not  Empty, isRandomPassword is true, p2 to password, account is ")).append(account).toString());
        }
    }

    public int getRecordCount() {
        Cursor cursor = null;
        synchronized (GameSdkDb.lock) {
            int count;
            try {
                // Counts every row of the shared database, including rows marked 'D' that
                // queryList hides.
                cursor = getSharedReadableDatabase().rawQuery("select count(*) from ucid_history", null);
                // A null or empty cursor yields 0, the same value returned after an exception, so
                // callers cannot tell an error from an empty table.
                count = cursor != null && cursor.moveToNext() ? cursor.getInt(0) : 0;
            } catch (Exception exception) {
                exception.printStackTrace();
                AccountLogger.warn("UcidHistoryDao", "getUcidRecordCount", (new StringBuilder("\u83B7\u53D6ucid_history\u8868\u8BB0\u5F55\u6761\u6570\u51FA\u9519")).append(exception.getMessage()).toString());
                count = 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return count;
        }
    }

    public boolean save(SessionDetail sessiondetail, int dbIndex) {
        // Goes through toPlainValues, so the password column is not written and a random
        // password's p2 is encrypted.
        return insert(toPlainValues(sessiondetail), "ucid_history", dbIndex);
    }

    public boolean save(SessionDetail sessiondetail) {
        // Index 1 is the index listEncrypted reads from.
        return save(sessiondetail, 1);
    }

    public boolean saveEncrypted(SessionDetail sessiondetail, int dbIndex) {
        // Writes both the password column and p2 exactly as the record holds them, with no
        // encryption step.
        return insert(toEncryptedValues(sessiondetail), "ucid_history", dbIndex);
    }

    /**
     * Updates first and inserts only if nothing matched. updateByAccount runs an UPDATE on the
     * shared database and returns the number of rows it changed. An existing record is therefore
     * overwritten with status "U", and a new row with status "A" is inserted only when no row
     * matched.
     */
    public boolean upsert(SessionDetail sessiondetail) {
        sessiondetail.setStatus("U");
        boolean flag;
        if (updateByAccount(sessiondetail) > 0) {
            flag = true;
        } else {
            sessiondetail.setStatus("A");
            flag = save(sessiondetail);
        }
        return flag;
    }

    public int updateEncrypted(SessionDetail sessiondetail, int dbIndex) {
        String account = sessiondetail.getAccount();
        // A null or empty account returns 0 without touching the database, since the where clause
        // is built from it.
        if (account == null || account.length() == 0) {
            return 0;
        }
        // The account is escaped with BaseDatabase.escape and quoted inline instead of being bound
        // as an argument.
        String where = (new StringBuilder("account='")).append(BaseDatabase.escape(sessiondetail.getAccount())).append("'").toString();
        return update(toEncryptedValues(sessiondetail), where, "ucid_history", dbIndex);
    }

    /**
     * Like updateEncrypted, but the password column is not written and a random password's p2 is
     * encrypted before it is stored.
     */
    public int updatePlain(SessionDetail sessiondetail, int dbIndex) {
        String account = sessiondetail.getAccount();
        if (account == null || account.length() == 0) {
            return 0;
        }
        String where = (new StringBuilder("account='")).append(BaseDatabase.escape(sessiondetail.getAccount())).append("'").toString();
        return update(toPlainValues(sessiondetail), where, "ucid_history", dbIndex);
    }

    public int updateByAccount(SessionDetail sessiondetail) {
        // upsert relies on this count: 0 makes it insert a new row instead.
        return updatePlain(sessiondetail, 1);
    }

    public SessionDetail findByAccount(String account) {
        // Fills baseQuery's {where} slot with " and ucid_history.account=?", binding the account
        // as the one argument; rows marked 'D' stay excluded by the base filter.
        String where = (new StringBuilder(" and ")).append(tableColumn("account")).append("=?").toString();
        // A non-empty account keeps queryList from adding a pending-account placeholder, yet the
        // call still clears AccountGlobals.pendingAccount.
        ArrayList arraylist = queryList(listColumns, where, null, 1, account);
        return arraylist.size() > 0 ? (SessionDetail) arraylist.get(0) : null;
    }

    public int markDeleted(SessionDetail sessiondetail) {
        int i = 0;
        // Soft delete: the row is kept with status "D", which baseQuery's status <> 'D' test hides
        // from queryList results while readAll and queryOne still return it.
        if (sessiondetail.getAccount() != null && sessiondetail.getAccount().length() != 0) {
            String where = (new StringBuilder("account='")).append(BaseDatabase.escape(sessiondetail.getAccount())).append("'").toString();
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("status", "D");
            // The delete time becomes the row's last_login_time.
            contentvalues.put("last_login_time", Long.valueOf(System.currentTimeMillis()));
            i = update(contentvalues, where, "ucid_history");
        }
        return i;
    }

    public ArrayList listAll(int dbIndex) {
        // Rows arrive in baseQuery's order: newest ucid_history login first, then newest ucid_game
        // login.
        return queryAccounts(listColumns, "last_login_time DESC", dbIndex);
    }

    public SessionDetail findRowByAccount(String account) {
        // queryOne applies no status filter, so a record marked "D" is still found; limit 1 with
        // last_login_time DESC picks the newest row for the account in the shared database.
        return queryOne(fullColumns, "account=?", new String[] {
            account
        }, "last_login_time DESC", 1);
    }

    public ArrayList listEncrypted() {
        return listAll(1);
    }

    public ArrayList readAll(int dbIndex) {
        // Returns raw column values with no decryption, no status filter and no ordering; an
        // exception is printed and the rows read before it are returned.
        ArrayList arraylist = new ArrayList();
        synchronized (GameSdkDb.lock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase sqlitedatabase = dbIndex == 0 ? getLocalReadableDatabase() : getSharedReadableDatabase();
                SQLiteQueryBuilder sqlitequerybuilder = new SQLiteQueryBuilder();
                sqlitequerybuilder.setTables("ucid_history");
                cursor = sqlitequerybuilder.query(sqlitedatabase, fullColumns, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    SessionDetail sessiondetail = new SessionDetail();
                    sessiondetail.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                    sessiondetail.setP2(cursor.getString(cursor.getColumnIndex("p2")));
                    sessiondetail.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                    sessiondetail.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("last_login_time")));
                    boolean flag = false;
                    // Only the stored value 1 counts as a random password; any other number maps
                    // to false.
                    if (cursor.getInt(cursor.getColumnIndex("is_random_password")) == 1)
                        flag = true;
                    sessiondetail.setRandomPassword(flag);
                    sessiondetail.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    arraylist.add(sessiondetail);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return arraylist;
        }
    }

    // With withPassword the password column is written and p2 is stored as given;
    // otherwise a random password's p2 is M9-encrypted, and the "noPwd" placeholder leaves p2 out
    private ContentValues toValues(SessionDetail sessiondetail, boolean withPassword) {
        ContentValues contentvalues = new ContentValues();
        // An empty account is left out of the values, so an insert from such a record sets no
        // account column.
        if (StringUtils.isNotEmpty(sessiondetail.getAccount())) {
            contentvalues.put("account", sessiondetail.getAccount());
        }
        String p2 = sessiondetail.getP2();
        if (StringUtils.isNotEmpty(p2)) {
            if (withPassword) {
                contentvalues.put("password", sessiondetail.getPassword());
                contentvalues.put("p2", p2);
            } else if (!p2.equals("noPwd")) {
                if (sessiondetail.isRandomPassword()) {
                    // Stored as Base64 of Codec ciphertext, the form queryList and queryOne
                    // reverse with Base64Codec.decode followed by Codec.decrypt.
                    contentvalues.put("p2", Base64Codec.encode(Codec.encrypt(p2)));
                } else {
                    contentvalues.put("p2", p2);
                }
            }
        } else {
            // An empty or null p2 is written as an empty string even when withPassword is set, and
            // the password column is then not written.
            contentvalues.put("p2", "");
        }
        if (sessiondetail.getLastLoginTime() > 0L) {
            contentvalues.put("last_login_time", Long.valueOf(sessiondetail.getLastLoginTime()));
        } else {
            // A zero or negative login time is stored as 0.
            contentvalues.put("last_login_time", Integer.valueOf(0));
        }
        contentvalues.put("is_random_password", Integer.valueOf(sessiondetail.isRandomPassword() ? 1 : 0));
        // Status is written as the record holds it; upsert sets "U" or "A" before the values are
        // built.
        contentvalues.put("status", sessiondetail.getStatus());
        return contentvalues;
    }

    private ContentValues toPlainValues(SessionDetail sessiondetail) {
        return toValues(sessiondetail, false);
    }

    private ContentValues toEncryptedValues(SessionDetail sessiondetail) {
        return toValues(sessiondetail, true);
    }

    public SessionDetail getLatest() {
        // The first entry is the pending account when one is set, otherwise the row with the
        // newest last_login_time; the call also clears AccountGlobals.pendingAccount.
        ArrayList arraylist = listEncrypted();
        return arraylist != null && arraylist.size() > 0 ? (SessionDetail) arraylist.get(0) : null;
    }

    public SessionDetail lookupAccount(String account) {
        return findRowByAccount(account);
    }

    public long getLastLoginTime() {
        // When the first entry is the placeholder queryList adds for a pending account, the time
        // returned is the current time stamped there.
        SessionDetail sessiondetail = getLatest();
        if (sessiondetail != null)
            return sessiondetail.getLastLoginTime();
        else
            return 0L;
    }

    private ArrayList queryAccounts(String[] columns, String orderBy, int dbIndex) {
        return queryList(columns, null, orderBy, dbIndex, "");
    }

    /**
     * Returns null when no row matches or on any exception, which is logged; the query asks for at
     * most one row.
     */
    private SessionDetail queryOne(String[] columns, String selection, String[] selectionArgs, String orderBy, int dbIndex) {
        synchronized (GameSdkDb.lock) {
            Cursor cursor = null;
            SessionDetail sessiondetail = null;
            try {
                SQLiteDatabase sqlitedatabase = dbIndex == 0 ? getLocalReadableDatabase() : getSharedReadableDatabase();
                SQLiteQueryBuilder sqlitequerybuilder = new SQLiteQueryBuilder();
                sqlitequerybuilder.setTables("ucid_history");
                cursor = sqlitequerybuilder.query(sqlitedatabase, columns, selection, selectionArgs, null, null, orderBy, "1");
                if (cursor != null && cursor.moveToNext()) {
                    sessiondetail = new SessionDetail();
                    sessiondetail.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                    boolean flag = false;
                    if (cursor.getInt(cursor.getColumnIndex("is_random_password")) == 1) {
                        flag = true;
                    }
                    sessiondetail.setRandomPassword(flag);
                    String p2 = cursor.getString(cursor.getColumnIndex("p2"));
                    sessiondetail.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    // Random-password ciphertext is decrypted: the plain text goes to
                    // decryptedPassword and p2 becomes CryptoUtils.crypt(1, plain). Ciphertext on
                    // a non-random row becomes an empty p2, and a p2 that Codec does not recognise
                    // passes through unchanged.
                    if (StringUtils.isNotEmpty(p2)) {
                        if (Codec.isEncrypted(p2)) {
                            if (flag) {
                                String decrypted = Codec.decrypt(Base64Codec.decode(p2));
                                sessiondetail.setDecryptedPassword(decrypted);
                                sessiondetail.setP2(CryptoUtils.crypt(1, decrypted));
                            } else {
                                sessiondetail.setP2("");
                            }
                        } else {
                            sessiondetail.setP2(p2);
                        }
                    } else {
                        sessiondetail.setP2("");
                    }
                    sessiondetail.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("last_login_time")));
                } else {
                    sessiondetail = null;
                }
            } catch (Exception exception) {
                Logger.logException(exception);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return sessiondetail;
        }
    }

    /**
     * Puts where into baseQuery's {where} slot and binds whereArg as its only argument; a null
     * where empties the slot and binds nothing. Example: pendingAccount "x" with no stored row and
     * whereArg "" gives a list whose first entry is a bare record for "x" stamped with the current
     * time.
     */
    private ArrayList queryList(String[] columns, String where, String orderBy, int dbIndex, String whereArg) {
        Cursor cursor = null;
        ArrayList arraylist = new ArrayList();
        // Set to 1 once a stored row matches the pending account, which stops the placeholder from
        // being added below.
        int pendingFound = 0;
        synchronized (GameSdkDb.lock) {
            try {
                SQLiteDatabase sqlitedatabase;
                if (dbIndex == 0) {
                    sqlitedatabase = getLocalReadableDatabase();
                } else {
                    sqlitedatabase = getSharedReadableDatabase();
                }
                new SQLiteQueryBuilder().setTables("ucid_history");
                // baseQuery left-joins ucid_game on account, so an account with several ucid_game
                // rows comes back as several rows.
                String query = this.baseQuery;
                if (where != null) {
                    cursor = sqlitedatabase.rawQuery(query.replace("{where}", where), new String[] {
                        String.valueOf(whereArg)
                    });
                } else {
                    cursor = sqlitedatabase.rawQuery(query.replace("{where}", ""), null);
                }
                while (cursor.moveToNext()) {
                    SessionDetail sessiondetail = new SessionDetail();
                    String account = cursor.getString(cursor.getColumnIndex("account"));
                    sessiondetail.setAccount(account);
                    boolean flag = false;
                    if (cursor.getInt(cursor.getColumnIndex("is_random_password")) == 1) {
                        flag = true;
                    }
                    sessiondetail.setRandomPassword(flag);
                    String p2 = cursor.getString(cursor.getColumnIndex("p2"));
                    sessiondetail.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    // Same p2 handling as in queryOne.
                    if (StringUtils.isNotEmpty(p2)) {
                        if (Codec.isEncrypted(p2)) {
                            if (flag) {
                                String decrypted = Codec.decrypt(Base64Codec.decode(p2));
                                sessiondetail.setDecryptedPassword(decrypted);
                                sessiondetail.setP2(CryptoUtils.crypt(1, decrypted));
                            } else {
                                sessiondetail.setP2("");
                            }
                        } else {
                            sessiondetail.setP2(p2);
                        }
                    } else {
                        sessiondetail.setP2("");
                    }
                    sessiondetail.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("last_login_time")));
                    // When the left join found no ucid_game row, game_id reads as 0 from the NULL
                    // column and game_name is set to "".
                    sessiondetail.setGameId(cursor.getInt(cursor.getColumnIndex("game_id")));
                    String gameName = cursor.getString(cursor.getColumnIndex("game_name"));
                    if (gameName == null) {
                        gameName = "";
                    }
                    sessiondetail.setGameName(gameName);
                    // A record is skipped when the list already holds one equal to it by
                    // SessionDetail.equals, so duplicate join rows are dropped only as far as that
                    // equality reaches.
                    if (!arraylist.contains(sessiondetail)) {
                        // The pending account goes to the top of the list
                        if (AccountGlobals.pendingAccount != null
                                && AccountGlobals.pendingAccount.length() > 0
                                && account.equals(AccountGlobals.pendingAccount)) {
                            // The pending account goes to index 0; if several rows match it, each
                            // later one is placed ahead of the earlier.
                            arraylist.add(0, sessiondetail);
                            pendingFound = 1;
                            continue;
                        }
                        arraylist.add(sessiondetail);
                    }
                }
                // A pending account without a stored record is added in front of an unfiltered list
                if (StringUtils.isNotEmpty(AccountGlobals.pendingAccount) && pendingFound == 0 && StringUtils.isEmpty(whereArg)) {
                    // Only reached when whereArg is empty, so a lookup for a real account never
                    // gets this placeholder.
                    SessionDetail sessiondetail = new SessionDetail();
                    sessiondetail.setAccount(AccountGlobals.pendingAccount);
                    sessiondetail.setLastLoginTime(System.currentTimeMillis());
                    arraylist.add(0, sessiondetail);
                }
                // The pending value is cleared by every query that reaches this line, found or
                // not; an exception before it leaves the value set.
                AccountGlobals.pendingAccount = "";
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return arraylist;
        }
    }
}
