package com.taldevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bt.liankouyu.R;
import com.taldevo.common.DataBase;
import com.taldevo.model.Static;
import com.taldevo.openlky.TestWeiXinOpen;
import com.taldevo.table.ZActTabRoot;

/**
 * Launcher. Creates the local databases (and copies the bundled ones), then after a short splash
 * opens the first-run guide, or the main tabs once the guide has been shown. A restart after a
 * crash (extra JUMP from CrashHandler) goes straight to the tabs.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		Static.initAllSharedPreferences(getApplicationContext());
		// Dialog rows (Mydialog) are sized from the stored density.
		Static.MatchInfo.edit().putFloat("density", getResources().getDisplayMetrics().density).commit();
		DataBase.Init(getApplicationContext());
		final boolean jump = getIntent().getStringExtra("JUMP") != null;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The guide stores GuideV 2 when it opens.
				if (!jump && Static.MatchInfo.getInt("GuideV", 0) != 2) {
					startActivity(new Intent(WelcomeActivity.this, TestWeiXinOpen.class));
				} else {
					startActivity(new Intent(WelcomeActivity.this, ZActTabRoot.class));
				}
				finish();
			}
		}, jump ? 0 : 1000);
	}
}
