/*
 * Serializable user profile, filled from a server reply or from a local friend table.
 */
package com.taldevo.model;

import SelmeTra.HashTableXml;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taldevo.common.DataBase;

import java.io.Serializable;

public class Register implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized objects loadable as long as the value is
	 * unchanged.
	 */
	public static final long serialVersionUID = 6000050003L;
	public String qq = "";
	public String sina = "";
	public String sinanickname = "";
	public String qqnickname = "";
	public String moblenumber = "";
	public int Type;
	/**
	 * Starts as the four-letter string "null", not a null reference.
	 */
	public String _id = "null";
	public String username = "";
	public String password = "";
	public String nickname = "";
	public String LastLoginTimeString;
	public long UserPoints;
	public int sex;
	public int nationid;
	public int selflevel;
	public int target;
	public int provinceid;
	public int cityid;
	public String photo = "";
	public long birthday;
	public String birthdayString = "";
	public String nationname = "";
	public int nationphonepercode;
	public int isguide;
	public long updatetime;
	public int soundsize;
	public String jobName;
	public String CollegeName;	
	public String midphoto = "";
	public String maxphoto = "";
	public int issetloginname;
	public String tag = "";
	public String weixinnumber = "";
	public int weibonum;
	public String selfintroduction = "";

	public int achievementnumber;

	public Register() {
		qq = "";
		sina = "";
		sinanickname = "";
		qqnickname = "";
		moblenumber = "";
		nationname = "";
		tag = "";
		weixinnumber = "";
		selfintroduction = "";
	}

	/**
	 * Each key is read with a direct cast, so a missing numeric item makes unboxing throw.
	 * AchievementNumber is the only item guarded, and it stays 0 when absent or of the wrong type.
	 * Some fields come from differently named keys: moblenumber from "PhoneNickName", jobName from
	 * "JobId".
	 */
	public static Register analyHashTableXml(HashTableXml _xml) {
		Register r = new Register();
		r.soundsize = (Integer) _xml.getItem("SoundSize");
		r.midphoto = (String) _xml.getItem("MidPhoto");
		r.maxphoto = (String) _xml.getItem("MaxPhoto");
		r.cityid = (Integer) _xml.getItem("CityID");
		r.isguide = (Integer) _xml.getItem("IsGuide");
		r.provinceid = (Integer) _xml.getItem("ProvinceID");
		r.nickname = (String) _xml.getItem("NickName");
		r.nationphonepercode = (Integer) _xml.getItem("NationPhonePerCode");
		r.updatetime = (Long) _xml.getItem("UpdateTime");
		r.nationname = (String) _xml.getItem("NationName");

		r.moblenumber = (String) _xml.getItem("PhoneNickName");
		r.birthday = (Long) _xml.getItem("Birthday");
		r.nationid = (Integer) _xml.getItem("NationID");
		r.sex = (Integer) _xml.getItem("Sex");
		r.selflevel = (Integer) _xml.getItem("SelfLevel");
		r.target = (Integer) _xml.getItem("Target");
		r.username = (String) _xml.getItem("LoginName");
		r.password = (String) _xml.getItem("Passsword");
		r.qq = (String) _xml.getItem("QQ");
		r.sina = (String) _xml.getItem("Sian");
		// String.valueOf turns a missing UserId into the string "null" instead of throwing.
		r._id = String.valueOf(_xml.getItem("UserId"));
		r.jobName = (String) _xml.getItem("JobId");
		r.CollegeName = (String)_xml.getItem("CollegeName");
		r.photo = (String) _xml.getItem("Photo");
		r.qqnickname = (String) _xml.getItem("QQNickName");

		r.sinanickname = (String) _xml.getItem("SianNickName");
		r.issetloginname = (Integer) _xml.getItem("IsSetLoginName");
		r.tag = (String) _xml.getItem("Tag");
		r.weixinnumber = (String) _xml.getItem("WeiXinNumber");
		
		try {
			r.achievementnumber = (Integer)_xml.getItem("AchievementNumber");
		} catch (Exception e) {
		}
		r.selfintroduction = (String) _xml.getItem("SelfIntroduction");
		return r;
	}

	/**
	 * Runs under DataBase.lockDataBase so database access elsewhere is not interleaved with it.
	 * Asking for the logged-in user's own id returns the shared Static.register object itself. Any
	 * other id is looked up in the friend table for the current login user, and only the first
	 * match is used, giving nickname, sex and photo. The result is null when no row matches.
	 */
	public static Register getFriendInfo(String userid, Context c) {
		Register _register = null;
		synchronized (DataBase.lockDataBase) {
			if (userid.equals(Static.register._id)) {
				_register = Static.register;
			} else {
				SQLiteDatabase _sqlDatabase = c
						.openOrCreateDatabase("EnglishSpeaking",
								Context.MODE_PRIVATE, null);
				Cursor _c = DataBase.Select(_sqlDatabase, c, new String[] {
						userid, Static.register._id },
						"select * from friend where userid=? and loginuserid=?");
				if (_c.moveToFirst()) {
					_register = new Register();
					_register._id = userid;
					_register.nickname = _c
							.getString(_c.getColumnIndex("nickname"));
					_register.sex = _c.getInt(_c.getColumnIndex("sex"));
					_register.photo = _c.getString(_c.getColumnIndex("photo"));
				}
				_c.close();
				_sqlDatabase.close();
			}
		}
		return _register;
	}

}
