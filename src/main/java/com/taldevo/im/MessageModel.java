/*
 * Public fields for one message record, with no behavior or defaults.
 */
package com.taldevo.im;

public class MessageModel {

	public String MessageID;
	public int Type;
	public String Message;
	public long CreateOn;
	public String LoginUserID;
	public String UserID;
	public int IsMy;
	public int SendType;

}
