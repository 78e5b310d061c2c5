/*
 * Draws a 24-step hour timeline as one thick horizontal stroke: a left-colored part spanning 24 −
 * startHour steps, a right-colored part for the rest, and gray parts masking whatever lies outside
 * a chosen range. onLayout sizes the stroke to the view height and divides the width into 24
 * steps. onDraw paints from those values, and myDraw sets the gray range and requests a redraw.
 */
package com.taldevo.callboard.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Calendar;

public class TimeImage extends ImageView {

	private Paint leftPaint; // 定义一个left的画刷

	private Paint rightPaint; // 定义一个right的画刷

	private Paint grayPaint; // 定义一个gray的画刷

	private float paintSize = 4; //定义画刷的宽度，将会根据控件的高度自适应发生改变

	private float n = 0; //自动填充灰色区域左边的坐标

	private float m = 0; // 自动填充灰色区域右边的坐标

	private boolean isMyDraw = false; // 标记是否需要自己填充灰色区域

	private int left; //控件左边的坐标
	
	private int right; //控件右边的坐标
	
	private int top; //控件上面的坐标
	
	private float step; //时间轴上的时间的步长
	
	private int startHour; //该变量为自定义时间轴的开始时间

	private boolean canChange; // 标记对与绘制区域是否可改变

	public TimeImage(Context context, AttributeSet attrs) {
		super(context, attrs);

		leftPaint = getPaint(255, 129, 208, 242);

		rightPaint = getPaint(255, 253, 189, 115);

		grayPaint = getPaint(255, 192, 207, 195);

		// 默认将时间轴的开始时间设置为当前系统时间的小时数
		startHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 
	 * 如果参数值为false,布局将不会改变其大小。 默认为false
	 * 
	 * @param canChange 是否允许改变大小
	 */
	public void setCanChange(boolean canChange) {
		this.canChange = canChange;
	}

	/**
	 * 
	 * 获取自定义时间轴的开始时间
	 * 
	 * @return 返回自定义时间轴的开始时间
	 */
	public int getStartHour() {
		return this.startHour;
	}

	/**
	 * 
	 * 设置左边画刷的颜色
	 * 
	 * @param a
	 *            透明度
	 * @param r
	 *            红
	 * @param g
	 *            绿
	 * @param b
	 *            蓝
	 */
	public void setLeftPaintColor(int a, int r, int g, int b) {
		if (leftPaint != null) {
			leftPaint.setColor(Color.argb(a, r, g, b));
		}
	}

	/**
	 * 
	 * 设置右边画刷的颜色
	 * 
	 * @param a
	 *            透明度
	 * @param r
	 *            红
	 * @param g
	 *            绿
	 * @param b
	 *            蓝
	 */
	public void setRightPaintColor(int a, int r, int g, int b) {

		if (rightPaint != null) {
			rightPaint.setColor(Color.argb(a, r, g, b));
		}

	}

	/**
	 * 
	 * 设置灰色区域画刷的颜色
	 * 
	 * @param a
	 *            透明度
	 * @param r
	 *            红
	 * @param g
	 *            绿
	 * @param b
	 *            蓝
	 */
	public void setGrayPaintColor(int a, int r, int g, int b) {

		if (grayPaint != null) {
			grayPaint.setColor(Color.argb(a, r, g, b));
		}
	}

	/**
	 * 
	 * 设置画笔宽度
	 * 
	 * @param size 画笔宽度
	 */
	private void setPaintSize(float size) {

		this.paintSize = size;

		leftPaint.setStrokeWidth(size);

		rightPaint.setStrokeWidth(size);

		grayPaint.setStrokeWidth(size);

	}

	/**
	 * Builds a filled, antialiased paint with butt caps, so each line ends exactly at its
	 * endpoints; the stroke width starts at paintSize and is reset in onLayout.
	 */
	private Paint getPaint(int a, int r, int g, int b) {

		Paint mPaint = new Paint();

		mPaint.setAntiAlias(true);

		mPaint.setAlpha(a);

		mPaint.setDither(true);

		mPaint.setStrokeCap(Paint.Cap.BUTT);

		mPaint.setStyle(Paint.Style.FILL);

		mPaint.setColor(Color.argb(a, r, g, b));

		mPaint.setStrokeWidth(paintSize);

		return mPaint;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Example: a width of 240 gives a step of 10; with startHour 18, the left part runs to
		// left + 60 + 2 and the right part starts at 60, so the two colors meet near x = 60.
		canvas.drawLine(left, top + paintSize / 2, left + (24 - startHour)* step + 2, top + paintSize / 2, leftPaint);

		canvas.drawLine((24 - startHour) * step, top + paintSize / 2, step* 24 + left, top + paintSize / 2, rightPaint);

		// Without a myDraw range, n is the left edge and m is the right edge, so both gray lines
		// have zero length and nothing is masked.
		if (!isMyDraw) {
			n = left;
			m = left + step * 24;
			
		}

		// Gray is drawn last so that it covers the colored parts left of n and right of m.
		canvas.drawLine(left, top + paintSize / 2, n, top + paintSize / 2,grayPaint);
		
		canvas.drawLine(m, top + paintSize / 2, left + step*24, top + paintSize / 2,grayPaint);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		invalidate();
	}

	/**
	 * 
	 * 这个方法需要主动调用去绘制想要的面
	 * 
	 * @param leftData
	 *            左箭头的坐标
	 * @param rightData
	 *            右箭头的坐标
	 */
	public void myDraw(float leftData, float rightData) {
		n = leftData;
		m = rightData;
		isMyDraw = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The stroke width equals the view height, and lines are drawn half a stroke below top, so
		// the stroke fills the view vertically.
		paintSize = this.getBottom() - this.getTop();
		this.setPaintSize(paintSize);
		// Dividing by 24f keeps fractional steps; a 250-px width gives a step of about 10.42
		// rather than 10.
		step = (this.getRight() - this.getLeft()) / 24f;
		right = r - l;
	}

	//以下方法用于生成数据
	
	public int getMyLeft() {
		return left;
	}

	public int getMyRight() {
		return right;
	}

	public int getLength() {
		return right - left;
	}
	
}
