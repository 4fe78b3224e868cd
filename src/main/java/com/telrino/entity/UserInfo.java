/*
 * Carries the four user strings between screens by writing them into a Parcel and reading them
 * back in the same order through CREATOR.
 */
package com.telrino.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in user as the server returns it. It travels to the main screen as the "userInfo"
 * extra and is kept in the "USER_INFOS" preferences.
 */
public class UserInfo implements Parcelable {
	/**
	 * Any of the four may be null, since Parcel's writeString and readString carry null through.
	 */
	public String email;
	public String avatar;
	public String name;
	public String userid;

	public UserInfo() {
	}

	/**
	 * Reads in the order writeToParcel writes; changing one order without the other shifts values
	 * into the wrong fields.
	 */
	private UserInfo(Parcel in) {
		email = in.readString();
		avatar = in.readString();
		name = in.readString();
		userid = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the reading constructor.
		dest.writeString(email);
		dest.writeString(avatar);
		dest.writeString(name);
		dest.writeString(userid);
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
