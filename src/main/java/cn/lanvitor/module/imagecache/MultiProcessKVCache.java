/*
 * Key-value store whose reads and writes go either to a local KVCache or, in multi-process mode,
 * to a remote store. The remote store is fetched from ForeProcMessenger.getBackStore() on every
 * call. The mode is fixed at construction, so in multi-process mode the local map is created but
 * never used. A missing proxy or a RemoteException is absorbed: writes are dropped, reads return
 * the caller's default, and the exception is only logged.
 */
package cn.lanvitor.module.imagecache;

import android.os.RemoteException;

import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.ipc.ForeProcMessenger;
import cn.lanvitor.module.ipc.IBackProcProxy;

/**
 * 多进程键值缓存
 */
public class MultiProcessKVCache {

    /**
     * Set once in the constructor; with true, localCache is never read or written.
     */
    private boolean multiProcess;
    private KVCache localCache;

    /**
     * 多进程KV缓存
     *
     * @param multiProcess 是否在多进程中
     */
    public MultiProcessKVCache(boolean multiProcess) {
        this.multiProcess = multiProcess;
        localCache = new KVCache();
    }

    public void putString(String key, String value) {
        if (multiProcess) {
            // The proxy is looked up on each call, so a store that becomes available later is used
            // without rebuilding this object. While it is null, the value is silently lost.
            IBackProcProxy proxy = ForeProcMessenger.getBackStore();
            if (proxy != null) {
                try {
                    proxy.setString(key, value);
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
        } else {
            Logger.debug("KVCache#putKValueInt key:%s, value:%s", key, value);
            // In this branch a null key or value throws NullPointerException, since KVCache stores
            // into a ConcurrentHashMap.
            localCache.putString(key, value);
        }
    }

    public void putInt(String key, int value) {
        if (multiProcess) {
            IBackProcProxy proxy = ForeProcMessenger.getBackStore();
            if (proxy != null) {
                try {
                    proxy.setInt(key, value);
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
        } else {
            Logger.debug("KVCache#putKValueInt key:%s, value:%d", key, value);
            // Stored boxed as Integer, which getInt expects. A Long stored under the same key by
            // putLong would make the local getInt throw ClassCastException.
            localCache.putInt(key, value);
        }
    }

    public void putBoolean(String key, boolean value) {
        if (multiProcess) {
            IBackProcProxy proxy = ForeProcMessenger.getBackStore();
            if (proxy != null) {
                try {
                    proxy.setBoolean(key, value);
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
        } else {
            Logger.debug("KVCache#putKValueInt key:%s, value:%s", key, value);
            localCache.putBoolean(key, value);
        }
    }

    public String getString(String key, String defaultValue) {
        if (multiProcess) {
            IBackProcProxy proxy = ForeProcMessenger.getBackStore();
            if (proxy != null) {
                try {
                    return proxy.readStringWithDefault(key, defaultValue);
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
        } else {
            String s = localCache.getString(key, defaultValue);
            Logger.debug("KVCache#getKValueString key:%s, defaultValue:%s, value:%s", key, defaultValue, s);
            return s;
        }
        // Reached only in multi-process mode, when there is no proxy or the remote read threw.
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        if (multiProcess) {
            IBackProcProxy proxy = ForeProcMessenger.getBackStore();
            if (proxy != null) {
                try {
                    return proxy.readIntWithDefault(key, defaultValue);
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
        } else {
            int i = localCache.getInt(key, defaultValue);
            Logger.debug("KVCache#getKValueString key:%s, defaultValue:%d, value:%d", key, defaultValue, i);
            return i;
        }
        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (multiProcess) {
            IBackProcProxy proxy = ForeProcMessenger.getBackStore();
            if (proxy != null) {
                try {
                    return proxy.readBoolean(key, defaultValue);
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
        } else {
            // The Boolean from KVCache is never null here, because the primitive default is boxed
            // on the way in and returned for a missing key.
            boolean b = localCache.getBoolean(key, defaultValue);
            Logger.debug("KVCache#getKValueString key:%s, defaultValue:%b, value:%s", key, defaultValue, b);
            return b;
        }
        return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        if (multiProcess) {
            IBackProcProxy proxy = ForeProcMessenger.getBackStore();
            if (proxy != null) {
                try {
                    return proxy.readLong(key, defaultValue);
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
        } else {
            // Unlike the other local getters, this one returns defaultValue for a value of the
            // wrong type, because KVCache.getLong catches the ClassCastException itself.
            return localCache.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public void putLong(String key, long value) {
        if (multiProcess) {
            IBackProcProxy proxy = ForeProcMessenger.getBackStore();
            if (proxy != null) {
                try {
                    proxy.setLong(key, value);
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
        } else {
            Logger.debug("KVCache#putKValueInt key:%s, value:%s", key, value);
            // Stored boxed as Long, so reading this key with getInt in local mode would throw
            // ClassCastException.
            localCache.putLong(key, value);
        }
    }
}
