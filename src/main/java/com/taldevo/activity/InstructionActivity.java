/*
 * Shows a paged introduction whose pages are the children of a MyScrollLayout, with one indicator
 * image per page in a LinearLayout. Swipes are left to the scroll layout, which reports the new
 * page through OnViewChange. The matching indicator is then disabled and the previous one enabled
 * again. A near-stationary tap instead slides in a back bar. A background thread waits about two
 * seconds, then the main-thread handler hides the bar again.
 */
package com.taldevo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bt.liankouyu.R;
import com.taldevo.im.ImageHelper;
import com.taldevo.openlky.MyScrollLayout;
import com.taldevo.openlky.OnViewChangeListener;
import com.umeng.analytics.MobclickAgent;

public class InstructionActivity extends ZuniActivity implements
		OnViewChangeListener {

	private MyScrollLayout mScrollLayout;
	private ImageView[] imgs;
	private int count;
	private int currentItem;
	private LinearLayout pointLLayout;
	private Button startBtn;
	View back_par;
	float lastX, lastY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cached bitmaps are cleared before the superclass setup runs.
		ImageHelper.removeAllBitmap();
		super.onCreate(savedInstanceState);
		isCancel = true;
		isCancelTalk = false;
		isCancelTranslation = true;
		setContentView(R.layout.instruction_main);
		back_par = findViewById(R.id.back_par);

		initView();

		findViewById(R.id.bt_yys).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// The analytics event is logged first, and any exception from logging or from
					// starting the view intent is swallowed, so a tap with no app to open the
					// address does nothing.
					MobclickAgent.onEvent(InstructionActivity.this, "zzzz_2");
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri
							.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.android.yys&g_f=991653");
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {

				}
			}
		});

	}

	private void initView() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		mScrollLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getX();
					lastY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					// On release, the distance from the ACTION_DOWN point decides: under 10 px on
					// both axes (e.g. moved 4 and 7) is a tap and is consumed, while anything
					// larger returns false so the scroll layout still gets the swipe.
					float nowX = event.getX();
					float nowY = event.getY();
					// 点击（几乎没有移动）时显示返回栏
					if (Math.abs(nowX - lastX) < 10
							&& Math.abs(nowY - lastY) < 10) {
						showback(v);
						return true;
					}
				default:
					break;
				}
				return false;
			}
		});
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		// Indicator i is the i-th child of pointLLayout, so that layout must hold at least as many
		// ImageView children as there are pages for this loop to succeed.
		count = mScrollLayout.getChildCount();
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);
		}
		currentItem = 0;
		// The disabled state marks the current page; every other indicator stays enabled.
		imgs[currentItem].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);
	}

	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}

	/**
	 * 
	 * @Description:设置当前的引导页
	 */
	private void setcurrentPoint(int position) {
		// Positions outside 0..count-1 and repeats of the current page are ignored, so each call
		// changes at most two indicators.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	long startTime;

	public void showback(View v) {
		// While the bar is visible, further taps return here, so at most one timer thread exists
		// at a time.
		if (back_par.getVisibility() == View.VISIBLE)
			return;
		back_par.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.back_bar_in);
		back_par.setAnimation(animation);
		startTime = System.currentTimeMillis();
		new Thread(new Runnable() {
			public void run() {
				try {
					// Polls every 400 ms until more than 2000 ms have passed since startTime, so
					// the bar hides roughly 2.0 to 2.4 s after it appears.
					while (System.currentTimeMillis() - startTime <= 2000)
						Thread.sleep(400);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
				}
			}
		}).start();
	}

	// 回退按钮消失延迟
	private Handler handler = new Handler() {
		// The handler is created with the activity on the main thread, so this runs on the UI
		// thread rather than on the timer thread.
		public void handleMessage(Message msg) {
			back_par.setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(
					InstructionActivity.this, R.anim.back_bar_out);
			back_par.setAnimation(animation);
		};
	};

}
