/*
 * Lets the user fill in a profile step: location, English level, learning target and a spoken
 * self-introduction recorded by holding a button, then saves them to the server and moves on to
 * SeleRemark. Location is shown from the stored Register ids through PCC.db, or found by
 * BaiduLocation when none are stored, and it can be changed in CountryActivity. Audio comes from
 * the shared SpeakPlay, whose callbacks run on other threads and are passed to the UI through the
 * Handler fields. Next posts city, selflevel and target one after another, then completeSound
 * uploads the recording only when it differs from the loaded one.
 */
package com.taldevo.activity;

import Speak.SpeakPlay;
import Speak.SpeakPlayEvent;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.common.BaiDuLocationModel;
import com.taldevo.common.BaiduLocation;
import com.taldevo.common.DataBase;
import com.taldevo.common.SendPost;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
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

import weibo.Device;

@SuppressLint("HandlerLeak")
public class EnglishInfoActivity extends ZuniActivity {

	ProgressDialog dialog;
	
	ImageButton ibRecord;
	LinearLayout llLuying,llNoLuying,llCity;
	ScrollView sv;
	TextView tvTime,tvRecord;
	ImageView ivPlay;
	/**
	 * bytes holds the self-introduction as loaded from disk or server; lastbytes is what is shown
	 * and played now, replaced by each accepted new recording, so completeSound can tell whether
	 * anything changed.
	 */
	private byte[] bytes,lastbytes;
	
	//自己水平及目标
	Button ibSelflev,ibTarget;
	LinearLayout llLev,llTarget;
	/**
	 * intLev is a 0-based index into strlevel (selflevel minus 1); intTarget is the target code
	 * minus 1, which is not always the strtarget index (see the switch in findView).
	 */
	int intLev=0,intTarget=0;
	
	
	/**
	 * Set once a recording is shown; it picks the button caption after a press ends (na_word1
	 * versus 按住录音).
	 */
	private boolean AlreadyRecord=false;
	//录音
	boolean isSoundDelete=false; 		//是取消发送
	boolean isShua=false;
	RelativeLayout soundRL,soundAnimRL;
	FrameLayout soundAnimFL;
	TextView timeTv;
	/**
	 * isOK is 0 while recording, 1 when the finger was released on the button (keep) and 2 when it
	 * was released or dragged off it (discard); speakSend ignores audio when it is 2.
	 */
	int soundRLHeight,isOK;
	LinearLayout soundDeleteIV,soundErrorLL;
	TextView soundErrorTV;
	Timer soundErrorTimer;
	Handler soundErrorHandler,soundAnim,speakSend;
	
	Register register;
	
	/**
	 * Three 500 ms frames looping; isRunning() is also used as the flag that playback is in
	 * progress.
	 */
	AnimationDrawable animationDrawable=new AnimationDrawable();		//播放
	
	TextView tvLocation;		//省市
	
	BaiDuLocationModel model=new BaiDuLocationModel();
	
	/**
	 * Receives the BaiduLocation result; null means location failed, otherwise the names are
	 * trimmed, kept in model and checked against PCC.db.
	 */
	private HandlerEvent<BaiDuLocationModel> handler_location=new HandlerEvent<BaiDuLocationModel>(){
		@Override
		public void handleMessage(BaiDuLocationModel msg) {
			super.handleMessage(msg);
			if(msg==null){
				tvLocation.setText(R.string.定位失败);
			}else{
				model=msg;
				// If the name contains 省 or 市 anywhere, its last character is dropped before the
				// database lookup; City does the same for 市 or 区.
				if(!msg.Province.equals("") && (msg.Province.lastIndexOf("省")!=-1 || msg.Province.lastIndexOf("市")!=-1)){
					msg.Province=(String) msg.Province.subSequence(0, msg.Province.length() - 1);
				}
				if(!msg.City.equals("") && (msg.City.lastIndexOf("市")!=-1 || msg.City.lastIndexOf("区")!=-1)){
					msg.City=(String) msg.City.subSequence(0, msg.City.length() - 1);
				}
				// When either name has no match in PCC.db the bsa_word1 text is shown, and Next
				// later treats that text as having no usable located place.
				if(getProvinceid(msg.Province)==0 || getCityid(msg.City)==0){
					tvLocation.setText(getResources().getString(R.string.bsa_word1));
				}else{
					tvLocation.setText(msg.Province+"|"+msg.City);
				}
			}
		}
	};	
	/**
	 * Posted after audio is loaded or an accepted recording arrives, so setSpeaking runs on the UI
	 * thread.
	 */
	private Handler refreshhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			AlreadyRecord=true;
			setSpeaking();
		}
	};
	/**
	 * Sent when SpeakPlay reports playback ended; it stops the animation and restores the still
	 * icon.
	 */
	private Handler handler_endplay = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			animationDrawable.stop();
			ivPlay.setImageResource(R.drawable.voice3_left_whhite);
		}
	};
	/**
	 * msg.what carries whole elapsed seconds from RecordTime.
	 */
	Handler handler_Time=new Handler(){
		public void handleMessage(android.os.Message msg) {
			timeTv.setText(msg.what+"");
		}
	};	
	/**
	 * True from ACTION_DOWN on ibRecord; the ScrollView listener only acts on events while it is
	 * set, and it clears it on ACTION_UP.
	 */
	private boolean BtnPressed =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancel=true;
		setContentView(R.layout.english_info);
		// Clears the stored location to 0,0,0, so Next posts a city only after the user picks one
		// in CountryActivity or location succeeded.
		Static.setLocation(this, 0, 0, 0);
		// With the Re extra the back button is hidden, and onBackPressed also refuses to close the
		// screen.
		if(getIntent().getBooleanExtra("Re", false))findViewById(R.id.leftbtn).setVisibility(View.GONE);
		register = Static.getRegister(getApplicationContext());
		
		findCity();
		findView();
		Luying();
	}
	
	/**
	 * Returns the _id of the first city whose Name contains the text (LIKE with % on both sides),
	 * or 0 for an empty name or no match; the lock is shared with other PCC.db users.
	 */
	public int getCityid(String city){ 
		int id = 0; 
		if(!city.equals("")){
			synchronized ( DataBase.lockDataBase) {
				SQLiteDatabase database = openOrCreateDatabase("PCC.db", MODE_PRIVATE, null); 
				Cursor cursor = database.rawQuery( "select _id from city where Name like ?",new String[]{"%" +city+ "%"});
				if(cursor.moveToFirst()){
					id = cursor.getInt(0); 
				}
				cursor.close();
				database.close();
			}
		 } 
	    return id; 
	}
	
	/**
	 * Same lookup as getCityid against the province table; 0 means empty input or no match.
	 */
	public int getProvinceid(String province){ 
		int id = 0; 
		if(!province.equals("")){
			synchronized (DataBase.lockDataBase ) { 
				SQLiteDatabase database = openOrCreateDatabase("PCC.db", MODE_PRIVATE, null); 
				Cursor cursor = database.rawQuery( "select _id from province where Name like ?",new String[]{"%" +province+ "%"}); 
				if(cursor.moveToFirst()){
					id = cursor.getInt(0); 
				}
				cursor.close();
				database.close();
			}
		 } 
	    return id; 
	}
	
	void findCity(){
		llCity=(LinearLayout)findViewById(R.id.ll_city);
		tvLocation=(TextView)findViewById(R.id.location);
			model.City="";model.Province="";
			// All three ids zero means no saved location, so positioning starts and
			// handler_location fills the label later.
			if(register.nationid==0 && register.provinceid==0 && register.cityid==0){
				tvLocation.setText(R.string.定位中);
				BaiduLocation.getLocation(getApplicationContext(), handler_location);
				
			}else{
				synchronized(DataBase.lockDataBase){
					SQLiteDatabase sqLiteDatabase=openOrCreateDatabase("PCC.db", MODE_PRIVATE, null);
					// Any nation id other than 1 is shown by nation name alone; only nation 1 is
					// shown as province|city, and only when both ids are non-zero.
					if(register.nationid!=1){
						//国家
						Cursor cursor0=sqLiteDatabase.rawQuery("select name from nation where _id="+String.valueOf(register.nationid),null);
						if(cursor0.moveToFirst()){
							String nationname=cursor0.getString(0);
							tvLocation.setText(nationname);
						}
						cursor0.close();
					}else{
						if(register.cityid!=0 && register.provinceid!=0){
							//城市
							Cursor cursor1=sqLiteDatabase.rawQuery("select Name from city where _id="+String.valueOf(register.cityid),null);
							Cursor cursor2=sqLiteDatabase.rawQuery("select Name from province where _id="+String.valueOf(register.provinceid),null);
							if(cursor1.moveToFirst() && cursor2.moveToFirst()){
								String city=cursor1.getString(0);
								String province=cursor2.getString(0);
								tvLocation.setText(province+"|"+city);
							}
							cursor1.close();
							cursor2.close();
						}
					}
					sqLiteDatabase.close();
				}
			}
		
		llCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An open level or target list is closed by the first tap instead of running the
				// click.
				if(llLev.isShown() || llTarget.isShown()){
					LevTargetGone();
					return;
				}
				startActivity(new Intent(EnglishInfoActivity.this,CountryActivity.class).putExtra("isfromEnglishInfo", true));
				overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
				// isShua makes onResume reread the location chosen in CountryActivity.
				isShua=true;
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	void Luying(){
		ibRecord=(ImageButton)findViewById(R.id.ib_luying);
		llLuying=(LinearLayout)findViewById(R.id.ll_yuying);
		llNoLuying=(LinearLayout)findViewById(R.id.ll_noluying);
		sv=(ScrollView)findViewById(R.id.scenglish);
		tvTime=(TextView)findViewById(R.id.tv_time);
		tvRecord=(TextView)findViewById(R.id.tv_lu);
		ivPlay=(ImageView)findViewById(R.id.iv_play);
		
		llLuying.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(llLev.isShown() || llTarget.isShown()){
					LevTargetGone();
					return;
				}	
				// A running animation means playback is active, so the tap stops it; otherwise it
				// plays lastbytes if any.
				if(animationDrawable.isRunning()){
					speakPlay.EndPlay();
		   		}else{
					if(lastbytes!=null){
						ivPlay.setImageDrawable(animationDrawable);
						speakPlay.Play(lastbytes);	
						animationDrawable.start();
					}
				}
			}
		});
		
		soundAnimRL = (RelativeLayout) findViewById(R.id.rl_sound_anim);
		soundAnimFL = (FrameLayout) findViewById(R.id.fl_sound_anim);

		soundDeleteIV=(LinearLayout)findViewById(R.id.iv_sound_delete);

		soundErrorLL=(LinearLayout)findViewById(R.id.iv_sound_error);
		soundErrorTV=(TextView)findViewById(R.id.tv_error);
		timeTv = (TextView) findViewById(R.id.tv_time_time);
		soundRL = (RelativeLayout) findViewById(R.id.rl_sound);
		// The full height of the volume bar, used by setSoundHeight as the 100 percent value.
		soundRLHeight = soundAnimFL.getLayoutParams().height;
		
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.voice1_right_white), 500);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.voice2_right_white), 500);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.voice3_left_whhite), 500);
		animationDrawable.setOneShot(false);		
		
		// Runs on the UI thread when the error timer fires: it resets the error text to uil_word3
		// and hides the overlay.
		soundErrorHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				soundErrorTV.setText(R.string.uil_word3);
				hideSoundError();
				super.handleMessage(msg);
			};
		};
		// msg.what is a volume percentage that setSoundHeight turns into the bar height.
		soundAnim = new Handler() {
			public void handleMessage(android.os.Message msg) {
				setSoundHeight(msg.what);
				super.handleMessage(msg);
			};
		};

		// Receives a finished recording, or null on a record error, from the SpeakPlay callback
		// set in onResume.
		speakSend = new Handler() {
			public void handleMessage(android.os.Message msg) {
				byte[] _data = msg.getData().getByteArray("Data");
				if (_data != null) {
					hideSoundLay();
					// A release off the button (isOK 2) drops the audio without any message.
					if (isOK == 2) {

					} else {
						int voltime = SpeakPlay.GetTime(_data);
						// Recordings of 1000 ms or less are refused with the error pane; longer
						// ones become lastbytes and are shown.
						if (voltime <= 1000) {
							showSoundError();
						} else {
							lastbytes = _data;
							refreshhandler.sendEmptyMessage(0);
						}
					}
				} else {
					showSoundRecordError();
				}
				super.handleMessage(msg);
			};
		};

		// With a saved self-introduction key the audio is read from a file named by the MD5 of
		// that key; if it is missing or empty it is fetched on a worker thread.
		AlreadyRecord=false;
		if(!register.selfintroduction.equals("")){
			FileInputStream is = null;
			try {
				is =  new FileInputStream (new File(Static.selfIntroPath+ImageHelper.getMD5String(register.selfintroduction)));
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				while(true){
					int ch = is.read();
					if(ch!=-1){
						bytestream.write(ch);
					}else{
						break;
					}
				}
				bytes = bytestream.toByteArray();
				lastbytes=bytes;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try { if (is != null) is.close(); } catch (Exception e) {}
			}
			if(lastbytes==null || lastbytes.length==0){
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Network fetch off the UI thread; the result is cached to disk by
						// saveRecord and shown through refreshhandler.
						bytes=SendPost.getYuyinByte(register.selfintroduction,register._id);
						lastbytes=bytes;
						saveRecord(bytes);
						refreshhandler.sendEmptyMessage(0);			
					}
				}).start();
			}else{
				refreshhandler.sendEmptyMessage(0);
			}
		}else{
			AlreadyRecord=false;
			// No saved self-introduction: only the record prompt is visible.
			llNoLuying.setVisibility(View.VISIBLE);
			llLuying.setVisibility(View.GONE);
			tvTime.setVisibility(View.GONE);
			tvRecord.setText(R.string.按住录音);
		}
		addLuyinNote();
		addLuyinNote2();
	}
	
	/**
	 * Writes the buffer to the MD5-named file under selfIntroPath, creating the folder first; on a
	 * write error the partial file is deleted, yet the path is still returned.
	 */
	public String saveRecord(byte[] buffer) {
		String path = Static.selfIntroPath;
		File file = new File(path);
		if (!file.exists()) {
				file.mkdirs();
		}
		File recordfile = new File(path, ImageHelper.getMD5String(register.selfintroduction));
		OutputStream os = null;
		try {
			os = new FileOutputStream(recordfile);
				os.write(buffer);
				os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try { if (os != null) os.close(); } catch (Exception ex) {}
			recordfile.delete();
		}
		return recordfile.getPath();
	}
	
	/**
	 * Shows the playback bubble with its length in seconds, capped at 60, and widens it with
	 * length.
	 */
	private void setSpeaking(){
		if(lastbytes==null || lastbytes.length==0)return;
		llNoLuying.setVisibility(View.GONE);
		llLuying.setVisibility(View.VISIBLE);
		tvTime.setVisibility(View.VISIBLE);
		int time=SpeakPlay.GetTime(lastbytes)/1000;
		tvRecord.setText(getResources().getString(R.string.重新录音));
		if(time>60)time=60;
		tvTime.setText(time+"''");
		// Width rule: 60 dp for 0 seconds, time*2+60 dp for 1 to 40 seconds, 180 dp above 40; for
		// example 25 s gives 110 dp and 41 s jumps to 180 dp.
		int width=Device.dip2px(60);
		if(time>=1 && time<=40){
			width=Device.dip2px(time*2+60);
		}
		if(time>40)width=Device.dip2px(180);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, Device.dip2px(42));
		ll.topMargin=Device.dip2px(10);
		llLuying.setLayoutParams(ll);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isShua){
			isShua=false;
			int[] ints=Static.getLocation(this);
			// A location of 0,0,0 means nothing was picked, so the label is left as it was.
			if(!(ints[0]==0 && ints[1]==0 && ints[2]==0)){
				synchronized(DataBase.lockDataBase){
					SQLiteDatabase sqLiteDatabase=openOrCreateDatabase("PCC.db", MODE_PRIVATE, null);
					if(ints[0]!=1){
						//国家
						Cursor cursor0=sqLiteDatabase.rawQuery("select name from nation where _id="+String.valueOf(ints[0]),null);
						if(cursor0.moveToFirst()){
							String nationname=cursor0.getString(0);
							tvLocation.setText(nationname);
						}
						cursor0.close();
					}else{
						if(ints[1]!=0 && ints[2]!=0){
							//城市
							Cursor cursor1=sqLiteDatabase.rawQuery("select Name from city where _id="+String.valueOf(ints[2]),null);
							Cursor cursor2=sqLiteDatabase.rawQuery("select Name from province where _id="+String.valueOf(ints[1]),null);
							if(cursor1.moveToFirst() && cursor2.moveToFirst()){
								String city=cursor1.getString(0);
								String province=cursor2.getString(0);
								tvLocation.setText(province+"|"+city);
							}
							cursor1.close();
							cursor2.close();
						}
					}
					sqLiteDatabase.close();
				}
			}
		}
		// The SpeakPlay callbacks are set again on each resume, so this screen receives volume,
		// record and playback events while it is in front.
		speakPlay = Static.getSpeakPlay(getApplicationContext());
		speakPlay.setEvent(new SpeakPlayEvent() {
			@Override
			public void VolumeEvent(int volume) {
				// Volume is scaled by 1.3 before use as a percentage; for example 50 becomes 65,
				// so a 200 px bar is set to 130 px.
				soundAnim.sendEmptyMessage((int)(volume * 1.3));
			}
			@Override
			public void Event(int type,byte[] data) {
				// Both the end and error record events go through speakSend; an error is sent as
				// null data, which speakSend shows as a record error.
				if(type==SpeakPlay.录音结束){
					Bundle _b=new Bundle();
					_b.putByteArray("Data", data);
					Message _m=new Message();
					_m.setData(_b);
					speakSend.sendMessage(_m);
				}else if(type==SpeakPlay.录音错误){
					Bundle _b=new Bundle();
					_b.putByteArray("Data", null);
					Message _m=new Message();
					_m.setData(_b);
					speakSend.sendMessage(_m);
				}
				if(type==SpeakPlay.放音结束)handler_endplay.sendEmptyMessage(0);
			}
			@Override
			public void RecordTime(int time,int remainTime) {
				// Only whole seconds are sent; 2500 ms becomes 2.
				handler_Time.sendEmptyMessage(time/1000);
			}
		});
		speakPlay.setVolume(true);
		speakPlay.setVolumeTime(33);
	}
	
	
	/**
	 * Resets the overlay for a new recording: any pending error timer is cancelled, the counter
	 * set to 0 and the volume bar emptied.
	 */
	void showSoundLay() {
		if (soundErrorTimer != null) {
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

	void hideSoundLay() {
		soundRL.setVisibility(View.GONE);
	}

	/**
	 * height is a percentage of soundRLHeight; values above 100 make the bar taller than its full
	 * size.
	 */
	void setSoundHeight(int height) {
		RelativeLayout.LayoutParams _lpLayoutParams = (RelativeLayout.LayoutParams) soundAnimFL
				.getLayoutParams();
		_lpLayoutParams.height = soundRLHeight * height / 100;
		soundAnimFL.setLayoutParams(_lpLayoutParams);
	}
	
	void showSoundDelete() {
		soundDeleteIV.setVisibility(View.VISIBLE);
		soundAnimRL.setVisibility(View.GONE);
	}
	void hideSoundDelete() {
		soundDeleteIV.setVisibility(View.GONE);
		soundAnimRL.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The message shown is whatever soundErrorTV holds at that moment; the pane hides itself after
	 * 1000 ms through soundErrorHandler, which runs the change on the UI thread because Timer
	 * fires on its own thread.
	 */
	void showSoundError() {
		showSoundLay();
		soundAnimRL.setVisibility(View.GONE);
		soundErrorLL.setVisibility(View.VISIBLE);
		if (soundErrorTimer != null) {
			soundErrorTimer.cancel();
			soundErrorTimer = null;
		}
		soundErrorTimer = new Timer();
		soundErrorTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				soundErrorHandler.sendEmptyMessage(0);
			}
		}, 1000);
	}
	
	/**
	 * Same as showSoundError but with the device-busy or no-permission text.
	 */
	void showSoundRecordError() {
		showSoundLay();
		soundAnimRL.setVisibility(View.GONE);
		soundErrorLL.setVisibility(View.VISIBLE);
		soundErrorTV.setText(R.string.你的录音设备被占用或没有权限);
		if (soundErrorTimer != null) {
			soundErrorTimer.cancel();
			soundErrorTimer = null;
		}
		soundErrorTimer = new Timer();
		soundErrorTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				soundErrorHandler.sendEmptyMessage(0);
			}
		}, 1000);
	}
	
	void hideSoundError() {
		soundErrorLL.setVisibility(View.GONE);
		hideSoundLay();
	}
		
	/**
	 * Sets up the level and target pickers from Register, each option hiding both lists after it
	 * is chosen, and sets the back button.
	 */
	void findView(){
		String[] strlevel={
				getResources().getString(R.string.不太有自信去开口说),
				getResources().getString(R.string.基本能用英语交流),
				getResources().getString(R.string.能很流畅的用英语交流)
			},
			strtarget={
				getResources().getString(R.string.CET4),
				getResources().getString(R.string.CET6),
				getResources().getString(R.string.雅思),
				getResources().getString(R.string.托福),
				getResources().getString(R.string.兴趣与自我提高),
				getResources().getString(R.string.中考英语),
				getResources().getString(R.string.高考英语)
			};
		ibSelflev=(Button)findViewById(R.id.ib_selflev);
		llLev=(LinearLayout)findViewById(R.id.ll_lev);
		ibTarget=(Button)findViewById(R.id.ib_target);
		llTarget=(LinearLayout)findViewById(R.id.ll_target);
		// selflevel is read as a 1-based index into strlevel; 0 or below shows the first entry.
		if(register.selflevel>0){
			ibSelflev.setText(strlevel[register.selflevel-1]);
			intLev=register.selflevel-1;
		}else{
			ibSelflev.setText(strlevel[0]);
			intLev=0;
		}
		ibSelflev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(llLev.isShown()){
					LevTargetGone();
				}else if(llTarget.isShown()){
					LevTargetGone();
				}else{
					llLev.setVisibility(View.VISIBLE);
				}
			}
		});
		findViewById(R.id.tv_lev_0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ibSelflev.setText(strlevel[0]);
				intLev=0;
				LevTargetGone();
			}
		});
		findViewById(R.id.tv_lev_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ibSelflev.setText(strlevel[1]);
				intLev=1;
				LevTargetGone();
			}
		});
		findViewById(R.id.tv_lev_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ibSelflev.setText(strlevel[2]);
				intLev=2;
				LevTargetGone();
			}
		});
		
		Rect outRect = new Rect(); 
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect); 
        
		
		ibTarget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(llTarget.isShown()){
					LevTargetGone();
				}else if(llLev.isShown()){
					LevTargetGone();
				}else{
					llTarget.setVisibility(View.VISIBLE);
				}
			}
		});
		// The stored target code is not the list order: codes 1 to 7 show strtarget entries 0, 2,
		// 3, 4, 1, 5, 6, and intTarget is always code minus 1, so code 5 shows strtarget[1] with
		// intTarget 4.
		if(register.target>0){
			switch (register.target) {
			case 1:
				ibTarget.setText(strtarget[0]);
				intTarget=0;
				break;
			case 2:
				ibTarget.setText(strtarget[2]);
				intTarget=1;
				break;
			case 3:
				ibTarget.setText(strtarget[3]);
				intTarget=2;
				break;
			case 4:
				ibTarget.setText(strtarget[4]);
				intTarget=3;
				break;
			case 5:
				ibTarget.setText(strtarget[1]);
				intTarget=4;
				break;
			case 6:
				ibTarget.setText(strtarget[5]);
				intTarget=5;
				break;
			case 7:
				ibTarget.setText(strtarget[6]);
				intTarget=6;
				break;
			default:
				break;
			}
		}else{
			ibTarget.setText(strtarget[0]);
			intTarget=0;
		}
		findViewById(R.id.tv_target_0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ibTarget.setText(strtarget[0]);
				intTarget=0;
				LevTargetGone();
			}
		});
		findViewById(R.id.tv_target_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ibTarget.setText(strtarget[1]);
				// Matches the switch above: the second list entry is saved as code 5.
				intTarget=4;
				LevTargetGone();
			}
		});
		findViewById(R.id.tv_target_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ibTarget.setText(strtarget[2]);
				intTarget=1;
				LevTargetGone();
			}
		});
		findViewById(R.id.tv_target_3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ibTarget.setText(strtarget[3]);
				intTarget=2;
				LevTargetGone();
			}
		});
		findViewById(R.id.tv_target_4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ibTarget.setText(strtarget[4]);
				intTarget=3;
				LevTargetGone();
			}
		});
		findViewById(R.id.tv_target_5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ibTarget.setText(strtarget[5]);
				intTarget=5;
				LevTargetGone();
			}
		});
		findViewById(R.id.tv_target_6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ibTarget.setText(strtarget[6]);
				intTarget=6;
				LevTargetGone();
			}
		});
		
		findViewById(R.id.leftbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(llLev.isShown() || llTarget.isShown()){
					LevTargetGone();
					return;
				}				
		    	finish();
		    	overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
			}
		});
	}
	
	void LevTargetGone(){
		llLev.setVisibility(View.GONE);
		llTarget.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open list; with the Re extra it then does nothing.
		if(llLev.isShown() || llTarget.isShown()){
			LevTargetGone();
			return;
		}
		if(getIntent().getBooleanExtra("Re", false))return;
		finish();
    	overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}
	
	private void addLuyinNote2() {
		// Handles a press that started on ibRecord once the ScrollView receives the touch events,
		// using the same 55 dp square test.
		sv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// An open level list is closed and the event passed on; an open target list only
				// passes the event on.
				if(llLev.isShown()){
					LevTargetGone();
					return false;
				}else if(llTarget.isShown()){
					return false;
				}
				boolean result = false;
				int ints[] = new int[2];
				ibRecord.getLocationOnScreen(ints);
				float x2 = ints[0];
				float y2 = ints[1];
				if (BtnPressed) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// Release inside the 55 dp square from the button's screen position keeps
						// the recording; outside discards it.
						if (event.getRawY() > y2 && event.getRawY() < y2 + Device.dip2px(55) && event.getRawX() > x2 && event.getRawX() < x2 + Device.dip2px(55)) {
							isOK=1;
						}else{
							isOK=2;
						}
						try {
							speakPlay.EndRecord();
						} catch (Exception e) {
						}
						if (AlreadyRecord) {
							tvRecord.setText(getResources().getString(R.string.na_word1));
						} else {
							tvRecord.setText(R.string.按住录音);
						}
	
						BtnPressed = false;
						break;
					case MotionEvent.ACTION_MOVE:
						// Moving back inside while delete mode shows returns to recording; moving
						// outside turns delete mode on; inside without delete mode, or while
						// delete mode stays on, changes nothing.
						if (event.getRawY() > y2 && event.getRawY() < y2 + Device.dip2px(55) && event.getRawX() > x2 && event.getRawX() < x2 + Device.dip2px(55) && isSoundDelete) {
							isOK=1; 
							isSoundDelete=false;
							hideSoundDelete();
						}else if((event.getRawY() >= y2 && event.getRawY() <= y2 + Device.dip2px(55) && event.getRawX() >= x2 && event.getRawX() <= x2 + Device.dip2px(55))||(BtnPressed && isSoundDelete)){
							
						}else{
							isOK=2;
							isSoundDelete=true;
							showSoundDelete();
						}
						result = true;
						break;
					}
				}
				return result;
			}
		});
	}
	
	private void addLuyinNote() {
		// Hold-to-record on ibRecord: down starts recording, up ends it, and moves switch between
		// keep and delete modes; it consumes every event.
		ibRecord.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int ints[] = new int[2];
				ibRecord.getLocationInWindow(ints); // 获取在当前窗体内的绝对坐标
				float x = ints[0];
				float y = ints[1];
				if(llLev.isShown() || llTarget.isShown()){
					LevTargetGone();
					return true;
				}	
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isSoundDelete=false;
					showSoundLay();
					BtnPressed = true;
					// Playback is stopped before recording starts.
					speakPlay.EndPlay();
					isOK=0;
					try {
						speakPlay.Record();
					} catch (Exception e) {
					}
					tvRecord.setText(getResources().getString(R.string.na_word5));
					break;
				case MotionEvent.ACTION_UP:
					// Position is taken in window coordinates and compared with raw screen
					// coordinates from the event.
					if (event.getRawY() > y && event.getRawY() < y + Device.dip2px(55) && event.getRawX() > x && event.getRawX() < x + Device.dip2px(55)) {
						isOK=1;
					} else {
						isOK=2;
					}
					try {
						speakPlay.EndRecord();
					} catch (Exception e) {
					}
					if (AlreadyRecord) {
						tvRecord.setText(getResources().getString(R.string.na_word1));
					} else {
						tvRecord.setText(R.string.按住录音);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (event.getRawY() > y && event.getRawY() < y + Device.dip2px(55) && event.getRawX() > x && event.getRawX() < x + Device.dip2px(55) && isSoundDelete) {
						isOK=1;
						hideSoundDelete();
						isSoundDelete=false;
					} else if ((event.getRawY() <= y || event.getRawY() > y + Device.dip2px(55) || event.getRawX() < x || event.getRawX() > x + Device.dip2px(55)) && !isSoundDelete) {
						isOK=2;
						showSoundDelete();
						isSoundDelete=true;
					}
					break;
				}
				return true;
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the audio buffers.
		bytes=lastbytes=null;
	}
	/**
	 * Submit handler: posts city when available, then selflevel and target, each step waiting for
	 * the previous reply, and finally calls completeSound.
	 */
	public void Next(View view){
		if(llLev.isShown() || llTarget.isShown()){
			LevTargetGone();
			return;
		}		
		// Disabling the button blocks duplicate submissions. A refused post or the voice upload
		// reply re-enables it.
		view.setEnabled(false);
		speakPlay.EndPlay();
		dialog= ProgressDialog.show(this, getResources().getString(R.string.请稍候), getResources().getString(R.string.正在上传中));
		int[] ints=Static.getLocation(this);
		// A non-zero nation means a place was picked in CountryActivity; it is sent as
		// nation,province,city, for example 1,5,42, and type_ is 1.
		if(ints[0]!=0){
			type_=1;
			postMes("city", ints[0]+","+ints[1]+","+ints[2], view, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					postMes("selflevel", intLev+1, view, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							postMes("target", intTarget+1, view, new Handler(){
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									completeSound(view);
								}
							});
						}
					});
				}
			});
		}else{
			// Otherwise a located province and city with database matches are sent with nation 1
			// (type_ 2); if neither is available the city post is skipped (type_ 3).
			if(!tvLocation.getText().equals(getResources().getString(R.string.bsa_word1)) && !model.Province.equals("") && !model.City.equals("")){
				type_=2;
				postMes("city", "1,"+getProvinceid(model.Province)+","+getCityid(model.City), view, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						postMes("selflevel", intLev+1, view, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								postMes("target", intTarget+1, view, new Handler(){
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										completeSound(view);
									}
								});
							}
						});
					}
				});
			}else{
				type_=3;
				postMes("selflevel", intLev+1, view, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						postMes("target", intTarget+1, view, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								completeSound(view);
							}
						});
					}
				});
			}
		}
		
	}
	
	/**
	 * This sends one key and value to REGISTER_UPDATE. On Result 0 it fires _handler to continue
	 * the chain. On any other result it closes the dialog, enables the button again and shows the
	 * server message, and the chain stops there.
	 */
	private void postMes(String key,Object value,View view,Handler _handler){
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("key", key);
		map.put("value", value);
		HandlerEvent<Object> handEv=new HandlerEvent<Object>(){
				@Override
				public void handleMessage(HttpResult<Object> result) {
					super.handleMessage(result);
					// Replies that arrive after the activity is finishing are ignored.
					if(isFinishing())return ;
					if(result.Result==0){
						_handler.sendEmptyMessage(0);
					}else{
						if(dialog!=null && dialog.isShowing())dialog.dismiss();
						view.setEnabled(true);
						Toast.makeText(EnglishInfoActivity.this, result.Message, Toast.LENGTH_SHORT).show();
					}
				}
			};
			HttpClient.PostData(getApplicationContext(), HttpAddress.REGISTER_UPDATE,map , handEv, Object.class);
	}

	int type_=0;
	public void completeSound(View view){
		// No recording, or the same bytes as loaded (compared by content), means no upload: the
		// choices are only saved locally before moving on.
		if(lastbytes==null || Arrays.equals(lastbytes, bytes)){
			if(dialog!=null && dialog.isShowing())dialog.dismiss();
			// type_ picks which location is written into Register; type_ 3 leaves the stored ids
			// unchanged.
			switch (type_) {
			case 1:
				int[] ints=Static.getLocation(EnglishInfoActivity.this);
				register.nationid=ints[0];
				register.provinceid=ints[1];
				register.cityid=ints[2];
				break;
			case 2:
				register.nationid=1;
				register.provinceid=getProvinceid(model.Province);
				register.cityid=getCityid(model.City);
				break;
			default:
				break;
			}
		    register.selflevel=intLev+1;
		    register.target=intTarget+1;
		    Static.setRegister(getApplicationContext(), register);
			startActivity(new Intent(EnglishInfoActivity.this,SeleRemark.class).putExtra("isBu", true).putExtra("isJoin", getIntent().getBooleanExtra("Re", false)));
	    	finish();
	    	overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			return;
		}
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("key", "selfintroduction");
		// SoundSize is whole seconds; for example 12500 ms is sent as 12.
		map.put("SoundSize", SpeakPlay.GetTime(lastbytes)/1000);
		map.put("Sound", lastbytes);
		HandlerEvent<String> handEv=new HandlerEvent<String>(){
				@Override
				public void handleMessage(HttpResult<String> result) {
					super.handleMessage(result);
					if(isFinishing())return ;
					// The dialog is closed and the button enabled again whatever the result.
					if(dialog!=null && dialog.isShowing())dialog.dismiss();
					view.setEnabled(true);
					if(result.Result==0){
						switch (type_) {
						case 1:
							int[] ints=Static.getLocation(EnglishInfoActivity.this);
							register.nationid=ints[0];
							register.provinceid=ints[1];
							register.cityid=ints[2];
							break;
						case 2:
							register.nationid=1;
							register.provinceid=getProvinceid(model.Province);
							register.cityid=getCityid(model.City);
							break;
						default:
							break;
						}
					    register.selflevel=intLev+1;
					    register.target=intTarget+1;
						// The server reply becomes the new self-introduction key, which Luying
						// uses to find the cached file next time.
						register.selfintroduction=result.Data;
						register.soundsize=SpeakPlay.GetTime(lastbytes)/1000;
					    Static.setRegister(getApplicationContext(), register);
					    
						startActivity(new Intent(EnglishInfoActivity.this,SeleRemark.class).putExtra("isBu", true).putExtra("isJoin", getIntent().getBooleanExtra("Re", false)));
				    	finish();
				    	overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
					}else{
						Toast.makeText(EnglishInfoActivity.this, result.Message, Toast.LENGTH_SHORT).show();
					}
				}
			};
			HttpClient.PostData(getApplicationContext(), HttpAddress.REGISTER_UPDATE,map , handEv, String.class); 
	}
}
