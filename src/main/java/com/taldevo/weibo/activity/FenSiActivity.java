/*
 * Shows a paged list of users fetched from the server for the user id and type passed in the
 * intent, with a pull from the top reloading the first page and a pull from the bottom fetching
 * the next page keyed by the last item's create time. Each response is merged into fenSiList,
 * which ListAdapter reads directly, and refreshHandler redraws the list. Each row offers follow or
 * unfollow actions: follow posts at once, while unfollow first shows an in-layout confirmation
 * panel. Both update the row's IsFollowed value and redraw. pd_dismiss_handler closes the loading
 * dialog after a delay, and on message 2020 it closes the action dialog and the overlay.
 */
package com.taldevo.weibo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshBase;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshListView;
import com.taldevo.common.BaiDuLocationModel;
import com.taldevo.common.BaiduLocation;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.ImageHelper;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.weibo.bean.FenSi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class FenSiActivity extends ZuniActivity {
	private ProgressDialog pDialog;
	private LinkedList<FenSi> fenSiList;

	/**
	 * Posted with UserID, time and type; a time of 0 asks for the first page, and any other value
	 * is the create time of the last item already shown.
	 */
	private final String FENSI_URL = HttpAddress.SERVER_ADDRESS
			+ "Api/User/FollowList";
	private PullToRefreshListView lv_fensi;
	private RelativeLayout rl_zhezhao, rl_dialog;
	private Button btn_ok, btn_cancel;
	/**
	 * Shared by the follow and unfollow flows; created once when first needed, reused afterwards,
	 * and closed through message 2020 on pd_dismiss_handler.
	 */
	ProgressDialog pd;// 请稍候对话框
	private final String ADDFANS_URL = HttpAddress.SERVER_ADDRESS
			+ "Api/User/Follow";
	private final String DELETEFANS_URL = HttpAddress.SERVER_ADDRESS
			+ "Api/User/UnFollow";
	private double lng;
	private double lat;
	/**
	 * 0 means a pull from the top, so the next response replaces the list; 1 means a pull from the
	 * bottom, so it is appended. refresh() sets it before the request, and chuli reads it when the
	 * response arrives.
	 */
	private int scrollType = 0;
	/**
	 * Paging cursor: the create time of the last item in fenSiList, sent as time on the next
	 * bottom load.
	 */
	private Long minTime = 0l;
	/**
	 * Read from the intent extra Type; 0 selects the 关注 title and any other value selects 粉丝. It
	 * is also sent to the server, and onResume checks it for 1.
	 */
	private int type;
	private String userId;
	private TextView tv_fensi_titletext;
	private ListView lv_real;
	private ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancelTranslation = true;
		setContentView(R.layout.activity_fensi);
		// The buffered location is read first so that getView can compute distances from lat and
		// lng.
		getBufferLocation();
		// The starting intent must carry extras holding Type and UserId, and userId must be
		// non-null because onResume calls equals on it.
		type = this.getIntent().getExtras().getInt("Type");
		userId = this.getIntent().getExtras().getString("UserId");
		fenSiList = new LinkedList<FenSi>();
		// Runs before the request so that lv_fensi and adapter exist when the response handler
		// calls onRefreshComplete.
		initUI();
		pDialog = ProgressDialog.show(FenSiActivity.this, getText(R.string.请稍候),
				getText(R.string.努力加载中), true, false);
		// Message what 0 takes the else branch of pd_dismiss_handler, so the loading dialog is
		// closed after 30 seconds if it is still showing.
		pd_dismiss_handler.sendEmptyMessageDelayed(0, 30000);
		// scrollType starts at 0, so this first page replaces the empty list.
		getFormServer(0l);

	}

	private void getBufferLocation() {
		BaiDuLocationModel location = BaiduLocation
				.getBufLocation(FenSiActivity.this);
		lng = location.Lng;
		lat = location.Lat;
	}

	/**
	 * Builds a fresh response handler on each call and posts the user id, time cursor and type;
	 * the response is routed by result code.
	 */
	private void getFormServer(long time) {
		HandlerEvent<FenSi[]> fensi_handler = new HandlerEvent<FenSi[]>() {

			@Override
			public void handleMessage(HttpResult<FenSi[]> result) {
				if (pDialog.isShowing())
					pDialog.dismiss();
				lv_fensi.onRefreshComplete();
				// Code 0 merges the data, 1 shows the server's message, 101 shows nothing, and any
				// other code shows the network failure toast.
				switch (result.Result) {
				case 0:
					chuli(result.Data);
					break;
				case 1:
					Toast.makeText(FenSiActivity.this, result.Message,
							Toast.LENGTH_SHORT).show();
					break;
				case 101:
					break;
				default:
					Toast.makeText(FenSiActivity.this,
							getText(R.string.网络连接失败请检查您的网络),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

			private void chuli(FenSi[] data) {
				// Empty data leaves the list untouched; a bottom load then shows the end toast and
				// limits the list to top pulls until refreshHandler restores both directions.
				if (data.length > 0) {
					if (scrollType == 0)
						fenSiList.clear();
					for (int i = 0; i < data.length; i++) {
						fenSiList.add(data[i]);

					}
					// minTime is taken from the last item after appending; if the list now ends
					// with an item whose create time is 100, the next bottom pull posts time=100.
					refreshHandler.sendEmptyMessage(0);
					minTime = fenSiList.getLast().getCreateTime();
				} else {
					if (1 == scrollType) {
						Toast.makeText(FenSiActivity.this,
								getText(R.string.到最底啦), Toast.LENGTH_SHORT)
								.show();
						lv_fensi.onRefreshComplete();
						lv_fensi.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			}

		};
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", userId);
		params.put("time", time);
		params.put("type", type);
		HttpClient.PostData(FenSiActivity.this, FENSI_URL, params,
				fensi_handler, FenSi[].class);
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		tv_fensi_titletext = (TextView) findViewById(R.id.tv_fensi_titletext);
		if (type == 0) {
			tv_fensi_titletext.setText(R.string.关注);
		} else {
			tv_fensi_titletext.setText(R.string.粉丝);
		}
		rl_zhezhao = (RelativeLayout) findViewById(R.id.rl_zhezhao);
		// The empty listener makes the overlay consume taps, so rows beneath it cannot be clicked
		// while the unfollow panel is up.
		rl_zhezhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		rl_dialog = (RelativeLayout) findViewById(R.id.rl_dialog);
		btn_ok = (Button) findViewById(R.id.positiveBtn);
		btn_cancel = (Button) findViewById(R.id.negativeBtn);
		lv_fensi = (PullToRefreshListView) findViewById(R.id.lv_fensi);
		lv_fensi.setShowIndicator(false);
		lv_real = lv_fensi.getRefreshableView();

		adapter = new ListAdapter();
		lv_fensi.setAdapter(adapter);
		// Updates the last-refreshed label with the current time, then lets refresh() decide
		// between the top and bottom loads.
		lv_fensi.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				SimpleDateFormat format = new SimpleDateFormat(
						getText(R.string.yyyy年MM月dd日HHmm).toString());
				String date = format.format(new Date());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getText(R.string.上次刷新) + date);
				refresh();

			}

		});
	}

	/**
	 * Reads fenSiList directly, so every change to that list must be followed by
	 * notifyDataSetChanged, which refreshHandler and onResume call.
	 */
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fenSiList.size();

		}

		@Override
		public Object getItem(int position) {
			return fenSiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;

			// Inflates a row and caches its views in a ViewHolder only when there is no recycled
			// view; a recycled view reuses the holder from its tag.
			if (view == null) {

				view = LayoutInflater.from(FenSiActivity.this).inflate(
						R.layout.widget_weibo_fensi_cell, null);
				holder = new ViewHolder();
				holder.iv_myphoto = (ImageView) view
						.findViewById(R.id.iv_fensi_myphoto);
				holder.tv_myname = (TextView) view
						.findViewById(R.id.tv_fensi_name);
				holder.ll_jiaguanzhu = (LinearLayout) view
						.findViewById(R.id.ll_fen_jiaguanzhu);
				holder.ll_yiguanzhu = (LinearLayout) view
						.findViewById(R.id.ll_fen_yiguanzhu);
				holder.ll_huxiangguanzhu = (LinearLayout) view
						.findViewById(R.id.ll_fen_huxiangguanzhu);
				holder.rl_container = (RelativeLayout) view
						.findViewById(R.id.rl_fensi_container);
				holder.rl_btns = (RelativeLayout) view
						.findViewById(R.id.rl_fensi_btns);
				holder.rl_location = (RelativeLayout) view
						.findViewById(R.id.rl_tuijian_num_1_location);
				holder.tv_location = (TextView) view
						.findViewById(R.id.tv_tuijian_num_1_location);
				holder.tv_lasttime = (TextView) view
						.findViewById(R.id.tv_tuijian_num_1_time);
				holder.iv_daren=(ImageView) view
						.findViewById(R.id.iv_fensi_daren);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// A recycled row may still hold another user's location and time, and both are set
			// again below only under conditions, so they are cleared first.
			holder.rl_location.setVisibility(View.GONE);
			holder.tv_location.setText("");
			holder.tv_lasttime.setText("");
			final FenSi fensi = fenSiList.get(position);
			holder.iv_daren.setVisibility(fensi.getType()==1?View.VISIBLE:View.GONE);
			// Sex 1 uses default_head as the placeholder and every other value uses
			// default_head_w; the + "" turns the photo value into a String.
			if (fensi.getSex() == 1) {
				ImageHelper.downImageFullView(holder.iv_myphoto, fensi
						.getPhoto() + "", R.drawable.default_head, ImageTarget);
			} else {
				ImageHelper.downImageFullView(holder.iv_myphoto, fensi
						.getPhoto() + "", R.drawable.default_head_w,
						ImageTarget);
			}

			holder.tv_myname.setText(fensi.getNickName());
			// All three follow-state views and their listeners are reset, because a recycled row
			// may have shown a different state.
			holder.ll_jiaguanzhu.setVisibility(View.GONE);
			holder.ll_yiguanzhu.setVisibility(View.GONE);
			holder.ll_huxiangguanzhu.setVisibility(View.GONE);
			holder.ll_jiaguanzhu.setOnClickListener(null);
			holder.ll_yiguanzhu.setOnClickListener(null);
			holder.ll_huxiangguanzhu.setOnClickListener(null);
			holder.rl_container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					jumpToMainPage(fensi.getUserID(), fensi.getNickName(),
							fensi.getPhoto(), fensi.getSex());

				}
			});
			// The buttons are hidden for user type 4 and for the row matching the registered
			// user's own id.
			if (fensi.getUserType() == 4
					|| fensi.getUserID().equals(
							Static.getRegister(getApplicationContext())._id)) {
				holder.rl_btns.setVisibility(View.GONE);
			} else {
				holder.rl_btns.setVisibility(View.VISIBLE);
				int gzType = fensi.getIsFollowed();// 0是加关注，1是已关注，2是互相关注
				// A value outside 0 to 2 leaves all three state views hidden while rl_btns stays
				// visible.
				switch (gzType) {
				case 0:
					holder.ll_jiaguanzhu.setVisibility(View.VISIBLE);
					holder.ll_jiaguanzhu
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The row position travels as msg.what, and jiaguanzhu_handler
									// reads it back as the list index.
									if (HttpClient
											.showLogin(FenSiActivity.this))
										jiaguanzhu_handler.sendEmptyMessage(position);

								}
							});
					break;
				case 1:
					holder.ll_yiguanzhu.setVisibility(View.VISIBLE);
					holder.ll_yiguanzhu
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (HttpClient
											.showLogin(FenSiActivity.this))
										quxiaoguanzhu_handler.sendEmptyMessage(position);
								}
							});
					break;
				case 2:
					holder.ll_huxiangguanzhu.setVisibility(View.VISIBLE);
					holder.ll_huxiangguanzhu
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (HttpClient
											.showLogin(FenSiActivity.this))
										quxiaoguanzhu_handler.sendEmptyMessage(position);
								}
							});
					break;
				}
			}

			// The time text is set only when the string is non-null and non-empty; otherwise it
			// stays cleared from above.
			if (fensi.getLastLoginTimeString() != null
					&& !fensi.getLastLoginTimeString().equals("")) {

				holder.tv_lasttime
						.setText(fensi.getLastLoginTimeString());
			}
			// Location shows only when both coordinates are nonzero; the text comes from
			// Static.distance using this device's buffered lat and lng.
			if (fensi.getLat() != 0 && fensi.getLng() != 0) {
				holder.rl_location.setVisibility(View.VISIBLE);
				holder.tv_location
						.setText(Static.distance(lat, lng, fensi.getLat(),
								fensi.getLng()));

			} 
			return view;
		}

	}

	private class ViewHolder {
		ImageView iv_myphoto;
		TextView tv_myname;
		LinearLayout ll_jiaguanzhu;
		LinearLayout ll_yiguanzhu;
		LinearLayout ll_huxiangguanzhu;
		RelativeLayout rl_container;
		RelativeLayout rl_btns;
		RelativeLayout rl_location;
		TextView tv_location;
		TextView tv_lasttime;
		ImageView iv_daren;
	}

	// 2020 closes the follow/unfollow dialog, anything else the loading dialog
	private Handler pd_dismiss_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The overlay is hidden only when pd was showing, so a stray 2020 after dismissal
			// changes nothing.
			if (msg.what == 2020) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					rl_zhezhao.setVisibility(View.GONE);
				}
			} else {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		};
	};

	/**
	 * Opens the profile screen, passing id, photo, name and sex under the extra keys that screen
	 * reads.
	 */
	private void jumpToMainPage(String userId, String username, String iconurl,
			int usersex) {
		Intent intent = new Intent(FenSiActivity.this,
				GeRenKongJianActivity.class);
		intent.putExtra("USER", userId);
		intent.putExtra("PHOTOPHOTO", iconurl);
		intent.putExtra("NAMENAME", username);
		intent.putExtra("SEXSEXSE", usersex);
		startActivity(intent);
		overridePendingTransition(R.anim.hor_in, R.anim.hor_out);

	}

	/**
	 * msg.what is the list position. The login check is repeated here with the application context
	 * before any request is sent.
	 */
	private Handler jiaguanzhu_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (HttpClient.showLogin(getApplicationContext())) {
				final int position = msg.what;
				if (pd == null) {
					pd = new ProgressDialog(FenSiActivity.this);
					pd.setCancelable(false);
					pd.setIndeterminate(false);
				}
				pd.setMessage(getText(R.string.正在关注此人));
				pd.show();
				HandlerEvent<Integer> addfans_handler = new HandlerEvent<Integer>() {

					@Override
					public void handleMessage(HttpResult<Integer> result) {
						// Whatever the result, the action dialog and overlay are closed 200 ms
						// later through message 2020.
						pd_dismiss_handler.sendEmptyMessageDelayed(2020, 200);
						switch (result.Result) {
						case 0:
						case 201:
							// Codes 0 and 201 store the returned Data as the new IsFollowed; for
							// example, a returned 2 makes the row show ll_huxiangguanzhu on the
							// next redraw.
							fenSiList.get(position).setIsFollowed(result.Data);
							refreshHandler.sendEmptyMessageDelayed(0, 200);
							Toast.makeText(FenSiActivity.this,
									getText(R.string.关注成功互相关注后ta会显示在好友列表里), Toast.LENGTH_SHORT)
									.show();
							MessageHelper.getFriendList();
							break;
						case 1:
							Toast.makeText(FenSiActivity.this, result.Message,
									Toast.LENGTH_SHORT).show();
							break;

						default:
							if (result.Result != 101)
								Toast.makeText(FenSiActivity.this,
										getText(R.string.网络连接失败请检查您的网络),
										Toast.LENGTH_SHORT).show();
							break;
						}

					}

				};
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("UserID", fenSiList.get(position).getUserID());
				HttpClient.PostData(FenSiActivity.this, ADDFANS_URL, params,
						addfans_handler, Integer.class);
			}
		}
	};
	/**
	 * Used by both the followed and the mutual state; it shows the confirmation panel and binds
	 * its buttons to the tapped position.
	 */
	private Handler quxiaoguanzhu_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (HttpClient.showLogin(getApplicationContext())) {
				final int position = msg.what;
				rl_zhezhao.setVisibility(View.VISIBLE);
				rl_dialog.setVisibility(View.VISIBLE);
				// The listeners are replaced on every message, so the confirm button always acts
				// on the most recently tapped row.
				btn_ok.setOnClickListener(null);
				btn_cancel.setOnClickListener(null);
				btn_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the panel is hidden; the overlay stays up behind the progress
						// dialog until message 2020 clears both.
						rl_dialog.setVisibility(View.GONE);
						if (pd == null) {
							pd = new ProgressDialog(FenSiActivity.this);
							pd.setCancelable(false);
							pd.setIndeterminate(false);
						}
						pd.setMessage(getText(R.string.正在取消关注此人));
						pd.show();

						HandlerEvent<Object> deletefans_handler = new HandlerEvent<Object>() {

							@Override
							public void handleMessage(HttpResult<Object> result) {
								pd_dismiss_handler.sendEmptyMessageDelayed(2020,
										200);
								switch (result.Result) {
								case 0:
								case 202:
									// Codes 0 and 202 reset the row to state 0, so it shows
									// ll_jiaguanzhu again after the delayed redraw.
									fenSiList.get(position).setIsFollowed(0);
									refreshHandler.sendEmptyMessageDelayed(0,
											200);
									MessageHelper.getFriendList();

									break;
								case 1:
									Toast.makeText(FenSiActivity.this,
											result.Message, Toast.LENGTH_SHORT)
											.show();
									break;

								default:
									if (result.Result != 101)
										Toast.makeText(
												FenSiActivity.this,
												getText(R.string.网络连接失败请检查您的网络),
												Toast.LENGTH_SHORT).show();
									break;
								}

							}

						};
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("UserID", fenSiList.get(position).getUserID());
						HttpClient.PostData(FenSiActivity.this,
								DELETEFANS_URL, params, deletefans_handler,
								Object.class);
					}
				});
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel hides the overlay and the panel without sending any request.
						rl_zhezhao.setVisibility(View.GONE);
						rl_dialog.setVisibility(View.GONE);
					}
				});
			}
		}
	};

	/**
	 * Message what 0 redraws the rows, ends any pull in progress and re-enables both pull
	 * directions after an empty bottom load narrowed them.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if (adapter != null)
					adapter.notifyDataSetChanged();
				lv_fensi.onRefreshComplete();
				lv_fensi.setMode(PullToRefreshBase.Mode.BOTH);
			}
		};
	};

	/**
	 * Same exit as onBackPressed: reports RESULT_OK and plays the reverse slide animation.
	 */
	public void back(View v) {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	@Override
	protected void onResume() {
		// Only when type is 1 and the list belongs to the registered user,
		// MessageHelper.deleteFengSiNum and RemoveTop(9) are called on every resume.
		if (type == 1
				&& userId.equals(Static.getRegister(getApplicationContext())._id)) {
			MessageHelper.deleteFengSiNum(FenSiActivity.this);
			MessageHelper.RemoveTop(9);
		}
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * The two checks are independent: the header reloads from time 0, and the footer recomputes
	 * minTime from the last item, keeping the previous cursor when the list is empty.
	 */
	private void refresh() {
		if (lv_fensi.isHeadShown()) {
			scrollType = 0;
			getFormServer(0l);
		}
		if (lv_fensi.isFootShown()) {
			scrollType = 1;
			if (fenSiList.size() > 0)
				minTime = fenSiList.getLast().getCreateTime();
			getFormServer(minTime);
		}
	}
}
