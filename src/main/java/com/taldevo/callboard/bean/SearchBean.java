package com.taldevo.callboard.bean;

/**
 * One user found by nickname (Api/User/Search): the fields of TuiJian.User, under the server's key
 * names. NotFoundType 1 marks the placeholder row that the search screen shows when nothing
 * matched; the server never sends it.
 */
public class SearchBean extends TuiJian.User {
	int NotFoundType;

	public void setIsFollowed(int isFollowed) {
		IsFollowed = isFollowed;
	}
	public int getNotFoundType() {
		return NotFoundType;
	}
	public void setNotFoundType(int notFoundType) {
		NotFoundType = notFoundType;
	}
}
