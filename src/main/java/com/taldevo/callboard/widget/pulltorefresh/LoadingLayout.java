package com.taldevo.callboard.widget.pulltorefresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bt.liankouyu.R;

/**
 * 下拉刷新的头部（或上拉加载的底部）：箭头、转圈和两行文字（状态、上次刷新时间）。
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {

	ImageView mImage;
	ProgressBar mProgress;
	TextView mText;
	TextView mSubText;
	// 底部的箭头朝上
	float mBaseRotation;
	boolean mRotateDrawableWhilePulling;
	CharSequence mPullLabel;
	CharSequence mReleaseLabel;
	CharSequence mRefreshingLabel;

	LoadingLayout(Context context, boolean footer, TypedArray a, int drawableIndex, int oldDrawableIndex) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		if (footer) {
			mBaseRotation = 180f;
			mPullLabel = context.getText(R.string.pull_to_refresh_from_bottom_pull_label);
			mReleaseLabel = context.getText(R.string.pull_to_refresh_from_bottom_release_label);
			mRefreshingLabel = context.getText(R.string.pull_to_refresh_from_bottom_refreshing_label);
		} else {
			mPullLabel = context.getText(R.string.pull_to_refresh_pull_label);
			mReleaseLabel = context.getText(R.string.pull_to_refresh_release_label);
			mRefreshingLabel = context.getText(R.string.pull_to_refresh_refreshing_label);
		}

		Drawable background = a.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
		if (background != null) {
			setBackgroundDrawable(background);
		}
		int appearance = a.getResourceId(R.styleable.PullToRefresh_ptrHeaderTextAppearance, 0);
		if (appearance != 0) {
			mText.setTextAppearance(context, appearance);
		}
		appearance = a.getResourceId(R.styleable.PullToRefresh_ptrSubHeaderTextAppearance, 0);
		if (appearance != 0) {
			mSubText.setTextAppearance(context, appearance);
		}
		ColorStateList color = a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor);
		if (color != null) {
			mText.setTextColor(color);
		}
		color = a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderSubTextColor);
		if (color != null) {
			mSubText.setTextColor(color);
		}
		Drawable drawable = a.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
		if (a.hasValue(drawableIndex)) {
			drawable = a.getDrawable(drawableIndex);
		} else if (a.hasValue(oldDrawableIndex)) {
			drawable = a.getDrawable(oldDrawableIndex);
		}
		if (drawable != null) {
			mImage.setImageDrawable(drawable);
		}
		mRotateDrawableWhilePulling = a.getBoolean(R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling, true);
		reset();
	}

	void reset() {
		mText.setText(mPullLabel);
		mImage.setVisibility(View.VISIBLE);
		mImage.setRotation(mBaseRotation);
		mProgress.setVisibility(View.GONE);
	}

	void pullToRefresh() {
		mText.setText(mPullLabel);
		mImage.setRotation(mBaseRotation);
	}

	void releaseToRefresh() {
		mText.setText(mReleaseLabel);
		if (mRotateDrawableWhilePulling) {
			mImage.setRotation(mBaseRotation + 180f);
		}
	}

	void refreshing() {
		mText.setText(mRefreshingLabel);
		mImage.setVisibility(View.INVISIBLE);
		mProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubText.setText(label);
		mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mImage.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		if (mProgress.getVisibility() != View.VISIBLE) {
			mText.setText(pullLabel);
		}
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		if (mProgress.getVisibility() == View.VISIBLE) {
			mText.setText(refreshingLabel);
		}
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mText.setTypeface(tf);
	}
}
