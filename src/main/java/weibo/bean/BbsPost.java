/*
 * Represents a post and caches posts in the T_Bbs table through DBHelper's database. Posts come in
 * from a parsed HashTableXml through getInstance and are written with save, which replaces any row
 * with the same ID. update and update1 refresh the counters, and get reads rows back; the cursor
 * variant relies on the column order of the CREATE statement in SQL. Rows can be removed one at a
 * time, by a CreateTime range, or through deleteAllTop for one ZhaDuiID.
 */
package weibo.bean;

import SelmeTra.HashTableXml;

import android.database.Cursor;
import android.text.SpannableString;

import java.io.Serializable;
import java.util.UUID;

import weibo.DBHelper;

/**
 * 微博基本信息
 *
 */
public class BbsPost implements Serializable{
	
	private static final long serialVersionUID = 4171L;
	/**
	 * The order of these columns is the positional contract for get(Cursor); a reordered or
	 * inserted column shifts every field it reads.
	 */
	public static String SQL="CREATE TABLE if not exists T_Bbs ("
		+ "UserID Text, UserName Text, ID Integer PRIMARY KEY, Content Text, Images Text, ZhaDuiName Text, ZhaDuiID Long, CreateTime Integer, " +
			"Comment Integer, Zan Integer, UserType Integer, IconUrl Text, Sex Integer, Sound Text, " +
					"SoundSize int, SoundKey Text, " +
					"OrderByTime long" +
					",isZan int)";

	public String UserID;
	public String UserName;
	public long ID;
	public String Content;
	public String Images;
	public String ZhaDuiName;
	public long ZhaDuiID=0;
	public long CreateTime;
	public int Comment;
	public int Zan;
	public int UserType;
	public String IconUrl;
	public int Sex;
	public int isZan;
	
	/**
	 * save and get neither store nor read Result and Message, so they live only in memory.
	 */
	public int Result;
	public String Message;
	public SpannableString content;
	
	public String Sound;
	public int SoundSize;
	public String SoundKey;
	
	/**
	 * Kept as its own column so deleteAllTop can compare it with CreateTime.
	 */
	public long OrderByTime;
	
	public void save(){		
		DBHelper.getDatabase().execSQL("replace into T_Bbs (UserID, UserName, ID, Content, Images, ZhaDuiName, ZhaDuiID, " +
				"CreateTime, Comment, Zan, UserType, IconUrl, Sex,Sound,SoundSize,SoundKey,OrderByTime,isZan) values " +
				"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
			new Object[]{UserID, UserName, ID, Content, Images, ZhaDuiName, ZhaDuiID,
			CreateTime, Comment, Zan, UserType, IconUrl, Sex, Sound, SoundSize, SoundKey, OrderByTime, isZan});
	}
	
	/**
	 * Writes the object's current Zan and Comment with the isZan argument passed in. The parameter
	 * shadows the field, so the field keeps its old value.
	 */
	public void update(int isZan){
		DBHelper.getDatabase().execSQL("update T_Bbs set Zan = ?,Comment=?,isZan=? where ID=?", new Object[]{Zan,Comment,isZan,ID});
	}
	/**
	 * Same as update, but leaves the stored isZan unchanged.
	 */
	public void update1(){
		DBHelper.getDatabase().execSQL("update T_Bbs set Zan = ?,Comment=? where ID=?", new Object[]{Zan,Comment,ID});
	}
	/**
	 * Looks up a post by primary key and returns null when no row matches. The query passes null
	 * columns, so every column arrives in table order for get(Cursor).
	 */
	public static BbsPost get(String ID,String myUserId){
		BbsPost bp = null;		
		Cursor c = DBHelper.getDatabase().query("T_Bbs", null, "ID=?", new String[]{ID}, null, null, null);
		if(c.moveToFirst()) {
			bp = get(c,myUserId);
		}
		c.close();
		return bp;
	}
	
	/**
	 * Reads by position, 0 to 17, matching the order in SQL. For example, index 9 is Zan and index
	 * 17 is isZan.
	 */
	public static BbsPost get(Cursor c,String myUserId){
		BbsPost bp = new BbsPost();
		bp.UserID = c.getString(0);
		bp.UserName = c.getString(1);
		bp.ID = c.getInt(2);
		bp.Content = c.getString(3);
		bp.Images = c.getString(4);
		bp.ZhaDuiName = c.getString(5);
		bp.ZhaDuiID = c.getLong(6);
		bp.CreateTime = c.getLong(7);
		bp.Comment = c.getInt(8);
		bp.Zan = c.getInt(9);
		bp.UserType = c.getInt(10);
		bp.IconUrl = c.getString(11);
		bp.Sex = c.getInt(12);
		
		bp.Sound = c.getString(13);
		bp.SoundSize = c.getInt(14);
		bp.SoundKey = c.getString(15);
		
		bp.OrderByTime = c.getLong(16);
		bp.isZan = c.getInt(17);

		return bp;
	}
	
	public void delete(){
		DBHelper.getDatabase().delete("T_Bbs", "ID=?", new String[]{""+ID});
	}
	
	/**
	 * Removes rows for this ZhaDuiID whose OrderByTime differs from CreateTime. Rows where the two
	 * are equal are kept.
	 */
	public static void deleteAllTop(Long ZhaId){
	    DBHelper.getDatabase().delete("T_Bbs", "OrderByTime!=CreateTime and ZhaDuiID=?", new String[]{""+ZhaId});
	}
	
	@Override
	public String toString() {
		return "BbsPost [UserID=" + UserID + ", UserName=" + UserName
				+ ", ID=" + ID + ", Content=" + Content + ", Images=" + Images
				+ ", ZhaDuiName=" + ZhaDuiName + ", ZhaDuiID=" + ZhaDuiID
				+ ", CreateTime=" + CreateTime + ", Comment=" + Comment
				+ ", Zan=" + Zan + ", UserType=" + UserType + ", IconUrl="
				+ IconUrl + ", Sex=" + Sex + ", , Result=" + Result
				+ ", Message=" + Message + ", content=" + content + "]";
	}

	/**
	 * Deletes rows with CreateTime in the inclusive range. The bounds are swapped first, so
	 * delete(200, 100) removes CreateTime 100 through 200, the same as delete(100, 200).
	 */
	public static void delete(long start, long end){
		if(start > end){
			long tmp = end;
			end = start;
			start = tmp;
		}
		DBHelper.getDatabase().execSQL("delete from T_Bbs where CreateTime >= "+start+" and CreateTime <= " + end);
	}

	/**
	 * ZhaDuiName and SoundKey stay null and isZan stays 0. The numeric keys are unboxed, so a
	 * missing one throws NullPointerException.
	 */
	public static BbsPost getInstance(HashTableXml xml, String ZhanDuiUserId) {
		BbsPost post=new BbsPost();
		
		post.Comment=(Integer)xml.getItem("Comment");
		post.Content=(String)xml.getItem("Content");
		post.CreateTime=(Long)xml.getItem("CreateTime");
		post.ID=(Long)xml.getItem("ID");
		post.Images=(String)xml.getItem("Images");
		post.IconUrl=(String)xml.getItem("IconUrl");
		post.UserName=(String)xml.getItem("UserName");
		post.UserID=""+(UUID)xml.getItem("UserID");
		post.UserType=(Integer)xml.getItem("UserType");
		
		post.Zan=(Integer)xml.getItem("Zan");
		post.Sex=(Integer)xml.getItem("Sex");
		
		post.Sound=(String)xml.getItem("Sound");
		post.OrderByTime = (Long)xml.getItem("OrderByTime");
		post.SoundSize=(Integer)xml.getItem("SoundSize");
		post.ZhaDuiID = (Long)xml.getItem("ZhaDuiID");
		
		return post;		
	}

	/**
	 * Returns the highest cached ID. On an empty table max(ID) is NULL, which reads as 0, so 0
	 * means no posts are cached.
	 */
	public static long getLatestPost() {
		Cursor c = DBHelper.getDatabase().rawQuery("select max(ID) from T_Bbs", new String[0]);
		long latestPost = 0;
		if(c.moveToFirst()) {
			latestPost = c.getLong(0);
			c.close();
		}
		return latestPost;
	}
	
}
