/*
 * Serializable holder for the registration fields openid, accesstoken, uid, nickname, sex, type
 * and photo. Only photo has a non-null default.
 */
package weibo.bean;

import java.io.Serializable;

public class RegisterSelia implements Serializable{

	public static final long serialVersionUID = 2300965L;

	public String openid;
	public String accesstoken;    
    public String uid;            
    public String nickname;          
    public int sex;       
    public int type;  
    public String photo="";        
	
}
