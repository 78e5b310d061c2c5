/*
 * Plain data holder of public text, number and string-array fields with no methods, so any values
 * or checks on them come from the code that fills it.
 */
package com.taldevo.im;

class PairModel
{
	public String Text;
	public String Key;
	public int Target;
	public String Photo;
	public int Sex;
	public int SelfLevel;
	public int College;
	public int NationID;
	public int ProvinceId;
	public int CityId;
	public long Birthday;
	public int JobId;
	public String[] KeyWordList;
	public String UserID;
	public String NickName;
	public int Time;
	public int VersionCode;
}
