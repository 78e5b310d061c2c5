package com.taldevo.weibo.common;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A tap target drawn without the link underline or link colour; the text keeps the colour the
 * other spans give it. Subclasses handle the tap and may call super.onClick.
 */
public class NoLineClickSpan extends ClickableSpan {

	@Override
	public void onClick(View widget) {
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
