/*
 * A named, typed command carrying a map of parameters, passed between components as a Parcelable.
 * Its Parcel constructor reads name, type and params in the same order writeToParcel writes them.
 */
package cn.lanvitor.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class NotifyCommand implements Parcelable {

    public static final Creator<NotifyCommand> CREATOR = new NotifyCommandCreator();
    private String name;
    private int type;
    private HashMap params;

    public String getName() {
        return this.name;
    }

    public int getType() {
        return type;
    }

    public HashMap getParams() {
        return params;
    }

    public NotifyCommand(String name, int type, HashMap params) {
        this.name = name;
        this.type = type;
        this.params = params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeMap(this.params);
    }

    NotifyCommand(Parcel in) {
        this.name = in.readString();
        this.type = in.readInt();
        this.params = in.readHashMap(Map.class.getClassLoader());
    }

    @Override
    public int hashCode() {
        // Null fields count as 0; for example a null name, type 2 and null params give ((0 + 31) *
        // 31 + 2) * 31 = 29853.
        return (((name == null ? 0 : name.hashCode()) + 31) * 31 + type) * 31
                + (params == null ? 0 : params.hashCode());
    }
}
