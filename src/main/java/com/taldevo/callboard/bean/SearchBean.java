package com.taldevo.callboard.bean;

/**
 * One user found by nickname (Api/User/Search), with the server's key names. NotFoundType 1 marks
 * the placeholder row that the search screen shows when nothing matched; the server never sends
 * it.
 */
public class SearchBean {
	int IsFollowed;
	String UserID;
	String NickName;
	int Sex;
	String Photo;
	int Type;
	long LastLoginTime;
	String LastLoginTimeString;
	double Lat;
	double Lng;
	String WeiboContent;
	int NotFoundType;

	public int getIsFollowed() {
		return IsFollowed;
	}
	public void setIsFollowed(int isFollowed) {
		IsFollowed = isFollowed;
	}
	public String getUserID() {
		return UserID;
	}
	public String getNickName() {
		return NickName;
	}
	public int getSex() {
		return Sex;
	}
	public String getPhoto() {
		return Photo;
	}
	public int getType() {
		return Type;
	}
	public long getLastLoginTime() {
		return LastLoginTime;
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
	public String getWeiboContent() {
		return WeiboContent;
	}
	public int getNotFoundType() {
		return NotFoundType;
	}
	public void setNotFoundType(int notFoundType) {
		NotFoundType = notFoundType;
	}
}
