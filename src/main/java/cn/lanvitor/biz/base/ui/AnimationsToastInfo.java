package cn.lanvitor.biz.base.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class AnimationsToastInfo implements Parcelable {

	public int						iconResId;
	public int						durationMs;
	public String					title;
	public String					subtitle;
	
	public static final Creator CREATOR = new AnimationsToastInfoCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written as two ints, then two strings. CREATOR must read them back in exactly
	 * this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(iconResId);
		dest.writeInt(durationMs);
		dest.writeString(title);
		dest.writeString(subtitle);
	}

}
