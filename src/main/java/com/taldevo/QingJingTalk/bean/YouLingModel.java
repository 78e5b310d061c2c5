package com.taldevo.QingJingTalk.bean;

import java.io.Serializable;

/**
 * 游伴语料
 */
public class YouLingModel implements Serializable {
	/**
	 * Unlike the other beans it has no table or save method; it only carries data.
	 */
	public static final long serialVersionUID = 2395990321L;
	/**
	 * 语料ID
	 */
	public int duihuaid;
	
	/**
	 * 发生时间 服务器时间转换
	 */
	public long createtime;
	
	public String userid;
	
	/**
	 * 母语语音路径KEY  没有请忽略
	 */
	public String soundkey;
	
	/**
	 * 母语语音路径（完整）:跟soundkey 都会出现
	 */
	public String sound;
	/**
	 * 父文
	 */
	public String Contenten;
	
	public int isdelete;
	
	/**
	 * 录音文件大小
	 * */
	public int soundsize;
	
	/**
	 * 录音文件最大时长
	 * */
	public int maxsecond;

}
