/*
 * Declares every call the back process serves. All of them throw RemoteException because, through
 * the stub's Proxy, each one is a blocking Binder transaction that fails if the back process dies.
 * Each read that takes a default sends that default along, so the back process decides when it
 * applies.
 */
package cn.lanvitor.module.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import cn.lanvitor.model.pojo.InstalledGameInfo;

import java.util.Map;

/**
 * Binder interface of the back process store: preferences (the *2 members), installed games,
 * flex params (readString) and the settings store (set and read members).
 */
public interface IBackProcProxy extends IInterface {

	/**
	 * Raw Map. The Proxy rebuilds it as a HashMap using InstalledGameInfo's class loader.
	 */
	Map getAll() throws RemoteException;

	/**
	 * May return null; the Binder layer carries null as a 0 flag.
	 */
	InstalledGameInfo getGameInfo(String pkgName) throws RemoteException;

	void putString2(String key, String val) throws RemoteException;

	String getString2(String key, String defValue) throws RemoteException;

	void putInt2(String key, int val) throws RemoteException;

	int getInt2(String key, int defValue) throws RemoteException;

	void putLong2(String key, long val) throws RemoteException;

	long getLong2(String key, long defValue) throws RemoteException;

	void putBoolean2(String key, boolean val) throws RemoteException;

	boolean getBoolean2(String key, boolean defValue) throws RemoteException;

	void putFloat2(String key, float val) throws RemoteException;

	float getFloat2(String key, float defValue) throws RemoteException;

	void apply() throws RemoteException;

	void clear() throws RemoteException;

	/**
	 * Only commit reports success. apply, clear and remove2 return nothing.
	 */
	boolean commit() throws RemoteException;

	void remove2(String key) throws RemoteException;

	String readString(String key) throws RemoteException;

	void setInt(String key, int value) throws RemoteException;

	int readIntWithDefault(String key, int def) throws RemoteException;

	void setString(String key, String value) throws RemoteException;

	String readStringWithDefault(String key, String def) throws RemoteException;

	boolean readBoolean(String key, boolean def) throws RemoteException;

	long readLong(String key, long def) throws RemoteException;

	void setLong(String key, long value) throws RemoteException;

	void setBoolean(String key, boolean value) throws RemoteException;
}
