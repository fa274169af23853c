package cn.lanvitor.lib.datadroid.requestmanager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.TreeMap;

/**
 * One server call: its type (which picks the operation), path, cache options and parameters.
 * hashCode/equals depend only on type, path and parameters, so hashCode is a stable cache key.
 * Parcelable, since it is handed to the request service.
 */
public final class Request implements Parcelable {

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    private final int type;
    private String path;
    private int maxAge;
    private boolean cacheEnabled;
    private boolean persistent;
    private String reqId;
    private String groupId;
    private String tabKey;
    /** Sorted, so the text built from it (and hashCode) does not depend on insertion order. */
    private final TreeMap<String, Object> params = new TreeMap<String, Object>();

    public Request(int type) {
        this.type = type;
    }

    private Request(Parcel in) {
        type = in.readInt();
        path = in.readString();
        maxAge = in.readInt();
        cacheEnabled = in.readInt() != 0;
        persistent = in.readInt() != 0;
        reqId = in.readString();
        groupId = in.readString();
        tabKey = in.readString();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            params.put(in.readString(), in.readValue(Request.class.getClassLoader()));
        }
    }

    /** The request type. */
    public int getRequestType() {
        return type;
    }

    /** Sets the server path. */
    public void setPath(String path) {
        this.path = path;
    }

    /** The server path. */
    public String getPath() {
        return path;
    }

    /** Sets how long, in seconds, a cached result stays fresh. */
    public void setMaxAge(int maxAgeSeconds) {
        this.maxAge = maxAgeSeconds;
    }

    public int getMaxAge() {
        return maxAge;
    }

    /** Sets whether the result may be served from and stored in the cache. */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /** Sets the flag handed to the cache when the result is stored. */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isPersistent() {
        return persistent;
    }

    /** Sets the page's request id. */
    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    /** Sets the page's group id. */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /** Sets the key of the tab that sent the request. */
    public void setTabKey(String tabKey) {
        this.tabKey = tabKey;
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, int value) {
        params.put(key, value);
    }

    public void put(String key, long value) {
        params.put(key, value);
    }

    /** Whether the parameter is present. */
    public boolean contains(String key) {
        return params.containsKey(key);
    }

    /** The parameter as it was put (String, Integer or Long); null when absent. */
    public Object get(String key) {
        return params.get(key);
    }

    /** The parameter as text; null when absent. */
    public String getString(String key) {
        Object value = params.get(key);
        return value == null ? null : value.toString();
    }

    /** Same as {@link #getString(String)}; values put as numbers come back as their text. */
    public String getAsString(String key) {
        return getString(key);
    }

    /** The parameter as an int; 0 when absent or not a number. */
    public int getInt(String key) {
        return (int) getLong(key);
    }

    /** The parameter as a long; 0 when absent or not a number. */
    public long getLong(String key) {
        Object value = params.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0L : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The parameters as Bundle strings, e.g. for a failure callback. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
        return bundle;
    }

    @Override
    public int hashCode() {
        return (type + "|" + path + "|" + params).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Request)) {
            return false;
        }
        Request other = (Request) o;
        return type == other.type && (path == null ? other.path == null : path.equals(other.path))
                && params.equals(other.params);
    }

    @Override
    public String toString() {
        return "Request[" + type + " " + path + " " + params + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeInt(maxAge);
        dest.writeInt(cacheEnabled ? 1 : 0);
        dest.writeInt(persistent ? 1 : 0);
        dest.writeString(reqId);
        dest.writeString(groupId);
        dest.writeString(tabKey);
        dest.writeInt(params.size());
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeValue(entry.getValue());
        }
    }

}
