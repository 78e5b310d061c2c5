/*
 * Runs a two-role spoken dialogue practice. It fetches a chapter's dialogue records and the
 * matching voice clips for the "pid" intent extra, then alternates between recording the user's
 * line and playing the other side's clip. Loading is a chain of callbacks: downLoadDuihua, then
 * downLoad, paixu, getUserInfo and downloadYuying, whose first completion reaches
 * firstDownloadHandler and opens the countdown in showPopup. The user first takes role A (isB
 * false: initFirstPage, handler_pro, speak). When the lines run out, the list is pair-swapped and
 * role B runs (speak2, initFirstPage2, handler_recordend2) until it ends in ActEnd. SpeakPlay
 * events come through the listener installed in resumeSpeak, and isB decides which handler
 * receives them.
 */
package com.taldevo.QingJingTalk.activity;

import Speak.SpeakPlay;
import Speak.SpeakPlayEvent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.taldevo.QingJingTalk.bean.PianZhangModel;
import com.taldevo.QingJingTalk.bean.XueXiModel;
import com.taldevo.QingJingTalk.bean.YouLingModel;
import com.taldevo.QingJingTalk.bean.YouPvpModel;
import com.taldevo.QingJingTalk.view.RoundedImageView;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.common.SendPost;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.FileHelper;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.weibo.bean.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import weibo.DBHelper;
import weibo.Device;

/**
 * Session state lives in fields shared by the UI thread and several worker threads: nowPosition
 * indexes yModels, isB picks the role, isVis marks the countdown, and isRecord and isPlay track
 * what SpeakPlay is doing.
 */
public class ActYouLingModel extends ZuniActivity implements View.OnClickListener {

	TextView textViewMe, textViewYl, tvTime;
	RelativeLayout reView;
	RoundedImageView ivMe, ivYl;
	FrameLayout flYl;
	TextView tvMe, tvYl;
	ProgressBar pbMe, pbYl;
	FrameLayout flRe;

	/**
	 * After paixu this holds the practised lines, each with its text, time limit and clip URL.
	 * nowPosition stays even: the user speaks yModels[nowPosition] and the other side speaks
	 * yModels[nowPosition + 1].
	 */
	ArrayList<YouLingModel> yModels = new ArrayList<YouLingModel>();
	/**
	 * Dialogue records for pid, read back from local storage in downLoadDuihua. paixu takes their
	 * order, text and time limits and copies them onto yModels.
	 */
	ArrayList<XueXiModel> xNModels = new ArrayList<XueXiModel>();
	/**
	 * Chapter id from the intent; it is also part of the temporary recording folder path.
	 */
	int pid = 0;
	/**
	 * Lets onResume skip its restore work on the launch call, which onCreate already covers.
	 */
	boolean isFirst = true;
	/**
	 * Set in onPause and cleared on resume or when a turn starts. While it is true, SpeakPlay end
	 * events are dropped, so stopping audio on pause does not advance the dialogue.
	 */
	boolean isAgain = false;
	/**
	 * False while the user plays role A and true for role B. It selects which turn methods and
	 * handlers run.
	 */
	boolean isB = false;
	/**
	 * Index of the user's current line; each finished exchange advances it by 2.
	 */
	int nowPosition = 0;

	SpeakPlay speakPlay;
	/**
	 * Milliseconds elapsed in the current recording, stepped by the ticker thread.
	 */
	int progress = 0;
	/**
	 * Recording limit in milliseconds, taken from the line's maxsecond.
	 */
	int maxProgress = 0;
	Thread timeThread;
	/**
	 * Ends the ticker loop. It is set by both progress handlers when the limit is reached.
	 */
	boolean isStop = false;
	boolean isRecord = false;// 是否正在录
	/**
	 * Receives elapsed milliseconds from the role A ticker. At the limit it stops the ticker and
	 * the recording and calls speak(), because in role A the turn moves on from here and not from
	 * the record-end handler. For example, maxsecond 5 gives 5000 ms, which is reached on the tick
	 * that reports 5016.
	 */
	Handler handler_pro = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The last tick can overshoot the limit by up to 33 ms, so the bar value is clamped.
			pbMe.setProgress(msg.what > maxProgress ? maxProgress : msg.what);
			if (msg.what >= maxProgress) {
				isStop = true;
				if (timeThread != null)
					timeThread.interrupt();
				if (isRecord && speakPlay != null)
					speakPlay.EndRecord();
				speak();
			}
		};
	};
	/**
	 * Role B twin of handler_pro without the speak() call. In role B the turn advances from
	 * handler_recordend2 once SpeakPlay reports that the recording ended.
	 */
	Handler handler_pro2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pbMe.setProgress(msg.what > maxProgress ? maxProgress : msg.what);
			if (msg.what >= maxProgress) {
				isStop = true;
				if (timeThread != null)
					timeThread.interrupt();
				if (isRecord && speakPlay != null)
					speakPlay.EndRecord();
			}
		};
	};

	private int ylProgress = 0;// 优翎语音播放进度
	Thread ylThread;// 读优翎语音进度
	/**
	 * Runs when the first clip needed has been fetched, found cached, or returned empty. It
	 * reveals the controls, starts background fetches for every clip and opens the countdown
	 * popup.
	 */
	Handler firstDownloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing())
				return;
			findViewById(R.id.leftbtn).setVisibility(View.VISIBLE);

			// Cleared before the loop below. Otherwise every finished background download would
			// post to firstDownloadHandler again and restart the popup. The first cached clip is what lets the
			// countdown start.
			isFirstDownload = false;
			// -100 is the reset code in handler_recordyingliang and collapses the volume bar to
			// zero height.
			handler_recordyingliang.sendEmptyMessage(-100);
			if (dialog != null)
				dialog.dismiss();
			// downloadYuying skips clips already on disk, so a repeat costs only a file check.
			for (int i = 0; i < yModels.size(); i++)
				downloadYuying(yModels.get(i).sound);
			findViewById(R.id.bt_yl_send).setVisibility(View.VISIBLE);
			flRe.setVisibility(View.VISIBLE);

			showPopup();
		};
	};

	int startPlay = 0;
	/**
	 * Non-cancelable loading dialog from findView. firstDownloadHandler or any error path along
	 * the load chain dismisses it.
	 */
	ProgressDialog dialog;
	/**
	 * True only between getUserInfo's success and the first run of firstDownloadHandler. While it
	 * is true, downloadYuying reports completion.
	 */
	boolean isFirstDownload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancelTranslation = true;
		DBHelper.init(this);
		setContentView(R.layout.z_act_youling);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		pid = getIntent().getIntExtra("pid", 0);

		// Clears this user's per-chapter recording folder before the session starts. Any failure
		// is ignored.
		try {
			FileHelper.deleteDirectory(Static.recordPath
					+ Static.getRegister(getApplicationContext())._id + pid
					+ "/yl");
		} catch (Exception e) {

		}
		// Must run before findView starts loading, so speakPlay exists and has its listener before
		// any turn begins.
		resumeSpeak();
		findView();
	}

	/**
	 * Profile fetched in getUserInfo for the owner of the first line. It supplies the head and
	 * name on the TA side and is passed to ActEnd. If its _id stays empty, the exit paths close
	 * without ActEnd.
	 */
	private Register register = new Register();

	/**
	 * Binds the views, then shows the loading dialog (indeterminate, not cancelable) and starts
	 * the load chain.
	 */
	void findView() {
		textViewMe = (TextView) findViewById(R.id.tv_pp_me);
		textViewYl = (TextView) findViewById(R.id.tv_pp_yl);
		tvTime = (TextView) findViewById(R.id.tv_pp_time);
		reView = (RelativeLayout) findViewById(R.id.re_pp_yl);

		ivMe = (RoundedImageView) findViewById(R.id.iv_yl_me_head);
		ivYl = (RoundedImageView) findViewById(R.id.iv_yl_head);
		flYl = (FrameLayout) findViewById(R.id.fl_yl_head);
		tvMe = (TextView) findViewById(R.id.tv_yl_me_en);
		tvYl = (TextView) findViewById(R.id.tv_yl_en);
		pbMe = (ProgressBar) findViewById(R.id.pb_yl);
		pbYl = (ProgressBar) findViewById(R.id.pb_yl_head);

		flRe = (FrameLayout) findViewById(R.id.fl_yl_record);

		dialog = ProgressDialog.show(this, getText(R.string.数据).toString(),
				getText(R.string.加载中).toString(), true, false);
		downLoadDuihua(pid);
	}

	// 设置回复样式
	void setMeTextColorBlue(boolean isblue) {
		tvMe.setBackgroundResource(R.drawable.bg_bt_qj);
		tvYl.setBackgroundResource(R.drawable.bg_bt_qj);
		if (isblue) {
			pbYl.setVisibility(View.INVISIBLE);
		} else {
			pbYl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the role A pair at nowPosition and, unless the countdown is up, starts the user's
	 * timed recording. The TA side is hidden when nowPosition is the last line, which happens with
	 * an odd count of lines.
	 */
	void initFirstPage() {
		isB = false;
		isPlay = false;
		ivMe.setVisibility(View.VISIBLE);
		tvMe.setVisibility(View.VISIBLE);
		ImageHelper.downImageFullView(
				ivMe,
				Static.getRegister(getApplicationContext()).photo,
				Static.getRegister(getApplicationContext()).sex == 1 ? R.drawable.default_head
						: R.drawable.default_head_w, ImageTarget);
		tvMe.setText(yModels.get(nowPosition).Contenten);

		if (nowPosition + 1 >= yModels.size()) {
			tvYl.setVisibility(View.INVISIBLE);
			ivYl.setVisibility(View.INVISIBLE);
			flYl.setVisibility(View.INVISIBLE);

		} else {
			tvYl.setVisibility(View.VISIBLE);
			ivYl.setVisibility(View.VISIBLE);
			flYl.setVisibility(View.VISIBLE);

			tvYl.setText(yModels.get(nowPosition + 1).Contenten);
			ImageHelper.downImageFullView(ivYl, register.photo, register.sex == 1 ? R.drawable.default_head
					: R.drawable.default_head_w, ImageTarget);
		}
		// During the countdown only the texts and heads are set. The han handler calls this again
		// at zero to start recording.
		if (isVis)
			return;

		pbMe.setVisibility(View.VISIBLE);
		// maxsecond is in seconds; the bar and Record both use milliseconds.
		maxProgress = yModels.get(nowPosition).maxsecond * 1000;
		pbMe.setMax(maxProgress);
		progress = 0;
		setMeTextColorBlue(true);

		tvMe.setBackgroundResource(R.drawable.bg_bt_qj_blue);

		pbMe.setProgress(0);
		if (timeThread != null)
			timeThread.interrupt();
		isStop = false;
		// Ticks every 33 ms on a worker thread and hands the running total to handler_pro. An
		// interrupted sleep or isStop ends the loop.
		timeThread = new Thread(new Runnable() {
			public void run() {
				while (!isStop) {
					try {
						Thread.sleep(33);
						progress += 33;
						handler_pro.sendEmptyMessage(progress);
					} catch (Exception e) {
						break;
					}
				}
			}
		});
		timeThread.start();
		// isRecord is set before Record so the record-end event can clear it. Exceptions from
		// Record are swallowed, and the ticker still runs to the limit.
		try {
			isRecord = true;
			speakPlay.Record(maxProgress);
		} catch (Exception e) {
		}
		// A new recording means any earlier pause is over, so end events count again.
		isAgain = false;
	}

	/**
	 * Starts the user's timed recording in role B; speak2 has already set the texts. Reaching the
	 * limit only ends the recording, and the record-end event then advances the turn through
	 * handler_recordend2.
	 */
	void initFirstPage2() {

		isB = true;
		pbMe.setVisibility(View.VISIBLE);
		maxProgress = yModels.get(nowPosition).maxsecond * 1000;
		pbMe.setMax(maxProgress);
		progress = 0;
		setMeTextColorBlue(true);

		tvMe.setBackgroundResource(R.drawable.bg_bt_qj_blue);
		pbMe.setProgress(0);
		if (timeThread != null)
			timeThread.interrupt();
		isStop = false;
		timeThread = new Thread(new Runnable() {
			public void run() {
				while (!isStop) {
					try {
						Thread.sleep(33);
						progress += 33;
						handler_pro2.sendEmptyMessage(progress);
					} catch (Exception e) {
						break;
					}
				}
			}
		});
		timeThread.start();
		try {
			isRecord = true;
			speakPlay.Record(maxProgress);
		} catch (Exception e) {
		}
	}

	// 读我：讲话A
	void speak() {
		// If the user has just read the last line, TA has nothing to answer, so the round ends:
		// the lines are swapped in pairs and the countdown restarts for role B.
		if (nowPosition + 1 >= yModels.size()) {
			// 交换A、B角色，重新开始
			YouLingModel[] models = new YouLingModel[yModels.size()];
			for (int i = 0; i < yModels.size(); i++)
			{
				if (yModels.size() % 2 == 0)
					if (i % 2 == 0) {
						models[i + 1] = yModels.get(i);
					} else {
						models[i - 1] = yModels.get(i);
					}
				else if (i + 1 == yModels.size())
					models[i] = yModels.get(i);
				else
					if (i % 2 == 0) {
						models[i + 1] = yModels.get(i);
					} else {
						models[i - 1] = yModels.get(i);
					}
				continue;
			}
			yModels.clear();
			for (int i = 0; i < models.length; i++)
				yModels.add(models[i]);
			isB = true;
			showPopup();
			return;
		}
		isB = false;
		// The other side's clip is cached in recordPath under the MD5 of its URL, the same name
		// downloadYuying uses, so a prefetched clip plays straight from disk.
		final String fileName = ImageHelper.getMD5String(yModels
				.get(nowPosition + 1).sound);
		if (FileHelper.existFile(Static.recordPath + fileName)) {
			final byte[] data = FileHelper.getData(Static.recordPath
					+ fileName);
			if (speakPlay != null) {
				isPlay = true;
				pbMe.setVisibility(View.INVISIBLE);
				setMeTextColorBlue(false);

				tvYl.setBackgroundResource(R.drawable.bg_bt_qj_or);
				// SpeakPlay reports the end of playback as event type 1, which reaches
				// handler_endplay and the next exchange.
				speakPlay.Play(data);

				ylProgress = 0;
				pbYl.setProgress(0);
				// pbYl's range is the clip length from SpeakPlay.GetTime. The thread below steps
				// the bar by 33 until it passes that length.
				pbYl.setMax(SpeakPlay.GetTime(data));

				if (ylThread != null)
					ylThread.interrupt();
				ylThread = new Thread(new Runnable() {
					public void run() {
						while (ylProgress <= SpeakPlay.GetTime(data)) {
							try {
								Thread.sleep(33);
								ylProgress += 33;
								pbYl.setProgress(ylProgress);
							} catch (InterruptedException e) {
								e.printStackTrace();
								break;
							}
						}
					}
				});
				ylThread.start();

			}
		} else {

			// Created on the UI thread, so the download result is handled there. -1 means the
			// fetch returned nothing; 0 carries the bytes under "Data".
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					pbMe.setVisibility(View.INVISIBLE);
					if (msg.what == -1) {
						Toast.makeText(ActYouLingModel.this,
								"获取语音失败,请点击重来按钮...", 1000).show();
					} else if (msg.what == 0) {
						byte[] data = msg.getData().getByteArray("Data");
						if (speakPlay != null) {
							isPlay = true;
							setMeTextColorBlue(false);

							tvYl.setBackgroundResource(R.drawable.bg_bt_qj_or);
							speakPlay.Play(data);

							ylProgress = 0;
							pbYl.setProgress(0);
							pbYl.setMax(SpeakPlay.GetTime(data));

							if (ylThread != null)
								ylThread.interrupt();
							ylThread = new Thread(new Runnable() {
								public void run() {
									while (ylProgress <= SpeakPlay
											.GetTime(data)) {
										try {
											Thread.sleep(33);
											ylProgress += 33;
											pbYl.setProgress(ylProgress);
										} catch (InterruptedException e) {
											e.printStackTrace();
											break;
										}
									}
								}
							});
							ylThread.start();

						}
					}
				}
			};
			new Thread(new Runnable() {
				@Override
				public void run() {
					// nowPosition is read again on the worker thread when the download starts.
					byte[] data = SendPost.getPropelPicByte(yModels
							.get(nowPosition + 1).sound);
					if (data == null) {
						handler.sendEmptyMessage(-1);
					} else {
						// Saved under the hashed name so later rounds find the clip cached.
						FileHelper.saveData(Static.recordPath + fileName, data);
						Bundle b = new Bundle();
						b.putByteArray("Data", data);
						Message msg = new Message();
						msg.what = 0;
						msg.setData(b);
						handler.sendMessage(msg);
					}

				}
			}).start();

		}
	}

	// 读TA：讲话B
	void speak2() {
		// Role B turn: shows the pair at nowPosition and plays the other side's clip first. The
		// user's recording starts from handler_endplay2 when that playback ends.
		isB = true;
		isPlay = false;
		ivYl.setVisibility(View.VISIBLE);
		flYl.setVisibility(View.VISIBLE);
		tvYl.setVisibility(View.VISIBLE);

		// On the last line of an odd-length list only the other side speaks. The user's controls
		// are hidden, and handler_endplay2 ends the session after this clip.
		if (nowPosition + 1 >= yModels.size()) {
			// 结束
			ivMe.setVisibility(View.INVISIBLE);
			tvMe.setVisibility(View.INVISIBLE);
			findViewById(R.id.bt_yl_send).setVisibility(View.GONE);
			flRe.setVisibility(View.GONE);
			ImageHelper.downImageFullView(ivYl, register.photo, register.sex == 1 ? R.drawable.default_head
					: R.drawable.default_head_w, ImageTarget);
			tvYl.setText(yModels.get(nowPosition).Contenten);

		} else {
			ivMe.setVisibility(View.VISIBLE);
			tvMe.setVisibility(View.VISIBLE);
			tvMe.setText(yModels.get(nowPosition).Contenten);
			ImageHelper.downImageFullView(
					ivMe,
					Static.getRegister(getApplicationContext()).photo,
					Static.getRegister(getApplicationContext()).sex == 1 ? R.drawable.default_head
							: R.drawable.default_head_w, ImageTarget);
			ImageHelper.downImageFullView(ivYl, register.photo, register.sex == 1 ? R.drawable.default_head
					: R.drawable.default_head_w, ImageTarget);
			tvYl.setText(yModels.get(nowPosition + 1).Contenten);
		}

		if (isVis)
			return;

		// Falls back to nowPosition on the last line. For example, with 3 lines and nowPosition 2,
		// clip index 2 is played.
		int __position = nowPosition + 1 >= yModels.size() ? nowPosition
				: nowPosition + 1;
		final String fileName = ImageHelper.getMD5String(yModels
				.get(__position).sound);
		if (FileHelper.existFile(Static.recordPath + fileName)) {
			final byte[] data = FileHelper.getData(Static.recordPath
					+ fileName);
			if (speakPlay != null) {
				isPlay = true;
				pbMe.setVisibility(View.INVISIBLE);
				setMeTextColorBlue(false);
				tvYl.setBackgroundResource(R.drawable.bg_bt_qj_or);
				speakPlay.Play(data);

				ylProgress = 0;
				pbYl.setProgress(0);
				pbYl.setMax(SpeakPlay.GetTime(data));

				if (ylThread != null)
					ylThread.interrupt();
				ylThread = new Thread(new Runnable() {
					public void run() {
						while (ylProgress <= SpeakPlay.GetTime(data)) {
							try {
								Thread.sleep(33);
								ylProgress += 33;
								pbYl.setProgress(ylProgress);
							} catch (InterruptedException e) {
								e.printStackTrace();
								break;
							}
						}
					}
				});
				ylThread.start();

			}
		} else {

			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					pbMe.setVisibility(View.INVISIBLE);
					if (msg.what == -1) {
						Toast.makeText(ActYouLingModel.this,
								"获取语音失败,请点击重来按钮...", 1000).show();
					} else if (msg.what == 0) {
						byte[] data = msg.getData().getByteArray("Data");
						if (speakPlay != null) {
							isPlay = true;
							setMeTextColorBlue(false);
							tvYl.setBackgroundResource(R.drawable.bg_bt_qj_or);
							speakPlay.Play(data);

							ylProgress = 0;
							pbYl.setProgress(0);
							pbYl.setMax(SpeakPlay.GetTime(data));

							if (ylThread != null)
								ylThread.interrupt();
							ylThread = new Thread(new Runnable() {
								public void run() {
									while (ylProgress <= SpeakPlay
											.GetTime(data)) {
										try {
											Thread.sleep(33);
											ylProgress += 33;
											pbYl.setProgress(ylProgress);
										} catch (InterruptedException e) {
											e.printStackTrace();
											break;
										}
									}
								}
							});
							ylThread.start();

						}
					}
				}
			};
			new Thread(new Runnable() {
				@Override
				public void run() {
					int __position = nowPosition + 1 >= yModels.size() ? nowPosition
							: nowPosition + 1;
					byte[] data = SendPost.getPropelPicByte(yModels.get(
							__position).sound);
					if (data == null) {
						handler.sendEmptyMessage(-1);
					} else {
						FileHelper.saveData(Static.recordPath + fileName, data);
						Bundle b = new Bundle();
						b.putByteArray("Data", data);
						Message msg = new Message();
						msg.what = 0;
						msg.setData(b);
						handler.sendMessage(msg);
					}

				}
			}).start();

		}
		// Not reached while the countdown is up, because the early return above skips it.
		isAgain = false;
	}

	/**
	 * Fetches one clip URL into recordPath under its MD5 name unless the file already exists.
	 * While isFirstDownload is true, both the cached path and the finished thread post to
	 * firstDownloadHandler, even when the fetch returned null.
	 */
	void downloadYuying(final String strUrl) {
		final String fileName = ImageHelper.getMD5String(strUrl);
		if (!FileHelper.existFile(Static.recordPath + fileName)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] data = SendPost.getPropelPicByte(strUrl);
					if (data != null) {
						FileHelper.saveData(Static.recordPath + fileName, data);
					}
					if (isFirstDownload) {
						firstDownloadHandler.sendEmptyMessage(0);
					}
				}
			}).start();
		} else {
			if (isFirstDownload) {
				firstDownloadHandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			onBackPressed();
			break;
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.hor_back_in,
					R.anim.hor_back_out);
			break;
		// Ends the user's recording early. It acts only when lines are loaded, a recording is
		// running and a player exists.
		case R.id.bt_yl_send:
			if (yModels.size() == 0)
				return;
			if (!isRecord)
				return;
			if (speakPlay == null)
				return;
			if (timeThread != null)
				timeThread.interrupt();
			if (ylThread != null) {
				ylThread.interrupt();
			}
			// Filling the bar mirrors a natural time-out.
			pbMe.setProgress(maxProgress);
			speakPlay.EndRecord();
			// Role A moves on at once. Role B waits for the record-end event in
			// handler_recordend2.
			if (!isB)
				speak();
			break;
		}
	}

	// 关于返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the countdown overlay is shown, key presses return false without reaching the
		// superclass, so they are left unhandled here.
		if (reView != null && reView.isShown()) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 下载问题
	void downLoadDuihua(final int _pid) {
		xNModels.clear();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pid", _pid);

		HandlerEvent<XueXiModel[]> handlev = new HandlerEvent<XueXiModel[]>() {
			@Override
			public void handleMessage(HttpResult<XueXiModel[]> result) {
				super.handleMessage(result);
				if (result.Result == 0) {
					XueXiModel.delete(_pid,
							Static.getRegister(getApplicationContext())._id);
					for (int i = 0; i < result.Data.length; i++) {
						result.Data[i].save(Static
								.getRegister(getApplicationContext())._id);
					}
					// xNModels comes from the stored copy, not directly from result.Data.
					xNModels = XueXiModel.getModels(_pid,
							Static.getRegister(getApplicationContext())._id);
					if (xNModels.size() == 0) {
						if (dialog != null)
							dialog.dismiss();
						findViewById(R.id.ll_back).setVisibility(
								View.VISIBLE);
						Toast.makeText(ActYouLingModel.this, "此篇章对话不存在...", 0)
								.show();
						return;
					}
					update(_pid);
					downLoad();
				} else {
					findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
					if (dialog != null)
						dialog.dismiss();
					Toast.makeText(ActYouLingModel.this, result.Message, 0)
							.show();
				}
			}

		};
		HttpClient.PostData(getApplicationContext(), HttpAddress.QINGJING_XX,
				map, handlev, XueXiModel[].class);
	}

	// 更新是否完成
	void update(int _pid) {
		int num = 0;
		for (int i = 0; i < xNModels.size(); i++) {
			if (xNModels.get(i).isfinish == 1) {
				num++;
			}
		}
		PianZhangModel.saveFinish(
				Static.getRegister(getApplicationContext())._id, pid, num);
	}

	// 下载优翎
	void downLoad() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pid", pid);

		HandlerEvent<YouPvpModel> handlev = new HandlerEvent<YouPvpModel>() {
			@Override
			public void handleMessage(HttpResult<YouPvpModel> result) {
				super.handleMessage(result);
				if (result.Result == 0) {

					yModels.clear();
					if (result.Data.Type == 1) {
						MobclickAgent.onEvent(getApplicationContext(),
								"yyl_1");
						for (int i = 0; i < result.Data.YouLing.length; i++) {
							yModels.add(result.Data.YouLing[i]);
						}
						if (yModels.size() > 0) {
							paixu();
						} else {
							findViewById(R.id.ll_back).setVisibility(
									View.VISIBLE);
							if (dialog != null)
								dialog.dismiss();
						}
					} else if (result.Data.Type == 2) {
						if (dialog != null)
							dialog.dismiss();
						finish();
						startActivity(new Intent(ActYouLingModel.this,
								ActPVPModel.class).putExtra("pvp",
								result.Data.Data));
						overridePendingTransition(0, 0);
					}

				} else {
					findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
					if (dialog != null)
						dialog.dismiss();
					Toast.makeText(ActYouLingModel.this, result.Message, 0)
							.show();
				}
			}

		};
		HttpClient.PostData(getApplicationContext(), HttpAddress.QINGJING_YL,
				map, handlev, YouPvpModel.class);
	}

	// 优翎与问题合并排序
	void paixu() {
		// Keeps only lines whose duihuaid matches a record id, ordered by xNModels and then by
		// yModels, and copies each record's text and time limit onto the line. For example,
		// records [7,9] and lines with duihuaid [9,7,4] give [line7, line9], and 4 is dropped. Two
		// lines with the same duihuaid both stay.
		ArrayList<YouLingModel> newModels = new ArrayList<YouLingModel>();
		for (int i = 0; i < xNModels.size(); i++) {
			for (int j = 0; j < yModels.size(); j++) {
				if (xNModels.get(i).id == yModels.get(j).duihuaid) {
					yModels.get(j).Contenten = xNModels.get(i).Contenten;
					yModels.get(j).maxsecond = xNModels.get(i).maxsecond;
					newModels.add(yModels.get(j));
				}
			}
		}
		yModels.clear();
		yModels.addAll(newModels);
		if (yModels.size() == 0) {
			findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
			if (dialog != null)
				dialog.dismiss();
			return;
		}
		// The profile fetched belongs to the first line's userid.
		getUserInfo(yModels.get(0).userid);
	}

	/**
	 * Loads the profile for userid into register, then starts the first clip fetch. Index 1 is the
	 * first clip the other side plays in role A; with a single line, index 0 is used.
	 */
	private void getUserInfo(String userid) {
		register._id = userid;
		HandlerEvent<UserInfo> userInfo_handler = new HandlerEvent<UserInfo>() {
			@Override
			public void handleMessage(HttpResult<UserInfo> result) {
				switch (result.Result) {
				case 0:
					chuli(result.Data);
					nowPosition = 0;
					// Must be set before downloadYuying so the finished fetch reaches
					// firstDownloadHandler.
					isFirstDownload = true;
					if (yModels.size() > 1) {
						downloadYuying(yModels.get(1).sound);
					} else {
						downloadYuying(yModels.get(0).sound);
					}
					break;
				default:
					findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
					if (dialog != null)
						dialog.dismiss();
					Toast.makeText(ActYouLingModel.this, result.Message, 0)
							.show();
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
				((TextView) findViewById(R.id.tv_tt_name)).setText(""
						+ register.nickname);
			}
		};

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", register._id);
		HttpClient.PostData(this, HttpAddress.SERVER_ADDRESS + "Api/User/Detail",
				params, userInfo_handler, UserInfo.class);
	}

	/**
	 * Runs after the other side's clip ends in role A and moves to the next pair. speak() plays
	 * only when nowPosition + 1 is in range, so the test below is true when no line is left. With
	 * 4 lines, 2 becomes 4 and the roles swap. With 5 lines, 2 becomes 4 and the user reads the
	 * last line alone.
	 */
	private Handler handler_endplay = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			nowPosition += 2;
			if ((nowPosition - 1) < yModels.size()
					&& nowPosition >= yModels.size()) {
				// 交换A、B角色，重新开始
				YouLingModel[] models = new YouLingModel[yModels.size()];
				for (int i = 0; i < yModels.size(); i++)
				{
					if (yModels.size() % 2 == 0)
						if (i % 2 == 0) {
							models[i + 1] = yModels.get(i);
						} else {
							models[i - 1] = yModels.get(i);
						}
					else if (i + 1 == yModels.size())
						models[i] = yModels.get(i);
					else
						if (i % 2 == 0) {
							models[i + 1] = yModels.get(i);
						} else {
							models[i - 1] = yModels.get(i);
						}
					continue;
				}
				yModels.clear();
				for (int i = 0; i < models.length; i++)
					yModels.add(models[i]);
				isB = true;
				showPopup();
				return;
			} else {
				initFirstPage();
			}
		};
	};

	/**
	 * Role B: after the other side's clip, either ends the session if that was the last line or
	 * starts the user's recording.
	 */
	private Handler handler_endplay2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (nowPosition + 1 >= yModels.size()) {
				MobclickAgent.onEvent(getApplicationContext(), "yyl_3");
				// 结束
				finish();
				// Without a loaded profile id the screen just closes; otherwise ActEnd receives
				// the register.
				if (register == null || register._id == null
						|| register._id.equals("")) {
					overridePendingTransition(R.anim.hor_back_in,
							R.anim.hor_back_out);
				} else {
					startActivity(new Intent(ActYouLingModel.this,
							ActEnd.class).putExtra("isYL", true).putExtra(
							"register", register));
					overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
				}
				return;
			}
			initFirstPage2();
		};
	};

	/**
	 * Role A record-end: resets the volume bar and warns when SpeakPlay delivered no data, as it
	 * does for event type 2. The turn itself advances from handler_pro or the send button.
	 */
	Handler handler_recordend = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_recordyingliang.sendEmptyMessage(-100);
			byte[] _data = msg.getData().getByteArray("Data");
			if (_data == null) {
				Toast.makeText(ActYouLingModel.this,
						getResources().getString(R.string.你的录音设备被占用或没有权限)
								.toString(), Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Role B record-end: does the same reset and warning, then advances to the next pair. With 4
	 * lines, nowPosition 2 becomes 4 and the session ends. With 5 lines, 2 becomes 4 and speak2
	 * plays the final line.
	 */
	Handler handler_recordend2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_recordyingliang.sendEmptyMessage(-100);
			byte[] _data = msg.getData().getByteArray("Data");
			if (_data == null) {
				Toast.makeText(ActYouLingModel.this,
						getResources().getString(R.string.你的录音设备被占用或没有权限)
								.toString(), Toast.LENGTH_SHORT).show();
			}
			nowPosition += 2;
			if ((nowPosition - 1) < yModels.size()
					&& nowPosition >= yModels.size()) {
				MobclickAgent.onEvent(getApplicationContext(), "yyl_3");

				// 结束
				finish();
				if (register == null || register._id == null
						|| register._id.equals("")) {
					overridePendingTransition(R.anim.hor_back_in,
							R.anim.hor_back_out);
				} else {
					startActivity(new Intent(ActYouLingModel.this,
							ActEnd.class).putExtra("isYL", true).putExtra(
							"register", register));
					overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
				}
				return;
			}
			speak2();
		};
	};

	int RecordHeight = 0;// 录音振大
	/**
	 * One LayoutParams object is reused for every volume update; its width is fixed at 44 dp.
	 */
	RelativeLayout.LayoutParams _lpLayoutParams = new RelativeLayout.LayoutParams(
			Device.dip2px(44), 0);
	/**
	 * Turns a volume level into the recording bar's height as a percentage of 44 dp. -100 resets
	 * it to 0, and levels under 10 get 10 to 19 added so the bar still moves when quiet. For
	 * example, level 5 plus a random 12 gives 17, which is 17% of 44 dp.
	 */
	Handler handler_recordyingliang = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int number = new Random().nextInt(10) + 10;
			if (msg.what == -100)
				msg.what = 0;
			else if (msg.what < 10)
				msg.what += number;
			RecordHeight = msg.what;
			_lpLayoutParams.height = (Device.dip2px(44) * RecordHeight)
					/ 100;
			// -1 is RelativeLayout.TRUE for these verb rules.
			_lpLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			_lpLayoutParams
					.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			_lpLayoutParams.bottomMargin = Device.dip2px(5);
			flRe.setLayoutParams(_lpLayoutParams);
		};
	};

	/**
	 * Countdown value that the popup thread sends and decrements once per second.
	 */
	int daojinum = 0;
	/**
	 * Counts down from 7. Values 7 and 6 announce who starts, 5 to 0 show the number in large
	 * type, and 0 hides the overlay and starts the first turn of the current role.
	 */
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 5) {
				tvTime.setTextSize(25);
				if (isB)
					tvTime.setText("TA先开始");
				else
					tvTime.setText("我先开始");
			} else {
				tvTime.setTextSize(88);
				tvTime.setText(msg.what + "");
			}
			if (msg.what == 0) {
				// isVis is cleared first so the turn method below gets past its countdown check.
				nowPosition = 0;
				isVis = false;
				if (isB) {
					speak2();

				} else {
					initFirstPage();
				}
				if (reView != null) {
					reView.setVisibility(View.GONE);
				}
			}
		}
	};

	boolean isVis = false;

	/**
	 * Opens the role overlay and the countdown. The turn method called here only lays out the
	 * first pair, because isVis is already true; han calls it again at zero to record or play.
	 */
	void showPopup() {
		isVis = true;
		nowPosition = 0;
		pbMe.setVisibility(View.INVISIBLE);
		pbYl.setVisibility(View.INVISIBLE);
		if (!isB) {
			initFirstPage();
			reView.setVisibility(View.VISIBLE);
			textViewMe.setText("我将扮演角色A");
			textViewYl.setText("TA将扮演角色B");
			tvTime
					.setTextColor(getResources().getColor(
							R.color.color_table_bottom_text_select));
		} else {
			speak2();
			reView.setVisibility(View.VISIBLE);
			textViewMe.setText("我将扮演角色B");
			textViewYl.setText("TA将扮演角色A");
			tvTime
					.setTextColor(getResources().getColor(
							R.color.color_table_or));

		}
		// Starting at 7 gives eight messages one second apart, about 8 s from popup to the first
		// turn.
		daojinum = 7;
		new Thread(new Runnable() {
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
	protected void onResume() {
		super.onResume();
		if (!isFirst) {
			// Cleared before re-attaching, so new events advance the dialogue again.
			isAgain = false;
			resumeSpeak();

			ImageHelper.downImageFullView(ivMe,
					Static.getRegister(getApplicationContext()).photo,
					Static.getRegister(getApplicationContext()).sex == 1 ? R.drawable.default_head
							: R.drawable.default_head_w, ImageTarget);
			ImageHelper.downImageFullView(ivYl, register.photo, register.sex == 1 ? R.drawable.default_head
					: R.drawable.default_head_w, ImageTarget);

			if (isState == 1) {// 未播放完毕
				if (isB)
					speak2();
				else
					speak();
			} else if (isState == 2) {
				if (isB)
					initFirstPage2();
				else
					initFirstPage();
			}
		}
		isFirst = false;

	}

	// 游翎播放状态
	boolean isPlay = false;

	/**
	 * Builds the exit confirmation. Confirming logs the event and closes, going to ActEnd when a
	 * profile id is loaded; cancelling dismisses it.
	 */
	void ISPVPEnd() {
		final Mydialog mydialog = new Mydialog(this);
		mydialog.setMyTitle("对话结束");
		mydialog.setMyMessage("是否结束情景对话?");
		mydialog.setPositiveButton(getResources().getString(R.string.确定),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getApplicationContext(),
								"yyl_2");
						finish();
						if (register == null || register._id == null
								|| register._id.equals("")) {
							overridePendingTransition(R.anim.hor_back_in,
									R.anim.hor_back_out);
						} else {
							startActivity(new Intent(ActYouLingModel.this,
									ActEnd.class).putExtra("isYL", true)
									.putExtra("register", register));
							overridePendingTransition(R.anim.hor_in,
									R.anim.hor_out);
						}
					}
				});
		mydialog.setNegativeButton(getResources().getString(R.string.取消),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mydialog.dismiss();
					}
				});
	}

	/**
	 * Set in onPause and read by onResume: 0 means nothing was running, 1 a clip was playing, 2 a
	 * recording was running.
	 */
	int isState = 0;

	/**
	 * Gets the shared SpeakPlay from Static and installs the listener. Event type 0 is a recording
	 * that ended with data, 2 a failed recording (passed on as null data), and 1 the end of
	 * playback. Record and play events go to the handler chosen by isB and are dropped while
	 * isAgain is set.
	 */
	void resumeSpeak() {
		speakPlay = Static.getSpeakPlay(this);
		speakPlay.setEvent(new SpeakPlayEvent() {
			@Override
			public void VolumeEvent(int volume) {
				handler_recordyingliang.sendEmptyMessage(volume);
			}

			@Override
			public void Event(int type, byte[] data) {
				if (type == 0) {
					// 录音结束
					isRecord = false;
					if (isAgain)
						return;
					Bundle _b = new Bundle();
					_b.putByteArray("Data", data);
					Message _m = new Message();
					_m.setData(_b);
					if (isB)
						handler_recordend2.sendMessage(_m);
					else
						handler_recordend.sendMessage(_m);
				} else if (type == 2) {
					// 录音失败
					isRecord = false;
					if (isAgain)
						return;
					Bundle _b = new Bundle();
					_b.putByteArray("Data", null);
					Message _m = new Message();
					_m.setData(_b);
					if (isB)
						handler_recordend2.sendMessage(_m);
					else
						handler_recordend.sendMessage(_m);
				}
				if (type == 1) {
					// 播放结束
					isPlay = false;
					if (!isAgain) {
						if (isB)
							handler_endplay2.sendEmptyMessage(0);
						else
							handler_endplay.sendEmptyMessage(0);
					}
				}
			}

			@Override
			public void RecordTime(int time, int remainTime) {
			}
		});
		speakPlay.setVolume(true);
		speakPlay.setVolumeTime(33);
	}

	@Override
	protected void onPause() {
		// isAgain is set first so the end events caused by EndPlay and EndRecord below do not
		// advance the turn. If both flags were set, the later record check wins and isState ends
		// as 2.
		isAgain = true;
		isState = 0;
		if (timeThread != null)
			timeThread.interrupt();
		if (ylThread != null)
			ylThread.interrupt();
		if (isPlay && speakPlay != null) {
			isState = 1;
			speakPlay.EndPlay(false);
		}
		if (isRecord && speakPlay != null) {
			isState = 2;
			speakPlay.EndRecord();
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Once lines are loaded, leaving goes through the confirmation.
		if (yModels.size() > 0) {
			ISPVPEnd();
		} else {
			finish();
			overridePendingTransition(R.anim.hor_back_in,
					R.anim.hor_back_out);
		}

	}

	@Override
	protected void onDestroy() {
		// Removes the same per-chapter folder that onCreate cleared.
		super.onDestroy();
		try {
			FileHelper.deleteDirectory(Static.recordPath
					+ Static.getRegister(getApplicationContext())._id + pid
					+ "/yl");
		} catch (Exception e) {

		}
	}

}
