package com.taldevo.table;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.callboard.activity.TuiJian2Activity;
import com.taldevo.im.UserNewFriend;

/**
 * Contacts tab (tab "c" of ZActTabRoot). Its two pages are run by ZActMessageMove (conversations)
 * and ZActUserFriendListMove (friends), switched by the two title buttons; the friends page also
 * leads to the friend requests (UserNewFriend, with the count of unseen ones) and to the
 * recommended users (TuiJian2Activity).
 */
public class ZActLianXiMove extends ZuniActivity {
	ZActMessageMove messageMove;
	ZActUserFriendListMove friendMove;
	View xiaoxiPage;
	View friendPage;
	TextView tvXiaoxi;
	TextView tvFriend;
	TextView tvNewFriendNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_lianxi_move);
		tvXiaoxi = (TextView) findViewById(R.id.tv_lianxi_xiaoxi);
		tvFriend = (TextView) findViewById(R.id.tv_lianxi_friend);
		tvNewFriendNum = (TextView) findViewById(R.id.tv_lianxi_newfriend_num);
		xiaoxiPage = findViewById(R.id.ll_lianxi_xiaoxi);
		friendPage = findViewById(R.id.ll_lianxi_friend);
		messageMove = new ZActMessageMove();
		messageMove.createView(this, xiaoxiPage);
		friendMove = new ZActUserFriendListMove();
		friendMove.findView(this, friendPage);
		showPage(0);
	}

	/**
	 * 0 shows the conversations, 1 the friends.
	 */
	void showPage(int page) {
		xiaoxiPage.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
		friendPage.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
		tvXiaoxi.setTextColor(page == 0 ? Color.WHITE : Color.argb(160, 255, 255, 255));
		tvFriend.setTextColor(page == 1 ? Color.WHITE : Color.argb(160, 255, 255, 255));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_lianxi_xiaoxi:
			showPage(0);
			break;
		case R.id.tv_lianxi_friend:
			showPage(1);
			break;
		case R.id.rl_lianxi_newfriend:
			startActivity(new Intent(this, UserNewFriend.class));
			slideIn();
			break;
		case R.id.rl_lianxi_tuijian:
			startActivity(new Intent(this, TuiJian2Activity.class));
			slideIn();
			break;
		}
	}

	/**
	 * Inside the tab root the transition belongs to the parent, as in the other tab screens.
	 */
	void slideIn() {
		getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		messageMove.onNewResume();
		friendMove.onNewResume();
		// The friends page counts the requests not yet seen while it reloads.
		if (friendMove.num > 0) {
			tvNewFriendNum.setVisibility(View.VISIBLE);
			tvNewFriendNum.setText(friendMove.num > 99 ? ".." : String.valueOf(friendMove.num));
		} else {
			tvNewFriendNum.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		messageMove.onNewPause();
		friendMove.onNewPause();
	}
}
