/*
 * Public fields for one offline message; FromUser holds the sender's profile and starts null.
 */
package com.taldevo.im;

class OfflineMessageModel {
	public long ID;
	public String MessageInfo;
	public int Type;
	public String FromUserID;
	OfflineMessageUserModel FromUser = null;
	public String Accessory;
	public long CreateTime;
}
