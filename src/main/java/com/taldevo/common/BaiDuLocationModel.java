/*
 * Plain public-field holder for one location fix: address, latitude/longitude, radius, direction,
 * province and city.
 */
package com.taldevo.common;

public class BaiDuLocationModel {
	public String Address;
	public double Lat;
	public double Lng;
	public float Radius;
	public float Direction;
	public String Province;
	public String City;
}
