/*
 * Plain data holder for one user entry with location, last login and a post text; it has no
 * behaviour.
 */
package weibo.bean;

public class IndexTarget {

	public String UserID;
	public String NickName;
	public int Sex;	
	public String Photo;
	
	public long LastLoginTime;
	public String LastLoginTimeString;
	
	public double Lat;
	public double Lng;

	public String WeiboContent;	
	
	public boolean isCheck=true;
	
	public int notFoundType;
	
	public int IsFollowed;
	public int Type;
}
