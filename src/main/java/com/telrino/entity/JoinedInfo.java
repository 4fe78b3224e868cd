/*
 * Carries one joined-user record (name, user id, time, id and phone) through an Android Parcel:
 * writeToParcel writes the five strings and CREATOR reads them back, in the same order, into a new
 * instance.
 */
package com.telrino.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class JoinedInfo implements Parcelable{

	public String userName;
	public String userId;
	public String time;
	public String id;
	public String phone;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(userId);
		dest.writeString(time);
		dest.writeString(id);
		dest.writeString(phone);
	}
	
	public static final Parcelable.Creator<JoinedInfo> CREATOR = new Creator<JoinedInfo>() {

		@Override
		public JoinedInfo createFromParcel(Parcel source) {
			// Reads must follow the exact order of writeToParcel; swapping two lines would quietly
			// swap the values of two fields.
			JoinedInfo ji = new JoinedInfo();
			ji.userName = source.readString();
			ji.userId = source.readString();
			ji.time = source.readString();
			ji.id = source.readString();
			ji.phone = source.readString();
			return ji;
		}

		@Override
		public JoinedInfo[] newArray(int size) {
			return new JoinedInfo[size];
		}
	};
}
