/*
 * Fields of one pushed offline item, which PushListRunnable passes as an array to
 * MessageHelper.pushMessage.
 */
package com.taldevo.im;

class OfflinePush {
	/**
	 * 离线ID
	 */
	long ID;
	long MessageID;
	int Type;
	String Message;
	String UserID;
	long CreateTime;
}
