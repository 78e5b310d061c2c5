/*
 * Builds a comment object from a parsed HashTableXml reply; getInstance reads each key by name and
 * casts it to the type it expects.
 */
package weibo.bean;

import SelmeTra.HashTableXml;

import android.text.SpannableString;

import java.io.Serializable;
import java.util.UUID;

/**
 * A bbs comment class
 *
 */
public class BbsComment implements Serializable{
	public static final long serialVersionUID = 110111L;
	public String ID;
	public String WeiboID;
	public String UserID;
	public String UserName;
	public long CreateTime;
	public String Content;
	
	/**
	 * getInstance leaves this null and fills only the plain Content string.
	 */
	public SpannableString content;
	
	public String IconUrl;
	public int Sex;
	
	public String Sound;
	public int SoundSize;
	public String SoundKey;
	public boolean isPlaying=false;
	
	/**
	 * CreateTime, Sex and SoundSize are unboxed into primitives, so a missing key throws
	 * NullPointerException. A value of another type throws ClassCastException.
	 */
	public static BbsComment getInstance(HashTableXml xml){
		BbsComment comment=new BbsComment();

		comment.Content=(String)xml.getItem("Content");
		comment.CreateTime=(Long)xml.getItem("CreateTime");
		// The numeric and UUID ids are kept as strings; a missing key yields the text "null"
		// rather than an exception, because string concatenation accepts null.
		comment.ID=""+(Long)xml.getItem("ID");
		comment.UserName=(String)xml.getItem("UserName");
		comment.UserID=""+(UUID)xml.getItem("UserID");
		comment.WeiboID = ""+(Long)xml.getItem("WeiboID");
		comment.IconUrl=(String)xml.getItem("IconUrl");
		comment.Sex=(Integer)xml.getItem("Sex");
		
		comment.Sound=(String)xml.getItem("Sound");
		comment.SoundSize=(Integer)xml.getItem("SoundSize");
		comment.SoundKey=(String)xml.getItem("SoundKey");
		
		return comment;
	}
	
}
