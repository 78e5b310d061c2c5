package com.taldevo.callboard.bean;

/**
 * One row of the recommended-users lists: a column header (ListType 1, with ID and Name) or a
 * user (ListType 0), with the fields of TuiJian.User under the server's key names, so the column
 * detail reply (Api/User/RecommendList with id and page) is parsed straight into an array of these.
 */
public class TuiJianListItem extends TuiJian.User {
	int ListType;
	int ID;
	String Name;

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
	public void setIsFollowed(int isFollowed) {
		IsFollowed = isFollowed;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public void setSex(int sex) {
		Sex = sex;
	}
	public void setPhoto(String photo) {
		Photo = photo;
	}
	public void setType(int type) {
		Type = type;
	}
	public void setLastLoginTime(long lastLoginTime) {
		LastLoginTime = lastLoginTime;
	}
	public void setLastLoginTimeString(String lastLoginTimeString) {
		LastLoginTimeString = lastLoginTimeString;
	}
	public void setLat(double lat) {
		Lat = lat;
	}
	public void setLng(double lng) {
		Lng = lng;
	}
	public void setWeiboContent(String weiboContent) {
		WeiboContent = weiboContent;
	}
	public void setCreateTime(long createTime) {
		CreateTime = createTime;
	}
}
