/*
 * Stacks a PhotoView with a busy overlay: a translucent dimming layer, a large spinner and a white
 * text label, all hidden at first. Children are added in that order, so each draws above the
 * previous one. showDialog shows the three overlay views and sets the photo's isLock, so touches
 * stop moving the image while it is busy; hideDialog reverses both. Clicks and the inner PhotoView
 * are passed through to callers.
 */
package com.taldevo.weibo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 继承用于显示图像对话框, 将对话框与图像绑定在一起显示
 */

public class PhotoViewBar extends FrameLayout {
    PhotoView pv;
    TextView tv;
    ProgressBar pb;
    View mv;
    float density;

    public PhotoViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        pv = new PhotoView(context);
        pb = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        pb.setVisibility(View.GONE);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;

        // The spinner is 50 dp square and the label 20 dp tall, converted to pixels with the
        // screen density.
        LayoutParams lp = new LayoutParams((int) (50 * density), (int) (50 * density));
        lp.gravity = Gravity.CENTER;

        LayoutParams lpTV = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (20 * density));
        lpTV.gravity = Gravity.CENTER;

        LayoutParams lpM = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpM.gravity = Gravity.CENTER;
        tv = new TextView(context);
        tv.setBackgroundColor(Color.argb(0, 0, 0, 0));
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.GONE);

        mv = new View(context);

        // Alpha 120 of 255 gives a roughly half-transparent black scrim over the photo.
        mv.setBackgroundColor(Color.argb(120, 0, 0, 0));
        mv.setVisibility(View.GONE);

        // The photo is added first with default params, so it stays at the bottom of the stack.
        this.addView(pv);

        this.addView(mv, lpM);
        this.addView(pb, lp);
        this.addView(tv, lpTV);

    }

    public void setClick(View.OnClickListener click) {
        pv.setOnClickListener(click);
    }

    public PhotoView getPhotoView() {
        return pv;
    }

    public void setText(String text) {
        tv.setText(text);
    }

    public void showDialog() {
        pv.isLock = true;
        pb.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
        mv.setVisibility(View.VISIBLE);
    }

    public void hideDialog() {
        pv.isLock = false;
        pb.setVisibility(View.GONE);
        tv.setVisibility(View.GONE);
        mv.setVisibility(View.GONE);
    }
}
