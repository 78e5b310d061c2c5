/*
 * Keeps each user's friend list in the local table T_MyFriend, one row per (myUserId, UserID)
 * pair. save upserts a friend, and getModels returns the owner's friends sorted by time, newest
 * first.
 */
package com.taldevo.QingJingTalk.bean;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import weibo.DBHelper;

/**
 * 我的好友
 */
public class MyFriend implements Serializable {
	public static final long serialVersionUID = 256000321L;

	public static String MyFriend_SQL = "CREATE TABLE if not exists T_MyFriend("
			+ "myUserId text,Sex int,NickName text, UserID text,"
			+ " Photo text, time long," + " primary key(myUserId,UserID))";

	public String myUserId;

	public int Sex;// 性别:0，未知1，男2女

	public String NickName;// 昵称

	public String UserID;// 好友用户ID

	public String Photo;// 头像 错误返回null

	public long time;// 时间

	/**
	 * 保存好友
	 */
	public void save() {
		// REPLACE on the key (myUserId, UserID) means saving a known friend again updates the
		// nickname, photo, sex and time rather than adding a second row.
		DBHelper.getDatabase().execSQL(
				"replace into T_MyFriend(myUserId,Sex,NickName,UserID,Photo,time) "
						+ "values(?,?,?,?,?,?)",
				new Object[] { myUserId, Sex, NickName, UserID, Photo, time });
	}

	/**
	 * 获取
	 */
	public static ArrayList<MyFriend> getModels(String userid) {
		ArrayList<MyFriend> models = new ArrayList<MyFriend>();
		// Only rows whose myUserId equals the argument come back, and the indexes read below match
		// this select order.
		Cursor cursor = DBHelper
				.getDatabase()
				.rawQuery(
						"select myUserId,Sex,NickName,UserID,Photo,time from T_MyFriend"
								+ " where myUserId=? order by time desc",
						new String[] { userid });
		while (cursor.moveToNext()) {
			MyFriend model = new MyFriend();
			model.myUserId = cursor.getString(0);

			model.Sex = cursor.getInt(1);

			model.NickName = cursor.getString(2);

			model.UserID = cursor.getString(3);

			model.Photo = cursor.getString(4);

			model.time = cursor.getLong(5);

			models.add(model);
		}
		cursor.close();
		return models;
	}
}
