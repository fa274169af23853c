package cn.lanvitor.biz.main.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One home page panel: its place in the list, its view kind and its data as JSON text.
 */
public class HomePagePanelModel implements Parcelable {
	public static final Parcelable.Creator CREATOR = new HomePagePanelModelCreator();

	public int position;
	public int viewType;
	public String data;

	public HomePagePanelModel() {
	}

	public HomePagePanelModel(Parcel in) {
		this.position = in.readInt();
		this.viewType = in.readInt();
		this.data = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(position);
		dest.writeInt(viewType);
		dest.writeString(data);
	}
}
