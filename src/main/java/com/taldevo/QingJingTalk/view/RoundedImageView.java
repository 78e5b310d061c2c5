package com.taldevo.QingJingTalk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bt.liankouyu.R;

/**
 * 圆角(或圆形)头像
 * An ImageView drawn inside a rounded rectangle (corner_radius) or an oval (oval), with an optional
 * border (border_width, border_color). With mutate_background the background is clipped too.
 */
public class RoundedImageView extends ImageView {
	float cornerRadius = 0;
	float borderWidth = 0;
	int borderColor = Color.BLACK;
	boolean mutateBackground = false;
	boolean isOval = false;

	Path path = new Path();
	RectF rect = new RectF();
	Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
			cornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
			borderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
			borderColor = a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK);
			mutateBackground = a.getBoolean(R.styleable.RoundedImageView_mutate_background, false);
			isOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
			a.recycle();
		}
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	// 按当前尺寸生成裁剪路径
	void makePath() {
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		if (isOval) {
			path.addOval(rect, Path.Direction.CW);
		} else {
			path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (!mutateBackground) {
			super.draw(canvas);
			return;
		}
		// The background is drawn by draw(), so it is clipped only in this branch.
		makePath();
		int save = canvas.save();
		canvas.clipPath(path);
		super.draw(canvas);
		canvas.restoreToCount(save);
		drawBorder(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mutateBackground) {
			super.onDraw(canvas);
			return;
		}
		makePath();
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		drawBorder(canvas);
	}

	void drawBorder(Canvas canvas) {
		if (borderWidth <= 0) {
			return;
		}
		// The stroke is centred on the edge, so the rect is inset by half its width.
		float half = borderWidth / 2;
		rect.set(half, half, getWidth() - half, getHeight() - half);
		if (isOval) {
			canvas.drawOval(rect, borderPaint);
		} else {
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
		}
	}
}
