package cn.lanvitor.biz.base.prefs;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.RemoteException;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.ipc.ForeProcMessenger;
import cn.lanvitor.module.ipc.IBackProcProxy;

import java.util.Set;

/**
 * Editor returned by SharedPreferencesWrapper.edit(). In the main process each call is sent to the
 * back-process proxy at once and returns this without touching the local Editor. Otherwise, or
 * after a logged RemoteException, it falls through to the local delegate.
 */
class SharedPreferencesEditorWrapper implements SharedPreferences.Editor {

	/**
	 * The local Editor of this wrapper; each edit() call of the owner makes a new wrapper and Editor.
	 */
	SharedPreferences.Editor			delegate;

	final SharedPreferencesWrapper			owner;

	public SharedPreferencesEditorWrapper(SharedPreferencesWrapper prefsWrapper,
			SharedPreferences.Editor prefsEditorDelegate) {
		this.owner = prefsWrapper;
		this.delegate = prefsEditorDelegate;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	/**
	 * @see android.content.SharedPreferences.Editor#apply()
	 */
	@Override
	public void apply() {
		// apply() exists only from API 9, so older devices fall back to the synchronous commit().
		if (Build.VERSION.SDK_INT < 9) {
			commit();
		} else {
			NineGameClientApplication ninegamecApp = NineGameClientApplication
					.getInstance();
			if (ninegamecApp.isInMainProcess()) {
				IBackProcProxy foremessenger = ForeProcMessenger
						.getBackStore();
				if (null != foremessenger)
					try {
						foremessenger.apply();
						return;
					} catch (RemoteException e) {
						Logger.log(e);
					}
			}
			// Reached outside the main process, with no proxy, or after the proxy call failed.
			this.delegate.apply();
		}
	}

	/**
	 * @see android.content.SharedPreferences.Editor#clear()
	 */
	@Override
	public SharedPreferences.Editor clear() {
		NineGameClientApplication ninegamecApp = NineGameClientApplication
				.getInstance();
		if (ninegamecApp.isInMainProcess()) {
			IBackProcProxy foremessenger = ForeProcMessenger
					.getBackStore();
			if (null != foremessenger)
				try {
					foremessenger.clear();
					return this;
				} catch (RemoteException e) {
					Logger.log(e);
				}
		}
		this.delegate.clear();
		return this;
	}

	/**
	 * @see android.content.SharedPreferences.Editor#commit()
	 */
	@Override
	public boolean commit() {
		NineGameClientApplication ninegamecApp = NineGameClientApplication
				.getInstance();
		if (ninegamecApp.isInMainProcess()) {
			IBackProcProxy foremessenger = ForeProcMessenger
					.getBackStore();
			if (null != foremessenger)
				try {
					return foremessenger.commit();
				} catch (RemoteException e) {
					Logger.log(e);
				}
		}
		// Commits whatever was staged on the current local Editor since the last edit() call.
		return this.delegate.commit();
	}

	/**
	 * @see android.content.SharedPreferences.Editor#putBoolean(String,
	 *      boolean)
	 */
	@Override
	public SharedPreferences.Editor putBoolean(String key, boolean value) {
		// A proxy write returns at once. The value is not also staged on the local Editor, so a
		// later local commit does not contain it.
		NineGameClientApplication ninegamecApp = NineGameClientApplication
				.getInstance();
		if (ninegamecApp.isInMainProcess()) {
			IBackProcProxy foremessenger = ForeProcMessenger
					.getBackStore();
			if (null != foremessenger)
				try {
					foremessenger.putBoolean2(key, value);
					return this;
				} catch (RemoteException e) {
					Logger.log(e);
				}
		}
		this.delegate.putBoolean(key, value);
		return this;
	}

	/**
	 * @see android.content.SharedPreferences.Editor#putFloat(String, float)
	 */
	@Override
	public SharedPreferences.Editor putFloat(String key, float value) {
		NineGameClientApplication ninegamecApp = NineGameClientApplication
				.getInstance();
		if (ninegamecApp.isInMainProcess()) {
			IBackProcProxy foremessenger = ForeProcMessenger
					.getBackStore();
			if (null != foremessenger)
				try {
					foremessenger.putFloat2(key, value);
					return this;
				} catch (RemoteException e) {
					Logger.log(e);
				}
		}
		this.delegate.putFloat(key, value);
		return this;
	}

	/**
	 * @see android.content.SharedPreferences.Editor#putInt(String, int)
	 */
	@Override
	public SharedPreferences.Editor putInt(String key, int value) {
		NineGameClientApplication ninegamecApp = NineGameClientApplication
				.getInstance();
		if (ninegamecApp.isInMainProcess()) {
			IBackProcProxy foremessenger = ForeProcMessenger
					.getBackStore();
			if (null != foremessenger)
				try {
					foremessenger.putInt2(key, value);
					return this;
				} catch (RemoteException e) {
					Logger.log(e);
				}
		}
		this.delegate.putInt(key, value);
		return this;
	}

	/**
	 * @see android.content.SharedPreferences.Editor#putLong(String, long)
	 */
	@Override
	public SharedPreferences.Editor putLong(String key, long value) {
		NineGameClientApplication ninegamecApp = NineGameClientApplication
				.getInstance();
		if (ninegamecApp.isInMainProcess()) {
			IBackProcProxy foremessenger = ForeProcMessenger
					.getBackStore();
			if (null != foremessenger)
				try {
					foremessenger.putLong2(key, value);
					return this;
				} catch (RemoteException e) {
					Logger.log(e);
				}
		}
		this.delegate.putLong(key, value);
		return this;
	}

	/**
	 * @see android.content.SharedPreferences.Editor#putString(String,
	 *      String)
	 */
	@Override
	public SharedPreferences.Editor putString(String key, String value) {
		NineGameClientApplication ninegamecApp = NineGameClientApplication
				.getInstance();
		if (ninegamecApp.isInMainProcess()) {
			IBackProcProxy foremessenger = ForeProcMessenger
					.getBackStore();
			if (null != foremessenger)
				try {
					foremessenger.putString2(key, value);
					return this;
				} catch (RemoteException e) {
					Logger.log(e);
				}
		}
		this.delegate.putString(key, value);
		return this;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	/**
	 * @see android.content.SharedPreferences.Editor#putStringSet(String,
	 *      Set)
	 */
	@Override
	public SharedPreferences.Editor putStringSet(String key, Set values) {
		// String sets skip the proxy and are always staged on the local Editor (API 11 and up).
		this.delegate.putStringSet(key, values);
		return this;
	}

	/**
	 * @see android.content.SharedPreferences.Editor#remove(String)
	 */
	@Override
	public SharedPreferences.Editor remove(String key) {
		// Same routing as the put methods: a removal done by the proxy is not staged locally.
		NineGameClientApplication ninegamecApp = NineGameClientApplication
				.getInstance();
		if (ninegamecApp.isInMainProcess()) {
			IBackProcProxy foremessenger = ForeProcMessenger
					.getBackStore();
			if (null != foremessenger)
				try {
					foremessenger.remove2(key);
					return this;
				} catch (RemoteException e) {
					Logger.log(e);
				}
		}
		this.delegate.remove(key);
		return this;
	}
}
