/*
 * Carries one column's id, fan count, logo, title and pinyin through an Android Parcel;
 * writeToParcel writes the five strings and createFromParcel reads them back, in that same order,
 * into a new instance.
 */
package com.telrino.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscriptionDetail implements Parcelable {

	/*"id":"栏目id",
    "count":"粉丝数",
    "logo":"logo地址",
    "title":"栏目名称",
    "pinyin":"拼音"*/

	public String id;
	public String count;
	public String logo;
	public String title;
	public String pinyin;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(count);
		dest.writeString(logo);
		dest.writeString(title);
		dest.writeString(pinyin);
	}

	public static final Parcelable.Creator<SubscriptionDetail> CREATOR = new Creator<SubscriptionDetail>() {

		@Override
		public SubscriptionDetail createFromParcel(Parcel source) {
			// The read order here must match writeToParcel exactly; a mismatch puts values into
			// the wrong fields without any error.
			SubscriptionDetail sd = new SubscriptionDetail();
			sd.id = source.readString();
			sd.count = source.readString();
			sd.logo = source.readString();
			sd.title = source.readString();
			sd.pinyin = source.readString();
			return sd;
		}

		@Override
		public SubscriptionDetail[] newArray(int size) {
			return null;
		}
	};
}
