/*
 * Holds one user's id, coordinates and last login time, both raw and as text.
 */
package com.taldevo.table;

class userModelMove {
	public String UserID;
	public double Lat;
	public double Lng;
	public long LastLoginTime;
	public String LastLoginTimeString;
}
