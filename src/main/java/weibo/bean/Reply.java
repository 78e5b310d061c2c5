/*
 * Holds one reply and mirrors it into the T_Replys table through DBHelper's shared database.
 * REPLY_SQL must have run before save, which replaces any row with the same ID. delete clears
 * every row, whatever its myUserId.
 */
package weibo.bean;

import java.io.Serializable;

import weibo.DBHelper;

public class Reply implements Serializable{
	
	public static final long serialVersionUID = 233632431L;
	public static String REPLY_SQL="CREATE TABLE if not exists T_Replys("
			+ "ID long primary key,UserID text,UserName text,Content text," +
					"Sound text,SoundKey text,SoundSize int,WeiboID long,CreateTime long,Sex int,Photo Text,myUserId Text,CreateTimeString Text)";
	

	public long ID;
	public String UserID;
	/**
	 * Written to the UserName column, because the table has no NickName column.
	 */
	public String NickName;
	public String Content;
	

	public String Sound;
	public int SoundSize;
	public String SoundKey;
	
	public long WeiboID; 
	public long CreateTime;
	public int Sex;
	public String Photo;
	public String myUserId;
	/**
	 * Defaults to empty, so save stores "" rather than NULL when the field is never set.
	 */
	public String CreateTimeString = "";
	
	public void save(){		
		DBHelper.getDatabase().execSQL("replace into T_Replys(ID,UserID,UserName,Content," +
				"Sound,SoundKey,SoundSize,WeiboID,CreateTime,Sex,Photo,myUserId,CreateTimeString) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{ID,UserID,NickName,Content,
				Sound,SoundKey,SoundSize,WeiboID,CreateTime,Sex,Photo,myUserId,CreateTimeString});
	}
	
	public static void delete(){
		DBHelper.getDatabase().execSQL("delete from T_Replys");
	}

}
