/*
 * Holds one post as public fields and moves it to and from a database row. BindData copies columns
 * of the current cursor row into this object, and getCursor builds ContentValues under the same
 * column names. Both use _id for ID, so a post that is written and read back keeps its key. Some
 * fields, such as isPlay, OriginalWeiBo, IsDelete, TempType, ZanWai and soundKey, are touched by
 * neither method.
 */
package com.taldevo.weibo.bean;

import android.content.ContentValues;
import android.database.Cursor;

public class WeiBoInfo {
	public WeiBoInfo(){}
	public long  ID ;               
	/**
	 * String fields start as "" so a new object has no null text, but BindData can replace them
	 * with null when a column holds SQL NULL.
	 */
	public String  UserID ="" ;        
	public int  Sex ;               
	public String  NickName ="" ;      
	public String  Content ="" ;       
	public String   zhaDuiName = "";
	public long   ZhaDuiID ;       
	public String  Images = "" ;       
	public long  CreateTime ;       
	public long  OrderByTime ;      
	public int  Comment ;           
	public int  ZhuanFa ;           
	public String  Sound = "" ;        
	public int  SoundSize ;         
	public int  Zan ;               
	public int  IsZan ;             
	public int  Type ;              
	/**
	 * Starts at -1, not 0, until it is set or bound from the originalweiboid column.
	 */
	public long  OriginalWeiBoID = -1;  
	public int isPlay;
	public WeiBoInfo OriginalWeiBo;
	public int WeiBoType;
	public int IsDelete;
	public double Lng;
	public double Lat;
	public String AddressName;
	public String AddressNameSimple;
	public String Photo = "" ;
	public int TempType;
	public int ZanWai;
	public String soundKey = "";
	/**
	 * Several fields take columns with different names: NickName from username, ZhuanFa from
	 * zhuanfashu, IsZan from myzan, Type from usertype, AddressName from address, and
	 * AddressNameSimple from addressname. Returning this allows new WeiBoInfo().BindData(cor).
	 */
	public WeiBoInfo BindData(Cursor cor){
		this.ID = cor.getLong(cor.getColumnIndex("_id"));
		this.UserID = cor.getString(cor.getColumnIndex("userid"));
		this.NickName = cor.getString(cor.getColumnIndex("username"));
		this.Content = cor.getString(cor.getColumnIndex("content"));
		this.ZhaDuiID = cor.getLong(cor.getColumnIndex("zhaduiid"));
		this.zhaDuiName = cor.getString(cor.getColumnIndex("zhaduiname"));
		this.Images = cor.getString(cor.getColumnIndex("images"));
		this.CreateTime = cor.getLong(cor.getColumnIndex("createtime"));
		this.OrderByTime = cor.getLong(cor.getColumnIndex("orderbytime"));
		this.Comment = cor.getInt(cor.getColumnIndex("comment"));
		this.ZhuanFa = cor.getInt(cor.getColumnIndex("zhuanfashu"));
		this.Sound = cor.getString(cor.getColumnIndex("sound"));
		this.SoundSize = cor.getInt(cor.getColumnIndex("soundsize"));
		this.Zan = cor.getInt(cor.getColumnIndex("zan"));
		this.IsZan = cor.getInt(cor.getColumnIndex("myzan"));
		this.Type = cor.getInt(cor.getColumnIndex("usertype"));
		this.OriginalWeiBoID = cor.getLong(cor.getColumnIndex("originalweiboid"));
		this.Photo = cor.getString(cor.getColumnIndex("photo"));
		this.Sex = cor.getInt(cor.getColumnIndex("sex"));
		this.AddressName = cor.getString(cor.getColumnIndex("address"));
		this.AddressNameSimple = cor.getString(cor.getColumnIndex("addressname"));
		this.Lat = cor.getDouble(cor.getColumnIndex("lat"));
		this.Lng = cor.getDouble(cor.getColumnIndex("lng"));
		this.WeiBoType = cor.getInt(cor.getColumnIndex("weibotype"));
		return this;
	}
	public ContentValues getCursor(){
		ContentValues cv = new ContentValues();
		cv.put("_id",this.ID);
		cv.put("userid", this.UserID);
		cv.put("username", this.NickName);
		cv.put("content", this.Content);
		cv.put("zhaduiid", this.ZhaDuiID);
		// zhaduiname and soundkey are always written as empty strings, so a row read back through
		// BindData has an empty zhaDuiName, whatever this object held.
		cv.put("zhaduiname", "");
		cv.put("images", this.Images);
		cv.put("createtime", this.CreateTime);
		cv.put("orderbytime", this.OrderByTime);
		cv.put("comment", this.Comment);
		cv.put("zhuanfashu", this.ZhuanFa);
		cv.put("sound", this.Sound);
		cv.put("soundkey", "");
		cv.put("soundsize", this.SoundSize);
		cv.put("zan", this.Zan);
		cv.put("myzan", this.IsZan);
		cv.put("usertype", this.Type);
		cv.put("originalweiboid", this.OriginalWeiBoID);
		cv.put("photo", this.Photo);
		cv.put("sex", this.Sex);
		cv.put("address", this.AddressName);
		cv.put("lng", this.Lng);
		cv.put("lat", this.Lat);
		cv.put("addressname", this.AddressNameSimple);
		cv.put("weibotype", this.WeiBoType);
		return cv;
	}
}
