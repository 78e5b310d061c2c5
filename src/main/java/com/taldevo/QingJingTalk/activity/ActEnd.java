/*
 * A profile card for another user, built from the Register passed in the register extra. On
 * creation it stores that user as a MyFriend record stamped with the current user's id and the
 * time, then fills the views. Location names come from the local PCC.db tables. A voice
 * self-introduction is played from a cached file, or downloaded and cached first. The isPlay and
 * isMe fields are shared by the bubble click, the download handler, handler_endplay and onPause to
 * keep playback state consistent. A follow toggle, on by default, decides whether closing posts a
 * follow request before the screen finishes.
 */
package com.taldevo.QingJingTalk.activity;

import Speak.SpeakPlay;
import Speak.SpeakPlayEvent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.QingJingTalk.bean.MyFriend;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.common.DataBase;
import com.taldevo.common.SendPost;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.FileHelper;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.weibo.common.WeiBoTool;
import com.taldevo.weibo.widget.VoiceBubble;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import weibo.DBHelper;

public class ActEnd extends ZuniActivity {
	
	Register register=new Register();
	
	ImageView ivHead;
	ImageView ivSex;
	TextView tvName;
	TextView tvAge;
	LinearLayout llYuyin;
	View vYuyin;
	VoiceBubble vb;
	LinearLayout llKouyu;
	View vKouyu;
	TextView tvKouyu;
	LinearLayout llMubiao;
	View vMubiao;
	TextView tvMubiao;
	LinearLayout llAihao;
	View vAihao;
	TextView tvAihao;
	LinearLayout llZhiye;
	TextView tvZhiye;
	TextView tvGuanzhu;
	ImageButton ib;
	Button btClose;
	
	boolean isGuan=true; //加关注
	
	int isPlay=0;	//0停止  1播放中  2下载中
	/**
	 * Cleared in onPause and set again on each play tap. A download that finishes while it is
	 * false only resets the bubble instead of playing.
	 */
	boolean isMe=true;
	/**
	 * The shared player from Static.getSpeakPlay, fetched in onResume. It can be null before the
	 * first resume, which is why the click code checks it.
	 */
	SpeakPlay speakPlay;
	
	protected void onCreate(Bundle savedInstanceState) {
		isCancel=true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_activity_end);
		DBHelper.init(this);
		//取值
		register=(Register) getIntent().getSerializableExtra("register");
		
		
		// The register extra must be present, since its fields are read here without a null check.
		// A MyFriend row is saved on every creation with the current time.
		MyFriend mf=new MyFriend();
		mf.myUserId =Static.getRegister(getApplicationContext())._id;
		mf.UserID = register._id;
		mf.NickName = register.nickname;
		mf.Sex = register.sex;
		mf.Photo = register.photo;
		mf.time=System.currentTimeMillis();
		mf.save();
		
		
		
		findView();
	}
	
	void findView(){
		ivHead=(ImageView) findViewById(R.id.iv_end_head);
		ivSex=(ImageView) findViewById(R.id.iv_end_sex);
		tvName=(TextView) findViewById(R.id.tv_end_name);
		tvAge=(TextView) findViewById(R.id.tv_end_age);
		llYuyin=(LinearLayout) findViewById(R.id.ll_end_yuyin);
		vYuyin=findViewById(R.id.v_end_yuyin);
		vb=(VoiceBubble) findViewById(R.id.vb_end);
		llKouyu=(LinearLayout) findViewById(R.id.ll_end_kouyu);
		vKouyu=findViewById(R.id.v_end_kouyu);
		tvKouyu=(TextView) findViewById(R.id.tv_end_kouyu);
		llMubiao=(LinearLayout) findViewById(R.id.ll_end_mubiao);
		vMubiao=findViewById(R.id.v_end_mubiao);
		tvMubiao=(TextView) findViewById(R.id.tv_end_mubiao);
		llAihao=(LinearLayout) findViewById(R.id.ll_end_aihao);
		vAihao=findViewById(R.id.v_end_aihao);
		tvAihao=(TextView) findViewById(R.id.tv_end_aihao);
		llZhiye=(LinearLayout) findViewById(R.id.ll_end_zhiye);
		tvZhiye=(TextView) findViewById(R.id.tv_end_zhiye);
		tvGuanzhu=(TextView) findViewById(R.id.tv_end_guanzhu);
		ib=(ImageButton)findViewById(R.id.ib_end);
		btClose=(Button) findViewById(R.id.bt_end);
		setRegister(register);
	}
	
	void setRegister(final Register _register){
		ImageHelper.downImageFullView(ivHead, _register.photo,_register.sex==1?R.drawable.default_head:R.drawable.default_head_w, ImageTarget);
		tvName.setText(""+_register.nickname);
		if(_register.sex==1){
			ivSex.setImageResource(R.drawable.man);
		}else{
			ivSex.setImageResource(R.drawable.woman);
		}
		String address="";
		// Holds DataBase.lockDataBase across the whole open, query and close, so code that takes
		// the same lock does not use PCC.db at the same time.
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("PCC.db",MODE_PRIVATE, null);
			//判断取出地址
			if(_register.nationid!=1){
				// 国外则加载国外表查询名称
				Cursor cursor0 = sqLiteDatabase.rawQuery(
						"select name from nation where _id="+String.valueOf(_register.nationid),null);
				// A nationid other than 1 is looked up in the nation table. A nationid of 1 uses
				// the province and city tables below, and only when both ids are non-zero.
				if (cursor0.moveToFirst()) {
					address=(cursor0.getString(0));
				}
				cursor0.close();
			}else if(_register.cityid!=0 && _register.provinceid!=0){ //国内加载中国表省份名称
				//查找多个
				Cursor cursor1 = sqLiteDatabase.rawQuery(
						"select Name from city where _id="+String.valueOf(_register.cityid),null);
				Cursor cursor2 = sqLiteDatabase.rawQuery(
						"select Name from province where _id="+String.valueOf(_register.provinceid),null);
				String city1 = "";
				String province2 = "";
				// Both rows must exist, otherwise address stays empty. Example: province P and
				// city C give "P|C".
				if (cursor1.moveToFirst() && cursor2.moveToFirst()) {
					city1 = cursor1.getString(0);
					province2 = cursor2.getString(0);
					address = province2+"|"+city1; 
				}
				cursor1.close();
				cursor2.close();
			}
			sqLiteDatabase.close();
		}
		
		//没有地址的情况
		if(address.equals("")){
			// The birthday field is printed as the age number. With address "P|C" and birthday 25
			// the label is "P|C  25岁  刚刚". With no address it starts at "25岁".
			address+=_register.birthday+"岁"+"  刚刚";
		}else{
			address+="  "+_register.birthday+"岁"+"  刚刚";
		}
		tvAge.setText(address);
		
		//自我介绍
		if(_register.selfintroduction!=null && !_register.selfintroduction.trim().equals("")){
			llYuyin.setVisibility(View.VISIBLE);
			vYuyin.setVisibility(View.VISIBLE);
			vb.init(Uri.parse(_register.selfintroduction));
			vb.setTime(_register.soundsize, 180);
			vb.setClick(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Taps act only when stopped. While playing, a tap ends playback; while
					// downloading (isPlay 2), taps are ignored.
					if(isPlay==0){
						isMe=true;
						if(speakPlay!=null){
							// Stops anything the shared player is already playing before this clip
							// starts.
							speakPlay.EndPlay(false);
						}
						// The cache file name is the MD5 of the voice URL under Static.recordPath,
						// so each URL is downloaded once and then replayed from disk.
						String fileName = WeiBoTool.getMD5String(_register.selfintroduction);
						if(FileHelper.existFile(Static.recordPath + fileName)){
							byte[] data = FileHelper.getData(Static.recordPath + fileName);
							if(speakPlay!=null){
								speakPlay.Play(data);
							}
							isPlay = 1;
							vb.showPlay();
						}else{
							isPlay=2;
							// Created on the main thread, so the download thread posts its result
							// here and the view changes run on the UI thread. A what of -1 means
							// the download failed and resets isPlay to 0. A what of 0 carries the
							// bytes under the key Data.
							final Handler handler=new Handler(){
								public void handleMessage(android.os.Message msg) {
									super.handleMessage(msg);
									if(msg.what==-1){
										isPlay=0;
									}
									if(msg.what==0){
										//如果在播放
										if(isMe){
											byte[] data = msg.getData().getByteArray("Data");
											if(speakPlay!=null){
												speakPlay.Play(data);
											}
											isPlay = 1;
											vb.showPlay();
										}else{
											// The screen was paused during the download (isMe is
											// false). The file is already cached, so only the
											// bubble is reset and nothing plays.
											isPlay=0;
											vb.showClose();
										}
									}
								};
							};
							new Thread(new Runnable() {
								public void run() {
									byte[] data = SendPost.getPropelPicByte(_register.selfintroduction);
									if(data==null){
										handler.sendEmptyMessage(-1);
										return;
									}
									// Saved before the handler is notified, so the next tap finds
									// the cached file even if this playback is skipped.
									FileHelper.saveData(Static.recordPath + fileName, data);
									Bundle b=new Bundle();
									b.putByteArray("Data", data);
									Message msg=new Message();
									msg.what=0;
									msg.setData(b);
									handler.sendMessage(msg);
								}
							}).start();
						}
					}else{
						if(isPlay==1){//中断播放
							if(speakPlay!=null){
								speakPlay.EndPlay();
							}
						}
					}
				}
			});
		}else{
			llYuyin.setVisibility(View.GONE);
			vYuyin.setVisibility(View.GONE);
		}
		//口语水平
		if(_register.selflevel>0){
			llKouyu.setVisibility(View.VISIBLE);
			vKouyu.setVisibility(View.VISIBLE);
			// selflevel is 1-based: a value of 1 picks element 0 of Static.self_lev_string, and 0
			// or less hides the row.
			tvKouyu.setText(Static.self_lev_string[_register.selflevel-1]);
		}else{
			llKouyu.setVisibility(View.GONE);
			vKouyu.setVisibility(View.GONE);
		}
		//学习目标
		if(_register.target>0){
			llMubiao.setVisibility(View.VISIBLE);
			vMubiao.setVisibility(View.VISIBLE);
			// target uses the same 1-based mapping into Static.target.
			tvMubiao.setText(Static.target[_register.target-1]);
		}else{
			llMubiao.setVisibility(View.GONE);
			vMubiao.setVisibility(View.GONE);
		}
		//爱好
		if(_register.tag!=null && !_register.tag.trim().equals("")){
			llAihao.setVisibility(View.VISIBLE);
			vAihao.setVisibility(View.VISIBLE);
			// Comma-separated tags are joined with two spaces and no trailing gap, so "a,b,c"
			// becomes "a  b  c".
			String[] tags=_register.tag.split(",");
			String str="";
			for(int i=0;i<tags.length;i++){
				if(i+1==tags.length){
					str+=tags[i];
				}else{
					str+=tags[i]+"  ";
				}
			}
			tvAihao.setText(str);
		}else{
			llAihao.setVisibility(View.GONE);
			vAihao.setVisibility(View.GONE);
		}
		//职业
		if(_register.jobName!=null && !_register.jobName.equals("")){
			llZhiye.setVisibility(View.VISIBLE);
			tvZhiye.setText(_register.jobName);
		}else{
			llZhiye.setVisibility(View.GONE);
		}
		//关注
		if(_register.sex==1){
			tvGuanzhu.setText(R.string.关注他_可继续交流);
		}else{
			tvGuanzhu.setText(R.string.关注她_可继续交流);
		}
		
		//绑定关注开关
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only flips isGuan and the switch image. Nothing is sent until the close button
				// is tapped.
				if(isGuan==true){
					isGuan=false;
					ib.setBackgroundResource(R.drawable.btnclose);
				}else{
					isGuan=true;
					ib.setBackgroundResource(R.drawable.btnopen);
				}
				
			}
		});
		//绑定关闭
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if(isGuan){
					// The analytics event id depends on the isYL extra, which defaults to false.
					if (getIntent().getBooleanExtra("isYL", false)) {
						MobclickAgent.onEvent(getApplicationContext(), "yyl_4");
					} else {
						MobclickAgent.onEvent(getApplicationContext(),
								"yzx_4");
					}
					HashMap<String, Object> pam=new HashMap<String, Object>();
					pam.put("userid", _register._id);
					HandlerEvent<Integer> handler =new HandlerEvent<Integer>() {
						public void handleMessage(HttpResult<Integer> result) {
							super.handleMessage(result);
							// A toast appears only when Result is 0 and Data is 1; other outcomes
							// stay silent. The duration 0 equals Toast.LENGTH_SHORT.
							if(result.Result==0&&result.Data.intValue()==1){
								Toast.makeText(ActEnd.this, result.Message, 0).show();
							}
						};
					};
					HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS+"Api/User/Follow", pam, handler, Integer.class);
				}
				// Finishes right after posting, without waiting for the follow response.
				finish();
				overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
			}
		});
	}
	
	protected void onResume() {
		// Fetched and rewired on each resume. The listener forwards event type 1 to
		// handler_endplay and ignores the volume and timer callbacks.
		speakPlay=Static.getSpeakPlay(this);
		//设置事件
		speakPlay.setEvent(new SpeakPlayEvent() {
			
			@Override
			public void VolumeEvent(int obj) {
				
			}
			
			@Override
			public void RecordTime(int time, int remaintime) {
				
			}

			@Override
			public void Event(int type, byte[] data) {
				if(type==1){
					handler_endplay.sendEmptyMessage(0);
				}
			}
		});
		speakPlay.setVolume(true);
		speakPlay.setVolumeTime(33);
		
		super.onResume();
	}
	
	//获取关闭语音
	private Handler handler_endplay=new Handler(){
		// Resets the bubble to stopped when the player reports an end event. It does nothing while
		// a download is in progress, so isPlay stays 2.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(vb!=null && isPlay!=2){
				vb.showClose();
				isPlay=0;
			}
		};
	};
	
	
	
	protected void onPause() {
		// Clearing isMe first makes a download that completes later skip playback. Any playback
		// under way is ended too.
		isMe=false;
		if(speakPlay!=null){
			speakPlay.EndPlay();
		}
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns false for every key without calling super, so Activity's default key handling,
		// the back key included, is not run from here.
		return false;
	}

	
	
}
