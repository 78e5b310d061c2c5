/*
 * Shows one of four lists of the logged-in user in a single ListView, picked by the tab field.
 * onCreate sets up the four tab TextViews and the adapter, selects the first tab and starts
 * downLoad. onResume then fills all four list fields from local models through loadLocal, and the
 * downLoad callback later replaces the uploads list when the server answers. The adapter and
 * openItem read tab and the list fields on every call, so reassigning a list field and calling
 * notifyDataSetChanged is enough to refresh the screen. onClick maps the back button and each tab
 * view id to its action.
 */
package com.taldevo.QingJingTalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.QingJingTalk.bean.MyCommit;
import com.taldevo.QingJingTalk.bean.MyFriend;
import com.taldevo.QingJingTalk.bean.MyQingJingModel;
import com.taldevo.QingJingTalk.bean.QingJingModel;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.weibo.activity.GeRenKongJianActivity;

import java.util.ArrayList;
import java.util.HashMap;

import weibo.DBHelper;

/**
 * 我的对话
 * Four lists of the logged-in user: 我的情景 (scenes practised, marked by ActPianZhang), 我的收藏
 * (scenes starred in the scene list), 我提交的 (chapters with uploaded recordings, from the server,
 * with their score) and 练习搭档 (partners saved by ActEnd).
 */
public class ActMtTalkMove extends ZuniActivity implements OnClickListener {
	/**
	 * Tab indices in the same order as tvTabs, so setTab can colour tvTabs[tab] as selected.
	 */
	static final int TAB_QINGJING = 0;
	static final int TAB_COLLEGE = 1;
	static final int TAB_COMMIT = 2;
	static final int TAB_FRIEND = 3;

	TextView[] tvTabs;
	ListView lv;
	MyTalkAdapter adapter;
	int tab = TAB_QINGJING;
	/**
	 * Id of the logged-in user from the saved Register; every local query and every cached upload
	 * row below is keyed by it.
	 */
	String userid = "";

	/**
	 * One list per tab. The adapter reads only the list for the current tab, and loadLocal and
	 * downLoad refill or replace these lists.
	 */
	ArrayList<QingJingModel> qModels = new ArrayList<QingJingModel>();
	ArrayList<MyQingJingModel> cModels = new ArrayList<MyQingJingModel>();
	ArrayList<MyCommit> mModels = new ArrayList<MyCommit>();
	ArrayList<MyFriend> fModels = new ArrayList<MyFriend>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before loadLocal and downLoad use the model classes.
		DBHelper.init(this);
		setContentView(R.layout.z_act_my_talk_move_list);
		userid = Static.getRegister(getApplicationContext())._id;
		tvTabs = new TextView[] { (TextView) findViewById(R.id.tv_my_qingjing),
				(TextView) findViewById(R.id.tv_my_college),
				(TextView) findViewById(R.id.tv_my_commit),
				(TextView) findViewById(R.id.tv_my_friend) };
		lv = (ListView) findViewById(R.id.lv_my_talk);
		// With an empty list for the current tab, the ListView shows tv_my_empty instead of rows.
		lv.setEmptyView(findViewById(R.id.tv_my_empty));
		adapter = new MyTalkAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openItem(position);
			}
		});
		// All four lists are still empty here, so the first draw shows the empty view; onResume,
		// which follows onCreate, loads the local lists.
		setTab(TAB_QINGJING);
		// The server request is made once per creation of the screen, not on each resume.
		downLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Favourites, practised scenes and partners change on other screens, so the local lists
		// are read again on every return.
		loadLocal();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 读取本地数据
	 */
	void loadLocal() {
		// 我的情景: the cached scenes that ActPianZhang marked with MyQingJingModel.saveState.
		qModels.clear();
		// Each cached scene is kept only if hasState finds a mark for its id and this user, and
		// the result keeps the order getModels returned.
		ArrayList<QingJingModel> all = QingJingModel.getModels(0, 0);
		for (int i = 0; i < all.size(); i++) {
			if (MyQingJingModel.hasState(all.get(i).id, userid)) {
				qModels.add(all.get(i));
			}
		}
		// These three fields get new lists rather than being cleared; this works because the
		// adapter reads the fields themselves on each call.
		cModels = MyQingJingModel.getModels(userid);
		mModels = MyCommit.getModels(userid);
		fModels = MyFriend.getModels(userid);
	}

	/**
	 * 我提交的: the server's list replaces this user's cached rows.
	 */
	void downLoad() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		HandlerEvent<MyCommit[]> handlev = new HandlerEvent<MyCommit[]>() {
			@Override
			public void handleMessage(HttpResult<MyCommit[]> result) {
				super.handleMessage(result);
				// On Result 0 this user's cached uploads are deleted first, then each returned row
				// is stamped with userid and saved. Rows the server no longer lists therefore
				// disappear, and a null Data leaves the cache empty.
				if (result.Result == 0) {
					MyCommit.delete(userid);
					if (result.Data != null) {
						for (int i = 0; i < result.Data.length; i++) {
							result.Data[i].myUserId = userid;
							result.Data[i].save();
						}
					}
					// The list is read back from the cache, the same source loadLocal uses on the
					// next resume.
					mModels = MyCommit.getModels(userid);
					adapter.notifyDataSetChanged();
				} else {
					// On any other Result the server message is shown and the cached uploads stay
					// as they were.
					Toast.makeText(ActMtTalkMove.this, result.Message, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The map is sent empty; the reply is parsed as a MyCommit array and handed to
		// handleMessage.
		HttpClient.PostData(getApplicationContext(), HttpAddress.QINGJING_MY_COMMIT, map, handlev, MyCommit[].class);
	}

	void setTab(int _tab) {
		tab = _tab;
		// Only the text colours change here; the refresh below makes the adapter take its rows
		// from the list chosen by the new tab.
		for (int i = 0; i < tvTabs.length; i++) {
			tvTabs[i].setTextColor(getResources().getColor(
					i == tab ? R.color.color_table_bottom_text_select : R.color.color_table_bottom_text_normal));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			onBackPressed();
			break;
		case R.id.tv_my_qingjing:
			setTab(TAB_QINGJING);
			break;
		case R.id.tv_my_college:
			setTab(TAB_COLLEGE);
			break;
		case R.id.tv_my_commit:
			setTab(TAB_COMMIT);
			break;
		case R.id.tv_my_friend:
			setTab(TAB_FRIEND);
			break;
		}
	}

	/**
	 * A scene opens its chapters, an upload opens learning mode for its chapter, a partner opens
	 * the partner's page.
	 */
	void openItem(int position) {
		// position indexes the list of the current tab, the same list the adapter's rows come
		// from.
		Intent intent;
		switch (tab) {
		case TAB_QINGJING:
			intent = new Intent(this, ActPianZhang.class);
			intent.putExtra("id", qModels.get(position).id);
			intent.putExtra("name", qModels.get(position).title);
			break;
		case TAB_COLLEGE:
			intent = new Intent(this, ActPianZhang.class);
			intent.putExtra("id", cModels.get(position).id);
			intent.putExtra("name", cModels.get(position).title);
			break;
		case TAB_COMMIT:
			intent = new Intent(this, ActXuexiModel.class);
			intent.putExtra("pid", mModels.get(position).pianzhangid);
			break;
		// default covers TAB_FRIEND, the only value setTab is given besides the three cases above.
		default:
			MyFriend f = fModels.get(position);
			intent = new Intent(this, GeRenKongJianActivity.class).putExtra("USER", f.UserID)
					.putExtra("NAMENAME", f.NickName).putExtra("PHOTOPHOTO", f.Photo)
					.putExtra("SEXSEXSE", f.Sex);
			break;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
	}

	@Override
	public void onBackPressed() {
		// Closes with the back animation pair, mirroring the hor_in and hor_out pair openItem uses
		// when it starts a screen.
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	public class MyTalkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			switch (tab) {
			case TAB_QINGJING:
				return qModels.size();
			case TAB_COLLEGE:
				return cModels.size();
			case TAB_COMMIT:
				return mModels.size();
			default:
				return fModels.size();
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns only the position; openItem and getView look rows up in the tab's list
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Three layouts are used, and getItemViewType returns 0, 1 or 2. ListView hands back
			// only a convertView of the same type, so each branch of getView can reuse a view as
			// its own layout.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// both scene tabs share one row layout
			return tab == TAB_COMMIT ? 1 : tab == TAB_FRIEND ? 2 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (tab) {
			case TAB_QINGJING:
			case TAB_COLLEGE:
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.z_list_qingjing_me, null);
				}
				// Both scene tabs share one layout; the title and image come from qModels or
				// cModels depending on tab.
				String title = tab == TAB_QINGJING ? qModels.get(position).title : cModels.get(position).title;
				String image = tab == TAB_QINGJING ? qModels.get(position).imageurl : cModels.get(position).imageurl;
				((TextView) convertView.findViewById(R.id.tv_me_qingjing)).setText(title);
				ImageHelper.downImageFullView((ImageView) convertView.findViewById(R.id.iv_me_qingjing), image,
						R.drawable.qj_bg_qj, ImageTarget);
				break;
			case TAB_COMMIT:
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.z_list_commit, null);
				}
				MyCommit m = mModels.get(position);
				((TextView) convertView.findViewById(R.id.tv_commit_qingjing)).setText(m.qingjingtitle);
				((TextView) convertView.findViewById(R.id.tv_commit_pianzhang)).setText(m.pianzhangtitle);
				// A score exists only once the server gave one; until then the upload is waiting.
				((TextView) convertView.findViewById(R.id.tv_commit_fenshu)).setText("" + m.fenshu);
				// Example: fenshu 0 hides ll_commit_fenshu and shows tv_commit_wait, while fenshu
				// 85 does the reverse. The tv_commit_youling marker shows only when isyouling
				// equals 1.
				convertView.findViewById(R.id.ll_commit_fenshu).setVisibility(m.fenshu > 0 ? View.VISIBLE : View.GONE);
				convertView.findViewById(R.id.tv_commit_wait).setVisibility(m.fenshu > 0 ? View.GONE : View.VISIBLE);
				convertView.findViewById(R.id.tv_commit_youling).setVisibility(m.isyouling == 1 ? View.VISIBLE : View.GONE);
				ImageHelper.downImageFullView((ImageView) convertView.findViewById(R.id.iv_commit), m.imageurl,
						R.drawable.qj_bg_pz, ImageTarget);
				break;
			default:
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.z_list_friend, null);
				}
				MyFriend f = fModels.get(position);
				((TextView) convertView.findViewById(R.id.tv_friend_name)).setText(f.NickName);
				// Sex 1 picks default_head as the placeholder; any other value picks
				// default_head_w.
				ImageHelper.downImageFullView((ImageView) convertView.findViewById(R.id.iv_friend_head), f.Photo,
						f.Sex == 1 ? R.drawable.default_head : R.drawable.default_head_w, ImageTarget);
				break;
			}
			return convertView;
		}
	}
}
