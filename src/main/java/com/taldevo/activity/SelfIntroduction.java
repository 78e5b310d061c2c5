/*
 * Lets the user record, play back and upload a spoken self-introduction. On create it reads the
 * current clip from a cache file named by the MD5 of the stored introduction value. If that fails,
 * it downloads the clip on a background thread and writes the cache. Either way it ends in
 * setSpeaking, which builds the playback bubble. Holding the record button captures audio through
 * speakPlay, whose callbacks (registered in onResume) post volume, elapsed time and the finished
 * clip to main-thread Handlers. bytes holds the current clip and lastbytes the loaded one; back
 * and complete compare them to decide whether to warn or upload.
 */
package com.taldevo.activity;

import Speak.SpeakPlay;
import Speak.SpeakPlayEvent;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.common.SendPost;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.socket.tcp.HandlerEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/** =========================================================
 * 语音自我介绍
\===========================================================  */
@SuppressLint("HandlerLeak")
public class SelfIntroduction extends ZuniActivity
{
	protected LinearLayout linearLayout; 
	/**
	 * Current clip, either loaded or newly recorded; setSpeaking sets it to null when the clip is
	 * 1000 ms or shorter.
	 */
	private byte[] bytes;
	/**
	 * Clip as loaded at start, or null when there was none; back and complete compare it with
	 * bytes to detect an unsaved change.
	 */
	private byte[] lastbytes;
	Register register;
	Dialog dialog;
	/**
	 * Finger state during recording: 0 just pressed, 1 inside the button (keep), 2 dragged to or
	 * above its top edge (cancel); speakSend drops the clip when it is 2.
	 */
	int isOK;
	private Button luyin_btn;
	/**
	 * Set once a recording is accepted, so releasing the button shows the re-record label instead
	 * of the hold-to-talk label.
	 */
	private boolean AlreadyRecord = false;
	/**
	 * The bubble's animation image, assigned in setSpeaking; handler_endplay and the bubble's
	 * click need setSpeaking to have run first.
	 */
	private ImageView tempimageview;
	/**
	 * Loops three frames of 500 ms each while a clip plays.
	 */
	AnimationDrawable animationDrawable = new AnimationDrawable();
	/**
	 * Runs on the playback-finished event: stops the frame loop and puts back the still icon.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler_endplay = new Handler()
	{
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg)
		{
			animationDrawable.stop();
			tempimageview.setImageResource(R.drawable.voice3_left_whhite);

		}
	};
	/**
	 * Posted after a recording passes the checks in speakSend; rebuilds the bubble for the new
	 * clip.
	 */
	private Handler hander = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			AlreadyRecord = true;
			luyin_btn.setPressed(false);
			luyin_btn.setText(getResources().getString(R.string.重新录音));
			setSpeaking();
		}
	};
	/**
	 * At most one pending hide of the error overlay; every path that shows the overlay cancels the
	 * old timer first.
	 */
	Timer soundErrorTimer;
	Handler soundErrorHandler;
	LinearLayout soundDeleteIV;
	LinearLayout soundErrorLL;
	TextView soundErrorTV;
	RelativeLayout soundRL;
	TextView timeTv;// 录音时间
	/**
	 * msg.what carries whole seconds elapsed, as computed in RecordTime.
	 */
	Handler handler_Time = new Handler()
	{
		public void handleMessage(Message msg)
		{
			timeTv.setText(msg.what + "");
		}
	};
	/**
	 * Posted by the download thread so setSpeaking touches views on the main thread.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			setSpeaking();
		}
	};
	Handler soundAnim;
	Handler speakSend;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isCancelTranslation = true;
		setContentView(R.layout.selfintroduction);
 
		register = Static.getRegister(getApplicationContext());
		soundAnimRL = (RelativeLayout) findViewById(R.id.rl_sound_anim);
		soundAnimFL = (FrameLayout) findViewById(R.id.fl_sound_anim);
		soundDeleteIV = (LinearLayout) findViewById(R.id.iv_sound_delete);
		soundErrorLL = (LinearLayout) findViewById(R.id.iv_sound_error);
		soundErrorTV = (TextView) findViewById(R.id.tv_error);
		timeTv = (TextView) findViewById(R.id.tv_time_time);
		soundRL = (RelativeLayout) findViewById(R.id.rl_sound);
		// Full layout height of the level bar, used as 100% by setSoundHeight; read before
		// showSoundLay collapses it to 0.
		soundRLHeight = soundAnimFL.getLayoutParams().height;
 
		// Fires one second after an error is shown; resets the text to the too-short message,
		// which showSoundError relies on since it sets no text itself.
		soundErrorHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				soundErrorTV.setText(R.string.说话时间太短);
				hideSoundError();
				super.handleMessage(msg);
			}
		};
		// msg.what is the scaled volume from VolumeEvent, used as a percentage of the bar height.
		soundAnim = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				setSoundHeight(msg.what);
				super.handleMessage(msg);
			}
		};
		// 声音录制完成
		speakSend = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Null data means the recorder reported an error (see Event in onResume).
				Bundle _b = msg.getData();
				byte[] _data = _b.getByteArray("Data");
				if (_data != null)
				{ // 显示那条记录
					hideSoundLay();
					// Released in the cancel zone: the clip is discarded and the overlay is
					// already hidden.
					if (isOK == 2)
					{// 如果在取消区就不管了
						return;
					}
					// Clips of 1000 ms or less are rejected, e.g. an 800 ms clip shows the error
					// and bytes keeps the previous clip.
					if (SpeakPlay.GetTime(_data) <= 1000)
					{// 说话时间过短
						showSoundError();
						return;
					}
					bytes= _data;
					hander.sendEmptyMessage(0);
				}else{
					showSoundRecordError();
				}
				super.handleMessage(msg);
			}
		};

		luyin_btn = (Button) findViewById(R.id.luyin_btn);
		animationDrawable.addFrame(this.getResources().getDrawable(R.drawable.voice1_right_white), // 帧图片
				500); // 帧时长（以毫秒为单位）
		animationDrawable.addFrame(this.getResources().getDrawable(R.drawable.voice2_right_white), 500);
		animationDrawable.addFrame(this.getResources().getDrawable(R.drawable.voice3_left_whhite), 500);
		animationDrawable.setOneShot(false);
		linearLayout = (LinearLayout) findViewById(R.id.yuyin_record);
		// Only a non-blank stored introduction value means a clip exists to show.
		if (!register.selfintroduction.trim().equals(""))
		{
			FileInputStream is = null;
			try
			{// 从文件夹里读有没有留言语音
				is = new FileInputStream(new File(Static.selfIntroPath + ImageHelper.getMD5String(register.selfintroduction)));
				// Reads the cache file one byte at a time into memory.
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int ch;
				while ((ch = is.read()) != -1)
				{
					bytestream.write(ch);
				}
				bytes = bytestream.toByteArray();
				// Baseline copy of the loaded clip, compared later in back and complete.
				lastbytes= bytestream.toByteArray();
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				try { if (is != null) is.close(); } catch (Exception e) {}
			}
 
			// A missing or unreadable cache file leaves bytes null and triggers the download.
			if (bytes == null || bytes.length == 0)
			{
				new Thread(new Runnable()
				{
					@SuppressWarnings("static-access")
					@Override
					public void run()
					{
 
						// Runs off the main thread; the result is written to the cache, then
						// handler posts setSpeaking.
						bytes = SendPost.getYuyinByte(register.selfintroduction, register._id);
						lastbytes=bytes;
						saveRecord(bytes);
						handler.sendEmptyMessage(0);
					}
				}).start();
			} else
			{
				setSpeaking();
			}
		}
		// The touch listener is set whether or not a clip was found.
		addLuyinNote();// 录音方法
 
	}
	RelativeLayout soundAnimRL;
	FrameLayout soundAnimFL;
	int soundRLHeight;

	/**
	 * Resets the overlay to the recording state: cancels any pending error hide so it cannot close
	 * this overlay, zeroes the timer text and collapses the level bar.
	 */
	void showSoundLay()
	{
		if(soundErrorTimer != null)
		{
			soundErrorTimer.cancel();
			soundErrorTimer = null;
		}
		timeTv.setText("0");
		soundRL.setVisibility(View.VISIBLE);
		soundDeleteIV.setVisibility(View.GONE);
		soundAnimFL.getLayoutParams().height = 0;
		soundAnimRL.setVisibility(View.VISIBLE);
		soundErrorLL.setVisibility(View.GONE);
	}

	void hideSoundLay()
	{
		soundRL.setVisibility(View.GONE);
	}

	/**
	 * Scales the bar by an integer percentage, e.g. soundRLHeight 200 and height 50 give 100 px;
	 * values over 100 exceed the full height.
	 */
	void setSoundHeight(int height)
	{
		RelativeLayout.LayoutParams _lpLayoutParams = (RelativeLayout.LayoutParams) soundAnimFL.getLayoutParams();
		_lpLayoutParams.height = soundRLHeight * height / 100;
		soundAnimFL.setLayoutParams(_lpLayoutParams);
	}
	/**
	 * Swaps the level bar for the cancel indicator while the finger is in the cancel zone.
	 */
	void showSoundDelete()
	{
		soundDeleteIV.setVisibility(View.VISIBLE);
		soundAnimRL.setVisibility(View.GONE);
	}
	void hideSoundDelete()
	{
		soundDeleteIV.setVisibility(View.GONE);
		soundAnimRL.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows the too-short error, then a Timer thread posts to soundErrorHandler after 1000 ms so
	 * the hide happens on the main thread.
	 */
	void showSoundError()
	{
		showSoundLay();
		soundAnimRL.setVisibility(View.GONE);
		soundErrorLL.setVisibility(View.VISIBLE);
		if(soundErrorTimer != null)
		{
			soundErrorTimer.cancel();
			soundErrorTimer = null;
		}
		soundErrorTimer = new Timer();
		soundErrorTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				soundErrorHandler.sendEmptyMessage(0);
			}
		}, 1000);
	}
	/**
	 * Same flow as showSoundError, but with the device-busy or no-permission text.
	 */
	void showSoundRecordError()
	{
		showSoundLay();
		soundAnimRL.setVisibility(View.GONE);
		soundErrorLL.setVisibility(View.VISIBLE);
		soundErrorTV.setText(R.string.你的录音设备被占用或没有权限);
		if(soundErrorTimer != null)
		{
			soundErrorTimer.cancel();
			soundErrorTimer = null;
		}
		soundErrorTimer = new Timer();
		soundErrorTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				soundErrorHandler.sendEmptyMessage(0);
			}
		}, 1000);
	}
	void hideSoundError()
	{
		soundErrorLL.setVisibility(View.GONE);
		hideSoundLay();
	}
	/* 设置自我介绍显示的说话时长 */
	private void setSpeaking()
	{
		// A clip of 1000 ms or less is cleared with a toast; a longer one gets a single bubble,
		// since removeAllViews drops the old one.
		if (bytes != null && bytes.length != 0)
		{ // 够这个长度
			// Whole seconds, truncated and capped at 60 below; e.g. 12 500 ms gives 12.
			int time = SpeakPlay.GetTime(bytes) / 1000;
			if (SpeakPlay.GetTime(bytes) <= 1000)
			{
				bytes = null;
				Toast.makeText(this, getText(R.string.录音失败_时间过短), Toast.LENGTH_SHORT).show();
			} else
			{
				luyin_btn.setText(R.string.重新录音);;
				View v = LayoutInflater.from(this).inflate(R.layout.speak_record_left, null);
				linearLayout.removeAllViews();
				linearLayout.addView(v);
				ImageView touxiang = (ImageView) linearLayout.findViewById(R.id.imageView);
				ImageHelper.downImageFullView(touxiang, register.photo, register.sex == 1 ? R.drawable.default_head : R.drawable.default_head_w, ImageTarget);

				if (time > 60)
					time = 60;
				tempimageview = (ImageView) v.findViewById(R.id.animation);
				TextView speakTime = (TextView) linearLayout.findViewById(R.id.speakTime);
				speakTime.setText(new StringBuilder().append(time).append("''").toString());
				TextView speakTime_long = (TextView) linearLayout.findViewById(R.id.speakTime_long);

				// Pixels per dp; a missing density gives 0 and a zero-width bar.
				float px_dp = Static.MatchInfo.getFloat("density", 0);// px_dp
																		// ==
																		// 1
																		// dp
																		// 多少像素
				int width = (int) (px_dp * 30);
				// Bar width is 30 dp plus 3 dp per second up to 40 s (10 s gives 60 dp) and 150 dp
				// beyond.
				if (time >= 1 && time <= 40) {
					width = (int) (px_dp * (30+(time * 3)));
				}
				if ( time > 40) {
					width = (int)(px_dp * 150);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width, LinearLayout.LayoutParams.MATCH_PARENT);
				speakTime_long.setLayoutParams(params);
				// 开始播放留言语言
				LinearLayout qipao = (LinearLayout) linearLayout.findViewById(R.id.qipao);
				// A running animation means playback is active, so a tap stops it; otherwise it
				// plays the current clip.
				qipao.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (animationDrawable.isRunning())
						{
							speakPlay.EndPlay();
						} else if(bytes != null)
						{
							tempimageview.setImageDrawable(animationDrawable);
							speakPlay.Play(bytes);
							animationDrawable.start();
						}

					}
				});
			}
		}
	}

	/**
	 * Whether the cancel indicator is showing, so ACTION_MOVE only switches views when the finger
	 * crosses the top edge.
	 */
	boolean isSoundDelete;
	
	/* 添加留言 */
	private void addLuyinNote()
	{
		luyin_btn.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				switch (event.getAction())
				{
				// Press: reset the overlay, stop playback and start capture.
				case MotionEvent.ACTION_DOWN:
					showSoundLay();
					speakPlay.EndPlay();
					isOK=0;
					try
					{
						speakPlay.Record();

					} catch (Exception e)
					{
						
					}
					luyin_btn.setText(getResources().getString(R.string.松开保存));
					break;
				case MotionEvent.ACTION_MOVE:
					// y is relative to the button, so y <= 0 means the finger is at or above its
					// top edge.
					if(event.getY()>0 && isSoundDelete){
						isOK=1;
						hideSoundDelete();
						isSoundDelete = false;
					}else if(event.getY()<=0 && !isSoundDelete){
						isOK=2;
						showSoundDelete();
						isSoundDelete = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Release sets keep or cancel; the finished clip arrives later through Event
					// and speakSend, which reads isOK.
					if (event.getY() > 0)
					{// 确定结束录音
						isOK = 1;
					}else{
						isOK=2;
					}
					try
					{
						speakPlay.EndRecord();
						
					} catch (Exception e)
					{
					}
					speakPlay.EndRecord();
					if (AlreadyRecord)
					{
						luyin_btn.setText(getResources().getString(R.string.重新录音));

					} else
					{
						luyin_btn.setText(getResources().getString(R.string.按住说话));
					}

					break;
				default:
					break;
				}
				// Returning false lets the button's own touch handling (such as its pressed state)
				// run as well.
				return false;
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		bytes =null;
		lastbytes=null;
	}
	/* 保存语音 */
	public String saveRecord(byte[] buffer)
	{
		String path=Static.selfIntroPath;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		File Recordfile = new File(path, ImageHelper.getMD5String(register.selfintroduction));
		OutputStream os = null;
		try
		{
			os = new FileOutputStream(Recordfile);
			os.write(buffer);
			os.close();
		} catch (Exception e)
		{// 没SD卡时
			e.printStackTrace();
			try { if (os != null) os.close(); } catch (Exception ex) {}
			Recordfile.delete();
		}
		return Recordfile.getPath();
	}
/*
 * 返回按钮
 */
	public void back(View view)
	{
		try
		{
			speakPlay.EndPlay();
		} catch (Exception e)
		{
		}
		if (bytes == null || lastbytes==null || Arrays.equals(lastbytes, bytes))
		{
			finish();
			overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
			return;
		} else
		{
			final Mydialog mydialog=new Mydialog(this);			
			mydialog.setMyTitle(getText(R.string.提示));
			mydialog.setMyMessage(getText(R.string.还未保存是否放弃));
			mydialog.setPositiveButton(getText(R.string.确定), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
				}
			});
			mydialog.setNegativeButton(getText(R.string.取消), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mydialog.dismiss();
				}
			});
		}
	}
/*
 * 完成按钮
 */
	public void complete(View view)
	{
		speakPlay.EndPlay();
		// Uploads only when a recording exists and differs from the loaded one.
		if(bytes==null || (lastbytes!=null && Arrays.equals(lastbytes, bytes))){
			//与上次保存相同
			Toast.makeText(this,getText(R.string.未做任何修改),Toast.LENGTH_SHORT).show();	
		}else{
			// Cancelable progress dialog, dismissed in the result callback.
			dialog = ProgressDialog.show(this, getText(R.string.请稍候), getText(R.string.正在上传到服务器中_请稍后), true, true);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("key","selfintroduction");
			// Duration in whole seconds, e.g. 12 500 ms gives 12.
			map.put("SoundSize", SpeakPlay.GetTime(bytes)/1000);
			map.put("Sound", bytes);
			HandlerEvent<String> handEv = new HandlerEvent<String>(){
	
				@Override
				public void handleMessage(HttpResult<String> result)
				{
					super.handleMessage(result);
					if (dialog != null && dialog.isShowing())
					{				
						dialog.dismiss();
					}
					// Result 0 is success: the server value becomes the new introduction, so
					// saveRecord caches the clip under its MD5 before the register is persisted;
					// any other result shows the message and stays.
					if (result.Result == 0)
					{				
						Toast.makeText(SelfIntroduction.this, result.Message, Toast.LENGTH_SHORT).show();
						register.selfintroduction=result.Data;
						saveRecord(bytes);
						register.soundsize=SpeakPlay.GetTime(bytes)/1000;
						Static.setRegister(SelfIntroduction.this.getApplicationContext(), register);
						finish();
						overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);

					}else{
						Toast.makeText(SelfIntroduction.this, result.Message, Toast.LENGTH_SHORT).show();
					}
				}
						
			};
			HttpClient.PostData(this.getApplicationContext(), HttpAddress.REGISTER_UPDATE, map, handEv, String.class);
		}
	}
	@Override
	protected void onResume()
	{
		// Callbacks are attached on every resume, each forwarding to a Handler created on the main
		// thread.
		super.onResume();
		speakPlay = Static.getSpeakPlay(getApplicationContext());
		speakPlay.setEvent(new SpeakPlayEvent()
		{

			// 音量
			@Override
			public void VolumeEvent(int volume)
			{
				// Volume scaled by 1.3 into a bar percentage, e.g. 50 gives 65.
				soundAnim.sendEmptyMessage((int) (volume*1.3));
			}
			@SuppressLint("HandlerLeak")
			@Override
			public void Event(int type, byte[] Data)
			{
				// 发送录音的信息
				if (type == SpeakPlay.录音结束)
				{
					Bundle _b = new Bundle();
					_b.putByteArray("Data", Data);
					Message _m = new Message();
					_m.setData(_b);
					speakSend.sendMessage(_m);
				}else if(type == SpeakPlay.录音错误)
				{// 录音失败
					Bundle _b = new Bundle();
					_b.putByteArray("Data", null);
					Message _m = new Message();
					_m.setData(_b);
					speakSend.sendMessage(_m);
				}
				// 留言说话结束了
				if (type == SpeakPlay.放音结束)
				{
					handler_endplay.sendEmptyMessage(0);
				}

			}

			// 说话时间
			@Override
			public void RecordTime(int time, int remainTime)
			{
				// Milliseconds to whole seconds for the timer text.
				handler_Time.sendEmptyMessage(time / 1000);
			}
		});
		speakPlay.setVolume(true);
		speakPlay.setVolumeTime(33);
	}

	/**
	 * The back key goes through the same unsaved-change check as the back button.
	 */
	public void onBackPressed() {
		this.back(new View(this));
	}
	  
}
