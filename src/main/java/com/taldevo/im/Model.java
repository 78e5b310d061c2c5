/*
 * Public fields for one user entry with no behavior; only LocationNum and pinyin get non-default
 * initial values.
 */
package com.taldevo.im;

class Model {
	public String key;
	public int num;
	public String nickName;
	public String photo;
	public int sex;
	public String Location;
	public int type;
	public String userID;
	public int issina;
	public int isqq;
	public double LocationNum = 99999999999.0D;
	public String pinyin = "";
	public int pinyintype;
	public long LastLoginTime;
	public String LastLoginTimeString;
	public double Lng;
	public double Lat;
	public boolean select;
}
