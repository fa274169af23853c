/*
 * Binder stub served by BackProcMessenger that lets the foreground read and write data held in the
 * background process. Methods ending in 2, plus apply, clear and commit, go to the application's
 * SharedPreferences. The set and read methods go to the setting store. getAll and getGameInfo
 * return config-manager and request-center data, and readString reads FlexParams.
 */
package cn.lanvitor.module.ipc;

import android.annotation.TargetApi;
import android.os.Build;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.module.flex.FlexParams;

import java.util.Map;

public class SharedPrefsStub extends BackProcProxyStub {
	@Override
	public Map getAll() {
		return NineGameClientApplication.getInstance().getConfigManager().getGameInfoMap();
	}

	@Override
	public InstalledGameInfo getGameInfo(String pkgName) {
		// Answered by the request center, keyed by package name.
		return NineGameClientApplication.getInstance().getRequestCenter().getInstalledGame(pkgName);
	}

	@Override
	public void putString2(String key, String val) {
		// Each write uses its own editor and commit, so it is on disk before the binder call
		// returns; the result of commit is discarded.
		NineGameClientApplication.getInstance().getPrefs().edit().putString(key, val).commit();
	}

	@Override
	public String getString2(String key, String defValue) {
		// Reads see every earlier put made through this stub, since each put has already
		// committed.
		return NineGameClientApplication.getInstance().getPrefs().getString(key, defValue);
	}

	@Override
	public void putInt2(String key, int val) {
		NineGameClientApplication.getInstance().getPrefs().edit().putInt(key, val).commit();
	}

	@Override
	public int getInt2(String key, int defValue) {
		return NineGameClientApplication.getInstance().getPrefs().getInt(key, defValue);
	}

	@Override
	public void putLong2(String key, long val) {
		NineGameClientApplication.getInstance().getPrefs().edit().putLong(key, val).commit();
	}

	@Override
	public long getLong2(String key, long defValue) {
		return NineGameClientApplication.getInstance().getPrefs().getLong(key, defValue);
	}

	@Override
	public void putBoolean2(String key, boolean val) {
		NineGameClientApplication.getInstance().getPrefs().edit().putBoolean(key, val).commit();
	}

	@Override
	public boolean getBoolean2(String key, boolean defValue) {
		return NineGameClientApplication.getInstance().getPrefs().getBoolean(key, defValue);
	}

	@Override
	public void putFloat2(String key, float val) {
		NineGameClientApplication.getInstance().getPrefs().edit().putFloat(key, val).commit();
	}

	@Override
	public float getFloat2(String key, float defValue) {
		return NineGameClientApplication.getInstance().getPrefs().getFloat(key, defValue);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void apply() {
		// Editor.apply exists only from Gingerbread on, so older releases fall back to commit; the
		// annotation quiets the lint check on the newer branch.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) NineGameClientApplication.getInstance().getPrefs().edit().commit();
		else NineGameClientApplication.getInstance().getPrefs().edit().apply();
	}

	@Override
	public void clear() {
		// Removes every key in the preferences and commits at once.
		NineGameClientApplication.getInstance().getPrefs().edit().clear().commit();
	}

	@Override
	public boolean commit() {
		return NineGameClientApplication.getInstance().getPrefs().edit().commit();
	}

	@Override
	public void remove2(String key) {
		// A removal commits at once, like the puts.
		NineGameClientApplication.getInstance().getPrefs().edit().remove(key).commit();
	}

	@Override
	public String readString(String key) {
		// Answered from FlexParams, not from either store.
		return FlexParams.getValue(key);
	}

	@Override
	public void setInt(String key, int value) {
		// The set and read methods delegate to the setting store, which decides how and when the
		// writes persist.
		NineGameClientApplication.getInstance().getSettingStore().putInt(key, value);
	}

	@Override
	public int readIntWithDefault(String key, int def) {
		return NineGameClientApplication.getInstance().getSettingStore().getInt(key, def);
	}

	@Override
	public void setString(String key, String value) {
		NineGameClientApplication.getInstance().getSettingStore().putString(key, value);
	}

	@Override
	public String readStringWithDefault(String key, String def) {
		return NineGameClientApplication.getInstance().getSettingStore().getString(key, def);
	}

	@Override
	public boolean readBoolean(String key, boolean def) {
		return NineGameClientApplication.getInstance().getSettingStore().getBoolean(key, def);
	}

	@Override
	public long readLong(String key, long def) {
		return NineGameClientApplication.getInstance().getSettingStore().getLong(key, def);
	}

	@Override
	public void setLong(String key, long value) {
		NineGameClientApplication.getInstance().getSettingStore().putLong(key, value);
	}

	@Override
	public void setBoolean(String key, boolean value) {
		NineGameClientApplication.getInstance().getSettingStore().putBoolean(key, value);
	}
}
