/*
 * Holds one user's profile data as public fields, with no behavior of its own.
 */
package com.taldevo.im;

public class UserInfoModel {
	public String LoginUserID;
	public String UserID;
	public int CityID;
	public int ProvinceID;
	public int NationID;
	public long BirthDay;
	public String NickName;
	public String Photo;
	public int Age;
	public int IsQQ;
	public int IsSian;
	public int IsMyFriend;
	public int Sex;
	
}
