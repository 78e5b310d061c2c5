/*
 * Shows seven notification switches and stores them in a per-user SharedPreferences file named
 * after the logged-in register's _id. Stored values are read into the check boxes on creation, and
 * every pause writes them back. Sound and all the category switches default to on, and vibration
 * defaults to off. The single sound and vibration switches are also copied into a sound key and a
 * vibration key for each category and for the peidui prefix, so one pair of choices fills many
 * keys.
 */
package com.taldevo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.bt.liankouyu.R;
import com.taldevo.model.Static;

public class MessageSettingActivity extends ZuniActivity{

	// 声音
	private CheckBox cb_shengyin;
	// 震动
	private CheckBox cb_zhendong;
	// 互相关注
	private CheckBox cb_huxiangguanzhu;
	// 陌生人来访
	private CheckBox cb_moshengren;
	// 回复我的
	private CheckBox cb_huifu;
	// 收到的赞
	private CheckBox cb_zan;
	// 关注我的
	private CheckBox cb_guanzhu;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private boolean shengyin;
	private boolean zhendong;
	private boolean huxiangguanzhu;
	private boolean moshengren;
	private boolean huifu;
	private boolean zan;
	private boolean guanzhu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancelTranslation = true;
		
		setContentView(R.layout.activity_message_setting);
		
		// Each account gets its own preferences file, so each user sees only that user's saved
		// choices.
		sp = getSharedPreferences(Static.getRegister(getApplicationContext())._id, Context.MODE_PRIVATE);		
		
		initUI();
	}

	private void initUI() {
		cb_shengyin = (CheckBox) findViewById(R.id.cb_shengyin);
		cb_zhendong = (CheckBox) findViewById(R.id.cb_zhendong);
		cb_huxiangguanzhu = (CheckBox) findViewById(R.id.cb_huxiangguanzhu);
		cb_moshengren = (CheckBox) findViewById(R.id.cb_moshengren);
		cb_huifu = (CheckBox) findViewById(R.id.cb_huifu);
		cb_zan = (CheckBox) findViewById(R.id.cb_zan);
		cb_guanzhu = (CheckBox) findViewById(R.id.cb_guanzhu);

		initCheckBox();
	}

	private void initCheckBox() {
		// Defaults apply only when a key has never been saved; e.g. a new account starts with
		// sound on and vibration off.
		shengyin = sp.getBoolean("shengyin", true);
		zhendong = sp.getBoolean("zhendong", false);
		huxiangguanzhu = sp.getBoolean("huxiangguanzhu_tongzhi", true);
		moshengren = sp.getBoolean("moshengren_tongzhi", true);
		huifu = sp.getBoolean("huifu_tongzhi", true);
		zan = sp.getBoolean("zan_tongzhi", true);
		guanzhu = sp.getBoolean("guanzhu_tongzhi", true);

		cb_shengyin.setChecked(shengyin);
		cb_zhendong.setChecked(zhendong);
		cb_huxiangguanzhu.setChecked(huxiangguanzhu);
		cb_moshengren.setChecked(moshengren);
		cb_zan.setChecked(zan);
		cb_huifu.setChecked(huifu);
		cb_guanzhu.setChecked(guanzhu);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The editor is created on the first pause and reused on later ones.
		if (edit == null){
			edit = sp.edit();
		}
		// Saving runs on every pause, not only on back, so changes are kept however the screen is
		// left.
		edit.putBoolean("peidui_shengyin", cb_shengyin.isChecked());
		edit.putBoolean("peidui_zhendong", cb_zhendong.isChecked());
		edit.putBoolean("shengyin", cb_shengyin.isChecked());
		edit.putBoolean("zhendong", cb_zhendong.isChecked());
		
		edit.putBoolean("huxiangguanzhu_tongzhi", cb_huxiangguanzhu.isChecked());
		// Per-category sound and vibration keys always mirror the two global switches; e.g.
		// unchecking sound writes false to shengyin, to the five per-category sound keys and to
		// peidui_shengyin.
		edit.putBoolean("huxiangguanzhu_shengyin", cb_shengyin.isChecked());
		edit.putBoolean("huxiangguanzhu_zhendong", cb_zhendong.isChecked());
		
		edit.putBoolean("moshengren_tongzhi", cb_moshengren.isChecked());
		edit.putBoolean("moshengren_shengyin", cb_shengyin.isChecked());
		edit.putBoolean("moshengren_zhendong", cb_zhendong.isChecked());
		
		edit.putBoolean("huifu_tongzhi", cb_huifu.isChecked());
		edit.putBoolean("huifu_shengyin", cb_shengyin.isChecked());
		edit.putBoolean("huifu_zhendong", cb_zhendong.isChecked());
		
		edit.putBoolean("zan_tongzhi", cb_zan.isChecked());
		edit.putBoolean("zan_shengyin", cb_shengyin.isChecked());
		edit.putBoolean("zan_zhendong", cb_zhendong.isChecked());
		
		edit.putBoolean("guanzhu_tongzhi", cb_guanzhu.isChecked());
		edit.putBoolean("guanzhu_shengyin", cb_shengyin.isChecked());
		edit.putBoolean("guanzhu_zhendong", cb_zhendong.isChecked());
		
		// commit writes synchronously, before onPause returns.
		edit.commit();
	}

	// 点击事件

	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
		super.onBackPressed();
	}
}
