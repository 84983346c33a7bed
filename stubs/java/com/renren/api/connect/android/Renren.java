package com.renren.api.connect.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Renren SDK's Renren (the signed-in Renren session, passed between screens as a
 * Parcelable). No Renren service is reachable; the object carries no session.
 */
public class Renren implements Parcelable {

	public static final Parcelable.Creator<Renren> CREATOR = new Parcelable.Creator<Renren>() {
		@Override
		public Renren createFromParcel(Parcel in) {
			return new Renren();
		}

		@Override
		public Renren[] newArray(int size) {
			return new Renren[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
