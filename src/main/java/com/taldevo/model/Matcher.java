/*
 * Holds one matched partner's profile and maps it to and from rows of a local database table.
 * getContentValues turns an object into column values for a write, and getMatcherList turns each
 * row of a query cursor back into an object. The two methods share the same column names, so a
 * field survives a round trip only if both sides use it.
 */
package com.taldevo.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Matcher {
	public String topic;
	public String key;
	/**
	 * Defaults to 1 for objects built in code; getMatcherList overwrites it with the stored column
	 * value.
	 */
	public int isfriend=1;
	public int nationId;
	public int selfLev;
	public String selfuserid;
	public long createTime;
	public long chixuTime;
	public String _id;
	public String matcheruserid;
	public int target;
	public String nickname;
	public int sex;
	public String photo;
	public long birthday;
	public String address;
	public int provinceId;
	public int cityId;
	public String provinceName;
	public String cityName;
	public int age;
	public int speakTime;
	public int collegeid;
	public String collegename="";
	public int jobid;
	public String jobname="";
	/**
	 * The nationId field is stored under the "nation" column. createTime is not taken from the
	 * object but set to the current time, so every write stamps the row anew. target, selfLev,
	 * speakTime and the college and job fields are not written at all.
	 */
	public static ContentValues getContentValues(Matcher _matcher) {
		ContentValues c = new ContentValues();
		c.put("_id", _matcher._id);
		c.put("isfriend", _matcher.isfriend);
		c.put("selfuserid", _matcher.selfuserid);
		c.put("nickname", _matcher.nickname);
		c.put("sex", _matcher.sex);
		c.put("photo", _matcher.photo);
		c.put("matcheruserid", _matcher.matcheruserid);
		c.put("key", _matcher.key);
		c.put("topic", _matcher.topic);
		c.put("birthday", _matcher.birthday);
		c.put("provinceId", _matcher.provinceId);
		c.put("cityId", _matcher.cityId);
		c.put("address", _matcher.address);
		c.put("provinceName", _matcher.provinceName);
		c.put("cityName", _matcher.cityName);
		c.put("age", _matcher.age);
		c.put("createTime", System.currentTimeMillis());
		c.put("chixuTime", _matcher.chixuTime);
		c.put("nation", _matcher.nationId);
		return c;
	}
	/**
	 * Reads every row from the cursor's current data and returns an empty list when the cursor has
	 * no rows. The first row is read before the loop and each later row through moveToNext, all
	 * with the same column mapping as getContentValues. The cursor is left past its last row and
	 * is not closed here.
	 */
	public static List<Matcher> getMatcherList(Cursor c) {
		List<Matcher> list = new ArrayList<Matcher>();
		Matcher _matcher = new Matcher();
		if (c.getCount() > 0) {
			c.moveToFirst();
			_matcher.isfriend = c.getInt(c.getColumnIndex("isfriend"));
			_matcher._id = c.getString(c.getColumnIndex("_id"));
			_matcher.nationId = c.getInt(c.getColumnIndex("nation"));
			_matcher.nickname = c.getString(c.getColumnIndex("nickname"));
			_matcher.selfuserid = c.getString(c.getColumnIndex("selfuserid"));
			_matcher.sex = c.getInt(c.getColumnIndex("sex"));
			_matcher.photo = c.getString(c.getColumnIndex("photo"));
			_matcher.matcheruserid = c.getString(c.getColumnIndex("matcheruserid"));
			_matcher.key = c.getString(c.getColumnIndex("key"));
			_matcher.topic = c.getString(c.getColumnIndex("topic"));
			_matcher.birthday = c.getLong(c.getColumnIndex("birthday"));
			_matcher.provinceId = c.getInt(c.getColumnIndex("provinceId"));
			_matcher.cityId = c.getInt(c.getColumnIndex("cityId"));
			_matcher.address = c.getString(c.getColumnIndex("address"));
			_matcher.provinceName = c.getString(c.getColumnIndex("provinceName"));
			_matcher.cityName = c.getString(c.getColumnIndex("cityName"));
			_matcher.age = c.getInt(c.getColumnIndex("age"));
			_matcher.createTime = c.getLong(c.getColumnIndex("createTime"));
			_matcher.chixuTime =  c.getLong(c.getColumnIndex("chixuTime"));
			list.add(_matcher);
			while (c.moveToNext()) {
				_matcher = new Matcher();
				_matcher.isfriend = c.getInt(c.getColumnIndex("isfriend"));
				_matcher._id = c.getString(c.getColumnIndex("_id"));
				_matcher.nationId = c.getInt(c.getColumnIndex("nation"));
				_matcher.selfuserid = c.getString(c.getColumnIndex("selfuserid"));
				_matcher.nickname = c.getString(c.getColumnIndex("nickname"));
				_matcher.sex = c.getInt(c.getColumnIndex("sex"));
				_matcher.photo = c.getString(c.getColumnIndex("photo"));
				_matcher.matcheruserid = c.getString(c.getColumnIndex("matcheruserid"));
				_matcher.key = c.getString(c.getColumnIndex("key"));
				_matcher.topic = c.getString(c.getColumnIndex("topic"));
				_matcher.birthday = c.getLong(c.getColumnIndex("birthday"));
				_matcher.provinceId = c.getInt(c.getColumnIndex("provinceId"));
				_matcher.cityId = c.getInt(c.getColumnIndex("cityId"));
				_matcher.address = c.getString(c.getColumnIndex("address"));
				_matcher.provinceName = c.getString(c.getColumnIndex("provinceName"));
				_matcher.cityName = c.getString(c.getColumnIndex("cityName"));
				_matcher.age = c.getInt(c.getColumnIndex("age"));
				_matcher.createTime = c.getLong(c.getColumnIndex("createTime"));
				_matcher.chixuTime =  c.getLong(c.getColumnIndex("chixuTime"));
				list.add(_matcher);
			}
			return list;
		} else {
			return list;
		}
	}

}
