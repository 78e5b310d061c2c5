/*
 * Maps rows of the local achievementnew table to Achieve objects and back through the shared
 * database from DBHelper.getDatabase(). getAchieve reads one user's rows that have a given
 * IsFinish value, newest first, and save writes one object as a row.
 */
package com.taldevo.model;

import android.database.Cursor;

import java.util.ArrayList;

import weibo.DBHelper;

/**
 * 成就数据，保存在本地 achievementnew 表中
 */
public class Achieve {
	/** 创建成就表语句 */
	public static final String CREATE_TABLE_ACHIEVEMENTNEW = "create table if not exists " +
			"achievementnew(" +
			"AchievementID int," +
			"UserID Text," +
			" Name Text," +
			"FinishState Text," +
			"Image Text," +
			" Share Text," +
			"XunchuanImage Text," +
			" IsFinish int," +
			" CreateTime long," +
			" CreateTimeString Text," +
			" primary key(AchievementID,UserID))";
	
	
	public int AchievementID;
	public String UserID;
	public String Name;//成就名称
	public String FinishState;// 完成状态
	public String Image;
	public String Share;
	
	public String XunchuanImage;
	
	public int IsFinish;//是否完成
	public long CreateTime;
	public String CreateTimeString;
	
	/**
	 * 获取成就列表，按创建时间倒序
	 * @param _type IsFinish 的值
	 * @param userid 用户id
	 * @return
	 */
	public static ArrayList<Achieve> getAchieve( int _type,String userid){
		ArrayList<Achieve> _arrachieve = new ArrayList<Achieve>();
		// Both filters are bound as strings, so _type is turned into text first, e.g. 1 becomes
		// "1". The order of columns in the select fixes the indexes 0 to 9 read below.
		Cursor _cursor = DBHelper.getDatabase().rawQuery(
				"select AchievementID,UserID, Name,FinishState,Image, Share,XunchuanImage,IsFinish, CreateTime,CreateTimeString  from achievementnew where IsFinish=? and UserID=? order by CreateTime desc", new String[]{ _type +"", userid});
		// An empty result skips the loop and returns an empty list, never null.
		while (_cursor.moveToNext()) {
			Achieve _achieve = new Achieve();
			_achieve.AchievementID = _cursor.getInt(0);
			_achieve.UserID = _cursor.getString(1);
			_achieve.Name = _cursor.getString(2);
			_achieve.FinishState = _cursor.getString(3);
			_achieve.Image = _cursor.getString(4);
			_achieve.Share = _cursor.getString(5);
			_achieve.XunchuanImage = _cursor.getString(6);
			_achieve.IsFinish = _cursor.getInt(7);
			_achieve.CreateTime = _cursor.getLong(8);
			_achieve.CreateTimeString = _cursor.getString(9);
			_arrachieve.add(_achieve);
		}
		if (_cursor != null) {
			_cursor.close();
		}
		return _arrachieve;
	}

	public void save(){
		// replace into removes any row with the same AchievementID and UserID before inserting, so
		// calling save twice leaves one row holding the latest values.
		DBHelper.getDatabase().execSQL("replace into achievementnew(AchievementID,UserID, Name,FinishState,Image, Share,XunchuanImage, IsFinish, CreateTime,CreateTimeString) values(?,?,?,?,?,?,?,?,?,?)",
				new Object[]{Achieve.this.AchievementID,Achieve.this.UserID,Achieve.this.Name,Achieve.this.FinishState,Achieve.this.Image,Achieve.this.Share,Achieve.this.XunchuanImage,Achieve.this.IsFinish,Achieve.this.CreateTime,Achieve.this.CreateTimeString});
	}
}
