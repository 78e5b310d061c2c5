/*
 * Plain holder pairing a drawable with a text span range, key and click handler.
 */
package com.taldevo.weibo.common;

import android.graphics.drawable.Drawable;
import android.text.style.ClickableSpan;

class SpanPic {
	Drawable drawable;
	int start;
	int end;
	String key;
	ClickableSpan click;
}
