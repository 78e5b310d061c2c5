package weibo.bean;

import android.text.SpannableString;

import java.io.Serializable;

/**
 * Message and message are separate fields, and nothing here derives one from the other. The nested
 * User class implements Serializable.
 */
public class TopicComment implements Serializable{
	
	public static final long serialVersionUID = 23333233L;
	
	public long ID;
	
	public int TopicID;
	
	public String Message;	
	public transient SpannableString message;	
	
	public String Sound;
	public int SoundSize;
	public String SoundKey;
	public int isPlaying;
	
	public long CreateTime;	
	public String CreateTimeString;
	
	public User User;	
	
	
	
	public static class User implements Serializable{
		public String UserID;
		public String NickName;
		public String Photo;
		public int Sex;
		public int Type;
	}
	

}
