/*
 * Version-check payload carrying the display name, integer code, release notes and download URL.
 */
package com.taldevo.http;

public class VersionInforReult {
	/**
	 * 版本号
	 */
	public String VerName;
	/**
	 * 版本整数
	 */
	public int VerCode;
	/**
	 * 更新细节
	 */
	public String Description;
	/**
	 * 下载url
	 */
	public String Url;

}
