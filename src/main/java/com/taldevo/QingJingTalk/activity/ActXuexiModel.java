/*
 * Drives a sentence-practice screen for one lesson: items are loaded for the intent's "pid" and
 * the registered user's id, and each row can play a model sound, record the user, replay that
 * recording and upload it. Rows carry their own state flags (isselect, isPlaying, isMePlay,
 * isRecord, isUp), and the list adapter redraws purely from those flags, so every action mutates
 * flags and then calls notifyDataSetChanged. SpeakPlay callbacks arrive through Handlers that save
 * the recording or clear the flags. Unsubmitted recordings live under recordPath plus user id plus
 * pid plus "/merecord/" plus row index; that directory is wiped on create and on destroy.
 */
package com.taldevo.QingJingTalk.activity;

import Speak.SpeakPlay;
import Speak.SpeakPlayEvent;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.QingJingTalk.bean.PianZhangModel;
import com.taldevo.QingJingTalk.bean.XueXiModel;
import com.taldevo.QingJingTalk.bean.sound;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.fanyi.tool.FanYiTool;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.FileHelper;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import lky.activity.TalkStatic;

import weibo.DBHelper;
import weibo.Device;

/**
 * 样本练习
 */
public class ActXuexiModel extends ZuniActivity implements OnClickListener{ 
	LinearLayout llFirst;

	/**
	 * Practice items for the lesson; replaced in findView by the loaded list, and the adapter
	 * reads it directly.
	 */
	ArrayList<XueXiModel>xModels=new ArrayList<XueXiModel>();
	ListView lv;
	XuexiAdapter adapter;
	TextView tvJd;
	/**
	 * Progress strips of the currently selected row (play, record, replay), assigned in getView
	 * only when a row with isselect is drawn; the three timers grow them.
	 */
	View vPro,vPro2,vPro3;
	/**
	 * Lesson id from the intent, default 0; it is concatenated straight after the user id in every
	 * recording path.
	 */
	int pid=0;
	/**
	 * Lets the first onResume skip the redraw, since findView has just created the adapter.
	 */
	boolean isFirst=true;
	boolean isChineseVis=true;
	/**
	 * True while the auto-play chain runs; YijianPaly's completion handler reads it to decide
	 * whether to advance to the next row.
	 */
	boolean isYijianPaly=false;
	/**
	 * Whether handler_recordend writes incoming recording data to disk. Only the record button
	 * sets it true; every other action clears it first, so a recording that they cut off is
	 * dropped.
	 */
	boolean isSave=false;
	/**
	 * Index of the selected row; auto-play advances it, and finished recordings are filed under
	 * it.
	 */
	int nowPosition=0;

	Button btYj;
	Button btZ_E;
	/**
	 * msg.what is the row index: all flags are cleared on every row, that row becomes selected and
	 * nowPosition follows it. It is sent 100 ms after a row tap, once playback and recording have
	 * been stopped.
	 */
	Handler handlerSe=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			for(int j=0;j<xModels.size();j++){
				xModels.get(j).isselect=false;
				xModels.get(j).isRecord=false;
				xModels.get(j).isPlaying=false;
				xModels.get(j).isMePlay=false;
			}
			xModels.get(msg.what).isselect=true;
			nowPosition=msg.what;
			FanYiTool.closeSound();
			adapter.notifyDataSetChanged();
			
		};
	};
	View vJd;
	/**
	 * Width of the overall progress bar vJd, recalculated in update.
	 */
	LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0, Device.dip2px(2));
	/**
	 * 录音播放完毕
	 */
	private Handler handler_endplay=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			for(int i=0;i<xModels.size();i++){
				xModels.get(i).isMePlay=false;
			}
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * 录音结束句柄
	 */
	Handler handler_recordend=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			byte[]_data=msg.getData().getByteArray("Data");
			if(_data!=null){
				if(isSave){
					// The file is named by nowPosition, not by the row that started recording;
					// e.g. user id 7, pid 3, row 2 gives recordPath + "73/merecord/2".
					FileHelper.saveData(Static.recordPath+Static.getRegister(getApplicationContext())._id+pid+"/merecord/"+nowPosition, _data);
				}	
			}else{
				Toast.makeText(ActXuexiModel.this, getResources().getString(R.string.你的录音设备被占用或没有权限).toString(), 1000).show();
			}

			for(int j=0;j<xModels.size();j++){
				xModels.get(j).isRecord=false;
			}
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancelTranslation=true;
		DBHelper.init(this);
		setContentView(R.layout.z_act_xuexi);
		pid=getIntent().getIntExtra("pid", 0);	
		// Removes unsubmitted recordings left from an earlier visit, so merecord files always
		// belong to this session; a failure is ignored.
		try {
			FileHelper.deleteDirectory(Static.recordPath+Static.getRegister(getApplicationContext())._id+pid+"/merecord");
		} catch (Exception e) {
		}
		findView();
	}
	FrameLayout flRe;
	/**
	 * 寻找及初始化控件
	 */
	void findView(){
		lv=(ListView) findViewById(R.id.lv_xx);
		tvJd=(TextView) findViewById(R.id.tv_xx_jingdu); 
		btYj=(Button) findViewById(R.id.bt_xx_play);
		btZ_E=(Button) findViewById(R.id.bt_xx_z_e);
		btZ_E.setText(getText(R.string.qj_中英));
		vJd=findViewById(R.id.v_xx_progress);


		// Loads the items for this lesson and user; update then fills the "done/total" label and
		// bar before the first row is selected.
		xModels=XueXiModel.getModels(pid,Static.getRegister(getApplicationContext())._id);
		isNoOne=false;
		update();

		// Selecting row 0 makes getView publish that row's views (vPro, flRe…) on the first
		// render; an empty list leaves nothing selected.
		if(xModels.size()>0){
			xModels.get(0).isselect=true;
		}
		adapter=new XuexiAdapter();
		lv.setAdapter(adapter);


		isShowFirst();

	}
	boolean isNoOne=false;
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.leftbtn:
			onBackPressed();
			break;
		case R.id.bt_xx_play:
			// An empty list makes the auto-play button do nothing.
			boolean isover=true;

			if(xModels.size()==0){
				isover=false;
			}
			if(isover){
				// Stop branch: clears play flags on every row and closes the model sound, so the
				// pending completion callback no longer advances.
				if(isYijianPaly){
					isYijianPaly=false;
					isSave=false;
					btYj.setBackgroundResource(R.drawable.qj_play_blue);
					FanYiTool.closeSound();
					for(int i=0;i<xModels.size();i++){
						xModels.get(i).isPlaying=false;
						xModels.get(i).isMePlay=false;
					}
					adapter.notifyDataSetChanged();
				
				}else{
					
					// Start branch: stops the user's own recording or playback, then starts the
					// chain at the selected row.
					isSave=false;
					btYj.setBackgroundResource(R.drawable.qj_end);

					if(speakPlay!=null){
						speakPlay.EndRecord();
						speakPlay.EndPlay();
					}


					isYijianPaly=true;
					YijianPaly();
				

				}
			}
			break;
		case R.id.bt_xx_duihua:
			// Only continues when HttpClient.showLogin returns true. Already-matched users get a
			// toast; otherwise isTalk picks ActPVPModel, or ActYouLingModel with this pid.
			if(HttpClient.showLogin(getApplicationContext())){
				if(TalkStatic.isMatch){
					Toast.makeText(this, R.string.已在情景, 0).show();
				}else{
					if(TalkStatic.isTalk){
						startActivity(new Intent(this, ActPVPModel.class));
						overridePendingTransition(R.anim.talk_in,R.anim.talk_out);
					}else{
						Intent i=new Intent(this, ActYouLingModel.class);
						i.putExtra("pid", pid);
						startActivity(i);
						overridePendingTransition(R.anim.hor_in,R.anim.hor_out);
					}
				}

			}

			break;
		case R.id.bt_xx_z_e:
			// The button's current text is the state: "Chinese+English" switches to English only
			// with size 16, anything else switches back with size 14.
			if(btZ_E.getText().toString().equals(getText(R.string.qj_中英))){
				btZ_E.setTextSize(16);
				btZ_E.setText(getText(R.string.qj_英));
				isChineseVis=false;
			}else{
				btZ_E.setTextSize(14);
				btZ_E.setText(getText(R.string.qj_中英));
				isChineseVis=true;
			}
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
	//一键播放暂停或开始
	public void YijianPaly(){
		XueXiModel m=xModels.get(nowPosition);
		int position=nowPosition;
		for(int i=0;i<xModels.size();i++){
			xModels.get(i).isPlaying=false;
			xModels.get(i).isMePlay=false;
			xModels.get(i).isselect=false;
		}
		xModels.get(nowPosition).isselect=true;
		if(FileHelper.existFile(Static.soundPath+ImageHelper.getMD5String(m.sound+1))){
			xModels.get(position).isPlaying=true;
			// The second handler gets the sound length in msg.what (ms); it cancels all timers and
			// restarts TimeCount, ticking every 33 ms, on vPro.
			FanYiTool.startSound(m.sound, 1, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(isYijianPaly){
						// With 3 rows, finishing row 2 gives 3 == size, so nowPosition drops back
						// to 2, the chain ends and the button icon is reset.
						nowPosition++;
						if(nowPosition==xModels.size()){
							nowPosition--;
							isYijianPaly=false;
							for(int i=0;i<xModels.size();i++){
								xModels.get(i).isPlaying=false;
								xModels.get(i).isMePlay=false;
							}
							btYj.setBackgroundResource(R.drawable.qj_play_blue);
							adapter.notifyDataSetChanged();
						}else{

							YijianPaly();
						}
					}
				}
			}, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(time!=null){
						time.cancel();
					}
					if(time2!=null){
						time2.cancel();
					}
					if(time3!=null){
						time3.cancel();
					}
					params.width=0;
					vPro.setLayoutParams(params);
					time=new TimeCount(msg.what,33);
					time.start();
				}
			});	
		}
		if(adapter!=null){
			adapter.notifyDataSetChanged();
			// Scrolls the list so the row being played is in view.
			lv.setSelection(nowPosition);
		}
	}
	//提交录音
	void upload(final XueXiModel m,final int position){
		byte[] data=null;
		if(FileHelper.existFile(Static.recordPath+Static.getRegister(getApplicationContext())._id+pid+"/merecord/"+position)){
			data=FileHelper.getData(Static.recordPath+Static.getRegister(getApplicationContext())._id+pid+"/merecord/"+position);
		} 
		if(data==null){
			FileHelper.deleteFile(Static.recordPath+Static.getRegister(getApplicationContext())._id+pid+"/merecord/"+position);
			xModels.get(position).isUp=false;
			adapter.notifyDataSetChanged();
		}else{
			final byte[]_data=data;
			// GetTime's value, which TimeCount3 also uses as milliseconds, is cut to whole seconds
			// by integer division: 4500 gives 4.
			int time=SpeakPlay.GetTime(data)/1000;
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("did", m.id);
			map.put("soundsize", time);
			map.put("Sound", data);
			HandlerEvent<sound>handlev=new HandlerEvent<sound>(){
				public void handleMessage(HttpResult<sound>result) {
					super.handleMessage(result);
					if(result.Result==0){
						xModels.get(position).usersound=result.Data.sound;
						xModels.get(position).isfinish=1;
						xModels.get(position).save(Static.getRegister(getApplicationContext())._id);
						// With the merecord file gone the commit button turns disabled in getView,
						// while the renamed copy keeps the replay button visible.
						FileHelper.deleteFile(Static.recordPath+Static.getRegister(getApplicationContext())._id+pid+"/merecord/"+position);
						FileHelper.saveData(Static.recordPath+Static.getRegister(getApplicationContext())._id+pid+"/"+ImageHelper.getMD5String(xModels.get(position).usersound), _data);
						update();
						Toast.makeText(ActXuexiModel.this, result.Message, 0).show();
					}else{
						Toast.makeText(ActXuexiModel.this, result.Message, 0).show();
					}
					xModels.get(position).isUp=false;
					adapter.notifyDataSetChanged();
				}; 
			};
			HttpClient.PostData(getApplicationContext(), HttpAddress.QINGJING_DH_UPLOAD, map, handlev, sound.class);
		}
	}
	/**
	 * 更新进度等
	 */
	void update(){
		int a=0;
		for(int i=0;i<xModels.size();i++){
			if(xModels.get(i).isfinish==1){
				a++;
			}
		}
		tvJd.setText(""+a+"/"+xModels.size());
		// With no items the bar is hidden rather than sized.
		if(xModels.size()==0){
			vJd.setVisibility(View.GONE);
		}else{
			vJd.setVisibility(View.VISIBLE);
			lp.width=(int)(Device.getWidth()*((float)a/xModels.size()));
			vJd.setLayoutParams(lp);
		}
		isNoOne=true;
		PianZhangModel.saveFinish(Static.getRegister(getApplicationContext())._id, pid, a);
	}
	/**
	 * 语音播放类
	 */
	SpeakPlay speakPlay;
	@Override
	protected void onResume() {
		super.onResume(); 
		
		speakPlay=Static.getSpeakPlay(this);
		// Registered again on every resume: volume levels go to handler_recordyingliang, types 0
		// and 2 to handler_recordend, type 1 to handler_endplay.
		speakPlay.setEvent(new SpeakPlayEvent() {
			// 音量刷新
			@Override
			public void VolumeEvent(int arg0) {
				handler_recordyingliang.sendEmptyMessage(arg0);
			}

			@Override
			//事件
			public void Event(int type, byte[] data) {
				// 录音播放开始播放结束
				if (type == 0) {
					Bundle _b = new Bundle();
					_b.putByteArray("Data", data);
					Message _m = new Message();
					_m.setData(_b);
					handler_recordend.sendMessage(_m);
				} else if (type == 2) {
					Bundle _b = new Bundle();
					_b.putByteArray("Data", null);
					Message _m = new Message();
					_m.setData(_b);
					handler_recordend.sendMessage(_m);
				}

				if (type == 1) {
					handler_endplay.sendEmptyMessage(0);
				}

			}

			@Override
			public void RecordTime(int time,int remainTime) {
			}
		});
		
		speakPlay.setVolume(true);
		speakPlay.setVolumeTime(33);
		if(!isFirst){
			adapter.notifyDataSetChanged();
		}
		isFirst=false;



	}
	@Override
	protected void onPause() {
		
		// isSave is cleared before EndRecord, so a recording cut off by leaving the screen is not
		// written.
		isYijianPaly=false;
		isSave=false; 
		speakPlay.EndPlay();
		speakPlay.EndRecord();
		FanYiTool.closeSound();
		for(int i=0;i<xModels.size();i++){
			xModels.get(i).isRecord=false;
			xModels.get(i).isPlaying=false;
			xModels.get(i).isMePlay=false;
		}
		adapter.notifyDataSetChanged();
		btYj.setBackgroundResource(R.drawable.qj_play_blue);
		super.onPause();


	}
	/**
	 * 是否弹出说明
	 */
	void isShowFirst(){
		if(Static.getXuexiFirst(this)){
			Static.setXuexiFirst(this);
			llFirst=(LinearLayout) findViewById(R.id.ll_xx_first);
			Button btOk=(Button) findViewById(R.id.bt_xx_first);
			ImageView iv=(ImageView) findViewById(R.id.iv_first);
			iv.setImageResource(R.drawable.qj_xx_first);
			llFirst.setVisibility(View.VISIBLE);
			btOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					llFirst.setVisibility(View.GONE);
				}
			});
		}
	}



	/**
	 * 当前弹出框
	 */
	PopupWindow popup;
	/**
	 * popup的布局
	 */
	View popupView;
	/**
	 * Full-screen (-1 is MATCH_PARENT), non-focusable popup that closes only through its button;
	 * back is ignored while it is shown.
	 */
	void showPopup(View v){
		popupView=getLayoutInflater().inflate(R.layout.z_popup_xx_jindu, null);
		popup=new PopupWindow(popupView, -1, -1,false);
		popup.setOutsideTouchable(false);
		popup.setFocusable(false);
		Button btOk=(Button) popupView.findViewById(R.id.bt_popu_xx);
		btOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popup.dismiss();
			}
		});
		popup.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	/**
	 * Each new timer is started only after all three are cancelled, so at most one progress strip
	 * animates at a time.
	 */
	private TimeCount time;
	private TimeCount2 time2;
	private TimeCount3 time3;
	/**
	 * A single LayoutParams shared by all three progress strips; getView and each timer reset or
	 * overwrite its width.
	 */
	RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(0, Device.dip2px(2));
	/**
	 * 播放时间记时类
	 */
	class TimeCount extends CountDownTimer {  
		long all=0;
		public TimeCount(long millisInFuture, long countDownInterval) {  
			super(millisInFuture, countDownInterval);//第一个参数是总的时间，第二个是每隔多少产生一个调用  
			all=millisInFuture;
		}  

		@Override  
		public void onFinish() {  

		}  
		@Override  
		public void onTick(long millisUntilFinished){  
			params.width=(int) ((float)Device.getWidth()*(all-millisUntilFinished)/all);
			vPro.setLayoutParams(params);
		}  
	} 
	/**
	 *录音时间记时类
	 */
	class TimeCount2 extends CountDownTimer {  
		long all=0;
		public TimeCount2(long millisInFuture, long countDownInterval) {  
			super(millisInFuture, countDownInterval);//第一个参数是总的时间，第二个是每隔多少产生一个调用  
			all=millisInFuture;
		}  

		@Override  
		public void onFinish() {  

		}  
		@Override  
		public void onTick(long millisUntilFinished){  
			params.width=(int) ((float)Device.getWidth()*(all-millisUntilFinished)/all);
			vPro2.setLayoutParams(params);
		}  
	} 
	/**
	 * 试听自己录音类
	 */
	class TimeCount3 extends CountDownTimer {  
		long all=0;
		public TimeCount3(long millisInFuture, long countDownInterval) {  
			super(millisInFuture, countDownInterval);//第一个参数是总的时间，第二个是每隔多少产生一个调用  
			all=millisInFuture;
		}  

		@Override  
		public void onFinish() {  

		}  
		@Override  
		public void onTick(long millisUntilFinished){  
			params.width=(int) ((float)Device.getWidth()*(all-millisUntilFinished)/all);
			vPro3.setLayoutParams(params);
		}  
	}
	/**
	 * 此页面listadapter
	 */
	public class XuexiAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return xModels.size();
		}

		@Override
		public Object getItem(int position) {
			return xModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Rebinds a recycled row from its model flags and attaches fresh listeners that capture
		 * this position and model each time.
		 */
		@Override
		public View getView(final int position, View conView, ViewGroup parent) {
			ViewHolder vh;
			if(conView==null){
				conView=getLayoutInflater().inflate(R.layout.z_list_xuexi_model, null);
				vh=new ViewHolder();
				vh.en=(TextView) conView.findViewById(R.id.tv_en);
				vh.zh=(TextView) conView.findViewById(R.id.tv_zh);
				vh.iv=(ImageView) conView.findViewById(R.id.iv_xuexi_head);
				vh.ll=(LinearLayout) conView.findViewById(R.id.ll_xuexi);
				vh.llPay=(LinearLayout) conView.findViewById(R.id.ll_list_play);
				vh.btPlay=(Button) conView.findViewById(R.id.bt_list_play);
				vh.btRecord=(Button) conView.findViewById(R.id.bt_list_record);
				vh.btMePlay=(Button) conView.findViewById(R.id.bt_list_me_play);
				vh.btCommit=(Button) conView.findViewById(R.id.bt_list_commit);
				vh.pbC=(ProgressBar) conView.findViewById(R.id.pb_list_commit);
				vh.flRecord=(FrameLayout) conView.findViewById(R.id.fl_list_record);
				vh.vP=conView.findViewById(R.id.v_list_progress);
				vh.vP2=conView.findViewById(R.id.v_list_progress2);
				vh.vP3=conView.findViewById(R.id.v_list_progress3);
				conView.setTag(vh);
			}else{
				vh=(ViewHolder) conView.getTag();
			}
			final XueXiModel model=xModels.get(position);
			if(model.isfinish==1){
				vh.ll.setBackgroundResource(R.drawable.bt_bg_xuexi_model_finish);
			}else{
				vh.ll.setBackgroundResource(R.drawable.bt_bg_xuexi_model);
			}
			vh.en.setText(model.Contenten);

			// Resets the shared width on vPro, which is the selected row's strip and not
			// necessarily this row's.
			if(model.isPlaying){
				vh.btPlay.setBackgroundResource(R.drawable.qj_end);
				params.width=0;
				vPro.setLayoutParams(params);
				vh.vP.setVisibility(View.VISIBLE);
			}else{
				vh.btPlay.setBackgroundResource(R.drawable.qj_play);
				vh.vP.setVisibility(View.INVISIBLE);
			}

			// Replay and commit appear when either a pending merecord file or an uploaded copy
			// exists locally.
			if(FileHelper.existFile(Static.recordPath+Static.getRegister(getApplicationContext())._id+pid+"/merecord/"+position)
					||FileHelper.existFile(Static.recordPath+Static.getRegister(getApplicationContext())._id+pid+"/"+ImageHelper.getMD5String(xModels.get(position).usersound))){
				vh.btMePlay.setVisibility(View.VISIBLE);
				if(model.isMePlay){
					params.width=0;
					vPro3.setLayoutParams(params);
					vh.vP3.setVisibility(View.VISIBLE);
					vh.btMePlay.setText(getString(R.string.qj_停止));
					vh.btMePlay.setTextColor(Color.parseColor("#fc5a34"));
					vh.btMePlay.setBackgroundResource(R.drawable.bg_bt_stop);
				}else{
					vh.vP3.setVisibility(View.GONE);

					vh.btMePlay.setText(getString(R.string.qj_播放));
					vh.btMePlay.setTextColor(Color.parseColor("#4c4c4c"));
					vh.btMePlay.setBackgroundResource(R.drawable.bg_bt_play);
				}
				vh.btCommit.setVisibility(View.VISIBLE);
			}else{
				vh.btMePlay.setVisibility(View.GONE);
				vh.btCommit.setVisibility(View.GONE);
			}

			vh.btCommit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Clickability encodes whether a pending recording exists (set below); isUp
					// blocks a second upload while one is running.
					if(((Button)arg0).isClickable()){
						if(!model.isUp){
							xModels.get(position).isUp=true;
							//提交录音
							upload(model,position);
							notifyDataSetChanged();
						}
					}

				}
			});
			// Commit is enabled only for a pending, not yet uploaded recording.
			if(FileHelper.existFile(Static.recordPath+Static.getRegister(getApplicationContext())._id+pid+"/merecord/"+position)){
				vh.btCommit.setBackgroundResource(R.drawable.bg_bt_commit);
				vh.btCommit.setTextColor(Color.parseColor("#f9842c"));
				vh.btCommit.setClickable(true);
			}else{
				vh.btCommit.setBackgroundResource(R.drawable.bg_bt_commited);
				vh.btCommit.setTextColor(Color.parseColor("#cccccc"));
				vh.btCommit.setClickable(false);
			}

			// While uploading, the progress bar replaces the commit button.
			if(model.isUp){
				vh.pbC.setVisibility(View.VISIBLE);
				vh.btCommit.setVisibility(View.GONE);
				vh.btCommit.setClickable(false);
			}else{
				vh.pbC.setVisibility(View.GONE);
				if(FileHelper.existFile(Static.recordPath+Static.getRegister(getApplicationContext())._id+pid+"/merecord/"+position)||FileHelper.existFile(Static.recordPath+Static.getRegister(getApplicationContext())._id+pid+"/"+ImageHelper.getMD5String(xModels.get(position).usersound))){
					vh.btMePlay.setVisibility(View.VISIBLE);
					
				}else{
					vh.btCommit.setVisibility(View.GONE);
				}

			}

			// Replay prefers the pending recording over the uploaded copy and toggles: a second
			// tap calls EndPlay, and the resulting type 1 event clears isMePlay.
			vh.btMePlay.setOnClickListener(new OnClickListener() {
				//点击开始播放自己文件夹的录音
				@Override
				public void onClick(View arg0) {
					isSave=false;
					isYijianPaly=false;
					FanYiTool.closeSound();
					if(!model.isMePlay){
						btYj.setBackgroundResource(R.drawable.qj_play_blue);
						if(speakPlay!=null){
							speakPlay.EndRecord();
						}
						byte[]data=null;
						if(FileHelper.existFile(Static.recordPath+Static.getRegister(getApplicationContext())._id+pid+"/merecord/"+position)){
							data=FileHelper.getData(Static.recordPath+Static.getRegister(getApplicationContext())._id+pid+"/merecord/"+position);
						}else{
							data=FileHelper.getData(Static.recordPath+Static.getRegister(getApplicationContext())._id+pid+"/"+ImageHelper.getMD5String(xModels.get(position).usersound));
						}
						if(data!=null){
							speakPlay.Play(data);
							for(int i=0;i<xModels.size();i++){
								xModels.get(i).isPlaying=false;
								xModels.get(i).isMePlay=false;
							}
							xModels.get(position).isMePlay=true;
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
							if(time!=null){
								time.cancel();
							}
							if(time2!=null){
								time2.cancel();
							}
							if(time3!=null){
								time3.cancel();
							}
							// The replay strip runs for the recording's length from GetTime.
							time3=new TimeCount3(SpeakPlay.GetTime(data),33);
							time3.start();  
						}
					}else{
						if(speakPlay!=null){
							speakPlay.EndPlay();
						}
					}
				}
			});

			if(model.isRecord){
				vh.vP2.setVisibility(View.VISIBLE);
				vh.flRecord.setVisibility(View.VISIBLE);
			}else{
				vh.flRecord.setVisibility(View.GONE);
				vh.vP2.setVisibility(View.GONE);
			}
			if(isChineseVis){
				vh.zh.setVisibility(View.VISIBLE);
				vh.zh.setText(model.Contentzh);
			}else{
				vh.zh.setVisibility(View.GONE);
			}
			ImageHelper.downImageFullView(vh.iv, model.photo, R.drawable.default_head, ImageTarget);
			// The selected row publishes its views to flRe, vPro, vPro2 and vPro3, so the timers
			// and the volume handler draw into that row.
			if(model.isselect){
				flRe=vh.flRecord;
				vh.ll.setSelected(true);
				vh.llPay.setVisibility(View.VISIBLE);
				vPro=vh.vP;
				vPro2=vh.vP2;
				vPro3=vh.vP3;
			}else{  
				vh.ll.setSelected(false);
				vh.llPay.setVisibility(View.GONE);
			}

			vh.ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Taps are ignored during auto-play, and tapping the already selected row does
					// nothing.
					if(isYijianPaly){

					}else{
						if(!view.isSelected()){
							isSave=false;
							if(speakPlay!=null){
								speakPlay.EndPlay();
								speakPlay.EndRecord();
							}
							handlerSe.sendEmptyMessageDelayed(position,100);
						}
					}

				}
			});
			//开始播放其他人录音
			vh.btPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					isSave=false;
					isYijianPaly=false;
					// Start branch: clears all play flags, stops the user's recording and
					// playback, then plays the cached model sound; its completion handler clears
					// the flags again.
					if(!model.isPlaying){
						for(int i=0;i<xModels.size();i++){
							xModels.get(i).isPlaying=false;
							xModels.get(i).isMePlay=false;
						}
						if(speakPlay!=null){
							speakPlay.EndRecord();
							speakPlay.EndPlay(false);
						}

						if(FileHelper.existFile(Static.soundPath+ImageHelper.getMD5String(model.sound+1))){
							xModels.get(position).isPlaying=true;
							FanYiTool.startSound(model.sound, 1, new Handler(){
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);

									for(int i=0;i<xModels.size();i++){
										xModels.get(i).isPlaying=false;
										xModels.get(i).isMePlay=false;
									}
									adapter.notifyDataSetChanged();
								}
							}, new Handler(){
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									if(time!=null){
										time.cancel();
									}
									if(time2!=null){
										time2.cancel();
									}
									if(time3!=null){
										time3.cancel();
									}
									params.width=0;
									vPro.setLayoutParams(params);
									time=new TimeCount(msg.what,33);
									time.start();
								}
							});
						}
					}else{
						// Stop branch: closes the model sound and resets the auto-play icon.
						if(model.isPlaying){
							for(int i=0;i<xModels.size();i++){
								xModels.get(i).isPlaying=false;
								xModels.get(i).isMePlay=false;
							}
							FanYiTool.closeSound();
							btYj.setBackgroundResource(R.drawable.qj_play_blue);
						}
					}
					adapter.notifyDataSetChanged();
				}
			});
			//点击开始录音开始录音
			vh.btRecord.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					isYijianPaly=false;
					for(int i=0;i<xModels.size();i++){
						xModels.get(i).isPlaying=false;
					}
					FanYiTool.closeSound();
					btYj.setBackgroundResource(R.drawable.qj_play_blue);
					adapter.notifyDataSetChanged();
					// Second tap while recording: isSave stays true and EndRecord makes SpeakPlay
					// deliver the data, which handler_recordend saves under nowPosition.
					if(model.isRecord){
						isSave=true;
						try{
							speakPlay.EndRecord();
						}catch(Exception e){};
					}else{
						// First tap: the volume meter flRe starts at height 0 at the bottom, and
						// TimeCount2 runs for the row's maximum length, e.g. maxsecond 15 gives
						// 15000 ms for both the strip and the recording limit.
						isSave=true;
						model.isRecord=true;
						flRe.setVisibility(View.VISIBLE);
						_lpLayoutParams.height=0;
						_lpLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
						flRe.setLayoutParams(_lpLayoutParams);
						vPro2.setVisibility(View.VISIBLE);
						params.width=0;
						vPro2.setLayoutParams(params);
						if(time!=null){
							time.cancel();
						}
						if(time2!=null){
							time2.cancel();
						}
						if(time3!=null){
							time3.cancel();
						}
						time2=new TimeCount2(model.maxsecond*1000,33);
						time2.start(); 
						if(speakPlay!=null){
							speakPlay.EndPlay();
						}
						try{
							speakPlay.Record(model.maxsecond*1000);
						}catch(Exception e){};
					}
				}

			});
			return conView;
		}


		class ViewHolder{
		                                                           
			TextView en,zh;
			ImageView iv;
			RelativeLayout re;
			LinearLayout ll,llPay;FrameLayout flRecord;
			ProgressBar pbC;
			Button btPlay,btRecord,btMePlay,btCommit;
			View vP,vP2,vP3;
		}

	}
	/**
	 * 录音幅度图
	 */
	int RecordHeight=0;
	/**
	 * Volume meter box, 64 dp wide; its height follows the volume level.
	 */
	RelativeLayout.LayoutParams _lpLayoutParams=new RelativeLayout.LayoutParams(Device.dip2px(64),0);
	/**
	 * 录音幅度取值
	 */
	Handler handler_recordyingliang=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int a=new Random().nextInt(10)+10;
			if(msg.what<10){
				msg.what+=a;
			}
			RecordHeight=msg.what;
			_lpLayoutParams.height=Device.dip2px(64)*RecordHeight/100;
			_lpLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
			flRe.setLayoutParams(_lpLayoutParams);
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels any running timer and deletes unsubmitted recordings, so they never outlive the
		// screen.
		super.onDestroy();
		if(time!=null){
			time.cancel();
		}
		if(time2!=null){
			time2.cancel();
		}
		if(time3!=null){
			time3.cancel();
		}
		try {
			FileHelper.deleteDirectory(Static.recordPath+Static.getRegister(getApplicationContext())._id+pid+"/merecord");
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the guide overlay or the popup is visible; otherwise the screen
		// closes with the return animation.
		if(llFirst!=null&&llFirst.isShown()){

		}else if(popupView!=null&&popupView.isShown()){

		}else{
			finish();
			overridePendingTransition(R.anim.hor_back_in,R.anim.hor_back_out);
		}
	}

}
