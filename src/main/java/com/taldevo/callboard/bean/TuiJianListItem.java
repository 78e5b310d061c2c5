package com.taldevo.callboard.bean;

/**
 * One row of the recommended-users lists: a column header (ListType 1, with ID and Name) or a
 * user (ListType 0). The user fields carry the server's key names, so the column detail reply
 * (Api/User/RecommendList with id and page) is parsed straight into an array of these.
 */
public class TuiJianListItem {
	int ListType;
	int ID;
	String Name;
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
	long CreateTime;

	public int getListType() {
		return ListType;
	}
	public void setListType(int listType) {
		ListType = listType;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getIsFollowed() {
		return IsFollowed;
	}
	public void setIsFollowed(int isFollowed) {
		IsFollowed = isFollowed;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public int getSex() {
		return Sex;
	}
	public void setSex(int sex) {
		Sex = sex;
	}
	public String getPhoto() {
		return Photo;
	}
	public void setPhoto(String photo) {
		Photo = photo;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public void setLastLoginTime(long lastLoginTime) {
		LastLoginTime = lastLoginTime;
	}
	public String getLastLoginTimeString() {
		return LastLoginTimeString;
	}
	public void setLastLoginTimeString(String lastLoginTimeString) {
		LastLoginTimeString = lastLoginTimeString;
	}
	public double getLat() {
		return Lat;
	}
	public void setLat(double lat) {
		Lat = lat;
	}
	public double getLng() {
		return Lng;
	}
	public void setLng(double lng) {
		Lng = lng;
	}
	public String getWeiboContent() {
		return WeiboContent;
	}
	public void setWeiboContent(String weiboContent) {
		WeiboContent = weiboContent;
	}
	public void setCreateTime(long createTime) {
		CreateTime = createTime;
	}
}
