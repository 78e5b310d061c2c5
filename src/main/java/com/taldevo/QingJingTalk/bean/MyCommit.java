/*
 * Stores and reads a user's chapter completion records in the local table T_MyCommit, whose schema
 * is MyCommit_SQL. save writes one row per (myUserId, pianzhangid) pair. delete clears every row
 * of one user. getModels rebuilds objects from that user's rows, newest createtime first. All
 * three use the shared database from DBHelper.getDatabase(), so the table must be created from
 * MyCommit_SQL before any of them runs.
 */
package com.taldevo.QingJingTalk.bean;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import weibo.DBHelper;

/**
 * 我的完成评论
 */
public class MyCommit implements Serializable {
	public static final long serialVersionUID = 2000400321L;

	/**
	 * The composite primary key (myUserId, pianzhangid) is what lets save overwrite an existing
	 * row instead of adding a duplicate.
	 */
	public static String MyCommit_SQL = "CREATE TABLE if not exists T_MyCommit("
			+ "myUserId text,qingjingtitle text,pianzhangtitle text, imageurl text,"
			+ " pianzhangid int, createtime long,"
			+ "updatetime  long,isyouling int,fenshu int,url text," + " primary key(myUserId,pianzhangid))";

	public String myUserId;

	public String qingjingtitle;

	public String pianzhangtitle;

	public String imageurl;

	public int pianzhangid;

	public long createtime;

	public long updatetime;

	public int isyouling;

	public int fenshu;

	public String url;

	/**
	 * 保存
	 */
	public void save() {
		// REPLACE deletes any existing row with the same myUserId and pianzhangid and then inserts
		// this one, so saving the same chapter twice for a user leaves one row holding the latest
		// values.
		DBHelper.getDatabase()
				.execSQL(
						"replace into T_MyCommit(myUserId,qingjingtitle,pianzhangtitle,"
								+ "imageurl,pianzhangid,createtime,updatetime,isyouling,fenshu,url) "
								+ "values(?,?,?,?,?,?,?,?,?,?)",
						new Object[] { myUserId,
								qingjingtitle, pianzhangtitle, imageurl, pianzhangid, createtime, updatetime,
								isyouling, fenshu, url });
	}



	/**
	 * 删除
	 */
	public static void delete(String _userid) {
		DBHelper.getDatabase()
				.execSQL("delete from T_MyCommit" + " where myUserId = ?",
						new Object[] { _userid });
	}

	/**
	 * 获取
	 */
	public static ArrayList<MyCommit> getModels(String userid) {
		ArrayList<MyCommit> models = new ArrayList<MyCommit>();
		// The column indexes 0 to 9 read below follow the order of this select list; reordering
		// either one breaks the mapping.
		Cursor cursor = DBHelper
				.getDatabase()
				.rawQuery(
						"select myUserId,qingjingtitle,pianzhangtitle,imageurl,pianzhangid,createtime,"
								+ "updatetime,isyouling,fenshu,url from T_MyCommit"
								+ " where myUserId=? order by createtime desc",
						new String[] { userid });
		while (cursor.moveToNext()) {
			MyCommit model = new MyCommit();
			model.myUserId = cursor.getString(0);
			
			model.qingjingtitle = cursor.getString(1);
			
			model.pianzhangtitle = cursor.getString(2);
			
			model.imageurl = cursor.getString(3);
			
			model.pianzhangid = cursor.getInt(4);
			
			model.createtime = cursor.getLong(5);
			
			model.updatetime = cursor.getLong(6);
			
			model.isyouling = cursor.getInt(7);
			
			model.fenshu = cursor.getInt(8);
			
			model.url = cursor.getString(9);
			
			models.add(model);
		}
		// Closing releases the cursor; the returned list holds only values copied into fields, so
		// it stays usable afterwards.
		cursor.close();
		return models;
	}

}
