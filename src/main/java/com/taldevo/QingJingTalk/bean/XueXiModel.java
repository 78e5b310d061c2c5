/*
 * Stores the dialogue lines of a chapter per user in the local table T_XueXi, including the user's
 * own recording path and finish flag. save writes a line under a given user, delete clears one
 * chapter for one user, and getModels returns a chapter's lines for a user in ascending orderby.
 * The trailing boolean fields are not stored, so they start false on every loaded object.
 */
package com.taldevo.QingJingTalk.bean;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import weibo.DBHelper;

/**
 * 情景对话
 */
public class XueXiModel implements Serializable {
	public static final long serialVersionUID = 2395630321L;

	/**
	 * The key (id, userid) lets the same line be kept separately for each user, each with its own
	 * usersound and isfinish.
	 */
	public static String XUEYOU_SQL = "CREATE TABLE if not exists T_XueXi("
			+ "id int,pianzhangid int,Contentzh text,Contenten text,"
			+ "sound text,createtime long,photo text, isdelete int,orderby int,"
			+ "maxsecond int,isfinish int,usersound text,userid text,"
			+ " primary key(id,userid))";

	public int id;

	public int pianzhangid;

	public String Contentzh;

	public String Contenten;

	public String sound;

	public long createtime;

	public String photo;

	public int isdelete;

	public int orderby;

	public int maxsecond;

	public int isfinish;

	public String usersound;
	
	public String userid;
	
	
	/**
	 * This flag and the ones after it exist only in memory; save and getModels ignore them.
	 */
	public boolean isPlaying;
	
	public boolean isMePlay;
	
	public boolean isRecord;
	
	public boolean isselect;
	
	
	public boolean isUp;

	/**
	 * 保存对话
	 */
	public void save(String _userid) {
		// The userid column takes its value from the _userid argument, not from the userid field.
		DBHelper.getDatabase()
				.execSQL(
						"replace into T_XueXi(id,pianzhangid,Contentzh,Contenten,"
								+ "sound,createtime,photo, isdelete,orderby,"
								+ "maxsecond,isfinish,usersound,userid) "
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { id, pianzhangid, Contentzh,
								Contenten, sound, createtime, photo, isdelete, orderby, maxsecond,
								isfinish, usersound,_userid });
	}

	/**
	 * 删除
	 */
	public static void delete(int _pianzhangid,String _userid) {
		DBHelper.getDatabase().execSQL(
				"delete from T_XueXi where pianzhangid= ? and userid = ?",
				new Object[] { _pianzhangid,_userid });
	}

	/**
	 * 获取
	 */
	public static ArrayList<XueXiModel> getModels(int pzid,String _userid) {
		ArrayList<XueXiModel> models = new ArrayList<XueXiModel>();
		// userid serves only as a filter, so the loaded objects keep a null userid field. Lines
		// come back in ascending orderby, for example 1, 2, 3.
		Cursor cursor = DBHelper
				.getDatabase()
				.rawQuery(
						"select id,pianzhangid,Contentzh,Contenten,sound,createtime,"
								+ "photo, isdelete,orderby,maxsecond,isfinish,usersound from T_XueXi"
								+ " where pianzhangid=? and userid= ? order by orderby asc",
						new String[] { pzid + "",_userid });
		while (cursor.moveToNext()) {
			XueXiModel model = new XueXiModel();

			model.id = cursor.getInt(0);

			model.pianzhangid = cursor.getInt(1);

			model.Contentzh = cursor.getString(2);
			
			model.Contenten = cursor.getString(3);

			model.sound = cursor.getString(4);

			model.createtime = cursor.getLong(5);

			model.photo = cursor.getString(6);
			
			model.isdelete = cursor.getInt(7);

			model.orderby = cursor.getInt(8);

			model.maxsecond = cursor.getInt(9);
			
			model.isfinish = cursor.getInt(10);
			
			// Index 11 is the user's recording path, the last column selected.
			model.usersound=cursor.getString(11);
			models.add(model);
		}
		cursor.close();
		return models;
	}

}
