/*
 * A base Activity for the app's screens. onCreate sets up device, messaging and preference state,
 * adds the instance to a shared static list, applies the stored language, and stores the screen
 * size minus the status bar. onResume hooks the shared speech player so its events show or hide a
 * full-screen blocking popup, binds a TopView found at the content root on the first resume,
 * reconnects the socket and records the current activity. Touches start throttled background work
 * whose timestamps live in Static. exitApp finishes every listed activity and then kills the
 * process.
 */
package com.taldevo.activity;

import Speak.SpeakPlay;
import Speak.SpeakPlayEvent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.bt.liankouyu.R;
import com.taldevo.common.BaiDuLocationModel;
import com.taldevo.common.BaiduLocation;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.im.ImageHelper;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Static;
import com.taldevo.mywidget.TopView;
import com.taldevo.service.AppService;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.socket.tcp.SocketTcpClient;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import weibo.Device;

public class ZuniActivity extends Activity{
	/**
	 * Each instance adds itself in onCreate and removes itself in onDestroy; exitApp walks this
	 * list to finish every open screen.
	 */
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();
	/**
	 * Set on every onResume, so it holds the most recently resumed screen; it is not cleared on
	 * pause or destroy.
	 */
	public  static Activity activity_now;
	int statusBarHeight;
	/**
	 * height ends as the display height minus statusBarHeight. For example, 1920 with a 72-pixel
	 * bar gives 1848; if the reflection fails, the bar height stays 0 and height is the full
	 * display.
	 */
	int height,width;
	TopView topView;
	AudioManager audio;
	PopupWindow popup;
	public SpeakPlay speakPlay;
	public boolean isCancelTalk = false;
	public boolean isCancelTranslation = false;
	public boolean isCancel = false;
	public String word = "";
	/**
	 * The creation time in milliseconds becomes this instance's key, which onDestroy passes to
	 * ImageHelper.removeView.
	 */
	public String ImageTarget;
	@Override
	protected void onCreate(Bundle savedInstanceState ) {
		Device.init(getApplicationContext());//在onCreate中初始化
		Static.setExit(getApplicationContext(), false);
		View view =getLayoutInflater().inflate(R.layout.black, null);
		// soundPause shows this full-screen popup and soundResume or onDestroy dismisses it; while
		// it shows, Back is swallowed in onKeyDown.
		popup=new PopupWindow(view,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);
		popup.setOutsideTouchable(false);
		popup.setFocusable(true);
		ImageTarget = System.currentTimeMillis()+"";
		
		// If super.onCreate throws, a WelcomeActivity is started and this one finishes, but the
		// rest of onCreate still runs.
		try{
			super.onCreate(savedInstanceState);
		}catch(Exception e){
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
		}
		// AppService is started only while the socket client reports it is not yet initialized.
		if(!SocketTcpClient.isInit){
			startService(new Intent(this, AppService.class));
		}
		MessageHelper.Init(this.getApplicationContext());
		Static.initAllSharedPreferences(this.getApplicationContext());
		activityList.add(this);
		audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		setLan();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;     // 屏幕宽度（像素）
		height = metric.heightPixels;   // 屏幕高度（像素）
		
		// 通过反射读取系统状态栏高度
		try {
			// The platform status-bar dimension id is read by reflection; any failure leaves
			// statusBarHeight at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		height = height - statusBarHeight;
	}

	/**
	 * Returns the first child of the content frame, which is the layout the subclass set;
	 * soundPause uses it as the popup anchor.
	 */
	private View getRootView() {
		return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0) ;
	  }
	@Override
	protected void onDestroy() {
		activityList.remove(this);
		popup.dismiss();
		super.onDestroy();
		if(topView!=null)
			topView.onDestroy();
		ImageHelper.removeView(ImageTarget);
	}
	
	public void soundResume(){
    	popup.dismiss();
    }
	
	public void soundPause(){
    	popup.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
    }
	
	public void backTalking(View v) {

	}
	 /**
	  * Returns the platform API level as an int.
	  */
	 public static int getPhoneAndroidSDK() {
	        int version = 0;
	        try {
	            version = android.os.Build.VERSION.SDK_INT;
	        } catch (NumberFormatException ex) {
	            ex.printStackTrace();
	        }
	        return version;
	    }
	@Override
	protected void onResume() {
		super.onResume();
		// The Handler is created on the main thread here, so runnables posted from speech-player
		// callbacks touch the popup on the UI thread.
		Handler resume = new Handler();
		speakPlay = Static.getSpeakPlay(this.getApplicationContext());
		speakPlay.setActivityEvent(new SpeakPlayEvent() {

			@Override
			public void VolumeEvent(int num) {
			}

			@Override
			public void RecordTime(int time, int remainTime) {

			}

			@Override
			public void Event(int Type, byte[] Data) {
				// Type 0 shows the blocking popup; every other type hides it.
				if(Type==0)
					resume.post(new Runnable(){
						@Override
						public void run() {
							soundPause();
						}});
				else
					resume.post(new Runnable(){
					@Override
					public void run() {
						soundResume();
					}});
			}});
		
		// The isOneRun flag limits the TopView lookup and setup to the first resume; later resumes
		// reuse the cached reference.
		if(!isOneRun){
			isOneRun = true;
			topView = null;
			try {
				
				// The cast throws when the root view is not a TopView, leaving topView null, so
				// every TopView delegation below does nothing.
				topView = (TopView) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
			} catch (Exception e) {
				topView = null;
			}
			if (topView != null) {
				// The flags are copied only once, so a subclass must set them before its first
				// resume for them to take effect.
				topView.isCancel = isCancel;
				topView.isCancelTalk = isCancelTalk;
				topView.isCancelTranslation = isCancelTranslation;
				topView.setWindowsPixels(width, height);
				topView.setApplicationContext(this);
				topView.setTalkClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
		}
		if(topView!=null){
			topView.onResume();
		}
		// The language is reapplied on every resume, so a changed stored setting shows when a
		// screen returns to the front.
		setLan();
		SocketTcpClient.AutoConnect();
		activity_now = this;
		
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}
	boolean isOneRun = false;
	public void KeyBoardCancle() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Reads "language" from Static.MatchInfo. A value of 1 selects "en", 0 keeps the device
	 * default, and any other non-zero value falls back to "zh"; for example, 2 gives a Chinese
	 * locale.
	 */
	private void setLan() {

		// 获取要设置的语言码
		Resources resources = getResources(); // 获得res资源对象
		Configuration config = resources.getConfiguration(); // 获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics();
		String s = "zh";
		int la_type = Static.MatchInfo.getInt("language", 0);
		switch (la_type) {
		case 1:
			s = "en";
			break;
		}

		if (la_type != 0) {
			config.locale = new Locale(s);
		} else {
			config.locale = Locale.getDefault();
		}
		resources.updateConfiguration(config, dm);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (topView != null) {
			topView.onPause();
		}
		// Playback and recording stop whenever the screen leaves the foreground.
		if(speakPlay!=null){
			speakPlay.EndPlay();
			speakPlay.EndRecord();
		}
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
	
	/**
	 * With an empty list, only the socket is closed and the process keeps running.
	 */
	public static void exitApp() {
		SocketTcpClient.Close(false);
		if (activityList.size() > 0) {
			for (Activity activity : activityList) {
				if(!activity.isFinishing())
					activity.finish();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public void showFanyi(String word,Handler m) {
		if (topView != null) {
			topView.showFanyi(word,m);
		}
	}
	public void showYi(){
		if (topView != null) {
			topView.showYi();
		}
	}
	
	public void closeYi(){
		if (topView != null) {
			topView.closeYi();
		}
	}
	
	@Override
	 public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only an ACTION_DOWN more than 60 s after Static.clickTime enters this block. The
		// 10-minute location refresh and the 2.5-minute offline fetch are checked only inside it.
		// For example, a tap after 3 idle minutes posts the location and then fetches offline
		// messages, because 180000 exceeds 150000.
		if(ev.getAction() == MotionEvent.ACTION_DOWN && System.currentTimeMillis()-Static.clickTime>60000){
			if(HttpClient.getIsLogin(getApplicationContext())){
				BaiDuLocationModel model =BaiduLocation.getBufLocation(getApplicationContext());
		        HashMap<String, Object> pam = new HashMap<String, Object>();
				pam.put("key", "location");
				// Province and City are joined with no separator.
				pam.put("value", model.Province+model.City);
				pam.put("Lng", model.Lng);
				pam.put("Lat", model.Lat);
				HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS+"Api/User/UpdateUserInfo",pam, new HandlerEvent<Object>(), Object.class);
			}
			// The click time is reset even when not logged in, so the next upload check waits
			// another 60 s.
			Static.clickTime = System.currentTimeMillis();
			if(System.currentTimeMillis()-Static.locationTime>10*60*1000){
				if(HttpClient.getIsLogin(getApplicationContext())){
					BaiduLocation.getLocation(getApplicationContext(),null);
				}
				Static.locationTime = System.currentTimeMillis();
			}
			if(System.currentTimeMillis()-Static.offlineTime>2.5*60*1000){
				if(HttpClient.getIsLogin(getApplicationContext())){
					MessageHelper.getOfflineMessage();
					MessageHelper.getOfflinePush();
				}
				Static.offlineTime = System.currentTimeMillis();
			}
			
		}
        // The event is always passed on, so this periodic work never consumes a touch.
        return super.dispatchTouchEvent(ev);
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    switch (keyCode) {  
	        case KeyEvent.KEYCODE_BACK:
	        	// Back first closes an open translation panel, then is swallowed while the popup
	        	// shows, and otherwise falls through to default handling.
	        	if (topView != null && topView.getFanyi()) {
					topView.closeFanyi();
					return true;
				}
				if (popup.isShowing()) {
					return true;
				}
				return super.onKeyDown(keyCode, event);
	        case KeyEvent.KEYCODE_VOLUME_UP:  
                // On API 10 and below the volume keys adjust the voice-call stream, otherwise the
                // music stream; both paths show the system volume UI and consume the key.
                if  (Build.VERSION.SDK_INT <=10 )   
	                audio.adjustStreamVolume( AudioManager.STREAM_VOICE_CALL ,  
	                         AudioManager.ADJUST_RAISE ,   
	                         AudioManager.FLAG_SHOW_UI );  
                 else   
	                audio.adjustStreamVolume( AudioManager.STREAM_MUSIC ,  
	                         AudioManager.ADJUST_RAISE ,   
	                         AudioManager.FLAG_SHOW_UI );  
                 break;
                 
	        case KeyEvent.KEYCODE_VOLUME_DOWN:  
                if  (Build.VERSION.SDK_INT <=10 )   
	                audio.adjustStreamVolume( AudioManager.STREAM_VOICE_CALL ,  
	                         AudioManager.ADJUST_LOWER ,   
	                         AudioManager.FLAG_SHOW_UI );  
                 else   
	                audio.adjustStreamVolume( AudioManager.STREAM_MUSIC ,  
	                         AudioManager.ADJUST_LOWER ,   
	                         AudioManager.FLAG_SHOW_UI );  
                 break;
	        default:
	            return super.onKeyDown(keyCode, event);  
	    }  
	    return true;  
	}
	
}
