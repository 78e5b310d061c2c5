/*
 * A single chat-list row view that inflates one layout holding every row form (mark, end marker,
 * HTML notice, timestamp, topic card, and a message bubble on either side) and shows one form by
 * toggling visibility. A caller resets the row with setMain, picks a side with setLeft or
 * setRight, fills it with setText, setSound, setImage or setYuLiao, then calls setSendType, which
 * reads both the side and the content kind to show progress, error or playback state. The yuliao
 * countdown runs on a java.util.Timer whose task only posts to a Handler, so the view changes run
 * on the thread that built the cell. Topic column heights are measured in queued Handler messages.
 */
package com.taldevo.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.weibo.activity.GeRenKongJianActivity;

import java.util.Timer;
import java.util.TimerTask;

import weibo.Device;

/**
 * One instance is reused for any row form, so every content method assumes an earlier setMain has
 * cleared the previous row's overlays.
 */
public class UserIMListCell extends LinearLayout {
	
	Context context_c;
	
	LinearLayout ll_mark,ll_end;
	RelativeLayout mainLay;
	LinearLayout htmlLay;
	TextView htmlText;
	
	LinearLayout timeLay;
	TextView timeText;
	
	ImageView photoLeft;
	ImageView photoRight;
	String userID;
	
	TextView textLeft;
	TextView textRight;
	ProgressBar textPBLeft;
	ProgressBar textPBRight;
	
	TextView soundTextLeft;
	TextView soundTextRight;
	ImageView soundPhotoLeft;
	ImageView soundPhotoRight;
	ProgressBar soundPBLeft;
	ProgressBar soundPBRight;
	
	ImageView textErrorLeft;
	ImageView textErrorRight;
	ImageView soundErrorLeft;
	ImageView soundErrorRight;
	ImageView soundReadLeft;
	
	LinearLayout yuliaoLay;
	LinearLayout yuliaoLay1;
	TextView yuliaoText;
	Button yuliaoOK;
	Button yuliaoClose;
	TextView yuliaoTimeText;
	
	LinearLayout shadowLeft;
	LinearLayout shadowRight;
	
	LinearLayout mainTopic;
	TextView topicWord;
	TextView topicWord1;
	View topic_word_line;
	TextView topicText;
	TextView topicText1;
	
	LinearLayout photoLeftLL;
	LinearLayout photoRightLL;
	ImageView photoLeftIV;
	ImageView photoRightIV;
	ProgressBar photoPBRight;
	ImageView photoErrorRight;
	
	AnimationDrawable animLeft;
	AnimationDrawable animRight;
	
	RelativeLayout soundLayLeft;
	RelativeLayout soundLayRight;
	
	/**
	 * 1 for text, 2 for sound, 3 for image, written by setText, setSound and setImage; setSendType
	 * branches on it. It starts at 0, and neither setMain nor setYuLiao resets it.
	 */
	int textOrSoundOrPhoto;
	int xdpi;
	int ydpi;
	/**
	 * 0 until a side is chosen, 1 after setLeft, 2 after setRight; the getters and content methods
	 * treat any value other than 1 as the right side.
	 */
	int leftOrRight;
	/**
	 * Pixels of bubble width per second of audio, derived in setXYDpi.
	 */
	double soundWidth;
	
	/**
	 * When this is 4, the constructor's avatar listener does not open the profile screen.
	 */
	int type;
	
	/**
	 * These three are copied in by setYuLiao and read by yuliaoHandler on every tick.
	 */
	long yuliaoCreateTime;
	int yuliaoTimeOut;
	String yuliaoTimeOutText;
	
	/**
	 * Non-null only while a countdown is running; every method that switches the row form cancels
	 * and clears it.
	 */
	Timer yuliaoTimer;
	
	Handler yuliaoBreakHandler;
	Handler yuliaoHandler;
	
	boolean isRecord = false;
	boolean clickable = true;
	
	public void setUserid(String userid) {
		userID = userid;
	}
	
	public void setRecord(boolean type) {
		isRecord = type;
	}
	
	/**
	 * Delegates first, so type is assigned after the listener exists; the listener reads the field
	 * at click time, so the value set here is still seen.
	 */
	public UserIMListCell(final Context context, int type) {
		this(context, (AttributeSet)null);
		this.type = type;
	}
	
	public UserIMListCell(final Context context, boolean clickable) {
		this(context, (AttributeSet)null);
		this.clickable = clickable;
	}
	
	public UserIMListCell(final Context context, AttributeSet attrs) {
		
		super(context, attrs); 
		
		// Final copy for the anonymous avatar listener to capture.
		final Context ctx = context;
		
		context_c = context;

		// Attaching to this view is what lets the findViewById calls below find the inflated
		// children.
		LayoutInflater.from(context).inflate(R.layout.user_im_list_cell, this,true);
		
		ll_mark = (LinearLayout)findViewById(R.id.main_mark);
		ll_end = (LinearLayout)findViewById(R.id.main_end);
		mainLay = (RelativeLayout)findViewById(R.id.main_lay);
		htmlLay = (LinearLayout)findViewById(R.id.main_html);
		htmlText = (TextView)findViewById(R.id.tv_html_title);
		timeLay = (LinearLayout)findViewById(R.id.main_time);
		timeText = (TextView)findViewById(R.id.tv_time_title);
		photoLeft = (ImageView)findViewById(R.id.iv_photo_left);
		// Opens the profile screen for userID. setMain and setMain(click) replace this listener
		// with null, so it only applies until the first reset.
		photoLeft.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (clickable) {
					if (UserIMListCell.this.type != 4) {
						Intent intent = new Intent(ctx, GeRenKongJianActivity.class);
						intent.putExtra("USER", userID);
						ctx.startActivity(intent);
					}
				}
			}});
		photoRight = (ImageView)findViewById(R.id.iv_photo_right);
		
		textLeft = (TextView)findViewById(R.id.tv_text_left);
		textRight = (TextView)findViewById(R.id.tv_text_right);
		textPBLeft = (ProgressBar)findViewById(R.id.pb_text_left);
		textPBRight = (ProgressBar)findViewById(R.id.pb_text_right);
		
		soundTextLeft = (TextView)findViewById(R.id.tv_sound_text_left);
		soundTextRight = (TextView)findViewById(R.id.tv_sound_text_right);
		soundPhotoLeft = (ImageView)findViewById(R.id.iv_sound_photo_left);
		soundPhotoRight = (ImageView)findViewById(R.id.iv_sound_photo_right);
		soundPBLeft = (ProgressBar)findViewById(R.id.pb_sound_left);
		soundPBRight = (ProgressBar)findViewById(R.id.pb_sound_right);
		
		textErrorLeft = (ImageView)findViewById(R.id.error_text_left);
		textErrorRight = (ImageView)findViewById(R.id.error_text_right);
		soundErrorLeft = (ImageView)findViewById(R.id.error_sound_left);
		soundErrorRight = (ImageView)findViewById(R.id.error_sound_right);
		soundReadLeft = (ImageView)findViewById(R.id.read_sound_left);
		
		yuliaoLay = (LinearLayout)findViewById(R.id.yuliao_left_lay);
		yuliaoLay1 = (LinearLayout)findViewById(R.id.yuliao_left_lay1);
		yuliaoText = (TextView)findViewById(R.id.tv_yuliao_text);
		yuliaoOK = (Button)findViewById(R.id.btn_yuliao_ok);
		yuliaoClose = (Button)findViewById(R.id.btn_yuliao_close);
		yuliaoTimeText = (TextView)findViewById(R.id.tv_yuliao_time);
		
		shadowLeft = (LinearLayout)findViewById(R.id.ll_shadow_left);
		shadowRight = (LinearLayout)findViewById(R.id.ll_shadow_right);
		
		mainTopic = (LinearLayout)findViewById(R.id.main_topic);
		topicWord = (TextView)findViewById(R.id.topic_word);
		topicWord1 = (TextView)findViewById(R.id.topic_word1);
		topic_word_line = findViewById(R.id.topic_word_line);
		topicText = (TextView)findViewById(R.id.topic_text);
		topicText1 = (TextView)findViewById(R.id.topic_text1);
		
		photoLeftLL = (LinearLayout)findViewById(R.id.ll_image_left);
		photoRightLL = (LinearLayout)findViewById(R.id.ll_image_right);
		photoLeftIV = (ImageView)findViewById(R.id.iv_image_left);
		photoRightIV = (ImageView)findViewById(R.id.iv_image_right);
		photoPBRight = (ProgressBar)findViewById(R.id.pb_image_right);
		photoErrorRight = (ImageView)findViewById(R.id.error_image_right);
		
		// Each cell builds its own pair of looping three-frame animations at 500 ms per frame, so
		// one cell's playback does not drive another's image.
		animLeft = new AnimationDrawable();
		animRight = new AnimationDrawable();
		
		animLeft.addFrame(getResources().getDrawable(R.drawable.voice1), 500);
		animLeft.addFrame(getResources().getDrawable(R.drawable.voice2), 500);
		animLeft.addFrame(getResources().getDrawable(R.drawable.voice3), 500);
		
		animRight.addFrame(getResources().getDrawable(R.drawable.voice1_right), 500);
		animRight.addFrame(getResources().getDrawable(R.drawable.voice2_right), 500);
		animRight.addFrame(getResources().getDrawable(R.drawable.voice3_right), 500);
		
		animLeft.setOneShot(false);
		animRight.setOneShot(false);
		
		soundLayLeft = (RelativeLayout)findViewById(R.id.sound_left_lay);
		soundLayRight = (RelativeLayout)findViewById(R.id.sound_right_lay);
		
		// No side chosen yet; the getters fall back to the right-hand views until setLeft runs.
		leftOrRight = 0;
		
		// Each tick compares elapsed time with the timeout. Example: createTime 10000, timeOut
		// 30000, now 22500 gives (30000-22500+10000)/1000 = 17, shown as "17'". Once elapsed
		// reaches the timeout, the timer is stopped and the row is rebuilt as a left text bubble
		// showing yuliaoTimeOutText.
		yuliaoHandler = new Handler() {

			public void handleMessage(Message msg) {
				if (System.currentTimeMillis()-UserIMListCell.this.yuliaoCreateTime >= UserIMListCell.this.yuliaoTimeOut) {
					// Cleared here before setMain, which also cancels any timer it still finds.
					if (UserIMListCell.this.yuliaoTimer != null) {
						UserIMListCell.this.yuliaoTimer.cancel();
					}
					UserIMListCell.this.yuliaoTimer = null;
					setMain();
					setLeft();
					setText(UserIMListCell.this.yuliaoTimeOutText, null);
				} else {
					UserIMListCell.this.yuliaoTimeText.setText(String.valueOf((UserIMListCell.this.yuliaoTimeOut-System.currentTimeMillis()+UserIMListCell.this.yuliaoCreateTime)/1000)+"'");
				}
				super.handleMessage(msg);
			}
			
		};
	}
	
	/**
	 * soundWidth makes 60 seconds of audio span 0.45 of xdpi; for xdpi 320 that is 2.4 px per
	 * second. This must run before the content methods, because with xdpi still 0 every max width
	 * and sound width they compute is 0.
	 */
	public void setXYDpi(int xdpi, int ydpi) {
		this.xdpi = xdpi;
		this.ydpi = ydpi;
		soundWidth = xdpi*0.45/60;
	}
	
	/**
	 * Hides every overlay, indicator and alternate form, shows the bubble area, removes both
	 * avatar listeners and stops any countdown. It leaves leftOrRight, textOrSoundOrPhoto and the
	 * per-side text and sound views alone; setLeft or setRight decides those.
	 */
	public void setMain() {
		ll_mark.setVisibility(View.GONE);
		ll_end.setVisibility(View.GONE);
		htmlLay.setVisibility(View.GONE);
		htmlText.setVisibility(View.GONE);
		mainLay.setVisibility(View.VISIBLE);
		photoLeftLL.setVisibility(View.GONE);
		photoRightLL.setVisibility(View.GONE);
		photoLeftIV.setVisibility(View.GONE);
		photoRightIV.setVisibility(View.GONE);
		photoPBRight.setVisibility(View.GONE);
		photoErrorRight.setVisibility(View.GONE);
		timeLay.setVisibility(View.GONE);
		textPBLeft.setVisibility(View.GONE);
		textPBRight.setVisibility(View.GONE);
		soundPBLeft.setVisibility(View.GONE);
		soundPBRight.setVisibility(View.GONE);
		textErrorLeft.setVisibility(View.GONE);
		textErrorRight.setVisibility(View.GONE);
		soundErrorLeft.setVisibility(View.GONE);
		soundErrorRight.setVisibility(View.GONE);
		soundReadLeft.setVisibility(View.GONE);
		yuliaoLay.setVisibility(View.GONE);
		yuliaoLay1.setVisibility(View.GONE);
		yuliaoTimeText.setVisibility(View.GONE);
		shadowLeft.setVisibility(View.GONE);
		shadowRight.setVisibility(View.GONE);
		mainTopic.setVisibility(View.GONE);
		photoLeft.setOnClickListener(null);
		photoRight.setOnClickListener(null);
		if (yuliaoTimer != null) {
			yuliaoTimer.cancel();
			yuliaoTimer = null;
		}
	}
	
	/**
	 * Shows the topic card. The height fixes run from queued messages, not inline, and read the
	 * text set here. When word is null or empty, the word column and its divider are hidden and
	 * handler2 is never queued.
	 */
	public void setTopic(final String word, final String text) {
		mainLay.setVisibility(View.GONE);
		mainTopic.setVisibility(View.VISIBLE);
		topicText.setText(text);
		handler1.sendEmptyMessage(0);
		if (word == null || word.equals("")) {
			topicWord.setVisibility(View.GONE);
			topicWord1.setVisibility(View.GONE);
			topic_word_line.setVisibility(View.GONE);
		}else {
			topicWord.setVisibility(View.VISIBLE);
			topicWord1.setVisibility(View.VISIBLE);
			topic_word_line.setVisibility(View.VISIBLE);
			topicWord.setText(word);
			handler2.sendEmptyMessage(0);
		}
	}
	
	/**
	 * getLineTop(lineCount) is the bottom of the last line, so the result is the full text height
	 * plus the top and bottom compound padding. It dereferences getLayout(), so the TextView must
	 * already have a layout.
	 */
	private int getTextViewHeight(TextView pTextView) {
		Layout lTextLayout = pTextView.getLayout();
		int lDesired = lTextLayout.getLineTop(pTextView.getLineCount());
		int lPadding = pTextView.getCompoundPaddingTop() + pTextView.getCompoundPaddingBottom();
		return lDesired+lPadding;
	}
	
	/**
	 * Sizes the side column topicText1 to the topic text's height, but never lower than
	 * Device.dip2px(50), at a fixed width of Device.dip2px(80).
	 */
	private Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Device.init(context_c);
			int h1 = getTextViewHeight(topicText);
			if (h1 < Device.dip2px(50)) {
				h1 = Device.dip2px(50);
			}
			RelativeLayout.LayoutParams pa;  
	        pa = new RelativeLayout.LayoutParams(Device.dip2px(80), h1);
	        topicText1.setLayoutParams(pa);
		}
		
	};
	
	/**
	 * Places topicWord1 just below the text column. Example: if topicText measures 120 px and
	 * Device.dip2px(50) returns 100, h2 is 120 and the top margin is 121, while a word measuring
	 * 40 px is raised to a height of 100.
	 */
	private Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Device.init(context_c);
			int h1 = getTextViewHeight(topicWord);
			if (h1 < Device.dip2px(50)) {
				h1 = Device.dip2px(50);
			}
			int h2 = getTextViewHeight(topicText);
			if (h2 < Device.dip2px(50)) {
				h2 = Device.dip2px(50);
			}
			RelativeLayout.LayoutParams pa;  
	        pa = new RelativeLayout.LayoutParams(Device.dip2px(80), h1);
	        pa.topMargin = h2+1;
	        topicWord1.setLayoutParams(pa);
		}
		
	};
	
	/**
	 * Like setMain(), but it also sets a click listener on the bubble area and hides both
	 * sound-length labels. It leaves the mark, end marker and both image views as they are.
	 */
	public void setMain(OnClickListener click) {
		htmlLay.setVisibility(View.GONE);
		htmlText.setVisibility(View.GONE);
		mainLay.setVisibility(View.VISIBLE);
		mainLay.setOnClickListener(click);
		timeLay.setVisibility(View.GONE);
		photoLeftLL.setVisibility(View.GONE);
		photoRightLL.setVisibility(View.GONE);
		photoPBRight.setVisibility(View.GONE);
		photoErrorRight.setVisibility(View.GONE);
		textPBLeft.setVisibility(View.GONE);
		textPBRight.setVisibility(View.GONE);
		soundPBLeft.setVisibility(View.GONE);
		soundPBRight.setVisibility(View.GONE);
		textErrorLeft.setVisibility(View.GONE);
		textErrorRight.setVisibility(View.GONE);
		soundErrorLeft.setVisibility(View.GONE);
		soundErrorRight.setVisibility(View.GONE);
		soundReadLeft.setVisibility(View.GONE);
		soundTextLeft.setVisibility(View.GONE);
		soundTextRight.setVisibility(View.GONE);
		yuliaoLay.setVisibility(View.GONE);
		yuliaoLay1.setVisibility(View.GONE);
		yuliaoTimeText.setVisibility(View.GONE);
		shadowLeft.setVisibility(View.GONE);
		shadowRight.setVisibility(View.GONE);
		mainTopic.setVisibility(View.GONE);
		photoLeft.setOnClickListener(null);
		photoRight.setOnClickListener(null);
		if (yuliaoTimer != null) {
			yuliaoTimer.cancel();
			yuliaoTimer = null;
		}
	}
	
	/**
	 * Clears any HTML click listener, so setHtmlClick must be called after this, not before.
	 */
	public void setHtml() {
		htmlLay.setVisibility(View.VISIBLE);
		htmlLay.setOnClickListener(null);
		htmlText.setVisibility(View.VISIBLE);
		mainLay.setVisibility(View.GONE);
		timeLay.setVisibility(View.GONE);
		mainTopic.setVisibility(View.GONE);
		if (yuliaoTimer != null) {
			yuliaoTimer.cancel();
			yuliaoTimer = null;
		}
	}
	
	/**
	 * Parses the markup with Html.fromHtml, so tags show as styling rather than as literal text.
	 */
	public void setHtmlText(String text) {
		htmlText.setText(Html.fromHtml(text));
	}
	
	public void setHtmlClick(OnClickListener click) {
		htmlLay.setOnClickListener(click);
	}
	
	/**
	 * Switches the row to a bare timestamp and stops any countdown.
	 */
	public void setTime(String text) {
		htmlLay.setVisibility(View.GONE);
		mainLay.setVisibility(View.GONE);
		mainTopic.setVisibility(View.GONE);
		timeLay.setVisibility(View.VISIBLE);
		timeText.setText(text);
		if (yuliaoTimer != null) {
			yuliaoTimer.cancel();
			yuliaoTimer = null;
		}
	}
	
	/**
	 * Shows the left avatar, text, sound and shadow and hides their right-hand twins. The recorded
	 * side picks which views every later content and status call touches.
	 */
	public void setLeft() {
		photoLeftLL.setVisibility(View.VISIBLE);
		photoLeft.setVisibility(View.VISIBLE);
		textLeft.setVisibility(View.VISIBLE);
		soundLayLeft.setVisibility(View.VISIBLE);
		shadowLeft.setVisibility(View.VISIBLE);
		photoRightLL.setVisibility(View.GONE);
		photoRight.setVisibility(View.GONE);
		textRight.setVisibility(View.GONE);
		soundLayRight.setVisibility(View.GONE);
		shadowRight.setVisibility(View.GONE);
		leftOrRight = 1;
	}
	
	/**
	 * Mirror of setLeft; records side 2.
	 */
	public void setRight() {
		photoLeftLL.setVisibility(View.GONE);
		photoLeft.setVisibility(View.GONE);
		textLeft.setVisibility(View.GONE);
		soundLayLeft.setVisibility(View.GONE);
		shadowLeft.setVisibility(View.GONE);
		photoRightLL.setVisibility(View.VISIBLE);
		photoRight.setVisibility(View.VISIBLE);
		textRight.setVisibility(View.VISIBLE);
		soundLayRight.setVisibility(View.VISIBLE);
		shadowRight.setVisibility(View.VISIBLE);
		leftOrRight = 2;
	}
	
	/**
	 * Replaces the constructor's profile listener on the left avatar as well.
	 */
	public void setPhotoClick(OnClickListener clickLeft, OnClickListener clickRight) {
		photoLeft.setOnClickListener(clickLeft);
		photoRight.setOnClickListener(clickRight);
	}
	
	/**
	 * Returns the right avatar when no side has been chosen.
	 */
	public ImageView getPhotoImageView() {
		return leftOrRight == 1 ? photoLeft : photoRight;
	}
	
	public void setPhoto(Bitmap bitmap) {
		if (leftOrRight == 1) {
			photoLeft.setImageBitmap(bitmap);
		} else {
			photoRight.setImageBitmap(bitmap);
		}
	}
	
	public ImageView getImage() {
		return leftOrRight == 1 ? photoLeftIV : photoRightIV;
	}
	
	/**
	 * Caps the image at 0.4 of xdpi and hides the chosen side's sound and text bubbles; the image
	 * container shown by setLeft or setRight stays visible.
	 */
	public void setImage(OnClickListener click, OnLongClickListener longClick) {
		textOrSoundOrPhoto = 3;
		if (leftOrRight == 1) {
			photoLeftIV.setVisibility(View.VISIBLE);
			photoLeftIV.setOnClickListener(click);
			photoLeftIV.setOnLongClickListener(longClick);
			photoLeftIV.setMaxWidth((int) (xdpi*0.4));
			soundLayLeft.setVisibility(View.GONE);
			textLeft.setVisibility(View.GONE);
		} else {
			photoRightIV.setVisibility(View.VISIBLE);
			photoRightIV.setOnClickListener(click);
			photoRightIV.setOnLongClickListener(longClick);
			photoRightIV.setMaxWidth((int) (xdpi*0.4));
			soundLayRight.setVisibility(View.GONE);
			textRight.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Width grows with duration plus a fixed 0.15·xdpi, capped once time·soundWidth passes
	 * 0.45·xdpi. Example with xdpi 320: 10 s gives 24+48 = 72 px; 100 s gives 240, above 144, so
	 * it is capped at 144+48 = 192 px.
	 */
	public void setSound(int time, OnClickListener click, OnLongClickListener longClick) {
		textOrSoundOrPhoto = 2;
		if (leftOrRight == 1) {
			photoLeftLL.setVisibility(View.GONE);
			textLeft.setVisibility(View.GONE);
			soundLayLeft.getLayoutParams().width = (time*soundWidth>xdpi*0.45) ? (int) (xdpi*0.45+xdpi*0.15) : (int) (time*soundWidth+xdpi*0.15);
			soundLayLeft.setOnClickListener(click);
			soundLayLeft.setOnLongClickListener(longClick);
			soundTextLeft.setVisibility(View.VISIBLE);
			soundTextLeft.setText(String.valueOf(time)+"''");
		} else {
			photoRightLL.setVisibility(View.GONE);
			textRight.setVisibility(View.GONE);
			soundLayRight.getLayoutParams().width = (time*soundWidth>xdpi*0.45) ? (int) (xdpi*0.45+xdpi*0.15) : (int) (time*soundWidth+xdpi*0.15);
			soundLayRight.setOnClickListener(click);
			soundLayRight.setOnLongClickListener(longClick);
			soundTextRight.setVisibility(View.VISIBLE);
			soundTextRight.setText(String.valueOf(time)+"''");
		}
	}
	
	/**
	 * Only a left-side indicator exists; setMain hides it again.
	 */
	public void setSoundRead() {
		soundReadLeft.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A null string is shown as empty text rather than passed to setText.
	 */
	public void setText(SpannableString string, OnLongClickListener longClick) {
		textOrSoundOrPhoto = 1;
		if (leftOrRight == 1) {
			photoLeftLL.setVisibility(View.GONE);
			soundLayLeft.setVisibility(View.GONE);
			textLeft.setMaxWidth((int) (xdpi*0.6));
			textLeft.setText(string == null ? "" : string);
			textLeft.setOnLongClickListener(longClick);
		} else {
			photoRightLL.setVisibility(View.GONE);
			soundLayRight.setVisibility(View.GONE);
			textRight.setMaxWidth((int) (xdpi*0.6));
			textRight.setText(string == null ? "" : string);
			textRight.setOnLongClickListener(longClick);
		}
	}
	
	/**
	 * Same as the SpannableString overload except the String is passed through unchanged. The
	 * countdown timeout path uses this overload with no long-click listener.
	 */
	public void setText(String text, OnLongClickListener longClick) {
		textOrSoundOrPhoto = 1;
		if (leftOrRight == 1) {
			photoLeftLL.setVisibility(View.GONE);
			soundLayLeft.setVisibility(View.GONE);
			textLeft.setMaxWidth((int) (xdpi*0.6));
			textLeft.setText(text);
			textLeft.setOnLongClickListener(longClick);
		} else {
			photoRightLL.setVisibility(View.GONE);
			soundLayRight.setVisibility(View.GONE);
			textRight.setMaxWidth((int) (xdpi*0.6));
			textRight.setText(text);
			textRight.setOnLongClickListener(longClick);
		}
	}
	
	/**
	 * Works only on the left side; after setRight this call changes nothing. An already expired
	 * prompt becomes a plain left text bubble; otherwise the timer ticks every 500 ms starting at
	 * once.
	 */
	public void setYuLiao(final String text, final OnClickListener clickOK, final OnClickListener clickClose, final long createTime, final int timeOut, final String timeOutText) {
		if (leftOrRight == 1) {
			yuliaoTimeOutText = timeOutText;
			// Stops a timer left over from an earlier prompt on this reused cell.
			if (yuliaoTimer != null) {
				yuliaoTimer.cancel();
				yuliaoTimer = null;
			}
			if (System.currentTimeMillis()-createTime>=timeOut) {
				setMain();
				setLeft();
				setText(yuliaoTimeOutText, null);
			} else {
				yuliaoTimer = new Timer();
				// The task only posts a message. The view changes happen in yuliaoHandler on its
				// own looper, where the fields assigned just below are read once the message is
				// handled.
				yuliaoTimer.schedule(new TimerTask() {

					public void run() {
						UserIMListCell.this.yuliaoHandler.sendEmptyMessage(0);
					}
					
				}, 0, 500);
				yuliaoCreateTime = createTime;
				yuliaoTimeOut = timeOut;
				yuliaoTimeText.setVisibility(View.VISIBLE);
				yuliaoLay.setVisibility(View.VISIBLE);
				yuliaoLay1.setVisibility(View.VISIBLE);
				yuliaoOK.setOnClickListener(clickOK);
				yuliaoClose.setOnClickListener(clickClose);
				yuliaoText.setText(text);
				// The prompt text is capped at 0.55 of xdpi, and the cell's other left bubbles are
				// hidden.
				yuliaoText.setMaxWidth((int) (xdpi*0.55));
				textLeft.setVisibility(View.GONE);
				soundLayLeft.setVisibility(View.GONE);
				photoLeftLL.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Installs the animation as the image before starting it, since the stop path below swaps in a
	 * static resource.
	 */
	public void startAnim() {
		if (leftOrRight == 1) {
			soundPhotoLeft.setImageDrawable(animLeft);
			animLeft.start();
		} else {
			soundPhotoRight.setImageDrawable(animRight);
			animRight.start();
		}
	}
	
	/**
	 * Stops the animation and shows a static image in its place, so the next startAnim must
	 * install the animation again.
	 */
	public void stopAnim() {
		if (leftOrRight == 1) {
			animLeft.stop();
			soundPhotoLeft.setImageResource(R.drawable.voice3);
		} else {
			animRight.stop();
			soundPhotoRight.setImageResource(R.drawable.voice3_right);
		}
	}
	
	public void setMarkGone() {
		mainLay.setVisibility(View.VISIBLE);
		ll_mark.setVisibility(View.GONE);
	}
	
	/**
	 * Resets the row first, which also cancels any countdown, and then shows only the mark.
	 */
	public void setMarkVisible() {
		setMain();
		mainLay.setVisibility(View.GONE);
		ll_mark.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only shows the end marker; setMain hides it again.
	 */
	public void setEndVisible() {
		ll_end.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Status codes: for text and image, 1 shows progress and 3 shows the error icon, while 0 and 2
	 * show nothing. For sound, codes 10–19 also play the animation and any other code stops it,
	 * and the ones digit is read the same way. Example: 11 plays and shows progress, 3 stops and
	 * shows the error. Indicators are only ever shown here; hiding them is left to setMain.
	 */
	public void setSendType(int type) {
		if (leftOrRight == 1) {
			if (textOrSoundOrPhoto == 1) {
				if (type == 0 || type == 2) {
					
				} else if (type == 1) {
					textPBLeft.setVisibility(View.VISIBLE);
				} else if (type == 3) {
					textErrorLeft.setVisibility(View.VISIBLE);
				}
			} else if (textOrSoundOrPhoto == 2) {
				// The range test covers only the tens digit 1; 21 stops playback but still shows
				// progress through the ones digit.
				if (type >= 10 && type < 20) {
					startAnim();
				} else {
					stopAnim();
				}	
				if (type%10 == 0 || type%10 == 2) {
					
				} else if (type%10 == 1) {
					soundPBLeft.setVisibility(View.VISIBLE);
				} else if (type%10 == 3) {
					soundErrorLeft.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (textOrSoundOrPhoto == 1) {
				if (type == 0 || type == 2) {
					
				} else if (type == 1) {
					textPBRight.setVisibility(View.VISIBLE);
				} else if (type == 3) {
					textErrorRight.setVisibility(View.VISIBLE);
				}
			} else if (textOrSoundOrPhoto == 2) {
				if (type >= 10 && type < 20) {
					startAnim();
				} else {
					stopAnim();
				}
				if (type%10 == 0 || type%10 == 2) {
					
				} else if (type%10 == 1) {
					soundPBRight.setVisibility(View.VISIBLE);
				} else if (type%10 == 3) {
					soundErrorRight.setVisibility(View.VISIBLE);
				}
			} else {
				if (type == 0 || type == 2) {
					
				} else if (type == 1) {
					photoPBRight.setVisibility(View.VISIBLE);
				} else if (type == 3) {
					photoErrorRight.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
