/*
 * Shows a full-screen profile card for one user and plays that user's recorded self-introduction.
 * The constructor shows the dialog, sizes it to the display, inflates the layout, finds the views
 * and prepares a looping voice animation and the shared speech player. setMessage then fills the
 * views from a Register, reading an achievement count and place names from local SQLite databases
 * under a shared lock. Tapping the bubble downloads the audio once on a background thread, then
 * handlers save it to a file and toggle playback on the main thread. Views are only found when the
 * activity is not finishing, and setMessage relies on them.
 */
package com.taldevo.mywidget;

import Speak.SpeakPlay;
import Speak.SpeakPlayEvent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.PhotoActivity;
import com.taldevo.activity.WebViewActivity;
import com.taldevo.common.DataBase;
import com.taldevo.common.SendPost;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.weibo.activity.ActPhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import weibo.Device;

@SuppressLint("ResourceAsColor")
public class CardDialog extends AlertDialog {
	View line;
	View neirong;
	View qipao;
	View closeBtn;
	ImageView animation;
	/**
	 * One drawable is reused for every play; handler_getintro treats its running state as meaning
	 * that playback is active.
	 */
	AnimationDrawable animationDrawable = new AnimationDrawable();
	SpeakPlay speakPlay;
	Register register;
	ImageView photo;
	TextView name;
	ImageView sex;
	TextView speakTime_long;
	TextView address;
	TextView age;
	TextView jznum;
	ImageButton sina;
	TextView selflev;
	TextView target;
	TextView college;
	TextView job;
	View remark_p;
	TextView weixinnum;
	View wxView;
	LineBreakLayout remark_my;

	/**
	 * Stops the animation and leaves the icon on its last frame; it is posted both by the player's
	 * end-of-playback event and by dismiss.
	 */
	private Handler handler_endplay = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			animationDrawable.stop();
			animation.setImageResource(R.drawable.record_voice3);
		}
	};
	/**
	 * One listener serves the close, bubble, photo and sina views and branches on the clicked
	 * view's id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.qipao:
				// setMessage clears bytes, so the first tap on a new card downloads and later taps
				// reuse the cached audio; the downloading flag drops taps while a fetch is
				// running, and handler_getintro clears it again.
				if(bytes == null || bytes.length == 0) {
					if (downloading)
						break;
					downloading = true;
					new Thread(new Runnable() {
						public void run() {
							// The fetch runs off the main thread; the save message is queued
							// before the playback message, so the file is written before playback
							// is toggled.
							bytes = SendPost.getYuyinByte(register.selfintroduction, register._id);
							handler_save.sendEmptyMessage(0);
							handler_getintro.sendEmptyMessage(0);
						}
					}).start();
				} else {
					handler_getintro.sendEmptyMessage(0);
				}
				break;
			case R.id.photo:
				// The static sex field is set before launch for the photo screen to read; both
				// cache paths are keyed by the MD5 of register.photo, while the large image URL
				// comes from maxphoto.
				PhotoActivity.sex = register.sex;
				Intent intent = new Intent(context, ActPhoto.class);
				intent.putExtra("photoPath", Static.photoPath + ImageHelper.getMD5String(register.photo));
				intent.putExtra("photoUrl", register.maxphoto);
				intent.putExtra("photoBigPath", Static.maxphotoPath + ImageHelper.getMD5String(register.photo));
				intent.putExtra("isPhoto", 1);
				intent.putExtra("userSex", register.sex);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.photo_in, R.anim.photo_out);
				break;
			case R.id.sina:
				goToSinaWb(register.sina);
				break;
			case R.id.closeBtn:
				dismiss();
				break;
			default:
				break;
			}
		}
	};


	Context context;

	/**
	 * The context must be an Activity, because it is cast for isFinishing and for the photo
	 * transition. show() runs first, so the custom layout set later replaces the alert content
	 * installed on first show.
	 */
	public CardDialog(Context context) {
		super(context);
		this.context = context;

		Device.init(context);
		if (!((Activity) context).isFinishing()) {
			show();
			// Ends playback when the dialog closes and ignores any exception, for example when
			// speakPlay has not been assigned yet.
			OnDismissListener dismissListener = new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface di) {
					try {
						speakPlay.EndPlay();
					} catch (Exception e) {
					}
				}
			};
			setOnDismissListener(dismissListener);
			Window window = getWindow();
			WindowManager manager = getWindow().getWindowManager();
			Display display = manager.getDefaultDisplay();
			WindowManager.LayoutParams p = getWindow().getAttributes();
			// Takes the display's full width and height, so the dialog window covers the whole
			// screen.
			p.width = display.getWidth();
			p.height = display.getHeight();
			getWindow().setAttributes(p);
			View view = null;
			// If inflation fails, the dialog is dismissed and every view field stays null.
			try {
				view = LayoutInflater.from(context).inflate(R.layout.carddialogstyle, null);
			} catch (Exception e) {
				try {
					dismiss();
				} catch (Exception ex) {
				}
				return;
			}
			window.setContentView(view);
			window.setWindowAnimations(R.style.dialogssstyle);
			line = view.findViewById(R.id.line);
			closeBtn = view.findViewById(R.id.closeBtn);
			neirong = view.findViewById(R.id.neirong);
			qipao = view.findViewById(R.id.qipao);
			animation = (ImageView) findViewById(R.id.animation);

			photo = (ImageView) view.findViewById(R.id.photo);
			name = (TextView) view.findViewById(R.id.name);
			sex = (ImageView) view.findViewById(R.id.sex);
			speakTime_long = (TextView) view.findViewById(R.id.speakTime_long);
			address = (TextView) view.findViewById(R.id.address);
			age = (TextView) view.findViewById(R.id.age);
			jznum = (TextView) view.findViewById(R.id.jznum);
			sina = (ImageButton) view.findViewById(R.id.sina);
			selflev = (TextView) view.findViewById(R.id.selflev);
			target = (TextView) view.findViewById(R.id.target);

			college = (TextView) view.findViewById(R.id.college);
			job = (TextView) view.findViewById(R.id.job);

			remark_p = view.findViewById(R.id.remark_p);

			weixinnum = (TextView) view.findViewById(R.id.weixinnum);
			wxView = (View) view.findViewById(R.id.wxView);

			remark_my = (LineBreakLayout) view.findViewById(R.id.remark_my);
			
			// 设置监听
			closeBtn.setOnClickListener(clickListener);
			qipao.setOnClickListener(clickListener);
			photo.setOnClickListener(clickListener);
			sina.setOnClickListener(clickListener);
			// There are three frames of 500 ms each and looping is on, so one cycle of the
			// animation lasts 1.5 s.
			animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.record_voice1), 500);
			animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.record_voice2), 500);
			animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.record_voice3), 500);
			animationDrawable.setOneShot(false);
			// Stops whatever the shared player was playing, so the card opens silent; the event
			// set below sends end-of-playback into handler_endplay.
			Static.getSpeakPlay(getContext()).EndPlay();
			speakPlay = Static.getSpeakPlay(getContext());
			if (speakPlay != null) {
				speakPlay.EndPlay();
			}
			speakPlay.setDialogEvent(new SpeakPlayEvent() {
				@Override
				public void VolumeEvent(int volume) {
				}

				@Override
				public void Event(int type, byte[] bytes) {
					if (type == SpeakPlay.放音结束) {
						handler_endplay.sendEmptyMessage(0);
					}
				}

				@Override
				public void RecordTime(int time, int remainTime) {

				}
			});
		}
	}
	/**
	 * Inflates one tag chip and sets its label to the given text.
	 */
	View addTag(String str) {
		View view = LayoutInflater.from(context).inflate(R.layout.myview1, null);
		TextView textview = (TextView) view.findViewById(R.id.textview);
		textview.setText(str);
		return view;
	}
	/**
	 * The dialog can be reused for another record: it is shown again if hidden, and the cached
	 * audio is cleared.
	 */
	public void setMessage(Register register) {
		if (!isShowing())
			show();
		neirong.setVisibility(View.VISIBLE);
		closeBtn.setVisibility(View.VISIBLE);
		this.register = register;
		bytes = null;
		if (register.tag == null)
			register.tag = "";
		// Tags are comma separated, and empty pieces are skipped, so "a,,b" gives two chips. When
		// there are tags the divider line is hidden; when there are none the remark panel is
		// hidden instead.
		String str[] = register.tag.split(",");
		if (!register.tag.trim().equals("")) {
			remark_p.setVisibility(View.VISIBLE);
			line.setVisibility(View.GONE);
			remark_my.removeAllViews();
			for (String string : str) {
				if (string == null || string.trim().equals("")) {
					continue;
				}
				remark_my.addView(addTag(string));
			}
		} else {
			remark_p.setVisibility(View.GONE);
			line.setVisibility(View.VISIBLE);
		}

		sina.setVisibility(View.GONE);
		// Duration is shown with two apostrophes, e.g. soundsize 12 becomes "12''".
		speakTime_long.setText(register.soundsize + "''");

		if (register.selfintroduction == null || register.selfintroduction.trim().equals(""))
			qipao.setVisibility(View.GONE);
		else
			qipao.setVisibility(View.VISIBLE);
		setTextImg(register.nickname, register.sex);
		// midphoto is preferred and photo is the fallback. Sex 1 picks one default head and any
		// other value picks the other. The "CardDialog" tag lets dismiss and cancel remove these
		// loads.
		if (register.midphoto != null && !register.midphoto.equals(""))
			ImageHelper.downImageFullView(photo, register.midphoto,
					register.sex == 1 ? R.drawable.default_head : R.drawable.default_head_w, "CardDialog");
		else
			ImageHelper.downImageFullView(photo, register.photo,
					register.sex == 1 ? R.drawable.default_head : R.drawable.default_head_w, "CardDialog");
		if (register.sex == 1)
			sex.setImageResource(R.drawable.man);
		else
			sex.setImageResource(R.drawable.woman);

		String nationname;
		// A nonzero achievementnumber is shown directly. Zero triggers a count of userachievement
		// rows for this user id; a count query returns one row, so the label is always set in that
		// branch.
		if (register.achievementnumber != 0) {
			jznum.setText(String.valueOf(register.achievementnumber));
		} else {
			synchronized (DataBase.lockDataBase) {
				SQLiteDatabase sqLiteDatabase1 = context.openOrCreateDatabase("EnglishSpeaking",
						Context.MODE_PRIVATE, null);
				Cursor cursor_uc = sqLiteDatabase1.rawQuery("select count(*) from userachievement where userid=?",
						new String[] { register._id });
				if (cursor_uc.moveToFirst()) {
					nationname = cursor_uc.getString(0);
					jznum.setText(nationname);
				}
				cursor_uc.close();
				sqLiteDatabase1.close();
			}
		}
		// In PCC.db, a nationid other than 1 shows the nation name. For nationid 1, the province
		// name followed directly by the city name is shown, but only if both ids are nonzero and
		// both rows exist. A blank result hides the address.
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase("PCC.db", Context.MODE_PRIVATE, null);
			address.setText("");
			if (register.nationid != 1) {
				Cursor cursor0 = sqLiteDatabase.rawQuery("select name from nation where _id=" + register.nationid, null);
				if (cursor0.moveToFirst()) {
					nationname = cursor0.getString(0);
					address.setText(nationname);
				}
				cursor0.close();
			} else {
				if (register.cityid != 0 && register.provinceid != 0) {
					Cursor cursor1 = sqLiteDatabase.rawQuery("select Name from city where _id=" + register.cityid, null);
					Cursor cursor2 = sqLiteDatabase.rawQuery(
							"select Name from province where _id=" + register.provinceid, null);
					if (cursor1.moveToFirst() && cursor2.moveToFirst()) {
						String city1 = cursor1.getString(0);
						String province2 = cursor2.getString(0);
						address.setText(province2 + city1);
					}
					cursor1.close();
					cursor2.close();
				}
			}
			if (address.getText().toString().trim().equals(""))
				address.setVisibility(View.GONE);
			else
				address.setVisibility(View.VISIBLE);
			if (register.CollegeName != null && !register.CollegeName.equals("")) {
				college.setVisibility(View.VISIBLE);
				college.setText(register.CollegeName);
			} else
				college.setVisibility(View.GONE);
			if (register.jobName != null && !register.jobName.equals("")) {
				job.setVisibility(View.VISIBLE);
				job.setText(register.jobName);
			} else
				job.setVisibility(View.GONE);
			sqLiteDatabase.close();
		}
		// birthday is shown as-is, with a fixed suffix appended.
		age.setText(register.birthday + "\u5c81");
		if (register.weixinnumber != null && !register.weixinnumber.trim().equals("")) {
			this.wxView.setVisibility(View.VISIBLE);
			weixinnum.setText("\u5fae\u4fe1\u53f7\uff1a" + register.weixinnumber.trim());
		} else {
			this.wxView.setVisibility(View.GONE);
		}
		// selflevel and target are 1-based indexes into Static arrays, so selflevel 2 shows
		// self_lev_string[1]; zero or a negative value hides the view.
		if (register.selflevel > 0) {
			selflev.setVisibility(View.VISIBLE);
			selflev.setText(Static.self_lev_string[register.selflevel - 1]);
		} else
			selflev.setVisibility(View.GONE);
		if (register.target > 0) {
			this.target.setVisibility(View.VISIBLE);
			this.target.setText("\u5b66\u4e60\u76ee\u6807\uff1a" + Static.target[register.target - 1]);
		} else
			this.target.setVisibility(View.GONE);
	}

	/**
	 * Runs on the main thread after a download or a repeat tap. If the animation is running, the
	 * tap stops playback; otherwise cached bytes start playing with the animation, and null bytes
	 * from a failed fetch do nothing.
	 */
	private Handler handler_getintro = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			downloading = false;
			if (animationDrawable.isRunning()) {
				speakPlay.EndPlay();
				animation.setImageResource(R.drawable.record_voice3);
			} else {
				if(bytes !=null){
					speakPlay.Play(bytes);
					animation.setImageDrawable(animationDrawable);
					animationDrawable.start();
				}
			}
		}

	};
	/**
	 * Writes the downloaded audio into selfIntroPath, creating the directory if needed; the file
	 * is named by the MD5 of the selfintroduction string. Errors are only printed.
	 */
	private Handler handler_save = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String path = Static.selfIntroPath;
			File filePath = new File(path);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			File recordfile = new File(path, ImageHelper.getMD5String(register.selfintroduction));
			OutputStream os = null;
			try {
				os = new FileOutputStream(recordfile);
				os.write(bytes);
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Exception e) {
					}
				}
			}
		}
	};

	/**
	 * Holds the audio for the current record; it is set by the download thread and read on the
	 * main thread, and null means not yet fetched.
	 */
	byte[] bytes;
	boolean downloading;
	/**
	 * An empty or null id shows a short toast (duration 0) and returns; otherwise WebViewActivity
	 * opens a fixed URL prefix followed by the id.
	 */
	public void goToSinaWb(String sinaid) {
		if (sinaid == null || sinaid.equals("")) {
			Toast.makeText(context, "\u5fae\u535a\u6570\u636e\u5f02\u5e38...", 0).show();
			return;
		}
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("URL", "http://m.weibo.cn/u/" + sinaid);
		context.startActivity(intent);
	}
	/**
	 * The name view's width follows the measured text width plus 3 dp, capped at the screen width
	 * minus 210 dp. For example, if the cap is 450 px, a 500 px name is clamped to 450 px, while a
	 * 200 px name gets 200 px plus the padding.
	 */
	public void setTextImg(String str, int sex1) {
		TextPaint tp;
		Drawable d;
		int len;
		if (sex1 == 1)
			d = context.getResources().getDrawable(R.drawable.man);
		else
			d = context.getResources().getDrawable(R.drawable.woman);
		tp = name.getPaint();
		// 按文字宽度限制昵称控件宽度
		if (str != null && !str.equals(""))

			len = (int) tp.measureText(str);
		else
			len = 0;

		LinearLayout.LayoutParams param;
		if (len > Device.getWidth() - Device.dip2px(210)) {
			len = Device.getWidth() - Device.dip2px(210);
			param = new LinearLayout.LayoutParams(len, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			param = new LinearLayout.LayoutParams(len + Device.dip2px(3), LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		name.setLayoutParams(param);
		name.setText(str);
		sex.setImageDrawable(d);
	}

	/**
	 * Cancels pending tagged image loads, ends and detaches the player, and queues the icon reset
	 * before closing. Dialog.cancel goes on to call dismiss, so this also runs after cancel.
	 */
	@Override
	public void dismiss() {
		ImageHelper.removeView("CardDialog");
		if (speakPlay != null) {
			speakPlay.EndPlay();
			speakPlay.removeDialogEvent();
		}
		handler_endplay.sendEmptyMessage(0);
		super.dismiss();
	}

	@Override
	public void cancel() {
		ImageHelper.removeView("CardDialog");
		if (speakPlay != null) {
			speakPlay.EndPlay();
		}
		super.cancel();
	}
}
