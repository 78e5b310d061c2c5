/*
 * Holds one mention record and mirrors it into the local T_AT table through DBHelper's shared
 * database. AT_SQL creates the table, save writes the current fields keyed by ID, and delete
 * empties the whole table, so the table must exist before either method is called.
 */
package weibo.bean;

import java.io.Serializable;

import weibo.DBHelper;

public class At implements Serializable{
	
	public static final long serialVersionUID = 2336324321L;
	public static String AT_SQL="CREATE TABLE if not exists T_AT("
		+ "ID long primary key,UserID text,UserName text,ZhaDuiID long,CreateTime long,Photo Text,Sex int,SoundSize int,Images Text,Content Text,myUserId Text,CreateTimeString Text)";
	
	public long ID;
	public String UserID;
	/**
	 * Stored in the UserName column, because T_AT has no NickName column.
	 */
	public String NickName;
	public long ZhaDuiID;
	public long CreateTime;
	public String Photo;
	public int Sex;
	public int SoundSize;
	public String Images;
	public String Content;
	public String myUserId;
	public String CreateTimeString = "";
	
	public void save(){
		DBHelper.getDatabase().execSQL("replace into T_AT(ID,UserID,UserName,ZhaDuiID,CreateTime,Photo,Sex,SoundSize,Images,Content,myUserId,CreateTimeString) values(?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{ID,UserID,NickName,ZhaDuiID,CreateTime,Photo,Sex,SoundSize,Images,Content,myUserId,CreateTimeString});
	}
	
	public static void delete(){
		DBHelper.getDatabase().execSQL("delete from T_AT");
	}

}
