/*
 * Lists the setters a pull-to-refresh loading header exposes: text for the pull, release,
 * refreshing and last-updated states, plus its drawable and text typeface.
 */
package com.taldevo.callboard.widget.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 抽象定义下拉刷新需要用到的动画接口。
 */
public interface ILoadingLayout {

	
	public void setLastUpdatedLabel(CharSequence label);

	
	public void setLoadingDrawable(Drawable drawable);

	
	public void setPullLabel(CharSequence pullLabel);

	
	public void setRefreshingLabel(CharSequence refreshingLabel);

	
	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

}
