/*
 * Represents a topic and its Provider, stored in two places. The single current topic goes into
 * the "Today" SharedPreferences file through saveTodayTopic and getTodayTopic. Any number of
 * topics go into the T_TopicList table through save, delete, update and getReplyNumber. Both paths
 * write the Provider's fields next to the topic's own, so Provider must be set before
 * saveTodayTopic or save. The stored ReplyNumber can be read or changed by ID alone, without
 * loading the whole object.
 */
package weibo.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.io.Serializable;

import weibo.DBHelper;

public class TopicList implements Serializable{

	
	public static final long serialVersionUID = 233632333L;
		
	/**
	 * Built with concat, which gives the same string as plain concatenation. save names each
	 * column explicitly, so this order is not tied to its argument order.
	 */
	public static String TOPICLIST_SQL = "CREATE TABLE if not exists T_TopicList(" +
			"ID int primary key,".concat( " Text text,").concat("ChineseTitle text,").concat("EnglishTitle text,")
			.concat("Time Text,").concat("ImageUrl text,").concat("WebUrl text,")
			.concat("ReplyNumber int,").concat("isZan int,")
			.concat("TitleImageUrl Text,UserID Text,NickName Text,Photo Text,Sex int)");
	
	
	public int ID =0;
	
	public String Text;	
	
	public String ChineseTitle;
	public String EnglishTitle;
	public String TitleImageUrl;
	public String ImageUrl;
	public String WebUrl;
	
	public int ReplyNumber =0;
	public int isZan;
	
	public String Time;
	
	/**
	 * Overwrites the previous today topic under fixed keys and commits synchronously. A null
	 * Provider throws NullPointerException before commit is reached, so nothing from this call is
	 * written.
	 */
	public static void saveTodayTopic(Context con,TopicList todayTopic){
		
		SharedPreferences pref = con.getSharedPreferences("Today", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("ID", todayTopic.ID);
		editor.putString("ChineseTitle", todayTopic.ChineseTitle);
		editor.putString("EnglishTitle", todayTopic.EnglishTitle);
		editor.putString("TitleImageUrl", todayTopic.TitleImageUrl);
		editor.putString("ImageUrl", todayTopic.ImageUrl);
		editor.putInt("ReplyNumber", todayTopic.ReplyNumber);
		editor.putString("Text", todayTopic.Text);
		editor.putString("Time", todayTopic.Time);
		editor.putString("WebUrl", todayTopic.WebUrl);
		editor.putInt("isZan", todayTopic.isZan);
		
		editor.putString("UserID", todayTopic.Provider.UserID);
		editor.putString("NickName", todayTopic.Provider.NickName);
		editor.putString("Photo", todayTopic.Provider.Photo);
		editor.putInt("Sex", todayTopic.Provider.Sex);
		editor.commit();
	}
	
	/**
	 * Never returns null. When nothing has been saved, every field comes back as 0 or "" with a
	 * fresh Provider, so an ID of 0 shows that no topic was stored.
	 */
	public static TopicList getTodayTopic(Context con){
		SharedPreferences pref = con.getSharedPreferences("Today", Context.MODE_PRIVATE);
		TopicList todayTopic = new TopicList();
		todayTopic.ID = pref.getInt("ID", 0);
		todayTopic.ChineseTitle = pref.getString("ChineseTitle", "");
		todayTopic.EnglishTitle = pref.getString("EnglishTitle", "");
		todayTopic.TitleImageUrl = pref.getString("TitleImageUrl", "");
		todayTopic.ImageUrl = pref.getString("ImageUrl", "");
		todayTopic.ReplyNumber = pref.getInt("ReplyNumber", 0);
		todayTopic.Text = pref.getString("Text", "");
		todayTopic.Time = pref.getString("Time", "");
		todayTopic.WebUrl = pref.getString("WebUrl", "");
		todayTopic.isZan = pref.getInt("isZan", 0);
		
		todayTopic.Provider = new Provider();
		todayTopic.Provider.UserID= pref.getString("UserID", "");
		todayTopic.Provider.NickName= pref.getString("NickName", "");
		todayTopic.Provider.Photo= pref.getString("Photo", "");
		todayTopic.Provider.Sex= pref.getInt("Sex", 0);
		return todayTopic;
	}
	
	
	
	public static class Provider implements Serializable{
		public String UserID="";
		public String NickName="";
		/**
		 * Defaults to 1. getTodayTopic overwrites it with 0 when no Sex was saved.
		 */
		public int Sex=1;
		public String Photo="";
	}	
	
	public Provider Provider;
	
	
	
	
	/**
	 * Replaces any row with the same ID; Provider must be non-null, or its field reads throw.
	 */
	public void save() {		
		DBHelper.getDatabase().execSQL("replace into T_TopicList(ID,Text,ChineseTitle,EnglishTitle,Time,ImageUrl,WebUrl," +
			"ReplyNumber,isZan,TitleImageUrl,UserID,NickName,Photo,Sex) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
			new Object[]{ID, Text, ChineseTitle, EnglishTitle,Time, ImageUrl, WebUrl, ReplyNumber, isZan, 
			TitleImageUrl,Provider.UserID,Provider.NickName,Provider.Photo,Provider.Sex});
	}
	
	public void delete() {	
		DBHelper.getDatabase().execSQL("delete from T_TopicList where ID=?", new Object[]{ID});
	}
	
	 /**
	  * Changes only the stored count and affects no row if ID is absent. A loaded object's
	  * ReplyNumber is not updated.
	  */
	 public static void update(int number, int ID) {
			DBHelper.getDatabase().execSQL("update T_TopicList set ReplyNumber = ? where ID=?",
			    		new Object[]{number, ID});
	 }	
	   
	/**
	 * ID is the primary key, so the loop sees at most one row. The method returns 0 when no row
	 * matches.
	 */
	public static int getReplyNumber(int ID) {
		int summary = 0;
	    Cursor c = DBHelper.getDatabase().rawQuery("select ReplyNumber from T_TopicList where ID=?",
			    		new String[]{""+ID});
		while(c.moveToNext()) {
			summary = c.getInt(0);
		}
		c.close();
		return summary;
	 }
	
	
}
