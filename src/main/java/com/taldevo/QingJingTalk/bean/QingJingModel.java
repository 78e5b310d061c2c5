/*
 * Caches scene listings in the local table T_QingJing, keyed by scene id. save upserts one scene,
 * delete clears a category, and getModels returns a category's scenes sorted in descending order
 * by a chosen column. In both delete and getModels, category -1 selects scenes outside the listed
 * categories.
 */
package com.taldevo.QingJingTalk.bean;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import weibo.DBHelper;

public class QingJingModel implements Serializable {
	public static final long serialVersionUID = 233090321L;

	public static String QingJing_SQL = "CREATE TABLE if not exists T_QingJing("
			+ "id int primary key,title text,level int,renshu int,"
			+ "createtime long,tuijiantime long,isdelete int,fenleiid int,imageurl Text, isnew int)";

	public int id;

	public String title;

	public int level;

	public int renshu;

	public long createtime;

	public long tuijiantime;

	public int isdelete;

	public int fenleiid;

	public String imageurl;

	public int isnew;

	/**
	 * 保存情境
	 */
	public void save() {
		DBHelper.getDatabase().execSQL(
				"replace into T_QingJing(id,title,level,renshu,"
						+ "createtime,tuijiantime,isdelete,fenleiid,imageurl,isnew) "
						+ "values(?,?,?,?,?,?,?,?,?,?)",
				new Object[] { id, title, level, renshu, createtime, tuijiantime, isdelete,
						fenleiid, imageurl, isnew });
	}

	/**
	 * 删除
	 */
	public static void delete(int cateid) {
		// With -1, every scene whose fenleiid is above 6 is deleted; any other value deletes just
		// that one category.
		if (cateid == -1)
			DBHelper.getDatabase().execSQL(
					"delete from T_QingJing where fenleiid>6");
		else
			DBHelper.getDatabase().execSQL(
					"delete from T_QingJing where fenleiid = ?",
					new Object[] { cateid });
	}

	/**
	 * 获取
	 */
	public static ArrayList<QingJingModel> getModels(int cateid, int paixuid) {
		ArrayList<QingJingModel> models = new ArrayList<QingJingModel>();
		// renshu is also the fallback: any paixuid other than 1, 2 or 3 sorts by renshu.
		String str = "renshu";

		// 排序字段只取自下面的固定列名
		switch (paixuid) {
		case 1:
			str = "renshu";
			break;
		case 2:
			str = "createtime";
			break;
		case 3:
			str = "tuijiantime";
			break;
		}
		Cursor cursor = null;
		// For -1, the query takes scenes outside categories 1 to 6 and needs no arguments.
		if (cateid == -1) {
			cursor = DBHelper
					.getDatabase()
					.rawQuery(
							"select id,title,level,renshu,createtime,tuijiantime,isdelete,"
									+ "fenleiid,imageurl,isnew from T_QingJing where fenleiid not in(1,2,3,4,5,6)"
									+ " order by " + str + " desc",
							null);
		} else {
			// The second argument switches the or-clause on only for cateid 0. With 0, "0" and "1"
			// are bound, so '1'='1' holds and every scene is returned. With cateid 3, "3" and "0"
			// are bound, so only fenleiid 3 matches.
			cursor = DBHelper
					.getDatabase()
					.rawQuery(
							"select id,title,level,renshu,createtime,tuijiantime,isdelete,"
									+ "fenleiid,imageurl,isnew from T_QingJing where fenleiid=? or '1'=?"
									+ " order by " + str + " desc",
							new String[] { cateid + "",
									cateid == 0 ? "1" : "0" });
		}

		while (cursor.moveToNext()) {
			QingJingModel model = new QingJingModel();

			// Indexes 0 to 9 follow the select list that both queries share.
			model.id = cursor.getInt(0);

			model.title = cursor.getString(1);

			model.level = cursor.getInt(2);

			model.renshu = cursor.getInt(3);

			model.createtime = cursor.getLong(4);

			model.tuijiantime = cursor.getLong(5);

			model.isdelete = cursor.getInt(6);

			model.fenleiid = cursor.getInt(7);

			model.imageurl = cursor.getString(8);

			model.isnew = cursor.getInt(9);
			
			models.add(model);
		}
		cursor.close();
		return models;
	}

}
