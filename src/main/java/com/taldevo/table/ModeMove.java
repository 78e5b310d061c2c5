/*
 * Plain data holder for one user row, with identity, profile, login time, coordinates, pinyin keys
 * and selection state. LocationNum defaults to a very large value, so under ChineseCharCompMove an
 * entry whose LocationNum is never set sorts after any entry given a smaller one.
 */
package com.taldevo.table;

class ModeMove{
	public int type;
	public String userID;
	public String photo;
	public String nickName;
	public String LastLoginTimeString;
	public long LastLoginTime;
	public int sex;
	public int isqq;
	public int issina;
	
	public double Lat;
	public double Lng;
	
	public String Location;
	public double LocationNum=99999999999D;
	
	public String pinyin;
	public String key;
	public int pinyintype;
	
	public int num;
	public boolean select;
}
