/*
 * Holds a record with an ID, a name, a list type and an array of nested User entries, each
 * carrying profile, login-time, coordinate and post fields. Both types expose only getters and
 * declare no setters or constructors, so their package-private fields must be filled from within
 * the package or by code that writes fields directly.
 */
package com.taldevo.callboard.bean;

public class TuiJian {
	int ID;
	String Name;
	User[] Users;
	int ListType;
	
	public int getID() {
		return ID;
	}
	public String getName() {
		return Name;
	}
	public User[] getUsers() {
		return Users;
	}
	public int getListType() {
		return ListType;
	}
	public static class User {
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
		public long getCreateTime() {
			return CreateTime;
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
		public int getIsFollowed() {
			return IsFollowed;
		}
		public long getLastLoginTime() {
			return LastLoginTime;
		}
		public String getLastLoginTimeString() {
			return LastLoginTimeString;
		}
		public double getLng() {
			return Lng;
		}
		public double getLat() {
			return Lat;
		}
		public String getWeiboContent() {
			return WeiboContent;
		}
		
	}
}
