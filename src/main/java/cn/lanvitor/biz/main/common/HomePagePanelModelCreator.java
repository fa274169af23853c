/*
 * Parcelable creator that rebuilds HomePagePanelModel instances through the model's Parcel
 * constructor and allocates arrays of that type. Typed helper methods sit behind the untyped
 * interface methods.
 */
package cn.lanvitor.biz.main.common;

import android.os.Parcel;
import android.os.Parcelable;

final class HomePagePanelModelCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel in) {
		return this.readModel(in);
	}

	@Override
	public Object[] newArray(int size) {
		return this.newModelArray(size);
	}

	public HomePagePanelModel readModel(Parcel in) {
		return new HomePagePanelModel(in);
	}

	public HomePagePanelModel[] newModelArray(int size) {
		return new HomePagePanelModel[size];
	}
}
