/*
 * Generic response envelope pairing a numeric result code and message with a typed payload.
 */
package com.taldevo.http;

/** http提交数据返回值 */
public class HttpResult<T> {

	public int Result;
	public String Message;
	public T Data;

}
