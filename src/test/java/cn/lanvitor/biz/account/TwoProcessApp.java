package cn.lanvitor.biz.account;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.imagecache.MultiProcessKVCache;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.ipc.SharedPrefsStub;

import org.robolectric.Robolectric;

/**
 * The main process for account tests. The account session lives in the background process's store
 * (MultiProcessKVCache behind BackProcMessenger's binder). Both processes share one JVM here, so
 * when the app binds BackProcMessenger the real service is created and bound (its onBind hands the
 * foreground the back Messenger, the 60001 path), and the store binder serves what the background
 * process would serve from its own objects: its settings store (a MultiProcessKVCache kept in
 * this process only) and its plain preferences.
 */
public class TwoProcessApp extends NineGameClientApplication {

	@Override
	public boolean bindService(final Intent service, final ServiceConnection conn, final int flags) {
		if (service.getComponent() == null
				|| !BackProcMessenger.class.getName().equals(service.getComponent().getClassName())) {
			return super.bindService(service, conn, flags);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Robolectric.buildService(BackProcMessenger.class, service).create().get().onBind(service);
				shadowOf(TwoProcessApp.this).setComponentNameAndServiceForBindService(service.getComponent(),
						new BackStore(TwoProcessApp.this));
				TwoProcessApp.super.bindService(service, conn, flags);
			}
		});
		return true;
	}

	/** The background process's side of the store binder. */
	static class BackStore extends SharedPrefsStub {
		private final MultiProcessKVCache settings = new MultiProcessKVCache(false);
		private final SharedPreferences prefs;

		BackStore(Context context) {
			prefs = context.getSharedPreferences("NineGameClient", Context.MODE_PRIVATE);
		}

		@Override
		public void putString2(String key, String val) {
			prefs.edit().putString(key, val).commit();
		}

		@Override
		public String getString2(String key, String defValue) {
			return prefs.getString(key, defValue);
		}

		@Override
		public void putInt2(String key, int val) {
			prefs.edit().putInt(key, val).commit();
		}

		@Override
		public int getInt2(String key, int defValue) {
			return prefs.getInt(key, defValue);
		}

		@Override
		public void putLong2(String key, long val) {
			prefs.edit().putLong(key, val).commit();
		}

		@Override
		public long getLong2(String key, long defValue) {
			return prefs.getLong(key, defValue);
		}

		@Override
		public void putBoolean2(String key, boolean val) {
			prefs.edit().putBoolean(key, val).commit();
		}

		@Override
		public boolean getBoolean2(String key, boolean defValue) {
			return prefs.getBoolean(key, defValue);
		}

		@Override
		public void putFloat2(String key, float val) {
			prefs.edit().putFloat(key, val).commit();
		}

		@Override
		public float getFloat2(String key, float defValue) {
			return prefs.getFloat(key, defValue);
		}

		@Override
		public void remove2(String key) {
			prefs.edit().remove(key).commit();
		}

		@Override
		public void flush() {
			prefs.edit().clear().commit();
		}

		@Override
		public boolean isEnabled() {
			return prefs.edit().commit();
		}

		@Override
		public void clear2() {
			prefs.edit().apply();
		}

		@Override
		public void setInt(String key, int value) {
			settings.putInt(key, value);
		}

		@Override
		public int readIntWithDefault(String key, int def) {
			return settings.getInt(key, def);
		}

		@Override
		public void setString(String key, String value) {
			settings.putString(key, value);
		}

		@Override
		public String readStringWithDefault(String key, String def) {
			return settings.getString(key, def);
		}

		@Override
		public boolean readBoolean(String key, boolean def) {
			return settings.getBoolean(key, def);
		}

		@Override
		public long readLong(String key, long def) {
			return settings.getLong(key, def);
		}

		@Override
		public void setLong(String key, long value) {
			settings.putLong(key, value);
		}

		@Override
		public void setBoolean(String key, boolean value) {
			settings.putBoolean(key, value);
		}
	}
}
