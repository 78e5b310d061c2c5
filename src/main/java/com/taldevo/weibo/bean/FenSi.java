/*
 * Holds one row of a follow or fan list: who the user is, how to show them, their flags and follow
 * state, their position and when the follow happened. Every field is read through a getter, and
 * the follow state is the only one that can also be written.
 */
package com.taldevo.weibo.bean;

/**
 * 关注/粉丝列表的一行（Api/User/FollowList 返回的数组元素）。
 */
public class FenSi {
	private String UserID;
	private String NickName;
	private String Photo;
	private int Sex;
	private int Type; // 1是达人
	private int UserType; // 4不显示关注按钮
	private int IsFollowed; // 0是加关注，1是已关注，2是互相关注
	private String LastLoginTimeString;
	private double Lat;
	private double Lng;
	private long CreateTime; // 关注的时间，翻页用

	public String getUserID() {
		return UserID;
	}

	public String getNickName() {
		return NickName;
	}

	public String getPhoto() {
		return Photo;
	}

	public int getSex() {
		return Sex;
	}

	public int getType() {
		return Type;
	}

	public int getUserType() {
		return UserType;
	}

	public int getIsFollowed() {
		return IsFollowed;
	}

	/**
	 * The only setter in this class, so a row's follow state can be changed in place after a
	 * follow or unfollow. Every other field can only be read here.
	 */
	public void setIsFollowed(int isFollowed) {
		IsFollowed = isFollowed;
	}

	public String getLastLoginTimeString() {
		return LastLoginTimeString;
	}

	public double getLat() {
		return Lat;
	}

	public double getLng() {
		return Lng;
	}

	public long getCreateTime() {
		return CreateTime;
	}
}
