/*
 * Shows, above a screen's own content, a pulsing bar while a voice chat runs, a pulsing strip
 * while a match is pending, and a draggable floating translation button with a word lookup panel.
 * The host supplies the window size, the click listener and the context, then calls onResume and
 * onPause. The first onResume finds the child views and wires their listeners. Every onResume
 * reads the shared TalkStatic flags to show or hide the bar and strip and to start or stop their
 * 100 ms timers; each tick fades a background alpha kept in static TalkStatic counters. The
 * translation button's edge and height are saved through Static and restored after a 300 ms delay
 * on resume and on size changes.
 */
package com.taldevo.mywidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.QingJingTalk.bean.PVPModel;
import com.taldevo.fanyi.activity.ActFanyi;
import com.taldevo.fanyi.tool.FanYiTool;
import com.taldevo.model.Static;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import lky.activity.TalkStatic;

/**
 * 联口语在所有界面都显示一条语聊控件
 */
public class TopView extends RelativeLayout {

	// 窗口尺寸，用于限定翻译按钮的位置
	int width;
	int height;

	LinearLayout rootTalk;
	LinearLayout talkView; // 正在语聊控件
	ImageView ivEndPeidui;
	TextView talkText; // 正在语聊文字
	RelativeLayout re_Peidui; // 正在匹配控件
	View contentView;
	Context applicationContext;
	View.OnClickListener talkClick; // 点击语聊放回的监听事件
	Timer topTimer;
	Timer peiduiTimer;
	/**
	 * isCancelTalk hides the chat bar and the match strip and stops their timers on every
	 * onResume, whatever TalkStatic says. isCancelTranslation keeps the translation button
	 * invisible. isCancel makes onResume do nothing. isOneRun marks that the one-time setup in
	 * onResume has run.
	 */
	public boolean isCancelTalk = false;
	public boolean isCancelTranslation = false;
	public boolean isCancel = false;
	public boolean isOneRun = false;

	/**
	 * Sets the bounds used by setTranslationPoint and by the drag handling. Until this is called
	 * both are 0, so every position clamps to the top-left corner.
	 */
	public void setWindowsPixels(int x, int y) {
		width = x;
		height = y;
	}

	public void setApplicationContext(Context context) {
		this.applicationContext = context;
	}

	public void setKeyBoardCancleEvent(TopViewEvent k) {
		event = k;
	}

	public void setTalkClick(View.OnClickListener click) {
		talkClick = click;
	}

	/**
	 * Forwards to the listener set by setKeyBoardCancleEvent and does nothing when none is set.
	 */
	public void KeyBoardCancle() {
		if (event != null) {
			event.KeyBoardCancle();
		}
	}

	/**
	 * Each constructor inflates the topview layout into this view and records the screen density,
	 * which onResume uses to size the translation button at 42 dp.
	 */
	public TopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.topview, this, true);
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
	}

	public TopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.topview, this, true);
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
	}

	public TopView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.topview, this, true);
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	Rect fanyiGlobal = new Rect();
	/**
	 * Receives the translation button's screen position in onSizeChanged and is read again inside
	 * the delayed runnable there.
	 */
	int[] fanyiXY = new int[2];

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Skipped until onResume has found the button. The button's top on screen is compared with
		// the new height h. When fewer than fanyiHeight pixels remain below it, it is pinned with
		// its top at h - fanyiHeight and keeps its x; for example h 1000, fanyiHeight 126 and top
		// 950 leave 50, so the top margin becomes 874. Otherwise its saved visibility and position
		// are restored. Both changes wait 300 ms.
		if (ibFanyi != null) {
			ibFanyi.getLocationOnScreen(fanyiXY);
			ibFanyi.getGlobalVisibleRect(fanyiGlobal);
			if (h - fanyiXY[1] < fanyiHeight) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ibFanyi
								.getLayoutParams();
						lp.setMargins(fanyiXY[0], h - fanyiHeight, 0, 0);
						ibFanyi.setLayoutParams(lp);
					}
				}, 300);
			} else {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!Static.getTranslationShow(context)
								|| isCancelTranslation) {
							ibFanyi.setVisibility(View.INVISIBLE);
						} else {
							ibFanyi.setVisibility(View.VISIBLE);
						}
						// A positive saved value means the right edge at that height. Zero or a
						// negative value means the left edge at its absolute value. The 99999 is
						// clamped to width in setTranslationPoint.
						float Y = Static.getTranslationPoint(context);
						if (Y > 0.0f) {
							setTranslationPoint(99999, Y);
						} else {
							setTranslationPoint(0, -Y);
						}
					}
				}, 300);
			}

		}
	}

	/**
	 * Handler passed by the latest showFanyi; closeFanyi sends it an empty message with what 0.
	 */
	Handler handler;
	View fanyiMain;
	TextView fanyiWord;
	ImageButton fanyiCopy;
	TextView fanyiClose;
	TextView fanyiContent;
	/**
	 * Word currently shown. It is reset to "" on close, so the same word can be looked up again.
	 */
	String word;
	View fanyiPB;
	boolean isOne = false;
	boolean isFanYi = false;
	View fanyiSound;
	/**
	 * Counts lookups. Each network callback compares its captured count with this value to drop
	 * stale replies.
	 */
	long wordNum = 0;

	/**
	 * Does nothing before onResume has found the panel, or when _word equals the word already
	 * shown; _word must not be null. The local FanYiTool database is tried first and its result is
	 * shown at once. Otherwise the progress view shows while the network lookup runs. In both
	 * paths the content view is hidden when no phonetic or explanation is found.
	 */
	public void showFanyi(String _word, Handler _handler) {
		if (fanyiMain != null && !_word.equals(word)) {

			handler = _handler;
			isFanYi = true;
			fanyiMain.setVisibility(View.VISIBLE);
			fanyiWord.setText(_word);
			this.word = _word;
			FanYiTool.FanYiModel model = FanYiTool.getFanYiDB(context, _word);
			if (model != null) {
				wordNum++;
				// Built as "[ phonetic ]，" followed by the explanations joined with "，". For
				// example, phonetic p with explanations {a, b} gives "[ p ]，a，b".
				String explanation = "";
				if (model.basic != null) {
					if (model.basic.phonetic != null) {
						explanation += ("[ " + model.basic.phonetic + " ]，");
					}
					if (model.basic.explains != null
							&& model.basic.explains.length != 0) {
						for (int i = 0; i < model.basic.explains.length; i++) {
							explanation += model.basic.explains[i];
							if (i != model.basic.explains.length - 1) {
								explanation += "，";
							}
						}
					}
				}
				fanyiPB.setVisibility(View.GONE);
				if (explanation.equals("")) {
					fanyiContent.setVisibility(View.GONE);
				} else {
					fanyiContent.setText(explanation);
					fanyiContent.setVisibility(View.VISIBLE);
				}
			} else {
				wordNum++;
				fanyiContent.setVisibility(View.GONE);
				fanyiPB.setVisibility(View.VISIBLE);
				FanYiTool.getFanYiNetwork(this.context, _word,
						new FanYiTool.FanYiEvent() {

							// 只处理最近一次请求的结果
							long num = wordNum;

							@Override
							public void Event(FanYiTool.FanYiModel model) {

								// If another lookup started after this one, wordNum has moved past
								// num and the reply is dropped. For example, counting from 0,
								// lookup A captures 1 and lookup B raises wordNum to 2, so A's
								// late reply is ignored.
								if (num == wordNum) {
									String explanation = "";
									// Unlike the database path, a null model is accepted here and
									// just yields an empty explanation, which hides the content
									// view.
									if (model != null && model.basic != null) {
										if (model.basic.phonetic != null) {
											explanation += ("[ "
													+ model.basic.phonetic + " ]，");
										}
										if (model.basic.explains != null
												&& model.basic.explains.length != 0) {
											for (int i = 0; i < model.basic.explains.length; i++) {
												explanation += model.basic.explains[i];
												if (i != model.basic.explains.length - 1) {
													explanation += "，";
												}
											}
										}
									}
									fanyiPB.setVisibility(View.GONE);
									if (explanation.equals("")) {
										fanyiContent.setVisibility(View.GONE);
									} else {
										fanyiContent.setText(explanation);
										fanyiContent
												.setVisibility(View.VISIBLE);
									}
								}
							}
						});
			}
		}
	}

	/**
	 * Visibility follows the saved translation-show setting unless isCancelTranslation forces the
	 * button invisible.
	 */
	public void showYi() {
		if (ibFanyi == null)
			return;
		if (!Static.getTranslationShow(context) || isCancelTranslation) {
			ibFanyi.setVisibility(View.INVISIBLE);
		} else {
			ibFanyi.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * GONE, unlike the INVISIBLE used elsewhere, also frees the button's space in the layout.
	 */
	public void closeYi() {
		if (ibFanyi == null)
			return;
		ibFanyi.setVisibility(View.GONE);
	}

	/**
	 * Stops any playing pronunciation even when the panel was never set up. The rest only runs
	 * after onResume has found the panel.
	 */
	public void closeFanyi() {
		FanYiTool.closeSound();
		if (fanyiMain != null) {
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
			isFanYi = false;
			fanyiMain.setVisibility(View.GONE);
			word = "";
		}
	}

	public boolean getFanyi() {
		return isFanYi;
	}

	View ibFanyi;
	Context context;
	float density;

	public void onDestroy() {

	}

	public void onResume() {

		if (isCancel) {
			return;
		}
		// isOneRun is set before the lookup. If the toproot view is missing, setup returns here
		// and is never retried, because later calls skip this block.
		if (!isOneRun) {
			isOneRun = true;// 设置初始布局
			rootTalk = (LinearLayout) findViewById(R.id.toproot);
			if (rootTalk == null) {
				return;
			}
			talkView = (LinearLayout) findViewById(R.id.ll_click_to_yuliao);
			talkText = (TextView) findViewById(R.id.tv_yuliao_text);
			re_Peidui = (RelativeLayout) findViewById(R.id.re_onpeidui);
			ivEndPeidui = (ImageView) findViewById(R.id.bt_endpeidui);
			// The view at child index 1 is detached from this layout and appended to rootTalk.
			contentView = TopView.this.getChildAt(1);
			removeView(contentView);
			rootTalk.addView(contentView);
			// talkClick is read only here, so setTalkClick must be called before the first
			// onResume to take effect.
			talkView.setOnClickListener(talkClick);
			ivEndPeidui.setOnClickListener(new OnClickListener() {
				// 结束匹配
				@Override
				public void onClick(View v) {
					// Ending a match does the following in order. It clears the talk and match
					// flags and sets isEnd in TalkStatic. It hides both bars and records the
					// analytics end event, swallowing any exception. Then it calls
					// PVPModel.downloadPeiDuiCancle with a handler that ignores the reply.
					TalkStatic.isTalk = false;
					TalkStatic.isMatch = false;
					TalkStatic.isEnd = true;
					re_Peidui.setVisibility(View.GONE);
					talkView.setVisibility(View.GONE);
					// 友盟的统计
					try {
						MobclickAgent.onEventEnd(context, "lky_6");
					} catch (Exception e) {
					}

					PVPModel.downloadPeiDuiCancle(context, new Handler() {

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
						}
					});
				}
			});
			// 翻译
			fanyiMain = findViewById(R.id.fanyi_main);
			fanyiWord = (TextView) findViewById(R.id.fanyi_word);
			fanyiCopy = (ImageButton) findViewById(R.id.fanyi_copy);
			fanyiCopy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(context, "cc_1");
					ClipboardManager clip = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(word);
					Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_SHORT)
							.show();
				}
			});
			fanyiClose = (TextView) findViewById(R.id.fanyi_close);
			fanyiClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					closeFanyi();
				}
			});
			fanyiSound = findViewById(R.id.fanyi_sound);
			fanyiSound.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(context, "cc_5");
					FanYiTool.startSound(word, FanYiTool.标准发音);
				}
			});
			fanyiContent = (TextView) findViewById(R.id.fanyi_content);
			fanyiContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens ActFanyi with the current word only when a word is shown.
					if (!word.equals("")) {
						context
								.startActivity(new Intent(context,
										ActFanyi.class).putExtra("word",
										word).putExtra("anim", true));
					}
				}
			});
			fanyiPB = findViewById(R.id.fanyi_pb);
			// 翻译
			ibFanyi = findViewById(R.id.ib_fanyi);
			// 42 dp in pixels, for example 126 at density 3. setTranslationPoint and onSizeChanged
			// use these sizes.
			fanyiWidth = (int) (42 * density);
			fanyiHeight = (int) (42 * density);
			ibFanyi.setOnTouchListener(new View.OnTouchListener() {

				// X and Y hold the raw screen coordinates of the press and later of the release.
				// isMove turns true once the finger moves more than 10 px on either axis.
				float X;
				float Y;
				long downTime = 0;
				boolean isMove = false;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						X = event.getRawX();
						Y = event.getRawY();
						downTime = System.currentTimeMillis();
						isMove = false;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// A tap without a drag opens ActFanyi without a word.
						if (!isMove) {
							context.startActivity(new Intent(context,
									ActFanyi.class).putExtra("anim", true));
						} else {
							// Example on width 1080: a release at x 300, y 600 stores -600 and
							// puts the button at the left edge at height 600. A release at x 900
							// stores 600 and uses the right edge.
							X = event.getRawX();
							Y = event.getRawY();
							// 贴靠左边时以负数保存位置
							if (X < width / 2) {
								Y = -Y;
								setTranslationPoint(0, -Y);
							} else {
								setTranslationPoint(99999, Y);
							}
							Static.setTranslationPoint(context, Y);
						}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// Until the threshold is crossed, moves return false and the button stays
						// put. After that the button follows the finger and the event is consumed.
						if (!isMove) {
							float _x = event.getRawX();
							float _y = event.getRawY();
							if (Math.abs(_x - X) > 10 || Math.abs(_y - Y) > 10)
								isMove = true;
							else
								return false;
						}
						setTranslationPoint(event.getRawX(), event.getRawY());
						return true;
					}
					return false;
				}
			});
		}

		// Starts one 100 ms timer while TalkStatic.isTalk holds and cancels it otherwise. The null
		// check keeps repeated onResume calls from stacking timers.
		if (talkView != null) {// 语聊开始
			if (TalkStatic.isTalk) {
				if (topTimer == null) {
					topTimer = new Timer();
					topTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							topHandler.sendEmptyMessage(0);
						}
					}, 0, 100);
				}
				talkView.setVisibility(View.VISIBLE);
			} else {
				if (topTimer != null) {// 取消延时闹钟
					topTimer.cancel();
					topTimer = null;
				}
				talkView.setVisibility(View.GONE);
			}
			// isCancelTalk overrides the flag: the bar is hidden and its timer stopped even during
			// a chat.
			if (isCancelTalk) {
				if (topTimer != null) {// 取消延时闹钟
					topTimer.cancel();
					topTimer = null;
				}
				talkView.setVisibility(View.GONE);
			}
		}
		// Same pattern for the match strip, driven by TalkStatic.isMatch and peiduiTimer.
		if (re_Peidui != null) {// 开始匹配
			if (TalkStatic.isMatch) {
				re_Peidui.setVisibility(View.VISIBLE);
				if (peiduiTimer == null) {
					peiduiTimer = new Timer();
					peiduiTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							peiduiHandler.sendEmptyMessage(0);
						}
					}, 0, 100);
				}

			} else {
				re_Peidui.setVisibility(View.GONE);
				if (peiduiTimer != null) {// 取消延时闹钟
					peiduiTimer.cancel();
					peiduiTimer = null;
				}
			}
			if (isCancelTalk) {
				if (peiduiTimer != null) {// 取消延时闹钟
					peiduiTimer.cancel();
					peiduiTimer = null;
				}
				re_Peidui.setVisibility(View.GONE);
			}
		}
		// 翻译
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!Static.getTranslationShow(context) || isCancelTranslation) {
					ibFanyi.setVisibility(View.INVISIBLE);
				} else {
					ibFanyi.setVisibility(View.VISIBLE);
				}
				float Y = Static.getTranslationPoint(context);
				if (Y > 0.0f) {
					setTranslationPoint(99999, Y);
				} else {
					setTranslationPoint(0, -Y);
				}
			}
		}, 300);

	}

	int fanyiWidth = 0;
	int fanyiHeight = 0;

	/**
	 * Centers the button on the point (X, Y) and keeps it inside width by height, using left and
	 * top margins. Example with width 1080 and fanyiWidth 126: X 99999 clamps to 1080, and 1080 -
	 * 63 gives 1017, which is past 954, so x becomes 954, the right edge. X 0 gives -63, which is
	 * clamped to 0. The measured button size is used only if both sizes are still 0.
	 */
	public void setTranslationPoint(float X, float Y) {

		if (X > width) {
			X = width;
		}
		if (Y > height) {
			Y = height;
		}

		int _X = 0, _Y = 0;
		if (fanyiWidth == 0 && fanyiHeight == 0) {
			fanyiWidth = ibFanyi.getWidth();
			fanyiHeight = ibFanyi.getHeight();
		}
		_X = (int) X - fanyiWidth / 2;

		_Y = (int) Y - fanyiHeight / 2;

		if (_X <= 0) {
			_X = 0;
		} else if (_X >= width - fanyiWidth) {
			_X = width - fanyiWidth;
		}

		if (_Y <= 0) {
			_Y = 0;
		} else if (_Y >= height - fanyiHeight) {
			_Y = height - fanyiHeight;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ibFanyi
				.getLayoutParams();
		lp.setMargins(_X, _Y, 0, 0);
		ibFanyi.setLayoutParams(lp);

	}

	/**
	 * Stops both pulse timers. The next onResume restarts whichever timers the TalkStatic flags
	 * call for.
	 */
	public void onPause() {
		if (topTimer != null) {// 取消延时闹钟
			topTimer.cancel();
			topTimer = null;
		}
		if (peiduiTimer != null) {// 取消延时闹钟
			peiduiTimer.cancel();
			peiduiTimer = null;
		}
	}

	TopViewEvent event;
	// 语聊控件的颜色渐变
	Handler topHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created this view, once per 100 ms tick. The alpha in
			// TalkStatic moves by topAlphaType each tick and bounces between 0 and 255. For
			// example, alpha 250 with step 10 paints 250 and becomes 260; the next tick clamps it
			// to 255, flips the step to -10, paints 255 and drops to 245. Because the counters are
			// static, the fade continues across TopView instances.
			if (talkView != null) {
				talkText.setText("正在语聊,点此进入");
				if (TalkStatic.topAlpha >= 255) {
					TalkStatic.topAlpha = 255;
					TalkStatic.topAlphaType = -TalkStatic.topAlphaType;
				}
				if (TalkStatic.topAlpha <= 0) {
					TalkStatic.topAlpha = 0;
					TalkStatic.topAlphaType = -TalkStatic.topAlphaType;
				}
				talkView.setBackgroundColor(Color.argb(TalkStatic.topAlpha, 255, 138, 0));
				TalkStatic.topAlpha += TalkStatic.topAlphaType;
			}
		}
	};
	// 匹配控件的颜色渐变
	Handler peiduiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Same bounce for the match strip, using topAlpha2 and topAlphaType2.
			if (re_Peidui != null) {
				if (TalkStatic.topAlpha2 >= 255) {
					TalkStatic.topAlpha2 = 255;
					TalkStatic.topAlphaType2 = -TalkStatic.topAlphaType2;
				}
				if (TalkStatic.topAlpha2 <= 0) {
					TalkStatic.topAlpha2 = 0;
					TalkStatic.topAlphaType2 = -TalkStatic.topAlphaType2;
				}
				re_Peidui.setBackgroundColor(Color
						.argb(TalkStatic.topAlpha2, 205, 185, 73));
				TalkStatic.topAlpha2 += TalkStatic.topAlphaType2;
			}

		}

	};

}
