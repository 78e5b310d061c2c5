/*
 * Serializable image entry with an ID, title, image URL and begin and end times, which default to
 * zero or empty.
 */
package weibo.bean;

import java.io.Serializable;

public class PeiZhi2 implements Serializable{

	public static final long serialVersionUID = 280324321L;

	public int ID=0;	
	public String Title="";
	public String ImageUrl="";
	
	public long BeginTime=0;
	public long EndTime=0;
	
}
