package SelmeTra;

/**
 * SDK系统所在的用户信息
 *
 */
public class SystemInfo {

	/**
	 * 当前系统用户名称
	 */
	public static String UserName;

	/**
	 * 当前系统用户昵称
	 */
	public static String NickName;

	/**
	 * 当前系统用户Id
	 */
	public static Long UserID;

	/**
	 * 当前系统登录状态
	 * 
	 * 若用户已登录则为true，否则为false
	 */
	public static boolean IsLogin;
}
