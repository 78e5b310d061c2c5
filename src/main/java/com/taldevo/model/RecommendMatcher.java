package com.taldevo.model;

/**
 * Summary of a suggested partner as shown in a recommendation list.
 */
public class RecommendMatcher {
	public String userID;
	public String nickname;
	public String photo;
	public int sex;
	public int provinceID;
	public int cityID;
	public int target;
	public int selfLevel;
	public long birthday;
	/**
	 * Starts false for each new recommendation.
	 */
	public boolean isSend=false;
}
