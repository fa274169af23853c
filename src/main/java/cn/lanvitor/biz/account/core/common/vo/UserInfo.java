/*
 * Parcelable holder that carries the avatar URL and nickname across components or processes.
 */
package cn.lanvitor.biz.account.core.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Profile of the logged-in user from /api/user.basic.getUserInfo: avatar picture URL and nickname.
 */
public class UserInfo implements Parcelable {
	public String avatarUrl;
	public String nickname;

	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel source) {
			UserInfo info = new UserInfo();
			// Fields are read in the order writeToParcel writes them, avatar then nickname;
			// changing one order without the other swaps the values.
			info.avatarUrl = source.readString();
			info.nickname = source.readString();
			return info;
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are held, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(avatarUrl);
		dest.writeString(nickname);
	}
}
