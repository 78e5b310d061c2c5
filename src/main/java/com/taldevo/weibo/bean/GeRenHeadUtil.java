/*
 * Converts a user profile header between three forms: a HashTableXml response table, the GeRenHead
 * bean, and a database row. getGeRenHead(HashTableXml, jid) fills only the counts, type, name and
 * follow flag from the table. getGRHCV turns a bean into ContentValues, and getGeRenHead(Cursor)
 * reads the same column names back.
 */
package com.taldevo.weibo.bean;

import SelmeTra.HashTableXml;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taldevo.model.Static;

public class GeRenHeadUtil {
	/**
	 * The casts need the table to hold Long for AttentionNum and FansNum, and Integer for Type and
	 * AttentionFlag; any other boxed type throws ClassCastException. When NickName is absent, the
	 * jid becomes the user name. Fields the table does not supply, such as user id, photo and sex,
	 * are left unset.
	 */
	public static GeRenHead getGeRenHead(HashTableXml oHashTable,String jid){
		GeRenHead s = new GeRenHead();
		s.setGuanZhuShu((Long)oHashTable.getItem("AttentionNum"));
		s.setFenSiShu((Long)oHashTable.getItem("FansNum"));
		s.setUserType((Integer)oHashTable.getItem("Type"));
		s.setUserName(((String)oHashTable.getItem("NickName"))==null ? jid : (String)oHashTable.getItem("NickName"));
		s.setGuanZhuType((Integer)oHashTable.getItem("AttentionFlag"));
		return s;
	}
	public static ContentValues getGRHCV(GeRenHead s,Context ctx) {
		ContentValues cv = new ContentValues();
		cv.put("userid", s.getUserId());
		cv.put("username", s.getUserName());
		// The viewer column comes from the registered user's _id, not from s.getChakanzhe(), so a
		// row read back gets the current viewer.
		cv.put("chakanzhe", Static.getRegister(ctx)._id);
		
		cv.put("photo", s.getPhoto());
		cv.put("guanzhushu", s.getGuanZhuShu());
		cv.put("guanzhutype", s.getGuanZhuType());
		cv.put("fensishu", s.getFenSiShu());
		cv.put("sex", s.getSex());
		cv.put("chakanshijian",s.getChakanshijian());
		cv.put("usertype", s.getUserType());
		cv.put("beizhuming", s.getBeiZhuMing());
		cv.put("weibocount", s.getWeiBoCount());
		return cv;
	}
	/**
	 * The cursor must sit on a row that has every listed column; getColumnIndex returns -1 for a
	 * column that is missing.
	 */
	public static GeRenHead getGeRenHead(Cursor cor){
		GeRenHead s = new GeRenHead();
		s.setUserId(cor.getString(cor.getColumnIndex("userid")));
		s.setUserName(cor.getString(cor.getColumnIndex("username")));
		s.setChakanzhe(cor.getString(cor.getColumnIndex("chakanzhe")));
		s.setGuanZhuShu(cor.getLong(cor.getColumnIndex("guanzhushu")));
		s.setFenSiShu(cor.getLong(cor.getColumnIndex("fensishu")));
		s.setSex(cor.getInt(cor.getColumnIndex("sex")));
		s.setGuanZhuType(cor.getInt(cor.getColumnIndex("guanzhutype")));
		s.setChakanshijian(cor.getLong(cor.getColumnIndex("chakanshijian")));
		s.setPhoto(cor.getString(cor.getColumnIndex("photo")));
		s.setUserType(cor.getInt(cor.getColumnIndex("usertype")));
		s.setBeiZhuMing(cor.getString(cor.getColumnIndex("beizhuming")));
		s.setWeiBoCount(cor.getInt(cor.getColumnIndex("weibocount")));
		return s;
	}
}
