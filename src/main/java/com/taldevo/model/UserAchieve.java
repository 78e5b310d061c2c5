/*
 * Plain record that links an achievement entry to a user and a creation time.
 */
package com.taldevo.model;

public class UserAchieve {
	public int _id;
	public String userid;
	public long createtime;
}
