/*
 * Runs a timed two-person spoken role-play over a fixed list of lines. downLoad fetches the lines
 * and caches them locally, getUserInfo loads the partner's profile, and showPopup then shows the
 * assigned role and starts a countdown posted to han. At zero, role A waits up to 10 s for the
 * partner's QJ_SYN while role B keeps resending it, and the static PP_ handlers react to signals
 * posted from elsewhere. Turns move through xModels two lines at a time, each bounded by a
 * CountDownTimer, and QJ_DH is sent at the end of each own turn. After the first pass the roles
 * swap and the list runs again before the session closes.
 */
package com.taldevo.QingJingTalk.activity;

import NvWa.Voip.SpeakPlay.SpeakPlayVoip;
import NvWa.Voip.SpeakPlay.SpeakPlayVoipEvent;

import SelmeTra.HashTableXml;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.QingJingTalk.bean.PVPModel;
import com.taldevo.QingJingTalk.bean.XueXiModel;
import com.taldevo.QingJingTalk.view.RoundedImageView;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.socket.tcp.SocketTcpClient;
import com.taldevo.weibo.bean.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import lky.activity.TalkStatic;

import weibo.DBHelper;
import weibo.Device;

public class ActPVPModel extends ZuniActivity implements View.OnClickListener {
	RoundedImageView ivMe, ivYl;
	TextView tvMe, tvYl;
	/**
	 * Script lines in order: in each pass even indexes belong to whoever plays A and odd indexes
	 * to B, and nowPosition always points at an A line.
	 */
	ArrayList<XueXiModel> xModels = new ArrayList<XueXiModel>();
	ProgressDialog dialog;
	TimeCountMe timeMe;
	TimeCountYouLing timeYl;
	ProgressBar pbMe, pbYl;
	boolean isFirst = true;
	TextView tvTime;
	int nowPosition = 0;
	RelativeLayout reView, reWait;
	TextView textViewMe, textViewYl;
	boolean isAgain = false;
	FrameLayout flRe;
	/**
	 * True while this device plays role A; it is read from the intent's Role and flipped between
	 * passes.
	 */
	boolean isA = false;
	PVPModel pvp = new PVPModel();
	/**
	 * False during the first pass and true once the roles have swapped; reaching the end of the
	 * list with it set closes the session instead of swapping again.
	 */
	boolean isQieHuan = false;
	/**
	 * Counts B's QJ_SYN resends; PP_确认 sets it to -1 to stop the resend loop.
	 */
	int sendNum = 0;
	int RecordHeight = 0;
	/**
	 * One shared params object is reused for every volume update, so the rules and margin are set
	 * again each time before it is reapplied.
	 */
	android.widget.RelativeLayout.LayoutParams _lpLayoutParams = new android.widget.RelativeLayout.LayoutParams(Device.dip2px ( 44 ), 0);
	Handler handler_recordyingliang = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Readings under 10 are raised by a random 10 to 19 so quiet input still draws a bar;
			// for example 4 plus 12 gives 16, and if 44 dp is 132 px the bar is 132 * 16 / 100 =
			// 21 px tall.
			int number = new Random().nextInt(10)+10;
			if ( msg.what < 10 ) {
				msg.what = msg.what + number;
			}
			RecordHeight = msg.what;
			_lpLayoutParams.height = Device.dip2px ( 44 ) * RecordHeight / 100;
			_lpLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);			
			_lpLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			_lpLayoutParams.bottomMargin = Device.dip2px ( 5 );
			flRe.setLayoutParams ( _lpLayoutParams );
		}

	};
	int startPlay = 0;
	/**
	 * Holds the partner's profile; getUserInfo fills it and it is passed to ActEnd.
	 */
	private Register register = new Register();


	private SpeakPlayVoip speakPlayPVP;
	Thread TH, THqueren;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancel = true;
		DBHelper.init(this);
		setContentView(R.layout.z_act_pvp);
		TalkStatic.isMatch = false;
		TalkStatic.isTalk = true;
		MobclickAgent.onEvent(getApplicationContext(), "yzx_1");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// pvp has to be read before initSpeakPlayPVP, which uses its Key, and before findView,
		// which starts the loading chain that uses its ids.
		pvp = (PVPModel) getIntent().getSerializableExtra("pvp");
		if (pvp.Role == 1) {
			isA = true;
		} else {
			isA = false;
		}
		initSpeakPlayPVP();
		findView();
	}

	/**
	 * Called only when the role countdown reaches zero, so new handler instances are built at the
	 * start of each pass.
	 */
	void initHandler() {
		PP_断开 = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				ISPVPCancle();
			};
		};
		PP_连接 = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (isA) {
					// SYNs that arrive while the role popup is still up are ignored, so no ACK
					// goes out before this side reaches the waiting screen.
					if (reView != null && reView.isShown()) {
						return;
					}
					sendCmd("QJ_ACK");
					// The first SYN stops A's 10 s wait, so the connection-failed dialog does not
					// fire, and starts the turn. B's resends that crossed the ACK are only answered.
					if (THqueren != null) {
						THqueren.interrupt();
						THqueren = null;
						initA();
					}
				}
			};
		};
		PP_确认 = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Only B reacts to the ACK: setting sendNum to -1 breaks TH's loop condition, and
				// the interrupt cuts short its 500 ms sleep.
				if (!isA) {
					sendNum = -1;
					if (TH != null) {
						TH.interrupt();
					}
				}
			};
		};
		PP_互换 = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (isA) {
					// A moves past the pair just spoken; with 4 lines, 0 becomes 2 and then 4,
					// which equals the size and ends the pass.
					nowPosition += 2;
					if (nowPosition == xModels.size()) {
						if (isQieHuan) {
							// Second pass done: completion is reported, the activity finishes, and
							// ActEnd opens only when the callback's what is 0.
							PVPModel.downloadPeiDuiFinish(ActPVPModel.this,
									pvp.peiduiid, new Handler() {
										public void handleMessage(
												android.os.Message msg) {
											super.handleMessage(msg);
											MobclickAgent.onEvent(
													getApplicationContext(),
													"yzx_3");
											TalkStatic.isTalk = false;
											TalkStatic.isMatch = false;
											TalkStatic.isEnd = true;
											finish();
											if (msg.what == 0) {

												startActivity(new Intent(
														ActPVPModel.this,
														ActEnd.class)
														.putExtra("register",
																register));
												overridePendingTransition(
														R.anim.hor_in,
														R.anim.hor_out);
											} else {
												overridePendingTransition(
														R.anim.hor_back_in,
														R.anim.hor_back_out);
											}

										};
									});

						} else {
							isA = false;
							isQieHuan = true;
							showPopup();
						}
						
					} else {
						initA();
					}
				} else {
					// B was listening to A's line, so it now starts its own reply or ends the
					// pass.
					SpeakB_B();
				}
			};
		};
	}
	/**
	 * Being public and static, these handlers are reachable from other classes; onDestroy sets
	 * them to null.
	 */
	public static Handler PP_断开, PP_连接, PP_确认, PP_互换;

	/**
	 * Sends one control word to the partner by putting it under CMD in an XML table and posting it
	 * with the partner's id. No result handler is passed, so the outcome is not seen here. TH also
	 * calls this from its background thread.
	 */
	void sendCmd(String cmd) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userids", pvp.UserID);
		HashTableXml xml = new HashTableXml();
		xml.setItem("CMD", cmd);
		map.put("Data", xml.GetByte());
		HttpClient.PostData(getApplicationContext(),
				HttpAddress.QINGJING_PEIDUI_SEND, map, null, Object.class);
	}

	/**
	 * Binds the views, hides the record bar and starts loading behind a non-cancelable progress
	 * dialog, which downLoad and getUserInfo dismiss when loading ends or fails.
	 */
	void findView() {
		textViewMe = (TextView) findViewById(R.id.tv_pv_me);
		textViewYl = (TextView) findViewById(R.id.tv_pv_yl);
		tvTime = (TextView) findViewById(R.id.tv_pv_time);
		reView = (RelativeLayout) findViewById(R.id.re_pv_yl);
		reWait = (RelativeLayout) findViewById(R.id.re_pv_wait);
		ivMe = (RoundedImageView) findViewById(R.id.iv_pp_me_head);
		ivYl = (RoundedImageView) findViewById(R.id.iv_pp_head);
		tvMe = (TextView) findViewById(R.id.tv_pp_me_en);
		tvYl = (TextView) findViewById(R.id.tv_pp_en);
		pbMe = (ProgressBar) findViewById(R.id.pb_pp_yl);
		pbYl = (ProgressBar) findViewById(R.id.pb_pp_me);

		flRe = (FrameLayout) findViewById(R.id.fl_pvp_record);

		flRe.setVisibility(View.GONE);
		dialog = ProgressDialog.show(this, getText(R.string.数据),
				getText(R.string.加载中), true, false);
		downLoad();

	}

	// 开始说话
	void startSpeakYuying() {
		if (speakPlayPVP != null) {
			speakPlayPVP.StartRecord();
			flRe.setVisibility ( View.VISIBLE );
		}
	}

	// 结束说话
	void endSpeakYuying() {
		if (speakPlayPVP != null) {
			speakPlayPVP.EndRecord();
			flRe.setVisibility ( View.GONE );
		}
	}

	// 初始化语音通讯
	void initSpeakPlayPVP() {
		// Volume readings are posted to handler_recordyingliang, so the bar is resized on the UI
		// thread that created that handler.
		speakPlayPVP = new SpeakPlayVoip(
				"http://speak.voice.example/dns.aspx?id=speak_forward",
				pvp.Key, new SpeakPlayVoipEvent() {
					@Override
					public void VolumeEvent(int num) {
						handler_recordyingliang.sendEmptyMessage(num);
					}
				});
	}

	// 设置A、B字体颜色
	void setMeTextColorBlue(boolean isblue) {
		// Clears both selected states and shows only the active speaker's progress bar. True shows
		// pbMe for this user's turn and false shows pbYl for the partner's. Callers then select
		// the matching text.
		tvMe.setSelected(false);
		tvYl.setSelected(false);
		if (isblue) {
			pbYl.setVisibility(View.INVISIBLE);
			pbMe.setVisibility(View.VISIBLE);
		} else {
			pbYl.setVisibility(View.VISIBLE);
			pbMe.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Lays out an A turn: this user's line at nowPosition and the partner's reply at nowPosition +
	 * 1, with the partner side hidden when no reply remains. For example, with 5 lines and
	 * nowPosition 4 only the own line shows. While isVis is set, the timer is not started.
	 */
	void initA() {
		isA = true;
		speakPlayPVP.EndPlay();
		ivMe.setVisibility(View.VISIBLE);
		tvMe.setVisibility(View.VISIBLE);
		flRe.setVisibility(View.VISIBLE);
		findViewById(R.id.bt_pp_send).setVisibility(View.VISIBLE);
		tvMe.setText(xModels.get(nowPosition).Contenten);
		ImageHelper.downImageFullView(ivMe,
				Static.getRegister(getApplicationContext()).photo,
				Static.getRegister(getApplicationContext()).sex == 1 ? R.drawable.default_head

				: R.drawable.default_head_w, ImageTarget);
		if (nowPosition + 1 >= xModels.size()) {
			tvYl.setVisibility(View.INVISIBLE);
			ivYl.setVisibility(View.INVISIBLE);
		} else {
			tvYl.setVisibility(View.VISIBLE);
			ivYl.setVisibility(View.VISIBLE);
			tvYl.setText(xModels.get(nowPosition + 1).Contenten);
			ImageHelper.downImageFullView(
					ivYl,
					pvp.Photo,
					pvp.Sex == 1 ? R.drawable.default_head
							: R.drawable.default_head_w, ImageTarget);
		}
		if (!isVis) {
			SpeakA_A();
		}
	}

	// 我自己说话
	void SpeakA_A() {
		setMeTextColorBlue(true);
		tvMe.setSelected(true);
		if (timeMe != null) {
			timeMe.cancel();
		}
		if (timeYl != null) {
			timeYl.cancel();
		}

		// Progress is counted in milliseconds: maxsecond 8 gives a max of 8000, and 33 ms ticks
		// move the bar about 242 times.
		pbMe.setMax(xModels.get(nowPosition).maxsecond * 1000);
		pbMe.setProgress(0);
		timeMe = new TimeCountMe(xModels.get(nowPosition).maxsecond * 1000, 33);
		timeMe.start();

	}

	// A自己说完话
	void SpeakA_B() {
		// If A's line was the last one, the pass ends here; otherwise the partner's line at
		// nowPosition + 1 is played and timed.
		if (nowPosition + 1 == xModels.size()) {
			if (isQieHuan) {
				PVPModel.downloadPeiDuiFinish(ActPVPModel.this, pvp.peiduiid,
						new Handler() {
							public void handleMessage(android.os.Message msg) {
								super.handleMessage(msg);
								MobclickAgent.onEvent(getApplicationContext(),
										"yzx_3");
								TalkStatic.isTalk = false;
								TalkStatic.isMatch = false;
								TalkStatic.isEnd = true;
								finish();
								if (msg.what == 0) {

									startActivity(new Intent(
											ActPVPModel.this, ActEnd.class)
											.putExtra("register", register));
									overridePendingTransition(R.anim.hor_in,
											R.anim.hor_out);
								} else {
									overridePendingTransition(
											R.anim.hor_back_in,
											R.anim.hor_back_out);
								}

							};
						});

			} else {
				// End of the first pass. Roles are flipped before showPopup so the second pass
				// starts with the other role. The QJ_DH sent by TimeCountMe.onFinish lets the peer
				// reach the same point.
				isA = false;
				isQieHuan = true;
				showPopup();
			}
		} else {
			// The partner timer only fills its bar; the turn comes back to A through PP_互换, not
			// through this timer.
			speakPlayPVP.StartPlay();
			setMeTextColorBlue(false);
			tvYl.setSelected(true);
			if (timeMe != null) {
				timeMe.cancel();
			}
			if (timeYl != null) {
				timeYl.cancel();
			}

			pbYl.setMax(xModels.get(nowPosition + 1).maxsecond * 1000);
			pbYl.setProgress(0);
			timeYl = new TimeCountYouLing(
					xModels.get(nowPosition + 1).maxsecond * 1000, 33);
			timeYl.start();

		}
	}

	/**
	 * Mirror of initA for role B: the partner's line at nowPosition and this user's line at
	 * nowPosition + 1. When the list ends on the partner's line, the own side, the record bar and
	 * the send button are hidden.
	 */
	void initB() {
		isA = false;
		ivYl.setVisibility(View.VISIBLE);
		tvYl.setVisibility(View.VISIBLE);
		tvYl.setText(xModels.get(nowPosition).Contenten);
		ImageHelper.downImageFullView(ivYl, pvp.Photo,
				pvp.Sex == 1 ? R.drawable.default_head
						: R.drawable.default_head_w, ImageTarget);
		if (nowPosition + 1 == xModels.size()) {
			ivMe.setVisibility(View.INVISIBLE);
			tvMe.setVisibility(View.INVISIBLE);
			flRe.setVisibility(View.INVISIBLE);
			findViewById(R.id.bt_pp_send).setVisibility(View.INVISIBLE);

		} else {
			ivMe.setVisibility(View.VISIBLE);
			tvMe.setVisibility(View.VISIBLE);
			flRe.setVisibility(View.VISIBLE);
			findViewById(R.id.bt_pp_send).setVisibility(View.VISIBLE);
			tvMe.setText(xModels.get(nowPosition + 1).Contenten);
			ImageHelper.downImageFullView(
					ivMe,
					Static.getRegister(getApplicationContext()).photo,
					Static.getRegister(getApplicationContext()).sex == 1 ? R.drawable.default_head
							: R.drawable.default_head_w, ImageTarget);
		}

		if (!isVis) {
			SpeakB_A();
		}
	}

	// B等待对方先说话
	void SpeakB_A() {
		// B always starts a pair by playing the partner's audio while pbYl times the partner's
		// line.
		speakPlayPVP.StartPlay();
		setMeTextColorBlue(false);
		tvYl.setSelected(true);
		if (timeMe != null) {
			timeMe.cancel();
		}
		if (timeYl != null) {
			timeYl.cancel();
		}

		pbYl.setMax(xModels.get(nowPosition).maxsecond * 1000);
		pbYl.setProgress(0);
		timeYl = new TimeCountYouLing(
				xModels.get(nowPosition).maxsecond * 1000, 33);
		timeYl.start();
	}

	// 对方说完后轮到B说话
	void SpeakB_B() {
		// Reached when the partner's line was the last one, so B's pass ends at the same point as
		// A's SpeakA_B.
		if (nowPosition + 1 == xModels.size()) {
			if (isQieHuan) {
				PVPModel.downloadPeiDuiFinish(ActPVPModel.this, pvp.peiduiid,
						new Handler() {
							public void handleMessage(android.os.Message msg) {
								super.handleMessage(msg);
								MobclickAgent.onEvent(getApplicationContext(),
										"yzx_3");
								TalkStatic.isTalk = false;
								TalkStatic.isMatch = false;
								TalkStatic.isEnd = true;
								finish();
								if (msg.what == 0) {

									startActivity(new Intent(
											ActPVPModel.this, ActEnd.class)
											.putExtra("register", register));
									overridePendingTransition(R.anim.hor_in,
											R.anim.hor_out);
								} else {
									overridePendingTransition(
											R.anim.hor_back_in,
											R.anim.hor_back_out);
								}

							};
						});

			} else {
				isA = true;
				isQieHuan = true;
				showPopup();
			}
			
		} else {
			// Playback stops here, and recording starts on the first TimeCountMe tick.
			speakPlayPVP.EndPlay();
			setMeTextColorBlue(true);
			tvMe.setSelected(true);
			if (timeMe != null) {
				timeMe.cancel();
			}
			if (timeYl != null) {
				timeYl.cancel();
			}

			pbMe.setMax(xModels.get(nowPosition + 1).maxsecond * 1000);
			pbMe.setProgress(0);
			timeMe = new TimeCountMe(xModels.get(nowPosition + 1).maxsecond
					* 1000, 33);
			timeMe.start();
		}
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.leftbtn:
			this.onBackPressed();
			break;
		case R.id.bt_pp_send:
			// Does nothing until lines are loaded.
			if (xModels.size() == 0) {
				break;
			}
			// Ends the own turn early by calling onFinish directly, then cancels the timer so it
			// does not finish again. isCanClick is set only by a tick and cleared by onFinish, so
			// a second tap before the next timer ticks does nothing.
			if (timeMe != null&&isCanClick) {
				timeMe.onFinish();
				timeMe.cancel();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Times this user's turn. onTick keeps recording on and moves pbMe. onFinish stops recording,
	 * sends QJ_DH and moves the script on, whether the time ran out or the send button was
	 * pressed.
	 */
	class TimeCountMe extends CountDownTimer {
		long all = 0;

		public TimeCountMe(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			all = millisInFuture;
		}

		@Override
		public void onFinish() {
			isCanClick = false;
			// As A, finishing hands the turn to the partner's line; nowPosition only advances
			// later, in PP_互换.
			if (isA) {
				// 完成说话
				pbMe.setProgress(pbMe.getMax());
				endSpeakYuying();
				sendCmd("QJ_DH");
				SpeakA_B();
			} else {
				pbMe.setProgress(pbMe.getMax());
				endSpeakYuying();
				// As B, the pair is complete, so the index moves to the next A line; 2 becomes 4.
				nowPosition += 2;
				if (nowPosition == xModels.size()) {
					if (isQieHuan) {
						// QJ_DH is sent on every B branch, so the partner's PP_互换 reaches the same
						// point.
						sendCmd("QJ_DH");
						PVPModel.downloadPeiDuiFinish(ActPVPModel.this,
								pvp.peiduiid, new Handler() {
									public void handleMessage(
											android.os.Message msg) {
										super.handleMessage(msg);
										MobclickAgent.onEvent(
												getApplicationContext(),
												"yzx_3");
										TalkStatic.isTalk = false;
										TalkStatic.isMatch = false;
										TalkStatic.isEnd = true;
										finish();
										if (msg.what == 0) {

											startActivity(new Intent(
													ActPVPModel.this,
													ActEnd.class).putExtra(
													"register", register));
											overridePendingTransition(
													R.anim.hor_in,
													R.anim.hor_out);
										} else {
											overridePendingTransition(
													R.anim.hor_back_in,
													R.anim.hor_back_out);
										}

									};
								});

					} else {
						sendCmd("QJ_DH");
						isA = true;
						isQieHuan = true;
						showPopup();
					}
					
				} else {
					sendCmd("QJ_DH");
					initB();
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The first tick hides the waiting screen that A sees during the handshake.
			if ( reWait != null && reWait.isShown() ) {
				reWait.setVisibility ( View.GONE );
			}
			isCanClick = true;

			pbMe.setProgress((int) (all - millisUntilFinished));
			// Runs on every 33 ms tick for as long as the turn lasts, not only on the first one.
			startSpeakYuying();
		}

	}

	/**
	 * Times the partner's line on pbYl only; both branches of onFinish just fill the bar.
	 */
	class TimeCountYouLing extends CountDownTimer {

		long all = 0;

		public TimeCountYouLing(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			all = millisInFuture;
		}

		@Override
		public void onFinish() {
			if (isA) {
				pbYl.setProgress(pbYl.getMax());
			} else {
				pbYl.setProgress(pbYl.getMax());
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			pbYl.setProgress((int) (all - millisUntilFinished));
		}

	}

	/**
	 * Fetches the lines for pvp.pianzhangid, replaces this user's local copy with them and reloads
	 * xModels from it, so the order used is the one getModels returns. A non-empty list moves on
	 * to the partner profile. An empty list only closes the progress dialog.
	 */
	void downLoad() {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pid", pvp.pianzhangid);
		HandlerEvent<XueXiModel[]> handlev = new HandlerEvent<XueXiModel[]>() {
			@Override
			public void handleMessage(HttpResult<XueXiModel[]> result) {
				super.handleMessage(result);
				if (result.Result == 0) {
					xModels.clear();
					XueXiModel.delete(
							pvp.pianzhangid,
							Static.getRegister(getApplicationContext())._id);
					for (int i = 0; i < result.Data.length; i++) {
						result.Data[i].save(Static.getRegister(
								getApplicationContext())._id);
					}
					xModels = XueXiModel
							.getModels(pvp.pianzhangid, Static
									.getRegister(getApplicationContext())._id);
					((TextView) findViewById(R.id.tv_pvp_name))
							.setText("" + pvp.NickName);
					if (xModels.size() > 0) {
						getUserInfo(pvp.UserID);
					} else
					{
						if (dialog != null) {
							dialog.dismiss();

						}
					}
				} else {
					if (dialog != null) {
						dialog.dismiss();

					}
					Toast.makeText(ActPVPModel.this, result.Message,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpClient.PostData(getApplicationContext(), HttpAddress.QINGJING_XX,
				map, handlev, XueXiModel[].class);
	}

	/**
	 * Loads the partner's profile into register. On success the send controls and the role popup
	 * appear; any other Result shows a toast and closes the activity.
	 */
	private void getUserInfo(String userid) {

		register._id = userid;

		HandlerEvent<UserInfo> userInfo_handler = new HandlerEvent<UserInfo>() {
			@Override
			public void handleMessage(HttpResult<UserInfo> result) {
				switch (result.Result) {
				case 0:
					chuli(result.Data);
					break;
				default:
					if (dialog != null) {
						dialog.dismiss();
					}
					Toast.makeText(ActPVPModel.this, result.Message,
							Toast.LENGTH_SHORT).show();
					TalkStatic.isTalk = false;
					TalkStatic.isMatch = false;
					TalkStatic.isEnd = true;
					finish();
					overridePendingTransition(R.anim.hor_back_in,
							R.anim.hor_back_out);

					break;
				}
			}

			private void chuli(UserInfo data) {
				register.birthday = data.getAge();
				register.nationid = data.getNationID();
				register.cityid = data.getCityID();
				register.jobName = data.getJobName();
				register.nickname = data.getNickName();
				register.photo = data.getPhoto();
				register.weixinnumber = data.getWeiXinNumber();
				register.tag = data.getTag();
				register.provinceid = data.getProvinceID();
				register.selflevel = data.getSelfLevel();
				register.sex = data.getSex();
				register.selfintroduction = data.getSelfIntroduction();
				register.CollegeName = data.getCollegeName();
				register.target = data.getTarget();
				register.soundsize = data.getSoundSize();
				register.birthdayString = data.getBirthdayString();
				register.achievementnumber = data.getAchievementNum();
				register.LastLoginTimeString = data.getLastLoginTimeString();
				if (dialog != null) {
					dialog.dismiss();
				}
				findViewById(R.id.bt_pp_send).setVisibility(View.VISIBLE);
				flRe.setVisibility(View.VISIBLE);
				showPopup();
			}
		};
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", register._id);
		HttpClient.PostData(ActPVPModel.this, HttpAddress.SERVER_ADDRESS
				+ "Api/User/Detail", params, userInfo_handler, UserInfo.class);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the resume that follows onCreate; every later resume reloads both head
		// images.
		if (!isFirst) {
			ImageHelper
					.downImageFullView(
							ivMe,
							Static.getRegister(getApplicationContext()).photo,
							Static.getRegister(getApplicationContext()).sex == 1 ? R.drawable.default_head

							: R.drawable.default_head_w, ImageTarget);
			ImageHelper.downImageFullView(
					ivYl,
					pvp.Photo,
					pvp.Sex == 1 ? R.drawable.default_head
							: R.drawable.default_head_w, ImageTarget);

		}
		isFirst = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; it first asks for confirmation.
		ISPVPEnd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TalkStatic.isTalk = false;
		TalkStatic.isMatch = false;
		TalkStatic.isEnd = true;
		// Both turn timers and both handshake threads are stopped, so none of them fires into a
		// destroyed activity.
		if (timeMe != null) {
			timeMe.cancel();
		}
		if (timeYl != null) {
			timeYl.cancel();
		}
		if (TH != null) {
			TH.interrupt();
		}
		if (THqueren != null) {
			THqueren.interrupt();
		}
		// Ends a role countdown still running, so it does not start the handshake.
		daojinum = -1;
		han.removeCallbacksAndMessages(null);

		PP_连接 = null;
		PP_确认 = null;
		PP_互换 = null;
		PP_断开 = null;
		endSpeakYuying();
		if (speakPlayPVP != null) {
			speakPlayPVP.EndRecord();
			try {
				// Any exception from Close is dropped so that destruction completes.
				speakPlayPVP.Close();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * PVP结束
	 */
	void ISPVPEnd() {
		if (!isFinishing()) {
			final Mydialog mydialog = new Mydialog(this);
			mydialog.setMyTitle("对话结束");
			mydialog.setMyMessage("是否结束情景对话?");
			mydialog.setPositiveButton(getResources().getString(R.string.确定),
					new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							PVPModel.downloadPeiDuiEnd(
									ActPVPModel.this,
									Static.getRegister(getApplicationContext())._id,
									new Handler() {
										public void handleMessage(
												android.os.Message msg) {
											super.handleMessage(msg);
											MobclickAgent.onEvent(
													getApplicationContext(),
													"yzx_2");
											TalkStatic.isTalk = false;
											TalkStatic.isMatch = false;
											TalkStatic.isEnd = true;
											finish();
											if (msg.what == 0) {

												startActivity(new Intent(
														ActPVPModel.this,
														ActEnd.class)
														.putExtra("register",
																register));
												overridePendingTransition(
														R.anim.hor_in,
														R.anim.hor_out);
											} else {
												overridePendingTransition(
														R.anim.hor_back_in,
														R.anim.hor_back_out);
											}

										};
									});
						}
					});
			mydialog.setNegativeButton(getResources().getString(R.string.取消),
					new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							mydialog.dismiss();
						}
					});

		}
	}

	/**
	 * PVP断线
	 */
	void ISPVPCancle() {
		// Partner gone: once the dialog closes, by its button or any other way, downloadPeiDuiEnd
		// is called without a callback and ActEnd always opens.
		if (!isFinishing()) {
			final Mydialog mydialog = new Mydialog(this);
			mydialog.setMyTitle("对话结束");
			mydialog.setMyMessage("对方网络断开或强制结束!");
			mydialog.setPositiveButton(getResources().getString(R.string.确定),
					new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							mydialog.dismiss();
						}
					});
			mydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface paramDialogInterface) {
					PVPModel.downloadPeiDuiEnd(
							ActPVPModel.this,
							Static.getRegister(getApplicationContext())._id, null);
					TalkStatic.isTalk = false;
					TalkStatic.isMatch = false;
					TalkStatic.isEnd = true;
					finish();

					startActivity(new Intent(ActPVPModel.this, ActEnd.class)
							.putExtra("register", register));
					overridePendingTransition(R.anim.hor_in, R.anim.hor_out);

				}
			});

		}
	}

	/**
	 * Current role-countdown value posted to han; the countdown thread stops once it drops below
	 * zero.
	 */
	int daojinum = 0;
	/**
	 * True once the own timer has ticked; it gates the send button.
	 */
	boolean isCanClick = false;
	Handler han = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Starting from 7, the values 7 and 6 show who speaks first, and 5 down to 0 show as
			// large digits.
			if (msg.what > 5) {
				tvTime.setTextSize(25);
				if (isA) {
					tvTime.setText("我先开始");
				} else {
					tvTime.setText("TA先开始");
				}
			} else {
				tvTime.setTextSize(88);
				tvTime.setText(msg.what + "");
			}
			// Zero starts the pass: new signal handlers, the index reset, and isVis cleared so
			// that initA and initB start timers from now on.
			if (msg.what == 0) {
				initHandler();
				nowPosition = 0;
				isVis = false;
				if (reView != null) {
					reView.setVisibility(View.GONE);
				}
				if (isA) {
					if (reWait != null) {
						reWait.setVisibility(View.VISIBLE);
					}
					THqueren = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// If no SYN arrives within 10 s this posts the failure; PP_连接
								// interrupts the sleep when a SYN does arrive.
								Thread.sleep(10000);
								handlerLianjieFail.sendEmptyMessage(0);
							} catch (InterruptedException e) {
							}
						}
					});
					THqueren.start();
				} else {
					initB();
					sendNum = 0;
					TH = new Thread(new Runnable() {
						@Override
						public void run() {
							while (sendNum >= 0) {
								try {
									// sendNum values 0 through 20 give 21 sends 500 ms apart,
									// about 10.5 s, before the failure is posted.
									if (sendNum <= 20) {
										sendCmd("QJ_SYN");
										Thread.sleep(500);
										sendNum++;
									} else {
										handlerLianjieFail.sendEmptyMessage(0);
										break;
									}
								} catch (InterruptedException e) {
									break;
								}
							}
						}
					});
					TH.start();
				}
			}
		};
	};
	Handler handlerLianjieFail = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (TH != null) {
				TH.interrupt();
			}
			if (THqueren != null) {
				THqueren.interrupt();
			}
			if (!isFinishing()) {
				final Mydialog mydialog = new Mydialog(ActPVPModel.this);
				mydialog.setMyTitle("对话结束");
				
				// isConnect 0 picks the message about this device's own network, and it also skips
				// the downloadPeiDuiEnd call on dismiss.
				if(SocketTcpClient.isConnect()==0)
				{
					mydialog.setMyMessage("由于你的网络不稳定,结束对话!");
				}
				else
				{
					mydialog.setMyMessage("对方网络断开或强制结束!");
				}
				mydialog.setPositiveButton(getResources().getString(R.string.确定),
						new View.OnClickListener() {
							@Override
							public void onClick(View paramView) {
								mydialog.dismiss();
							}
				});
				mydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface paramDialogInterface) {
						if(SocketTcpClient.isConnect()!=0)
						{
							PVPModel.downloadPeiDuiEnd(
									ActPVPModel.this,
									Static.getRegister(getApplicationContext())._id, null);
						}
						
						TalkStatic.isTalk = false;
						TalkStatic.isMatch = false;
						TalkStatic.isEnd = true;
						// Unlike ISPVPCancle, this path never opens ActEnd.
						finish();
						overridePendingTransition(R.anim.hor_back_in,
								R.anim.hor_back_out);
					
					}
				});

			}

		};
	};
	/**
	 * True while the role popup is up; in that state initA and initB lay out lines without
	 * starting a timer.
	 */
	boolean isVis = false;

	// 显示角色提示并开始倒计时
	void showPopup() {
		endSpeakYuying();
		speakPlayPVP.EndPlay();
		isVis = true;
		nowPosition = 0;
		pbMe.setVisibility(View.INVISIBLE);
		pbYl.setVisibility(View.INVISIBLE);
		if (isA) {
			initA();
			reView.setVisibility(View.VISIBLE);
			textViewMe.setText("我将扮演角色A");
			textViewYl.setText("TA将扮演角色B");
		} else {
			initB();
			reView.setVisibility(View.VISIBLE);
			textViewMe.setText("我将扮演角色B");
			textViewYl.setText("TA将扮演角色A");
		}
		daojinum = 7;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (daojinum >= 0) {
					try {
						han.sendEmptyMessage(daojinum--);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}).start();
	}
	@Override
	public boolean onKeyDown ( int keyCode , KeyEvent event ) {
		// While the role popup or A's waiting screen is showing, key presses skip the default
		// handling, so back does not reach onBackPressed.
		if ( reView != null && reView.isShown ( ) || ( reWait != null && reWait.isShown ( ) ) ) {
			return false;
		} else {
			return super.onKeyDown ( keyCode , event );
		}

	}

}
