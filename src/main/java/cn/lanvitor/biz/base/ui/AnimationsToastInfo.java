package cn.lanvitor.biz.base.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class AnimationsToastInfo implements Parcelable {

	public int						iconResId;
	public int						durationType;
	public String					title;
	public String					subtitle;
	public int						layoutResId;
	
	public static final Creator CREATOR = new AnimationsToastInfoCreator();

	public AnimationsToastInfo() {
	}

	/**
	 * type is the layout to inflate (a resource id; 0 for the default) or, from the account pages'
	 * showAccountToast, a Gravity (17, CENTER), which keeps the default layout.
	 */
	public AnimationsToastInfo(String title, String subtitle, int durationType, int iconResId, int type) {
		this.title = title;
		this.subtitle = subtitle;
		this.durationType = durationType;
		this.iconResId = iconResId;
		this.layoutResId = (type >>> 24) != 0 ? type : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written as two strings, then three ints. CREATOR must read them back in exactly
	 * this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(subtitle);
		dest.writeInt(durationType);
		dest.writeInt(iconResId);
		dest.writeInt(layoutResId);
	}

}
