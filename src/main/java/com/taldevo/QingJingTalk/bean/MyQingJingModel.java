/*
 * Tracks, per user, which scenes were collected and which were completed, using two local tables.
 * T_MyQingJing holds full collected-scene rows keyed by (id, collegeuerid); save writes them,
 * delete removes them, isCollege tests for them and getModels lists them newest collegetime first.
 * T_MyQingJingState holds only (id, collegeuerid) pairs: saveState marks a scene done and hasState
 * asks whether that mark exists.
 */
package com.taldevo.QingJingTalk.bean;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import weibo.DBHelper;

/**
 * 我的情景
 */
public class MyQingJingModel implements Serializable {
	public static final long serialVersionUID = 2332190321L;

	public static String MyQingJing_SQL = "CREATE TABLE if not exists T_MyQingJing("
			+ "id int,title text,isdelete int,imageurl Text,collegetime long,collegeuerid text,"
			+ " primary key(id,collegeuerid))";

	/**
	 * Only the key columns exist, so the presence of a row is itself the completed flag.
	 */
	public static String MyQingJingState_SQL = "CREATE TABLE if not exists T_MyQingJingState("
			+ "id int,collegeuerid text," + " primary key(id,collegeuerid))";
	
	public int id;

	public String title;

	public int isdelete;

	public String imageurl;

	public long collegetime;

	public String collegeuerid;

	/**
	 * 保存情境
	 */
	public void save() {
		DBHelper.getDatabase()
				.execSQL(
						"replace into T_MyQingJing(id,title,isdelete,imageurl,collegetime,collegeuerid) "
								+ "values(?,?,?,?,?,?)",
						new Object[] { id, title, isdelete, imageurl, collegetime, collegeuerid });
	}

	/**
	 * 删除
	 */
	public static void delete(int _id, String _userid) {
		DBHelper.getDatabase().execSQL(
				"delete from T_MyQingJing where id= ? and collegeuerid = ?",
				new Object[] { _id, _userid });
	}

	/**
	 * 收藏的情景
	 */
	public static boolean isCollege(int _id, String _userid) {
		// The id is bound as text because rawQuery takes String arguments; SQLite's integer
		// affinity on the id column converts it back to a number for the comparison.
		Cursor cursor = DBHelper.getDatabase().rawQuery(
				"select id from T_MyQingJing where id= ? and collegeuerid = ?",
				new String[] { _id + "", _userid });
		// moveToNext is true when at least one row matched, for example id 5 collected by this
		// user, and false on an empty result.
		boolean iscollege = cursor.moveToNext();
		cursor.close();
		return iscollege;
	}

	/**
	 * 获取
	 */
	public static ArrayList<MyQingJingModel> getModels(String userid) {
		ArrayList<MyQingJingModel> models = new ArrayList<MyQingJingModel>();
		// Column indexes 0 to 5 below follow this select order.
		Cursor cursor = DBHelper
				.getDatabase()
				.rawQuery(
						"select id,title,isdelete,imageurl,collegetime,collegeuerid from T_MyQingJing"
								+ " where collegeuerid=? order by collegetime desc",
						new String[] { userid });
		while (cursor.moveToNext()) {
			MyQingJingModel model = new MyQingJingModel();
			model.id = cursor.getInt(0);
			model.title = cursor.getString(1);
			model.isdelete = cursor.getInt(2);
			model.imageurl = cursor.getString(3);
			model.collegetime = cursor.getLong(4);
			model.collegeuerid = cursor.getString(5);
			models.add(model);
		}
		cursor.close();
		return models;
	}

	/**
	 * 保存情境完成状态
	 */
	public static void saveState(int _id, String _userid) {

		// REPLACE on the key (id, collegeuerid) makes repeated calls harmless: marking the same
		// scene twice still leaves one row.
		DBHelper.getDatabase().execSQL(
				"replace into T_MyQingJingState(id,collegeuerid) "
						+ "values(?,?)", new Object[] { _id, _userid });
	}

	/**
	 * 是否已经完成
	 */
	public static boolean hasState(int _id, String _userid) {
		Cursor cursor = DBHelper.getDatabase().rawQuery(
				"select id from T_MyQingJingState where id= ? and collegeuerid = ?",
				new String[] { _id + "", _userid });
		// Same presence test as isCollege, but run against the completion table.
		boolean iscollege = cursor.moveToNext();
		cursor.close();
		return iscollege;
	}
}
