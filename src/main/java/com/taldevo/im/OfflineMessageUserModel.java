/*
 * Sender profile fields attached to an offline message through OfflineMessageModel.FromUser.
 */
package com.taldevo.im;

/**
 * 离线消息用户
 */
class OfflineMessageUserModel {
	public String NickName;
	public int Type;
	public String Photo;
	public int Sex;
}
