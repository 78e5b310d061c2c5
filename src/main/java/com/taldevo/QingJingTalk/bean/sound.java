/*
 * Serializable holder for a single sound string.
 */
package com.taldevo.QingJingTalk.bean;

import java.io.Serializable;

/**
 * 语音
 */
public class sound implements Serializable {
	public static final long serialVersionUID = 239000321L;

	public String sound;
}
