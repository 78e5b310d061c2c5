package com.umeng.socialize.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Umeng social SDK's friend entry (the SDK is served by no registry): a friend of
 * the signed-in Sina Weibo user, as the stand-in friend list gives it (see UMSocialService).
 */
public class UMFriend implements Parcelable {
	String name;
	String icon;
	String usid;

	public UMFriend(String name, String icon, String usid) {
		this.name = name;
		this.icon = icon;
		this.usid = usid;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getUsid() {
		return usid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(icon);
		dest.writeString(usid);
	}
}
