/*
 * Serializable holder for two int flags and a nested PeiZhi2 image entry.
 */
package weibo.bean;

import java.io.Serializable;

public class PeiZhi implements Serializable{

	public static final long serialVersionUID = 233004321L;

	public int ShowSinaAuth;
	public int ShowQQAuth;
	
	public PeiZhi2 ADImage;
	
}
