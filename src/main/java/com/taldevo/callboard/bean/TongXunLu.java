package com.taldevo.callboard.bean;

import android.graphics.Bitmap;

/**
 * One phone number of the device's contacts, as the invitation list shows it; checked marks it
 * for the SMS invitation.
 */
public class TongXunLu {
	private String name;
	private String phone;
	private long photoId;
	private Bitmap image;
	private boolean checked;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public long getPhotoId() {
		return photoId;
	}
	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}
	public Bitmap getImage() {
		return image;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
