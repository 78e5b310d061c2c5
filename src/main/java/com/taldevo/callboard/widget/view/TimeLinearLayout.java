/*
 * A horizontal handle layout that caches its own bounds after each layout pass and can be moved
 * sideways while keeping its vertical position. Helper methods return the points at one quarter,
 * one half and three quarters of its width.
 */
package com.taldevo.callboard.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TimeLinearLayout extends LinearLayout {

	private int left; // 控件左侧的坐标
	private int right; // 控件右侧的坐标
	private int bottom; // 控件底部的坐标
	private int top; // 控件顶部的坐标

	private int onLayoutCount = 0; // 限制调用父类onLayout的次数

	public TimeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMyLeft() {
		return left;
	}

	public int getMyRight() {
		return right;
	}

	public int getMyBottom() {
		return bottom;
	}

	public int getMytop() {
		return top;
	}

	public void setMyLayout(int mleft, int mright) {
		this.layout(mleft, top, mright, bottom);
	}

	public float getCenterX() {

		// Example: left 100 and right 180 give 140; the quarter point is 120 and the three-quarter
		// point is 160.
		return left + (right - left) / 2f;

	}

	public float getQuarterCenterX() {

		return left + (right - left) / 4f;

	}

	public float get3QuarterCenterX() {

		return left + (right - left) * 3f / 4f;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// LinearLayout arranges the children only on the first two passes, but the bounds are
		// still cached on every pass.
		if (onLayoutCount < 2) {
			onLayoutCount++;
			super.onLayout(changed, l, t, r, b);
		}
		left = this.getLeft();
		right = this.getRight();
		top = this.getTop();
		bottom = this.getBottom();
	}
}
