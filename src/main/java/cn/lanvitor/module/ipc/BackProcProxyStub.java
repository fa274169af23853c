/*
 * Carries every IBackProcProxy call between processes over Binder, with the client half (Proxy)
 * and the serving half (this class's onTransact) laid out to mirror each other. A Proxy method
 * writes the interface token and then the arguments in a fixed order, sends them under one
 * transaction code and blocks for the reply. onTransact checks the token, reads the arguments back
 * in that same order, calls the abstract method the subclass implements, and writes a no-exception
 * header followed by the result. The two halves share nothing but DESCRIPTOR, the transaction
 * codes and the field order. Changing any of these on only one side scrambles or rejects every
 * later call.
 */
package cn.lanvitor.module.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.lanvitor.model.pojo.InstalledGameInfo;

import java.util.Map;

/**
 * Binder side of IBackProcProxy, laid out the way AIDL generates it: the back process extends it
 * (SharedPrefsStub) and returns it from onBind; the foreground wraps the IBinder it receives with
 * asInterface, which gives the local object in the same process and a transacting Proxy otherwise.
 */
public abstract class BackProcProxyStub extends Binder implements IBackProcProxy {

	/**
	 * Interface token. Every Proxy call writes it, and every onTransact case checks it with
	 * enforceInterface. It is also the key under which the constructor registers this object for
	 * queryLocalInterface, so asInterface only finds the local object when both sides use this
	 * exact string.
	 */
	private static final String DESCRIPTOR = "cn.lanvitor.module.ipc.IBackProcProxy";
	/**
	 * Codes are offsets from FIRST_CALL_TRANSACTION, so they stay above the reserved system codes.
	 * For example, setBoolean is FIRST_CALL_TRANSACTION + 24. Each code must be used by exactly
	 * one Proxy method and one onTransact case. Inserting a code in the middle shifts every later
	 * one, which only works if both processes run the same build.
	 */
	static final int TRANSACTION_getAll = IBinder.FIRST_CALL_TRANSACTION + 0;
	static final int TRANSACTION_getGameInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_putString2 = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_getString2 = IBinder.FIRST_CALL_TRANSACTION + 3;
	static final int TRANSACTION_putInt2 = IBinder.FIRST_CALL_TRANSACTION + 4;
	static final int TRANSACTION_getInt2 = IBinder.FIRST_CALL_TRANSACTION + 5;
	static final int TRANSACTION_putLong2 = IBinder.FIRST_CALL_TRANSACTION + 6;
	static final int TRANSACTION_getLong2 = IBinder.FIRST_CALL_TRANSACTION + 7;
	static final int TRANSACTION_putBoolean2 = IBinder.FIRST_CALL_TRANSACTION + 8;
	static final int TRANSACTION_getBoolean2 = IBinder.FIRST_CALL_TRANSACTION + 9;
	static final int TRANSACTION_putFloat2 = IBinder.FIRST_CALL_TRANSACTION + 10;
	static final int TRANSACTION_getFloat2 = IBinder.FIRST_CALL_TRANSACTION + 11;
	static final int TRANSACTION_apply = IBinder.FIRST_CALL_TRANSACTION + 12;
	static final int TRANSACTION_clear = IBinder.FIRST_CALL_TRANSACTION + 13;
	static final int TRANSACTION_commit = IBinder.FIRST_CALL_TRANSACTION + 14;
	static final int TRANSACTION_remove2 = IBinder.FIRST_CALL_TRANSACTION + 15;
	static final int TRANSACTION_readString = IBinder.FIRST_CALL_TRANSACTION + 16;
	static final int TRANSACTION_setInt = IBinder.FIRST_CALL_TRANSACTION + 17;
	static final int TRANSACTION_readIntWithDefault = IBinder.FIRST_CALL_TRANSACTION + 18;
	static final int TRANSACTION_setString = IBinder.FIRST_CALL_TRANSACTION + 19;
	static final int TRANSACTION_readStringWithDefault = IBinder.FIRST_CALL_TRANSACTION + 20;
	static final int TRANSACTION_readBoolean = IBinder.FIRST_CALL_TRANSACTION + 21;
	static final int TRANSACTION_readLong = IBinder.FIRST_CALL_TRANSACTION + 22;
	static final int TRANSACTION_setLong = IBinder.FIRST_CALL_TRANSACTION + 23;
	static final int TRANSACTION_setBoolean = IBinder.FIRST_CALL_TRANSACTION + 24;

	/**
	 * attachInterface makes queryLocalInterface(DESCRIPTOR) return this object within its own
	 * process. That is what lets asInterface skip the Parcel path entirely.
	 */
	public BackProcProxyStub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder gives null. A binder from the same process yields the implementation itself,
	 * so calls run directly on the caller's thread with no marshalling. Any other binder gets
	 * wrapped in a new Proxy on each call.
	 */
	public static IBackProcProxy asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin instanceof IBackProcProxy) {
			return (IBackProcProxy) iin;
		}
		return new Proxy(obj);
	}

	@Override
	public IBinder asBinder() {
		// The stub is its own binder, so this object is what the back process hands out and what a
		// Proxy ends up transacting with.
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Answers the framework's interface-name query with DESCRIPTOR before the switch, so that
		// query needs no user code.
		if (code == INTERFACE_TRANSACTION) {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		switch (code) {
		case TRANSACTION_getAll: {
			// The token is the first item in every request Parcel, so it must be consumed before
			// any argument. A Parcel carrying a different token is refused here instead of being
			// misread as arguments.
			data.enforceInterface(DESCRIPTOR);
			Map result = getAll();
			// The header must precede the result because Proxy calls readException before reading
			// any value.
			reply.writeNoException();
			// Proxy reads this back with readHashMap using InstalledGameInfo's class loader, so
			// InstalledGameInfo parcelables can be restored from the map.
			reply.writeMap(result);
			return true;
		}
		case TRANSACTION_getGameInfo: {
			data.enforceInterface(DESCRIPTOR);
			String pkgName = data.readString();
			InstalledGameInfo result = getGameInfo(pkgName);
			reply.writeNoException();
			// A nullable object goes out as a 1/0 presence flag followed, only when the flag is 1,
			// by its fields. Proxy reads the flag first and returns null for 0, so a missing game
			// never reaches CREATOR.
			if (result != null) {
				reply.writeInt(1);
				// PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel the object is being written as
				// a return value.
				result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_putString2: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			String val = data.readString();
			putString2(key, val);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getString2: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			String defValue = data.readString();
			String result = getString2(key, defValue);
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_putInt2: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			int val = data.readInt();
			putInt2(key, val);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getInt2: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			int defValue = data.readInt();
			int result = getInt2(key, defValue);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_putLong2: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			long val = data.readLong();
			putLong2(key, val);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getLong2: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			long defValue = data.readLong();
			long result = getLong2(key, defValue);
			reply.writeNoException();
			reply.writeLong(result);
			return true;
		}
		case TRANSACTION_putBoolean2: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			// Booleans travel as ints. Proxy writes 1 or 0, and any nonzero int reads as true
			// here, so 1 gives true and 0 gives false.
			boolean val = data.readInt() != 0;
			putBoolean2(key, val);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getBoolean2: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			boolean defValue = data.readInt() != 0;
			boolean result = getBoolean2(key, defValue);
			reply.writeNoException();
			// Writes 1 or 0 so that Proxy's readInt() != 0 recovers the same boolean.
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_putFloat2: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			float val = data.readFloat();
			putFloat2(key, val);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getFloat2: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			float defValue = data.readFloat();
			float result = getFloat2(key, defValue);
			reply.writeNoException();
			reply.writeFloat(result);
			return true;
		}
		case TRANSACTION_apply: {
			data.enforceInterface(DESCRIPTOR);
			apply();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_clear: {
			data.enforceInterface(DESCRIPTOR);
			clear();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_commit: {
			data.enforceInterface(DESCRIPTOR);
			// Void calls write only the header, while commit also writes its boolean result as 1
			// or 0 after it.
			boolean result = commit();
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_remove2: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			remove2(key);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_readString: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			String result = readString(key);
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_setInt: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			int value = data.readInt();
			setInt(key, value);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_readIntWithDefault: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			int def = data.readInt();
			int result = readIntWithDefault(key, def);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_setString: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			String value = data.readString();
			setString(key, value);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_readStringWithDefault: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			String def = data.readString();
			String result = readStringWithDefault(key, def);
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_readBoolean: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			boolean def = data.readInt() != 0;
			boolean result = readBoolean(key, def);
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_readLong: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			long def = data.readLong();
			long result = readLong(key, def);
			reply.writeNoException();
			reply.writeLong(result);
			return true;
		}
		case TRANSACTION_setLong: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			long value = data.readLong();
			setLong(key, value);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_setBoolean: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			boolean value = data.readInt() != 0;
			setBoolean(key, value);
			reply.writeNoException();
			return true;
		}
		default:
			// Codes with no case here, including ones sent by the framework itself, fall through
			// to Binder's own handling instead of being claimed as handled.
			return super.onTransact(code, data, reply, flags);
		}
	}

	/**
	 * Client half, used only across processes. Each method obtains two pooled Parcels, fills the
	 * request in the order its onTransact case reads it, and transacts with flags 0, which blocks
	 * the caller until the back process replies. readException then rethrows anything the far side
	 * reported before the result is read. Both Parcels are recycled in finally.
	 */
	private static class Proxy implements IBackProcProxy {
		/**
		 * The back process's binder, as received by the foreground. Every method transacts on it,
		 * and a dead process surfaces as a RemoteException from transact.
		 */
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			// Returns the remote binder rather than this wrapper, so passing the interface on
			// hands over the real connection.
			return remote;
		}

		@Override
		public Map getAll() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			Map result;
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				// Flag 0 makes a two-way call, so a reply Parcel is filled and this thread waits
				// for getAll to finish remotely.
				remote.transact(TRANSACTION_getAll, data, reply, 0);
				// Reading the exception header first keeps the map from being parsed out of a
				// failure reply.
				reply.readException();
				// The class loader lets Parcel instantiate InstalledGameInfo values found in the
				// map. The result is a HashMap copy, not the back process's own map.
				result = reply.readHashMap(InstalledGameInfo.class.getClassLoader());
			} finally {
				// Recycling in finally returns both Parcels to the pool even when transact throws,
				// so a dead back process does not leak them.
				reply.recycle();
				data.recycle();
			}
			return result;
		}

		@Override
		public InstalledGameInfo getGameInfo(String pkgName) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			InstalledGameInfo result;
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(pkgName);
				remote.transact(TRANSACTION_getGameInfo, data, reply, 0);
				reply.readException();
				// Mirrors the stub: a flag of 0 means the back process had no info for pkgName,
				// and the method returns null without reading further.
				result = reply.readInt() != 0 ? InstalledGameInfo.CREATOR.createFromParcel(reply) : null;
			} finally {
				reply.recycle();
				data.recycle();
			}
			return result;
		}

		@Override
		public void putString2(String key, String val) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeString(val);
				remote.transact(TRANSACTION_putString2, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public String getString2(String key, String defValue) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			String result;
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeString(defValue);
				remote.transact(TRANSACTION_getString2, data, reply, 0);
				reply.readException();
				result = reply.readString();
			} finally {
				reply.recycle();
				data.recycle();
			}
			return result;
		}

		@Override
		public void putInt2(String key, int val) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeInt(val);
				remote.transact(TRANSACTION_putInt2, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public int getInt2(String key, int defValue) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			int result;
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeInt(defValue);
				remote.transact(TRANSACTION_getInt2, data, reply, 0);
				reply.readException();
				result = reply.readInt();
			} finally {
				reply.recycle();
				data.recycle();
			}
			return result;
		}

		@Override
		public void putLong2(String key, long val) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeLong(val);
				remote.transact(TRANSACTION_putLong2, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public long getLong2(String key, long defValue) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			long result;
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeLong(defValue);
				remote.transact(TRANSACTION_getLong2, data, reply, 0);
				reply.readException();
				result = reply.readLong();
			} finally {
				reply.recycle();
				data.recycle();
			}
			return result;
		}

		@Override
		public void putBoolean2(String key, boolean val) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				// Booleans go out as 1 or 0, matching the readInt() != 0 on the stub side.
				data.writeInt(val ? 1 : 0);
				remote.transact(TRANSACTION_putBoolean2, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public boolean getBoolean2(String key, boolean defValue) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			boolean result;
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeInt(defValue ? 1 : 0);
				remote.transact(TRANSACTION_getBoolean2, data, reply, 0);
				reply.readException();
				// Any nonzero int is read as true, matching the 1/0 the stub writes.
				result = reply.readInt() != 0;
			} finally {
				reply.recycle();
				data.recycle();
			}
			return result;
		}

		@Override
		public void putFloat2(String key, float val) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeFloat(val);
				remote.transact(TRANSACTION_putFloat2, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public float getFloat2(String key, float defValue) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			float result;
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeFloat(defValue);
				remote.transact(TRANSACTION_getFloat2, data, reply, 0);
				reply.readException();
				result = reply.readFloat();
			} finally {
				reply.recycle();
				data.recycle();
			}
			return result;
		}

		@Override
		public void apply() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				// Even apply, which carries no arguments and returns nothing, is a blocking
				// two-way call, so the caller waits until the remote apply() returns.
				remote.transact(TRANSACTION_apply, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public void clear() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				remote.transact(TRANSACTION_clear, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public boolean commit() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			boolean result;
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				remote.transact(TRANSACTION_commit, data, reply, 0);
				reply.readException();
				// commit's boolean comes back as 1 or 0 after the exception header.
				result = reply.readInt() != 0;
			} finally {
				reply.recycle();
				data.recycle();
			}
			return result;
		}

		@Override
		public void remove2(String key) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				remote.transact(TRANSACTION_remove2, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public String readString(String key) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			String result;
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				remote.transact(TRANSACTION_readString, data, reply, 0);
				reply.readException();
				result = reply.readString();
			} finally {
				reply.recycle();
				data.recycle();
			}
			return result;
		}

		@Override
		public void setInt(String key, int value) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeInt(value);
				remote.transact(TRANSACTION_setInt, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public int readIntWithDefault(String key, int def) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			int result;
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeInt(def);
				remote.transact(TRANSACTION_readIntWithDefault, data, reply, 0);
				reply.readException();
				result = reply.readInt();
			} finally {
				reply.recycle();
				data.recycle();
			}
			return result;
		}

		@Override
		public void setString(String key, String value) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeString(value);
				remote.transact(TRANSACTION_setString, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public String readStringWithDefault(String key, String def) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			String result;
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeString(def);
				remote.transact(TRANSACTION_readStringWithDefault, data, reply, 0);
				reply.readException();
				result = reply.readString();
			} finally {
				reply.recycle();
				data.recycle();
			}
			return result;
		}

		@Override
		public boolean readBoolean(String key, boolean def) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			boolean result;
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeInt(def ? 1 : 0);
				remote.transact(TRANSACTION_readBoolean, data, reply, 0);
				reply.readException();
				result = reply.readInt() != 0;
			} finally {
				reply.recycle();
				data.recycle();
			}
			return result;
		}

		@Override
		public long readLong(String key, long def) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			long result;
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeLong(def);
				remote.transact(TRANSACTION_readLong, data, reply, 0);
				reply.readException();
				result = reply.readLong();
			} finally {
				reply.recycle();
				data.recycle();
			}
			return result;
		}

		@Override
		public void setLong(String key, long value) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeLong(value);
				remote.transact(TRANSACTION_setLong, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public void setBoolean(String key, boolean value) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(key);
				data.writeInt(value ? 1 : 0);
				remote.transact(TRANSACTION_setBoolean, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}
	}
}
