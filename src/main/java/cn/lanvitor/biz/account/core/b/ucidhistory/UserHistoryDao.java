/*
 * Looks up a saved game user in the gameuser_history table of the shared database and turns the
 * row into a LoginSession. The account column becomes the phone, the decrypted password column
 * becomes the nickname, binded_ucid becomes the token and last_login_time becomes the expire time.
 * countAll counts the rows of the same table, passing 0 as the source.
 */
package cn.lanvitor.biz.account.core.b.ucidhistory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lanvitor.biz.account.core.model.LoginSession;
import cn.lanvitor.biz.account.core.database.GamePrivateDb;
import cn.lanvitor.biz.account.core.util.crypto.Base64Codec;
import cn.lanvitor.biz.account.core.util.codec.Codec;

public class UserHistoryDao extends GamePrivateDb {

	private static String[] userColumns = { "account", "password",
			"last_login_time", "binded_ucid" };

	public LoginSession findByAccount(String account) {
		LoginSession loginSession = null;
		Cursor cr = null;
		// No lock is taken here, and the cursor is closed only if nothing throws before the close.
		SQLiteDatabase db = this.getSharedReadableDatabase();
		String sql = "select " + userColumns[0] + ", " + userColumns[1] + ", " + userColumns[3] + ", " + userColumns[2] + " from "
				+ "gameuser_history" + " where " + userColumns[0] + " = ?";
		String[] args = new String[] { account };
		cr = db.rawQuery(sql, args);
		// Only the first matching row is used; null is returned when none matches.
		if (cr.moveToFirst()) {
			loginSession = new LoginSession();
			String uin = cr.getString(cr.getColumnIndex("account"));
			String nickName = cr.getString(cr.getColumnIndex("password"));
			String ticket = cr.getString(cr.getColumnIndex("binded_ucid"));
			Long expireTime = cr.getLong(cr.getColumnIndex("last_login_time"));
			loginSession.setPhone(uin);
			try {
				// The stored value is Base64-decoded and then decrypted. If this fails, the error
				// is printed and the nickname is left unset while the other fields are still
				// filled.
				loginSession.setNickname(Codec.decrypt(Base64Codec.decode(nickName)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			loginSession.setToken(ticket);
			loginSession.setExpireTime(expireTime);
		}
		if (null != cr) {
			cr.close();
		}
		return loginSession;
	}

	/**
	 * 返回本地保存的用户记录数量。
	 */
	public int countAll() {
		return countRows("gameuser_history", 0);
	}

}
