/*
 * Holds one board post and its author's profile data, and converts it between three forms: a
 * Cursor row, a HashTableXml item, and ContentValues for writing. Cursor columns and ContentValues
 * keys use the same lower-case names, so a row written from getContentValues can be read back by
 * getCallboard(Cursor). The XML form uses different, capitalised keys, such as ID for _id and
 * NickName for nickname.
 */
package com.taldevo.model;

import SelmeTra.HashTableXml;

import android.content.ContentValues;
import android.database.Cursor;

public class Callboard {
	public long _id;
	public String userid;
	public int topictype;
	public String topicinfo;
	public int talktype;
	public int provinceid;
	public int cityid;
	public int soundsize;
	public String sound;
	public String message;
	public long replycount;
	public long createtime;
	public String nickname;
	public int nationid;
	public String photo;
	public int sex;
	public long birthday;
	public long starttime;
	public long endtime;
	public String soundkey;
	
	/**
	 * Looks each column up by name, so the query may select columns in any order. The cursor must
	 * already sit on a row; it is neither moved nor closed here.
	 */
	public static Callboard getCallboard(Cursor _cursor) {
		Callboard _callboard = new Callboard();
		_callboard._id = _cursor.getLong(_cursor.getColumnIndex("_id"));
		_callboard.userid = _cursor.getString(_cursor.getColumnIndex("userid"));
		_callboard.topictype = _cursor.getInt(_cursor.getColumnIndex("topictype"));
		_callboard.topicinfo = _cursor.getString(_cursor.getColumnIndex("topicinfo"));
		_callboard.talktype = _cursor.getInt(_cursor.getColumnIndex("talktype"));
		_callboard.provinceid = _cursor.getInt(_cursor.getColumnIndex("provinceid"));
		_callboard.cityid = _cursor.getInt(_cursor.getColumnIndex("cityid"));
		_callboard.soundsize = _cursor.getInt(_cursor.getColumnIndex("soundsize"));
		_callboard.sound = _cursor.getString(_cursor.getColumnIndex("sound"));
		_callboard.message = _cursor.getString(_cursor.getColumnIndex("message"));
		_callboard.replycount = _cursor.getLong(_cursor.getColumnIndex("replycount"));
		_callboard.createtime = _cursor.getLong(_cursor.getColumnIndex("createtime"));
		_callboard.nickname = _cursor.getString(_cursor.getColumnIndex("nickname"));
		_callboard.nationid = _cursor.getInt(_cursor.getColumnIndex("nationid"));
		_callboard.photo = _cursor.getString(_cursor.getColumnIndex("photo"));
		_callboard.sex = _cursor.getInt(_cursor.getColumnIndex("sex"));
		_callboard.starttime = _cursor.getLong(_cursor.getColumnIndex("starttime"));
		_callboard.endtime = _cursor.getLong(_cursor.getColumnIndex("endtime"));
		_callboard.birthday = _cursor.getLong(_cursor.getColumnIndex("birthday"));
		_callboard.soundkey = _cursor.getString(_cursor.getColumnIndex("soundkey"));
		return _callboard;
	}
	
	/**
	 * Each cast unboxes directly, so every key must hold exactly the boxed type expected. For
	 * example, an Integer under ID throws ClassCastException because ID is cast to Long, and a
	 * null from getItem for any numeric key throws NullPointerException on unboxing.
	 */
	public static Callboard getCallboard(HashTableXml _xml) {
		Callboard _callboard = new Callboard();
		_callboard._id = (Long)_xml.getItem("ID");
		_callboard.birthday = (Long)_xml.getItem("Birthday");
		_callboard.userid =  (String)_xml.getItem("UserID");
		_callboard.topictype = (Integer)_xml.getItem("TopicType");
		_callboard.topicinfo = (String)_xml.getItem("TopicInfo");
		_callboard.talktype = (Integer)_xml.getItem("TalkType");
		_callboard.provinceid = (Integer)_xml.getItem("ProvinceId");
		_callboard.cityid =   (Integer)_xml.getItem("CityId");
		_callboard.soundsize =  (Integer)_xml.getItem("SoundSize");
		 
		// The String fields accept null without error; only the primitive fields unbox.
		_callboard.sound =  (String)_xml.getItem("Sound");
		_callboard.message =  (String)_xml.getItem("Message");
		_callboard.replycount = (Long)_xml.getItem("ReplyCount");
		_callboard.createtime = (Long)_xml.getItem("CreateTime");
		_callboard.nickname =  (String)_xml.getItem("NickName");
		_callboard.nationid =  (Integer)_xml.getItem("NationID");
		_callboard.photo =  (String)_xml.getItem("Photo");
		_callboard.sex =  (Integer)_xml.getItem("Sex");
		_callboard.starttime =   (Long)_xml.getItem("StartTime");
		_callboard.endtime =  (Long)_xml.getItem("EndTime");
		_callboard.soundkey = (String) _xml.getItem("SoundKey");
		return _callboard;
	}
	
	/**
	 * Keys match the columns read by getCallboard(Cursor), including _id, so inserting the result
	 * stores the post under the same _id it carries. Null String fields are stored as SQL NULL.
	 */
	public static ContentValues getContentValues(Callboard _callboard) {
		ContentValues _cv = new ContentValues();
		_cv.put("_id", _callboard._id);
		_cv.put("userid", _callboard.userid);
		_cv.put("topictype", _callboard.topictype);
		_cv.put("topicinfo", _callboard.topicinfo);
		_cv.put("talktype", _callboard.talktype);
		_cv.put("provinceid", _callboard.provinceid);
		_cv.put("cityid", _callboard.cityid);
		_cv.put("soundsize", _callboard.soundsize);
		_cv.put("sound", _callboard.sound);
		_cv.put("message", _callboard.message);
		_cv.put("replycount", _callboard.replycount);
		_cv.put("createtime", _callboard.createtime);
		_cv.put("nickname", _callboard.nickname);
		_cv.put("nationid", _callboard.nationid);
		_cv.put("photo", _callboard.photo);
		_cv.put("sex", _callboard.sex);
		_cv.put("starttime", _callboard.starttime);
		_cv.put("endtime", _callboard.endtime);
		_cv.put("soundkey", _callboard.soundkey);
		_cv.put("birthday", _callboard.birthday);
		return _cv;
	}

}
