/*
 * Places visible children in rows from the left, with space (6dp) between chips and between rows.
 * A new row starts when the next chip would pass the inner width. onMeasure sums the rows to size
 * the view and onLayout positions the children. GONE children take no room in either.
 */
package com.taldevo.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flow layout of tag chips: children are placed left to right and wrap to a new row when the
 * width is used up.
 */
public class LineBreakLayout extends ViewGroup {
	// Gap between chips and between rows, in px
	private int space;

	public LineBreakLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		space = (int) (6 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
				- getPaddingRight();
		// An UNSPECIFIED width gives no limit, so everything is measured on a single row.
		boolean wrap = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, rowHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 test puts a chip wider than the row alone on its own row instead of
			// leaving an empty row. Example: with maxWidth 300, space 12 and chips 100 wide, x is
			// 224 after two chips. The third would reach 324 > 300, so it wraps.
			if (wrap && x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += rowHeight + space;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			// Width is taken before the trailing space, so no gap is counted after a row's last
			// chip.
			width = Math.max(width, x);
			x += space;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(),
						widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(),
						heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// onLayout always wraps, also after an UNSPECIFIED measure, using the final width it
			// was given.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + space;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y,
					getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + space;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
