/*
 * Lays out a time bar made of a TimeImage and two TimeLinearLayout handles, then records their
 * horizontal bounds so callers can work out positions from them. The first onLayout pass lets
 * RelativeLayout place the children, and each child caches its own bounds during that pass.
 * RangeBar then reads those bounds once and keeps them for its getters.
 */
package com.taldevo.callboard.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RangeBar extends RelativeLayout {

	private TimeImage ti_time;

	private TimeLinearLayout ll_left;

	private TimeLinearLayout ll_right;

	private boolean isFirst = true; // 标记onlayout中第一次加载孩子控件

	private int onLayoutCount = 0; // 标记第一次加载onLayout

	private boolean canChange; // 标记对与绘制区域是否可改变

	private int ll1_left; // linearlayout1左边的坐标
	private int ll1_right; // linearlayout1右边的坐标

	private int ll2_left; // linearlayout2左边的坐标
	private int ll2_right; // linearlayout2右边的坐标

	private int ti_left; // 灰色背景左边的坐标
	private int ti_right; // 灰色背景右边的坐标

	/**
	 * 
	 * 如果参数值为false,布局将不会改变其大小。 默认为false
	 * 
	 * @param canChange 是否允许改变大小
	 */
	public void setCanChange(boolean canChange) {
		this.canChange = canChange;
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the first layout pass reaches RelativeLayout, so later passes leave the children
		// where they are, including handles moved by setMyLayout.
		if (onLayoutCount < 1) {
			onLayoutCount++;
			super.onLayout(changed, l, t, r, b);
		}
		if (isFirst) {
			// Requires child 0 to be a TimeImage and children 3 and 4 to be TimeLinearLayouts; any
			// other order throws ClassCastException.
			ti_time = (TimeImage) getChildAt(0);
			ti_left = ti_time.getMyLeft();
			ti_right = ti_time.getMyRight();
			ll_left = (TimeLinearLayout) getChildAt(3);
			ll_right = (TimeLinearLayout) getChildAt(4);
			ll1_left = ll_left.getMyLeft();
			ll1_right = ll_left.getMyRight();
			ll2_left = ll_right.getMyLeft();
			ll2_right = ll_right.getMyRight();
			isFirst = false;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Size changes are passed on to the superclass only when canChange is true.
		if (canChange)
			super.onSizeChanged(w, h, oldw, oldh);
	}

	//以下方法用于产生数据
	
	public int getL1Left() {
		return ll1_left;
	}

	public int getL1Right() {
		return ll1_right;
	}

	public int getL2Left() {
		return ll2_left;
	}

	public int getL2Right() {
		return ll2_right;
	}

	public int getLinearLength() {
		return (ll1_right - ll1_left);
	}

	public int getTILeft() {
		return ti_left;
	}

	public int getTIRight() {
		return ti_right;
	}

	public int getL1L2Length() {
		return (ll2_left - ll1_left);
	}
	
}
