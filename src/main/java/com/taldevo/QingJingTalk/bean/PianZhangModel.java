/*
 * Caches the chapters of a scene, plus each user's progress per chapter, in two local tables.
 * T_PianZhang holds chapter rows keyed by id alone; save fills it, delete clears it per scene and
 * getModels lists it. T_PianZhangState holds duihuafinishednum per (userid, id); either saveFinish
 * writes it and getModelsFinishen reads it. Chapter rows are shared by all users, while progress
 * is kept separately per user.
 */
package com.taldevo.QingJingTalk.bean;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import weibo.DBHelper;

public class PianZhangModel implements Serializable {
	public static final long serialVersionUID = 239890321L;

	/**
	 * The chapter id is the only key, so saving the same chapter again replaces the earlier row
	 * whatever its qingjingid.
	 */
	public static String PianZhang_SQL = "CREATE TABLE if not exists T_PianZhang("
			+ "id int primary key,title text,imageurl text,qingjingid int,"
			+ "createtime long,isdelete int,orderby int,PercentString text,duihuanum int, "
			+ "isnew int)";

	public static String PianZhang_State_SQL = "CREATE TABLE if not exists T_PianZhangState("
			+ "userid text,id int,duihuafinishednum int," + " primary key(userid,id))";

	public int id;

	/**
	 * Neither save nor getModels touches this field; per-user data lives in T_PianZhangState.
	 */
	public String userid;// 不保存网络

	public String title;

	public String imageurl;

	public int qingjingid;

	public long createtime;

	public int isdelete;

	public int orderby;

	public String PercentString;

	public int duihuanum;

	/**
	 * Filled only by callers. saveFinish writes it to T_PianZhangState, and getModelsFinishen
	 * reads the stored value back.
	 */
	public int duihuafinishednum;// 不保存网络

	public int isnew;

	/**
	 * 保存篇章
	 */
	public void save() {
		DBHelper.getDatabase()
				.execSQL(
						"replace into T_PianZhang(id,title,imageurl,qingjingid,"
								+ "createtime,isdelete,orderby,PercentString,duihuanum,isnew) "
								+ "values(?,?,?,?,?,?,?,?,?,?)",
						new Object[] { id, title, imageurl, qingjingid, createtime, isdelete, orderby,
								PercentString, duihuanum, isnew });
	}

	/**
	 * 保存完成对话数目
	 */
	public void saveFinish(String _userid) {
		// Writes this object's id and duihuafinishednum under the given user, replacing any
		// earlier count for that chapter.
		DBHelper.getDatabase().execSQL(
				"replace into T_PianZhangState(userid,id,duihuafinishednum) "
						+ "values(?,?,?)",
				new Object[] { _userid, id, duihuafinishednum });
	}

	/**
	 * 保存完成对话数目
	 */
	public static void saveFinish(String _userid, int pid, int _duihuafinishednum) {
		// Same write as the instance saveFinish, for callers that hold only the ids and the count.
		DBHelper.getDatabase().execSQL(
				"replace into T_PianZhangState(userid,id,duihuafinishednum) "
						+ "values(?,?,?)",
				new Object[] { _userid, pid, _duihuafinishednum });
	}

	/**
	 * 删除
	 */
	public static void delete(int _qingjingid) {
		// Removes the scene's chapters but leaves their progress rows in T_PianZhangState.
		DBHelper.getDatabase().execSQL("delete from T_PianZhang where qingjingid= ?",
				new Object[] { _qingjingid });
	}

	/**
	 * 获取
	 */
	public static ArrayList<PianZhangModel> getModels(int qjid) {
		ArrayList<PianZhangModel> models = new ArrayList<PianZhangModel>();
		// Chapters with a higher orderby come first; for example, orderby values 3, 1, 2 are
		// returned as 3, 2, 1.
		Cursor cursor = DBHelper
				.getDatabase()
				.rawQuery(
						"select id,title,imageurl,qingjingid,createtime,isdelete,"
								+ "orderby,PercentString,duihuanum,isnew from T_PianZhang where qingjingid=?"
								+ " order by orderby desc",
						new String[] { qjid + "" });
		while (cursor.moveToNext()) {
			PianZhangModel model = new PianZhangModel();
			model.id = cursor.getInt(0);
			model.title = cursor.getString(1);
			model.imageurl = cursor.getString(2);
			model.qingjingid = cursor.getInt(3);
			model.createtime = cursor.getLong(4);
			model.isdelete = cursor.getInt(5);
			model.orderby = cursor.getInt(6);
			model.PercentString = cursor.getString(7);
			model.duihuanum = cursor.getInt(8);
			model.isnew = cursor.getInt(9);
			models.add(model);
		}
		cursor.close();
		return models;
	}

	/**
	 * 获取进展
	 */
	public static Integer getModelsFinishen(int pid, String _userid) {
		// Defaults to 0, which is what gets returned when this user has no progress row for the
		// chapter.
		Integer models = 0;
		Cursor cursor = DBHelper.getDatabase().rawQuery(
				"select duihuafinishednum from T_PianZhangState"
						+ " where id=? and userid = ?",
				new String[] { pid + "", _userid });
		// The key (userid, id) allows at most one match, so this loop reads at most one value.
		while (cursor.moveToNext()) {
			models = cursor.getInt(0);
		}
		cursor.close();
		return models;
	}

}
