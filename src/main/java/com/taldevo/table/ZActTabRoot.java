/*
 * Hosts the main screen as four tabs, each running its own activity, and keeps the bottom bar's
 * icons, colours and badges in step with the selected tab and shared static state. onCreate builds
 * the tabs and the tab-change listener. onResume re-reads the stored update settings and installs
 * handlers that other code can post to. It also starts or stops 100 ms timers that pulse the talk
 * and matching banners, and onPause cancels those timers and drops the handlers. Version results
 * are saved in the update settings, so a later resume can reopen the notice without a new request,
 * and the back key sends the task to the background instead of finishing.
 */
package com.taldevo.table;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.QingJingTalk.activity.ActPVPModel;
import com.taldevo.QingJingTalk.activity.ActQingjingTalk;
import com.taldevo.QingJingTalk.bean.PVPModel;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.common.CommonFunctions;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.http.VersionInforReult;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.socket.tcp.SocketTcpClient;
import com.taldevo.weibo.activity.ActPengyouquan;
import com.taldevo.weibo.common.WeiBoTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import lky.activity.TalkStatic;

import weibo.DBHelper;

public class ZActTabRoot extends ZBaseTabActivity {
	private TabHost tabHost;

	private ImageView ivYyj;
	private ImageView ivGc;
	private ImageView ivLianxi;
	private ImageView ivMore;

	private TextView tvYyj;
	private TextView tvGc;
	private TextView tvLianxi;
	private TextView tvMore;

	/**
	 * Public static view, set in findView; visible when an update is flagged or the fan count is
	 * positive.
	 */
	public static TextView tvMoreNum;
	private TextView tvLianxiNum;
	public static TextView tvYyjNum;

	public static LinearLayout ll_toYuliao;
	public static RelativeLayout re_Peidui;
	ImageView ivEndPeidui;

	TextView talkText;

	/**
	 * These flags record whether the timed analytics event for tab a (zgn_1) or tab b (zgn_2) is
	 * open, so each begin is paired with one end on tab change or destroy.
	 */
	boolean isQJ = false;
	boolean isPY = false;

	boolean isFirst = true;

	/**
	 * Default texts for the static notifiNoLuyinQx; they are replaced with the localized resources
	 * in onCreate and onNewIntent.
	 */
	private static String 录音权限提示 = "录音权限提示";
	private static String 你的录音设备被占用或没有权限 = "你的录音设备被占用或没有权限";
	private static String 确定 = "确定";

	@Override
	protected void onNewIntent(Intent intent) {
		// The strings are refreshed first; then an intent with Exit=true finishes this activity
		// and ends the process, and any other intent goes on to the superclass.
		录音权限提示 = getText(R.string.录音权限提示).toString();
		你的录音设备被占用或没有权限 = getText(R.string.你的录音设备被占用或没有权限).toString();
		确定 = getText(R.string.确定).toString();
		if (intent.getBooleanExtra("Exit", false)) {
			this.finish();
			System.exit(0);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		录音权限提示 = getText(R.string.录音权限提示).toString();
		你的录音设备被占用或没有权限 = getText(R.string.你的录音设备被占用或没有权限).toString();
		确定 = getText(R.string.确定).toString();
		setContentView(R.layout.z_table_root);

		DBHelper.init(ZActTabRoot.this);// 初始化微博数据库
		WeiBoTool.Init(ZActTabRoot.this);
		// Failures here are swallowed, so the tab screen is still built if MessageHelper or
		// preference setup throws.
		try {
			MessageHelper.Init(getApplicationContext());
			com.taldevo.model.Static.initAllSharedPreferences(getApplicationContext());
		} catch (Exception e) {
		}
		tabHost = getTabHost();
		// Tab ids a to d sit at indexes 0 to 3; onTabChanged matches on the ids and onTabClick
		// selects by index, so both must change together.
		tabHost.addTab(tabHost.newTabSpec("a").setIndicator("0").setContent(new Intent(this, ActQingjingTalk.class)));
		tabHost.addTab(tabHost.newTabSpec("b").setIndicator("1").setContent(new Intent(this, ActPengyouquan.class)));
		tabHost.addTab(tabHost.newTabSpec("c").setIndicator("2").setContent(new Intent(this, ZActLianXiMove.class)));
		tabHost.addTab(tabHost.newTabSpec("d").setIndicator("3").setContent(new Intent(this, ZActMore.class)));
		// findView must run before any tab change, because setDefault and the listener use the
		// views it assigns.
		findView();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Resets all four tabs to normal, ends any open timed event, then highlights only
				// the newly selected tab and begins its event for a or b.
				setDefault();
				try {
					if (isQJ) {
						isQJ = false;
						MobclickAgent.onEventEnd(ZActTabRoot.this, "zgn_1");
					}
					if (isPY) {
						isPY = false;
						MobclickAgent.onEventEnd(ZActTabRoot.this, "zgn_2");
					}
				} catch (Exception e) {
				}
				if (tabId.equals("a")) {
					MobclickAgent.onEventBegin(ZActTabRoot.this, "zgn_1");
					isQJ = true;
					ivYyj.setImageResource(R.drawable.z_table_lky_selected);
					tvYyj.setTextColor(getResources().getColor(R.color.color_table_bottom_text_select));
				} else if (tabId.equals("b")) {
					MobclickAgent.onEventBegin(ZActTabRoot.this, "zgn_2");
					isPY = true;
					ivGc.setImageResource(R.drawable.z_table_syq_selected);
					tvGc.setTextColor(getResources().getColor(R.color.color_table_bottom_text_select));
				} else if (tabId.equals("c")) {
					ivLianxi.setImageResource(R.drawable.z_table_lianxi_selected);
					tvLianxi.setTextColor(getResources().getColor(R.color.color_table_bottom_text_select));
				} else if (tabId.equals("d")) {
					ivMore.setImageResource(R.drawable.z_table_me_selected);
					tvMore.setTextColor(getResources().getColor(R.color.color_table_bottom_text_select));
				}
			}
		});
		// Tab 0 is already current after the first addTab, so setCurrentTab(0) does not fire the
		// listener and the zgn_1 event is begun here by hand.
		try {
			MobclickAgent.onEventBegin(ZActTabRoot.this, "zgn_1");
			isQJ = true;
		} catch (Exception e) {
		}
		tabHost.setCurrentTab(0);

	}

	/**
	 * 请求版本更新信息
	 */
	public void update() {
		// Sends an empty parameter map; only result codes 301 to 304 reach UpdateChuLi, and any
		// other code leaves the stored settings untouched.
		HashMap<String, Object> map = new HashMap<String, Object>();
		HandlerEvent<VersionInforReult> handEv = new HandlerEvent<VersionInforReult>() {
			@Override
			public void handleMessage(final HttpResult<VersionInforReult> result) {
				super.handleMessage(result);
				switch (result.Result) {
				case 301:
				case 302:
				case 303:
				case 304:
					UpdateChuLi(result.Result, result.Data);
					break;
				}
			}
		};
		HttpClient.PostData(getApplicationContext(), HttpAddress.VERSION_UPDATE, map, handEv, VersionInforReult.class);
	}

	/**
	 * Codes 302, 303 and 304 take the first branch: 304 sets isMore and zeroes the stored check
	 * time, 302 and 303 clear isMore. Code 301 clears every update flag and the download folder.
	 * Example: stored VerCode 5, server VerCode 6 and code 303 set isUpdate and
	 * isOpenUpdateDialog, zero overedLoad and delete the folder. If the installed version is below
	 * 6 and no dialog is showing, the notice then opens.
	 */
	private void UpdateChuLi(int resultCode, VersionInforReult versionresult) {
		if (resultCode == 302 || resultCode == 303 || resultCode == 304) {
			if (resultCode == 304) {
				Static.getUpdateSetting(this).edit().putBoolean("isMore", true).commit();
				SharedPreferences sp = getSharedPreferences("update", Context.MODE_PRIVATE);
				sp.edit().putLong("Time", 0).commit();
			} else {
				Static.getUpdateSetting(this).edit().putBoolean("isMore", false).commit();
			}
			// Compared with the VerCode saved at the end of the previous call, so the flags are
			// reset and the folder deleted once for each new server version.
			int last_verCode = Static.getUpdateSetting(this).getInt("VerCode", 0);
			if (last_verCode < versionresult.VerCode) {
				Static.getUpdateSetting(this).edit().putBoolean("isUpdate", true).commit();
				if (resultCode == 302) {
					Static.getUpdateSetting(this).edit().putBoolean("isOpenUpdateDialog", false).commit();
				} else {
					Static.getUpdateSetting(this).edit().putBoolean("isOpenUpdateDialog", true).commit();
				}
				Static.getUpdateSetting(this).edit().putLong("overedLoad", 0).commit();
				CommonFunctions.delFolder(Static.US_SD卡存储路径);
			}
			// Only the four fields the notice uses are copied into the new object.
			if ((Static.getUpdateSetting(this).getBoolean("isOpenUpdateDialog", false) || Static.getUpdateSetting(this).getBoolean("isMore", false)) && versionresult.VerCode > Static.getVersionCode(ZActTabRoot.this)) {
				if (!CommonFunctions.isShowing()) {
					VersionInforReult version = new VersionInforReult();
					version.Description = versionresult.Description;
					version.Url = versionresult.Url;
					version.VerName = versionresult.VerName;
					version.VerCode = versionresult.VerCode;
					CommonFunctions.showDialogNotifi(ZActTabRoot.this, version);
				}
			}
		} else {
			Static.getUpdateSetting(ZActTabRoot.this).edit().putBoolean("isMore", false).commit();
			Static.getUpdateSetting(ZActTabRoot.this).edit().putBoolean("isUpdate", false).commit();
			Static.getUpdateSetting(ZActTabRoot.this).edit().putLong("overedLoad", 0).commit();
			Static.getUpdateSetting(ZActTabRoot.this).edit().putBoolean("isOpenUpdateDialog", false).commit();
			CommonFunctions.delFolder(Static.US_SD卡存储路径);
		}
		// Saved for every handled code, 301 included, so onResume can rebuild the notice from
		// preferences alone.
		Static.getUpdateSetting(this).edit().putString("Description", versionresult.Description).commit();
		Static.getUpdateSetting(this).edit().putString("Updateurl", versionresult.Url).commit();
		Static.getUpdateSetting(this).edit().putString("VerName", versionresult.VerName).commit();
		Static.getUpdateSetting(this).edit().putInt("VerCode", versionresult.VerCode).commit();
	}

	/**
	 * Binds the bar views and wires the two banners. The end-match button resets the TalkStatic
	 * flags, hides both banners and sends a cancel request. Its reply shows ll_qj_peidui again
	 * only when the current activity is ActQingjingTalk and contains that view.
	 */
	void findView() {
		ivYyj = (ImageView) findViewById(R.id.iv_yyj);
		ivGc = (ImageView) findViewById(R.id.iv_lky);
		ivLianxi = (ImageView) findViewById(R.id.iv_lianxi);
		ivMore = (ImageView) findViewById(R.id.iv_more);
		tvYyj = (TextView) findViewById(R.id.tv_yyj);
		tvGc = (TextView) findViewById(R.id.tv_lky);
		tvLianxi = (TextView) findViewById(R.id.tv_lianxi);
		tvMore = (TextView) findViewById(R.id.tv_more);
		tvYyjNum = (TextView) findViewById(R.id.tv_yyj_num);
		tvYyjNum.setVisibility(View.GONE);

		tvLianxiNum = (TextView) findViewById(R.id.tv_lianxi_num);
		tvMoreNum = (TextView) findViewById(R.id.tv_more_num);

		ll_toYuliao = (LinearLayout) findViewById(R.id.ll_click_to_yuliao);

		re_Peidui = (RelativeLayout) findViewById(R.id.re_onpeidui);
		ivEndPeidui = (ImageView) findViewById(R.id.bt_endpeidui);

		talkText = (TextView) findViewById(R.id.tv_table_yuliao_text);

		ivEndPeidui.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				TalkStatic.isTalk = false;
				TalkStatic.isMatch = false;
				TalkStatic.isEnd = true;
				re_Peidui.setVisibility(View.GONE);
				ll_toYuliao.setVisibility(View.GONE);
				try {
					MobclickAgent.onEventEnd(ZActTabRoot.this, "lky_6");
				} catch (Exception e) {
				}
				PVPModel.downloadPeiDuiCancle(ZActTabRoot.this, new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						if (ZuniActivity.activity_now == null)
							return;
						if (ZuniActivity.activity_now != null && ZuniActivity.activity_now.getComponentName().getClassName().equals("com.taldevo.QingJingTalk.activity.ActQingjingTalk") && ZuniActivity.activity_now.findViewById(R.id.ll_qj_peidui) != null)
							ZuniActivity.activity_now.findViewById(R.id.ll_qj_peidui).setVisibility(View.VISIBLE);
					};
				});

			}
		});
		ll_toYuliao.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				startActivity(new Intent(ZActTabRoot.this, ActPVPModel.class));
				overridePendingTransition(R.anim.talk_in, R.anim.talk_out);
			}

		});
	}

	/**
	 * Reads every ID from T_PeiZi in cursor order; an empty table gives an empty list, and the
	 * cursor is closed after the loop.
	 */
	public ArrayList<Integer> getPeiZ() {
		Cursor cs = DBHelper.getDatabase().rawQuery("select ID from T_PeiZi", null);
		ArrayList<Integer> its = new ArrayList<Integer>();
		while (cs.moveToNext()) {
			int i = cs.getInt(0);
			its.add(i);
		}
		cs.close();
		return its;
	}

	/**
	 * A missing HD<id> key and a read error both count as true, so an id never recorded shows a
	 * dot.
	 */
	boolean getHongDian(int id) {
		boolean is = true;
		try {
			is = getSharedPreferences("YYJHD", MODE_PRIVATE).getBoolean("HD" + id, true);
		} catch (Exception e) {
		}
		return is;
	}

	/**
	 * Returns true at the first id from T_PeiZi whose dot flag is set; an empty table gives false.
	 */
	boolean getHd() {
		boolean is = false;
		ArrayList<Integer> its = getPeiZ();
		for (int i = 0; i < its.size(); i++) {
			if (getHongDian(its.get(i))) {
				is = true;
				break;
			}
		}
		return is;
	}

	Handler yuliaoHandler;

	/**
	 * netHandler is set in onResume and cleared in onDestroy; peiduiHandler is rebuilt in onResume
	 * and cleared in onPause.
	 */
	public static Handler netHandler;
	public static Handler peiduiHandler;
	public static Timer peiduiTimer;

	/**
	 * Each message paints re_Peidui with TalkStatic.topAlpha2 as alpha, then steps it by
	 * topAlphaType2, flipping direction at 0 and 255. Example: alpha 250 with step 10 paints 250
	 * and moves to 260. The next message clamps to 255, flips the step to -10, paints 255 and
	 * moves to 245.
	 */
	public static void initPeidui() {
		peiduiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (re_Peidui != null) {
					if (TalkStatic.topAlpha2 >= 255) {
						TalkStatic.topAlpha2 = 255;
						TalkStatic.topAlphaType2 = -TalkStatic.topAlphaType2;
					}
					if (TalkStatic.topAlpha2 <= 0) {
						TalkStatic.topAlpha2 = 0;
						TalkStatic.topAlphaType2 = -TalkStatic.topAlphaType2;
					}
					re_Peidui.setBackgroundColor(Color.argb(TalkStatic.topAlpha2, 205, 185, 73));
					TalkStatic.topAlpha2 += TalkStatic.topAlphaType2;
				}
			}
		};

	}

	/**
	 * Creates a single 100 ms timer only if none exists; its background thread just posts to
	 * peiduiHandler, so initPeidui must run first or the tick finds a null handler.
	 */
	public static void initpeiduiTimer() {
		if (peiduiTimer == null) {
			peiduiTimer = new Timer();
			peiduiTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					peiduiHandler.sendEmptyMessage(0);
				}
			}, 0, 100);
		}
	}

	/**
	 * Per-instance timer driving yuliaoHandler; it is non-null only while the talk banner is
	 * pulsing.
	 */
	Timer yuliaoTimer;

	public static boolean isDownload;

	@Override
	protected void onResume() {
		super.onResume();
		// Only the day-of-month of now and of the last saved check are compared; when they differ,
		// a request is sent and the current time saved.
		SharedPreferences sp = getSharedPreferences("update", Context.MODE_PRIVATE);
		long time = sp.getLong("Time", 0);
		Date cur_d = new Date(System.currentTimeMillis());// 获取当前时间
		int day1 = cur_d.getDate();
		Date oldDate = new Date(time);
		int day2 = oldDate.getDate();
		if (day1 != day2) {// 隔天自动更新
			update();
			sp.edit().putLong("Time", System.currentTimeMillis()).commit();
		}
		// Reopens the notice on each resume while flagged, using the values UpdateChuLi stored.
		if ((Static.getUpdateSetting(this).getBoolean("isOpenUpdateDialog", false) || Static.getUpdateSetting(this).getBoolean("isMore", false)) && Static.getUpdateSetting(this).getInt("VerCode", 0) > Static.getVersionCode(ZActTabRoot.this)) {
			if (!CommonFunctions.isShowing()) {
				VersionInforReult version = new VersionInforReult();
				version.Description = Static.getUpdateSetting(this).getString("Description", "");
				version.Url = Static.getUpdateSetting(this).getString("Updateurl", "");
				version.VerName = Static.getUpdateSetting(this).getString("VerName", "");
				version.VerCode = Static.getUpdateSetting(this).getInt("VerCode", 0);
				CommonFunctions.showDialogNotifi(ZActTabRoot.this, version);
			}
		}

		// fengSiTabHandler below repeats this rule whenever MessageHelper posts to it.
		if (Static.getUpdateSetting(this).getBoolean("isUpdate", false) || MessageHelper.getFengSiNum(this) > 0) {
			tvMoreNum.setVisibility(View.VISIBLE);
		} else {
			tvMoreNum.setVisibility(View.GONE);
		}
		MessageHelper.fengSiTabHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int fenSiNum = MessageHelper.getFengSiNum(ZActTabRoot.this);
				if (fenSiNum > 0) {
					tvMoreNum.setVisibility(View.VISIBLE);
				} else {
					if (Static.getUpdateSetting(ZActTabRoot.this).getBoolean("isUpdate", false)) {
						if (tvMoreNum != null)
							tvMoreNum.setVisibility(View.VISIBLE);
					} else {
						if (tvMoreNum != null)
							tvMoreNum.setVisibility(View.GONE);
					}
				}
			}
		};
		// A count from 1 to 99 shows as digits, 100 or more as "..", and 0 or less hides the
		// badge; the same rule runs again below on resume.
		MessageHelper.tabHostHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int messageNum = MessageHelper.getMessageNum(ZActTabRoot.this);
				if (messageNum > 0 && messageNum < 100) {
					tvLianxiNum.setVisibility(View.VISIBLE);
					tvLianxiNum.setText(String.valueOf(messageNum));
				} else if (messageNum >= 100) {
					tvLianxiNum.setVisibility(View.VISIBLE);
					tvLianxiNum.setText("..");
				} else {
					tvLianxiNum.setVisibility(View.GONE);
				}
			}
		};
		netHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A status of 2 hides the network notice; any other value shows it.
				if (SocketTcpClient.isConnect() == 2) {
					findViewById(R.id.tv_net).setVisibility(View.GONE);
				} else {
					findViewById(R.id.tv_net).setVisibility(View.VISIBLE);
				}
			}
		};
		// Same pulse as initPeidui but on ll_toYuliao with topAlpha and topAlphaType, also
		// resetting the banner text on every tick.
		yuliaoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (ll_toYuliao != null) {
					talkText.setText(R.string.正在语聊_点此进入);
					if (TalkStatic.topAlpha >= 255) {
						TalkStatic.topAlpha = 255;
						TalkStatic.topAlphaType = -TalkStatic.topAlphaType;
					}
					if (TalkStatic.topAlpha <= 0) {
						TalkStatic.topAlpha = 0;
						TalkStatic.topAlphaType = -TalkStatic.topAlphaType;
					}
					ll_toYuliao.setBackgroundColor(Color.argb(TalkStatic.topAlpha, 255, 138, 0));
					TalkStatic.topAlpha += TalkStatic.topAlphaType;
				}
			}
		};
		// The handlers above are rebuilt first because onPause nulls them; the talk banner pulses
		// only while TalkStatic.isTalk, otherwise its timer is cancelled and the banner hidden.
		if (TalkStatic.isTalk) {
			ll_toYuliao.setVisibility(View.VISIBLE);
			if (yuliaoTimer == null) {
				yuliaoTimer = new Timer();
				yuliaoTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						yuliaoHandler.sendEmptyMessage(0);
					}
				}, 0, 100);
			}
		} else {
			if (yuliaoTimer != null) {
				yuliaoTimer.cancel();
				yuliaoTimer = null;
			}
			ll_toYuliao.setVisibility(View.GONE);
		}
		// initPeidui runs before initpeiduiTimer so the first tick finds a handler.
		initPeidui();
		if (TalkStatic.isMatch) {
			re_Peidui.setVisibility(View.VISIBLE);
			initpeiduiTimer();
		} else {
			re_Peidui.setVisibility(View.GONE);
			if (peiduiTimer != null) {
				peiduiTimer.cancel();
				peiduiTimer = null;
			}
		}

		// The message badge shows only for a logged-in user; an error while reading the count
		// leaves the badge as it was.
		if (HttpClient.getIsLogin(getApplicationContext())) {
			try {
				int messageNum = MessageHelper.getMessageNum(this);
				if (messageNum > 0 && messageNum < 100) {
					tvLianxiNum.setVisibility(View.VISIBLE);
					tvLianxiNum.setText(String.valueOf(messageNum));
				} else if (messageNum >= 100) {
					tvLianxiNum.setVisibility(View.VISIBLE);
					tvLianxiNum.setText("..");
				} else {
					tvLianxiNum.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
		} else {
			tvLianxiNum.setVisibility(View.GONE);
		}

		// isFirstResume makes the recording notice check run only on this instance's first resume.
		if (isFirstResume) {
			firstCome();
			isFirstResume = false;
		}
	}

	@Override
	protected void onPause() {
		// Both timers are cancelled before their handlers are nulled, and the MessageHelper
		// handlers are dropped so nothing updates this screen while it is paused.
		super.onPause();
		if (yuliaoTimer != null) {
			yuliaoTimer.cancel();
			yuliaoTimer = null;
		}
		if (peiduiTimer != null) {
			peiduiTimer.cancel();
			peiduiTimer = null;
		}
		yuliaoHandler = null;
		peiduiHandler = null;
		MessageHelper.tabHostHandler = null;
		MessageHelper.fengSiTabHandler = null;
	}

	/**
	 * 初始化TabBar标签颜色及选择状态
	 */
	void setDefault() {
		ivYyj.setImageResource(R.drawable.z_table_lky);
		ivGc.setImageResource(R.drawable.z_table_syq);
		ivLianxi.setImageResource(R.drawable.z_table_lianxi);
		ivMore.setImageResource(R.drawable.z_table_me);
		tvYyj.setTextColor(getResources().getColor(R.color.color_table_bottom_text_normal));
		tvGc.setTextColor(getResources().getColor(R.color.color_table_bottom_text_normal));
		tvLianxi.setTextColor(getResources().getColor(R.color.color_table_bottom_text_normal));
		tvMore.setTextColor(getResources().getColor(R.color.color_table_bottom_text_normal));
	}

	/**
	 * Table切换响应
	 * 
	 * @param v
	 */
	public void onTabClick(View v) {
		// Buttons map to tab indexes: table_syq to 0, table_lky to 1, table_lianxi to 2 and
		// table_more to 3; indexes 1 and 2 are selected only when showLogin returns true.
		switch (v.getId()) {
		case R.id.table_syq:
			tabHost.setCurrentTab(0);
			break;
		case R.id.table_lianxi:
			MobclickAgent.onEvent(ZActTabRoot.this, "zcd_2");
			if (HttpClient.showLogin(getApplicationContext()))
				tabHost.setCurrentTab(2);
			break;
		case R.id.table_lky:
			MobclickAgent.onEvent(ZActTabRoot.this, "zcd_1");
			if (HttpClient.showLogin(getApplicationContext()))
				tabHost.setCurrentTab(1);
			break;
		case R.id.table_more:
			MobclickAgent.onEvent(ZActTabRoot.this, "zcd_3");
			tabHost.setCurrentTab(3);
			break;
		}
	}

	/**
	 * Acts only when Static.录音权限 is 1 and resets it to 0, so each raised flag builds the dialog
	 * once; its button only dismisses it.
	 */
	public static void notifiNoLuyinQx(Context cont) {
		if (Static.录音权限 == 1) {
			Static.录音权限 = 0;
			final Mydialog mydialog = new Mydialog(cont);
			mydialog.setMyTitle(录音权限提示);
			mydialog.setMyMessage(你的录音设备被占用或没有权限);
			mydialog.setPositiveButton(确定, new View.OnClickListener() {
				public void onClick(View v) {
					mydialog.dismiss();
				}
			});
		}
	}

	boolean isFirstResume = true;

	void firstCome() {
		// Runs the check 100 ms later, on a handler created on the thread that called onResume.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				notifiNoLuyinQx(ZActTabRoot.this);
			}
		}, 100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends any timed tab event still open, so every begin sent by this screen has a matching
		// end.
		netHandler = null;
		try {
			if (isQJ) {
				isQJ = false;
				MobclickAgent.onEventEnd(ZActTabRoot.this, "zgn_1");
			}
			if (isPY) {
				isPY = false;
				MobclickAgent.onEventEnd(ZActTabRoot.this, "zgn_2");
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A Back press moves the whole task to the background; the down, up and multiple events
		// are all consumed, so Back never finishes this activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.moveTaskToBack(false);
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_UP || event.getAction() == KeyEvent.ACTION_MULTIPLE)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

}
