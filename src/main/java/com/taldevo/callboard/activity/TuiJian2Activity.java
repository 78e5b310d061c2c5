/*
 * Shows recommended users grouped under column headers, fetched from the server, with a search
 * panel over the list that pages through users matching a nickname. Recommendation data is
 * flattened into `list` by getLanMu and getRenWu, so each header row (list type 1) comes directly
 * before its user rows (type 0). Search pages pile up in `searchList`, with `minTime` as the
 * paging cursor. Follow and unfollow taps in either adapter post the row position as a Message
 * `what` to a handler that sends the request and, on success, updates that row's follow flag and
 * asks refreshHandler to redraw (1 for recommendations, 2 for search). Both progress dialogs are
 * closed through pd_dismiss_handler.
 */
package com.taldevo.callboard.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.callboard.bean.SearchBean;
import com.taldevo.callboard.bean.TuiJian;
import com.taldevo.callboard.bean.TuiJianListItem;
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
import com.taldevo.weibo.common.WeiBoTool;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class TuiJian2Activity extends ZuniActivity {

	private ListView lv_tuijian;
	private RelativeLayout rl_zhezhao;
	private ProgressDialog pd;
	private RelativeLayout rl_dialog;
	private Button btn_ok, btn_cancel;
	/**
	 * Each endpoint is the shared server address plus a path, and every request here goes through
	 * HttpClient.PostData with a typed callback.
	 */
	private final String TUIJIAN_URL = HttpAddress.SERVER_ADDRESS
			+ "Api/User/RecommendList";
	private final String SEARCH_URL = HttpAddress.SERVER_ADDRESS
			+ "Api/User/Search";
	private final String ADDFANS_URL = HttpAddress.SERVER_ADDRESS
			+ "Api/User/Follow";
	private final String DELETEFANS_URL = HttpAddress.SERVER_ADDRESS
			+ "Api/User/UnFollow";
	/**
	 * Request code for the column detail screen. onActivityResult reloads recommendations only
	 * when that screen comes back with this code and RESULT_OK.
	 */
	private final int MORE = 190;
	private TuijianAdapter adapter;
	private SearchAdapter searchAdapter;
	/**
	 * Progress dialog for follow and unfollow requests, created lazily on first use and then
	 * reused. It is separate from `pd`, which covers the initial load and the first search page.
	 */
	private ProgressDialog pDialog;
	/**
	 * Flattened recommendation rows, with each header followed by its users. Follow handlers use
	 * the adapter position as an index into this list, so it must not change between a tap and the
	 * server reply.
	 */
	private ArrayList<TuiJianListItem> list;
	/**
	 * Search paging cursor. 0 means the first page. After each non-empty page it becomes the last
	 * loaded user's last-login time and is sent as "time" on the next pull. search, cancel,
	 * searchDelete and clearing the text reset it to 0.
	 */
	private long minTime = 0;
	private PullToRefreshListView lv_search;
	private boolean firstFound = true;
	private RelativeLayout ll_search;
	private EditText et_search_content;
	private TextView btn_search, btn_search_cancel;
	private LinkedList<SearchBean> searchList;
	/**
	 * Placeholder row whose not-found type is 1. SearchAdapter draws it as a "no matching user"
	 * message instead of a user, and findTuiJian adds it only when the first page comes back
	 * empty.
	 */
	private SearchBean tj_notfound;
	/**
	 * Current search key. Besides being sent to the server, it is inserted into the not-found
	 * message, and it is cleared to "" whenever the search panel is reset.
	 */
	private String name;
	SimpleDateFormat format;
	private RelativeLayout rl_tuijian_delete;
	/**
	 * This device's coordinates. Both adapters treat 0/0 as "no location" and then hide the
	 * distance.
	 */
	private double lng = 0, lat = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		isCancelTranslation = true;
		// The cached position is read before the list is built, so the first rendering can already
		// show distances.
		getBufferLocation();
		BaiduLocation.getLocation(getApplicationContext(), location1_handler);
		setContentView(R.layout.activity_tuijian);
		MobclickAgent.onEventBegin(this.getApplicationContext(), "qt_2");
		// Both collections and the placeholder are created before initUI, because the adapters
		// read them as soon as they are attached.
		list = new ArrayList<TuiJianListItem>();
		searchList = new LinkedList<SearchBean>();
		tj_notfound = new SearchBean();
		tj_notfound.setNotFoundType(1);
		initUI();
		// Runs after initUI because its callback hides rl_zhezhao and redraws through the adapter
		// that initUI creates.
		getTuiJian();
	}

	// 获取缓存定位
	private void getBufferLocation() {
		BaiDuLocationModel location = BaiduLocation.getBufLocation(this);
		lng = location.Lng;
		lat = location.Lat;
	}

	HandlerEvent<BaiDuLocationModel> location1_handler = new HandlerEvent<BaiDuLocationModel>() {

		@Override
		public void handleMessage(BaiDuLocationModel result) {
		}
	};

	/**
	 * First load of the recommendations. It shows a non-cancelable dialog, posts with no
	 * parameters, and appends the columns to `list` without clearing it first, so it expects an
	 * empty list.
	 */
	private void getTuiJian() {
		pd = ProgressDialog.show(TuiJian2Activity.this, getResources()
				.getString(R.string.请稍候), getResources().getString(
				R.string.努力加载中), true, false);
		HandlerEvent<TuiJian[]> tuijian_handler = new HandlerEvent<TuiJian[]>() {

			@Override
			public void handleMessage(HttpResult<TuiJian[]> result) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				// The mask is hidden on every result code, so a failed load still leaves the
				// screen usable.
				rl_zhezhao.setVisibility(View.GONE);
				switch (result.Result) {
				case 0:
					if (result.Data.length > 0) {
						for (int i = 0; i < result.Data.length; i++) {
							// Each column is parsed in its own try. A column that throws is
							// skipped without stopping the rest, although its header may already
							// have been added by getLanMu.
							try {
								getLanMu(result.Data[i]);
								getRenWu(result.Data[i]);
							} catch (Exception e) {
							}
						}
					}
					refreshHandler.sendEmptyMessage(1);
					break;
				case 1:
					Toast.makeText(TuiJian2Activity.this, result.Message,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					// Codes other than 0 and 1 show a network-failure toast, except 101, which
					// shows nothing.
					if (result.Result != 101) {
						Toast.makeText(
								TuiJian2Activity.this,
								getResources().getString(R.string.网络连接失败请检查您的网络),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}

		};
		HashMap<String, Object> params = new HashMap<String, Object>();
		HttpClient.PostData(this, TUIJIAN_URL, params, tuijian_handler,
				TuiJian[].class);
	}

	/**
	 * Reload after returning from the column detail screen, with no dialog. `list` is cleared only
	 * when the new response holds at least one column, so an empty reply keeps the old rows on
	 * screen.
	 */
	private void getTuiJian1() {
		HandlerEvent<TuiJian[]> tuijian1_handler = new HandlerEvent<TuiJian[]>() {

			@Override
			public void handleMessage(HttpResult<TuiJian[]> result) {
				switch (result.Result) {
				case 0:
					if (result.Data.length > 0) {
						list.clear();
						for (int i = 0; i < result.Data.length; i++) {
							try {
								getLanMu(result.Data[i]);
								getRenWu(result.Data[i]);
							} catch (Exception e) {
							}
						}
					}
					refreshHandler.sendEmptyMessage(1);
					break;
				case 1:
					Toast.makeText(TuiJian2Activity.this, result.Message,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					if (result.Result != 101) {
						Toast.makeText(
								TuiJian2Activity.this,
								getResources().getString(R.string.网络连接失败请检查您的网络),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}

		};
		HashMap<String, Object> params = new HashMap<String, Object>();
		HttpClient.PostData(this, TUIJIAN_URL, params, tuijian1_handler,
				TuiJian[].class);
	}

	// 栏目
	private void getLanMu(TuiJian tj) {
		TuiJianListItem item = new TuiJianListItem();
		item.setListType(1);
		item.setID(tj.getID());
		item.setName(tj.getName());
		list.add(item);
	}

	// 人物
	private void getRenWu(TuiJian tj) {
		for (int j = 0; j < tj.getUsers().length; j++) {
			TuiJianListItem item = new TuiJianListItem();
			item.setListType(0);
			item.setCreateTime(tj.getUsers()[j].getCreateTime());
			item.setUserID(tj.getUsers()[j].getUserID());
			item.setNickName(tj.getUsers()[j].getNickName());
			item.setSex(tj.getUsers()[j].getSex());
			item.setPhoto(tj.getUsers()[j].getPhoto());
			item.setType(tj.getUsers()[j].getType());
			item.setIsFollowed(tj.getUsers()[j].getIsFollowed());
			item.setLastLoginTime(tj.getUsers()[j].getLastLoginTime());
			item.setLastLoginTimeString(tj.getUsers()[j]
					.getLastLoginTimeString());
			item.setLng(tj.getUsers()[j].getLng());
			item.setLat(tj.getUsers()[j].getLat());
			item.setWeiboContent(tj.getUsers()[j].getWeiboContent());
			list.add(item);
		}
	}

	private void initUI() {
		// The date pattern comes from a string resource and is used only for the "last refreshed"
		// label on the search list.
		format = new SimpleDateFormat(getResources().getString(
				R.string.yyyy年MM月dd日HHmm));
		lv_tuijian = (ListView) findViewById(R.id.lv_tuijian);
		rl_zhezhao = (RelativeLayout) findViewById(R.id.rl_zhezhao);
		// The empty listener makes the mask consume taps, so nothing underneath reacts while the
		// mask is shown during loading and confirmation.
		rl_zhezhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		rl_dialog = (RelativeLayout) findViewById(R.id.rl_dialog);
		btn_ok = (Button) findViewById(R.id.positiveBtn);
		btn_cancel = (Button) findViewById(R.id.negativeBtn);
		adapter = new TuijianAdapter();
		lv_tuijian.setAdapter(adapter);

		lv_search = (PullToRefreshListView) findViewById(R.id.lv_tuijian_sousuo);
		et_search_content = (EditText) findViewById(R.id.et_tuijian_account);
		ll_search = (RelativeLayout) findViewById(R.id.ll_tuijian_search_content);
		btn_search = (TextView) findViewById(R.id.btn_tuijian_search);
		btn_search_cancel = (TextView) findViewById(R.id.btn_tuijian_search_cancel);
		searchAdapter = new SearchAdapter();
		lv_search.setAdapter(searchAdapter);
		lv_search.setShowIndicator(false);
		// Pulling the search list fetches the next page with the current cursor and key. It
		// appends to the results and does not start over.
		lv_search
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = format.format(new Date());
						label = getResources().getString(R.string.上次刷新) + label;
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						findTuiJian(minTime, name);
					}
				});
		rl_tuijian_delete = (RelativeLayout) findViewById(R.id.rl_tuijian_delete);
		et_search_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text shows the delete button. Emptying the field resets the search panel the
				// same way cancel does, including the cursor and key.
				if (s.length() > 0) {
					rl_tuijian_delete.setVisibility(View.VISIBLE);
				} else {
					rl_tuijian_delete.setVisibility(View.GONE);
					btn_search_cancel.setVisibility(View.GONE);
					btn_search.setVisibility(View.VISIBLE);
					if (ll_search.getVisibility() == View.VISIBLE) {
						ll_search.setVisibility(View.GONE);
					}
					searchList.clear();
					if (searchAdapter != null) {
						searchAdapter.notifyDataSetChanged();
					}
					name = "";
					minTime = 0;
				}
			}
		});
		// Focus is requested after a 300 ms delay instead of right away in initUI.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				et_search_content.setFocusable(true);
				et_search_content.setFocusableInTouchMode(true);
				et_search_content.requestFocus();
			}
		}, 300);
	}

	/**
	 * Starts a new search from the trimmed text. Empty input only shows a toast. Otherwise the
	 * cursor and results are reset before the first page is requested, and the adapter is redrawn
	 * when the reply arrives.
	 */
	public void search(View v) {
		MobclickAgent.onEvent(this.getApplicationContext(), "qt_3");
		KeyBoardCancle();
		name = et_search_content.getText().toString().trim();
		if (name == null || name.equals("")) {
			Toast.makeText(this,
					getResources().getString(R.string.请输入昵称),
					Toast.LENGTH_SHORT).show();
		} else {
			if (ll_search.getVisibility() == View.VISIBLE) {

			}
			minTime = 0;
			searchList.clear();
			findTuiJian(minTime, name);
			ll_search.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes the search panel and discards results, the key and the cursor. onBackPressed also
	 * calls it with a null view.
	 */
	public void cancel(View v) {
		KeyBoardCancle();
		btn_search_cancel.setVisibility(View.GONE);
		btn_search.setVisibility(View.VISIBLE);
		ll_search.setVisibility(View.GONE);
		searchList.clear();
		if (searchAdapter != null) {
			searchAdapter.notifyDataSetChanged();
		}
		name = "";
		minTime = 0;
	}

	public void searchDelete(View v) {
		KeyBoardCancle();
		// Setting empty text already fires afterTextChanged, which resets the panel. The steps
		// below repeat that reset so the state is the same either way.
		et_search_content.setText("");
		if (ll_search.getVisibility() == View.VISIBLE) {

		}
		if (ll_search.getVisibility() == View.GONE) {
			name = "";
		}
		btn_search_cancel.setVisibility(View.GONE);
		btn_search.setVisibility(View.VISIBLE);
		ll_search.setVisibility(View.GONE);
		searchList.clear();
		if (searchAdapter != null) {
			searchAdapter.notifyDataSetChanged();
		}
		name = "";
		minTime = 0;
	}

	/**
	 * Fetches one page of up to 20 users. Only the first page (time 0) shows `pd`, creating it if
	 * no earlier load has; later pages rely on the pull-to-refresh indicator.
	 */
	public void findTuiJian(long time, String name) {
		if (time == 0) {
			if (pd == null) {
				pd = ProgressDialog.show(TuiJian2Activity.this, getResources()
						.getString(R.string.请稍候), getResources().getString(
						R.string.努力加载中), true, false);
			} else {
				pd.show();
			}
		}
		HandlerEvent<SearchBean[]> find_handler = new HandlerEvent<SearchBean[]>() {

			@Override
			public void handleMessage(HttpResult<SearchBean[]> result) {
				// Message what 10 is not 2020, so pd_dismiss_handler closes `pd` after 200 ms.
				// onRefreshComplete stops the pull indicator on every result.
				pd_dismiss_handler.sendEmptyMessageDelayed(10, 200);
				lv_search.onRefreshComplete();
				switch (result.Result) {
				case 0:
					if (result.Data.length > 0) {
						for (int i = 0; i < result.Data.length; i++) {
							searchList.add(result.Data[i]);
						}
						refreshHandler.sendEmptyMessage(2);
						// The cursor moves to the last user in the list. For example, if the first
						// page's last user has last-login time T, the next pull sends time=T.
						if (searchList.size() > 0) {
							minTime = searchList.getLast().getLastLoginTime();
						}
					} else {
						// The placeholder is shown only when the first page comes back empty. An
						// empty later page leaves the loaded results as they are.
						if (minTime == 0 && searchList.size() == 0) {
							searchList.clear();
							searchList.add(tj_notfound);
							refreshHandler.sendEmptyMessage(2);
						}
					}
					break;
				case 1:
					Toast.makeText(TuiJian2Activity.this, result.Message,
							Toast.LENGTH_SHORT).show();
					break;

				default:
					if (result.Result != 101) {
						Toast.makeText(
								TuiJian2Activity.this,
								getResources().getString(R.string.网络连接失败请检查您的网络),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}

		};
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("key", name);
		params.put("time", time);
		// Page size sent to the server.
		params.put("takecount", 20);
		HttpClient.PostData(this, SEARCH_URL, params, find_handler,
				SearchBean[].class);
	}

	/**
	 * Ends the analytics event that onCreate began, then closes with the backward slide animation.
	 */
	public void back(View v) {
		MobclickAgent.onEventEnd(this.getApplicationContext(), "qt_2");
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	@Override
	public void onBackPressed() {
		// When the search panel is open, back closes it first, and only a second press leaves the
		// screen.
		if (ll_search.getVisibility() == View.VISIBLE) {
			cancel(null);
		} else {
			back(null);
		}
	}

	/**
	 * Adapter over `list`. It inflates a fresh view for every row and ignores convertView, so a
	 * header layout is never reused for a user row or the reverse.
	 */
	private class TuijianAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View userView = null;
			// Header rows get a "more" button. It opens the column detail screen with the column
			// id, column name and this device's coordinates, using MORE as the request code.
			if (list.get(position).getListType() == 1) {
				userView = LayoutInflater.from(TuiJian2Activity.this).inflate(
						R.layout.widget_tuijian_list_item1, null);
				ViewHolderTop top = new ViewHolderTop();
				top.tv_lanmu_name = (TextView) userView
						.findViewById(R.id.tv_tuijian_lanmu_name);
				top.ll_lanmu_more = (LinearLayout) userView
						.findViewById(R.id.ll_tuijian_lanmu_more);
				top.tv_lanmu_name.setText(list.get(position).getName());
				top.ll_lanmu_more.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TuiJian2Activity.this,
								TuiJian2DetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("columnid", list.get(position).getID());
						bundle.putString("columnname", list.get(position)
								.getName());
						bundle.putDouble("lat", lat);
						bundle.putDouble("lng", lng);
						intent.putExtras(bundle);
						startActivityForResult(intent, MORE);
						overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
					}
				});
			} else {
				userView = LayoutInflater.from(TuiJian2Activity.this).inflate(
						R.layout.widget_tuijian_list_item, null);
				ViewHolderUser user = new ViewHolderUser();
				user.ll_user = (LinearLayout) userView
						.findViewById(R.id.ll_tuijian_num);
				user.iv_photo = (ImageView) userView
						.findViewById(R.id.iv_tuijian_num_1_photo);
				user.rl_guanzhu = (RelativeLayout) userView
						.findViewById(R.id.rl_tuijian_num_1_guanzhu);
				user.ll_jiaguanzhu = (LinearLayout) userView
						.findViewById(R.id.ll_tuijian_num_1_jiaguanzhu);
				user.tv_yiguanzhu = (TextView) userView
						.findViewById(R.id.tv_tuijian_num_1_yiguanzhu);
				user.tv_name = (TextView) userView
						.findViewById(R.id.tv_tuijian_num_1_name);
				user.tv_content = (TextView) userView
						.findViewById(R.id.tv_tuijian_num_1_qianming);
				user.rl_location = (RelativeLayout) userView
						.findViewById(R.id.rl_tuijian_num_1_location);
				user.tv_location = (TextView) userView
						.findViewById(R.id.tv_tuijian_num_1_location);
				user.rl_time = (RelativeLayout) userView
						.findViewById(R.id.rl_tuijian_num_1_time);
				user.tv_time = (TextView) userView
						.findViewById(R.id.tv_tuijian_num_1_time);
				user.rl_content = (RelativeLayout) userView
						.findViewById(R.id.rl_tuijian_num_1_qianming);
				user.iv_daren = (ImageView) userView
						.findViewById(R.id.iv_tuijian_num_1_daren);
				// The badge icon is shown only for type 1.
				user.iv_daren.setVisibility(list.get(position).getType() == 1 ? View.VISIBLE
						: View.GONE);
				// Sex 1 uses default_head as the placeholder while the photo loads, and any other
				// value uses default_head_w.
				if (list.get(position).getSex() == 1) {
					ImageHelper.downImageFullView(user.iv_photo,
							list.get(position).getPhoto(),
							R.drawable.default_head, ImageTarget);
				} else {
					ImageHelper.downImageFullView(user.iv_photo,
							list.get(position).getPhoto(),
							R.drawable.default_head_w, ImageTarget);
				}
				// Rows of type 4, and the signed-in user's own row, get no follow control, and any
				// old click listener is removed.
				if (list.get(position).getType() == 4
						|| list.get(position)
								.getUserID()
								.equals(Static
										.getRegister(getApplicationContext())._id)) {
					user.ll_jiaguanzhu.setVisibility(View.GONE);
					user.tv_yiguanzhu.setVisibility(View.GONE);
					user.rl_guanzhu.setOnClickListener(null);
				} else {
					// Follow flag 0 shows the follow button, and a tap posts this position to
					// jiaguanzhu_handler. Any other value shows the followed label, and a tap
					// posts to the unfollow handler.
					if (list.get(position).getIsFollowed() == 0) {
						user.ll_jiaguanzhu.setVisibility(View.VISIBLE);
						user.tv_yiguanzhu.setVisibility(View.GONE);
						user.rl_guanzhu.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								jiaguanzhu_handler.sendEmptyMessage(position);
							}
						});
					} else {
						user.ll_jiaguanzhu.setVisibility(View.GONE);
						user.tv_yiguanzhu.setVisibility(View.VISIBLE);
						user.rl_guanzhu.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								quxiaoguanzhu_handler
										.sendEmptyMessage(position);
							}
						});
					}
				}
				if (list.get(position).getNickName() != null) {
					user.tv_name.setText(list.get(position).getNickName());
				} else {
					user.tv_name.setText("");
				}
				// Non-empty content is formatted by WeiBoTool.Analyze before display. Null or
				// empty content hides the whole content block.
				if (list.get(position).getWeiboContent() != null
						&& !list.get(position).getWeiboContent().equals("")) {
					user.rl_content.setVisibility(View.VISIBLE);
					user.tv_content.setText(WeiBoTool.Analyze(list
							.get(position).getWeiboContent(),
							TuiJian2Activity.this, null, null, null, false));
				} else {
					user.rl_content.setVisibility(View.GONE);
					user.tv_content.setText("");
				}
				// Distance is hidden when either this device or the listed user is at 0/0.
				// Otherwise Static.distance gives the text from both coordinate pairs.
				if ((lat == 0 && lng == 0)
						|| (list.get(position).getLat() == 0 && list
								.get(position).getLng() == 0)) {
					user.rl_location.setVisibility(View.GONE);
					user.tv_location.setText("");
				} else {
					user.rl_location.setVisibility(View.VISIBLE);
					user.tv_location.setText(Static
							.distance(
									lat,
									lng,
									list.get(position).getLat(),
									list.get(position).getLng()));
				}
				user.tv_time.setText(list.get(position)
						.getLastLoginTimeString());
				// Tapping the user area opens that user's main page with their id, nickname, photo
				// and sex.
				user.ll_user.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Static.jumpToMainPage(TuiJian2Activity.this, list
								.get(position).getUserID(), list.get(position)
								.getNickName(),
								list.get(position).getPhoto(), list
										.get(position).getSex());
					}
				});
			}
			return userView;
		}
	}

	/**
	 * Adapter over `searchList`. It uses a single layout, so rows are recycled through a
	 * ViewHolder1 kept in the view tag. Every branch below sets the visibility of the parts it
	 * uses, so a recycled row does not keep the previous row's state.
	 */
	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder1 holder1;
			if (convertView == null) {
				holder1 = new ViewHolder1();
				convertView = LayoutInflater.from(TuiJian2Activity.this)
						.inflate(R.layout.widget_tuijian_detail_list_item,
								null);
				holder1.rl_user = (RelativeLayout) convertView
						.findViewById(R.id.rl_tuijian_num_1);
				holder1.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_tuijian_num_1_photo);
				holder1.rl_guanzhu = (RelativeLayout) convertView
						.findViewById(R.id.rl_tuijian_num_1_guanzhu);
				holder1.ll_jiaguanzhu = (LinearLayout) convertView
						.findViewById(R.id.ll_tuijian_num_1_jiaguanzhu);
				holder1.tv_yiguanzhu = (TextView) convertView
						.findViewById(R.id.tv_tuijian_num_1_yiguanzhu);
				holder1.tv_name = (TextView) convertView
						.findViewById(R.id.tv_tuijian_num_1_name);
				holder1.tv_content = (TextView) convertView
						.findViewById(R.id.tv_tuijian_num_1_qianming);
				holder1.rl_location = (RelativeLayout) convertView
						.findViewById(R.id.rl_tuijian_num_1_location);
				holder1.tv_location = (TextView) convertView
						.findViewById(R.id.tv_tuijian_num_1_location);
				holder1.tv_time = (TextView) convertView
						.findViewById(R.id.tv_tuijian_num_1_time);
				holder1.ll_notfound = (LinearLayout) convertView
						.findViewById(R.id.ll_tuijian_num_1_notfound);
				holder1.tv_notfound = (TextView) convertView
						.findViewById(R.id.tv_notfound);
				holder1.rl_content = (RelativeLayout) convertView
						.findViewById(R.id.rl_tuijian_num_1_qianming);
				holder1.iv_daren = (ImageView) convertView
						.findViewById(R.id.iv_tuijian_num_1_daren);
				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder1) convertView.getTag();
			}
			holder1.iv_daren.setVisibility(searchList.get(position).getType() == 1 ? View.VISIBLE
					: View.GONE);
			// The placeholder row hides the user block and shows "not found" text built around the
			// current key.
			if (searchList.get(position).getNotFoundType() == 1) {
				holder1.rl_user.setVisibility(View.GONE);
				holder1.ll_notfound.setVisibility(View.VISIBLE);
				holder1.tv_notfound
						.setText(getResources().getString(R.string.未找到)
								+ name
								+ getResources()
										.getString(R.string.相关的用户));
			} else {
				holder1.ll_notfound.setVisibility(View.GONE);
				holder1.rl_user.setVisibility(View.VISIBLE);
				// The content block is hidden first and shown again only when there is content.
				// The else branch below only clears the text and relies on this step.
				holder1.rl_content.setVisibility(View.GONE);
				if (searchList.get(position).getSex() == 1) {
					ImageHelper.downImageFullView(holder1.iv_photo, searchList
							.get(position).getPhoto(),
							R.drawable.default_head, ImageTarget);
				} else {
					ImageHelper.downImageFullView(holder1.iv_photo, searchList
							.get(position).getPhoto(),
							R.drawable.default_head_w, ImageTarget);
				}
				if (searchList.get(position).getNickName() != null) {
					holder1.tv_name.setText(searchList.get(position).getNickName());
				}else {
					holder1.tv_name.setText("");
				}
				if (searchList.get(position).getWeiboContent() != null
						&& !searchList.get(position).getWeiboContent()
								.equals("")) {
					holder1.rl_content.setVisibility(View.VISIBLE);
					holder1.tv_content.setText(WeiBoTool.Analyze(searchList
							.get(position).getWeiboContent(),
							TuiJian2Activity.this, null, null, null, false));
				} else {
					holder1.tv_content.setText("");
				}
				if ((lat == 0 && lng == 0)
						|| (searchList.get(position).getLat() == 0 && searchList
								.get(position).getLng() == 0)) {
					holder1.rl_location.setVisibility(View.GONE);
					holder1.tv_location.setText("");
				} else {
					holder1.rl_location.setVisibility(View.VISIBLE);
					holder1.tv_location.setText(Static
							.distance(
									lat,
									lng,
									searchList.get(position).getLat(),
									searchList.get(position).getLng()));
				}
				holder1.tv_time.setText(searchList.get(position)
						.getLastLoginTimeString());
				// Same follow rules as the recommendation list, but taps go to the _search
				// handlers, which index `searchList`.
				if (searchList.get(position).getType() == 4
						|| searchList
								.get(position)
								.getUserID()
								.equals(Static
										.getRegister(getApplicationContext())._id)) {
					holder1.ll_jiaguanzhu.setVisibility(View.GONE);
					holder1.tv_yiguanzhu.setVisibility(View.GONE);
					holder1.rl_guanzhu.setOnClickListener(null);
				} else {
					if (searchList.get(position).getIsFollowed() == 0) {
						holder1.ll_jiaguanzhu.setVisibility(View.VISIBLE);
						holder1.tv_yiguanzhu.setVisibility(View.GONE);
						holder1.rl_guanzhu
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										jiaguanzhu_handler_search
												.sendEmptyMessage(position);
									}
								});
					} else {
						holder1.ll_jiaguanzhu.setVisibility(View.GONE);
						holder1.tv_yiguanzhu.setVisibility(View.VISIBLE);
						holder1.rl_guanzhu
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										quxiaoguanzhu_handler_search
												.sendEmptyMessage(position);
									}
								});
					}
				}
				holder1.rl_user.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Static.jumpToMainPage(TuiJian2Activity.this,
								searchList.get(position).getUserID(),
								searchList.get(position).getNickName(),
								searchList.get(position).getPhoto(), searchList
										.get(position).getSex());
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Header row lookups. They are filled anew for each row and never stored as a view tag.
	 */
	private class ViewHolderTop {
		private LinearLayout ll_lanmu, ll_lanmu_more;
		private TextView tv_lanmu_name;
	}

	/**
	 * User row lookups for TuijianAdapter. Like ViewHolderTop, they are built per getView call and
	 * not kept on the view.
	 */
	private class ViewHolderUser {
		private LinearLayout ll_user, ll_jiaguanzhu;
		private ImageView iv_photo, iv_daren;
		private RelativeLayout rl_location, rl_time, rl_guanzhu, rl_content;
		private TextView tv_name, tv_content, tv_location, tv_time, tv_yiguanzhu;
	}

	/**
	 * Row lookups for SearchAdapter, stored in the view tag so recycled rows skip findViewById.
	 */
	private class ViewHolder1 {
		private RelativeLayout rl_user, rl_location, rl_guanzhu, rl_content;
		private LinearLayout ll_jiaguanzhu, ll_notfound;
		private ImageView iv_photo, iv_daren;
		private TextView tv_name, tv_content, tv_location, tv_time, tv_notfound,
				tv_yiguanzhu;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MORE && resultCode == RESULT_OK) {
			getTuiJian1();
		}
	}

	/**
	 * Closes progress UI after a request. what 2020 closes the follow dialog and also hides the
	 * mask raised by the unfollow confirmation, while any other value closes `pd`. Callers send it
	 * with a 200 ms delay.
	 */
	Handler pd_dismiss_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2020) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				rl_zhezhao.setVisibility(View.GONE);
			} else {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		}
	};
	// 加关注
	Handler jiaguanzhu_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (HttpClient.showLogin(getApplicationContext())) {
				final int position = msg.what;
				if (pDialog == null) {
					pDialog = new ProgressDialog(TuiJian2Activity.this);
					pDialog.setCancelable(false);
					pDialog.setIndeterminate(false);
				}
				pDialog.setMessage(getResources().getString(R.string.正在关注此人));
				pDialog.show();
				HandlerEvent<Integer> addfans_handler = new HandlerEvent<Integer>() {

					@Override
					public void handleMessage(HttpResult<Integer> result) {
						pd_dismiss_handler.sendEmptyMessageDelayed(2020, 200);
						switch (result.Result) {
						// Result 0 or 201 counts as success. The returned Data becomes the row's
						// new follow flag, the list is redrawn after 200 ms and the friend list is
						// reloaded.
						case 0:
						case 201:
							list.get(position).setIsFollowed(result.Data);
							refreshHandler.sendEmptyMessageDelayed(1, 200);
							Toast.makeText(
									TuiJian2Activity.this,
									getResources()
											.getString(R.string.关注成功互相关注后ta会显示在好友列表里),
									Toast.LENGTH_SHORT).show();
							MessageHelper.getFriendList();
							break;
						case 1:
							Toast.makeText(TuiJian2Activity.this,
									result.Message, Toast.LENGTH_SHORT).show();
							break;
						default:
							if (result.Result != 101) {
								Toast.makeText(
										TuiJian2Activity.this,
										getResources().getString(
												R.string.网络连接失败请检查您的网络),
										Toast.LENGTH_SHORT).show();
							}
						}
					}

				};
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("UserID", list.get(position).getUserID());
				HttpClient.PostData(TuiJian2Activity.this, ADDFANS_URL, params,
						addfans_handler, Integer.class);

			}
		}
	};
	/**
	 * Same as jiaguanzhu_handler, but msg.what indexes `searchList` and the redraw uses code 2.
	 */
	Handler jiaguanzhu_handler_search = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (HttpClient.showLogin(getApplicationContext())) {
				final int position = msg.what;
				if (pDialog == null) {
					pDialog = new ProgressDialog(TuiJian2Activity.this);
					pDialog.setCancelable(false);
					pDialog.setIndeterminate(false);
				}
				pDialog.setMessage(getResources().getString(R.string.正在关注此人));
				pDialog.show();
				HandlerEvent<Integer> addfans_handler = new HandlerEvent<Integer>() {

					@Override
					public void handleMessage(HttpResult<Integer> result) {
						pd_dismiss_handler.sendEmptyMessageDelayed(2020, 200);
						switch (result.Result) {
						case 0:
						case 201:
							searchList.get(position).setIsFollowed(result.Data);
							refreshHandler.sendEmptyMessageDelayed(2, 200);
							Toast.makeText(
									TuiJian2Activity.this,
									getResources()
											.getString(R.string.关注成功互相关注后ta会显示在好友列表里),
									Toast.LENGTH_SHORT).show();
							MessageHelper.getFriendList();
							break;
						case 1:
							Toast.makeText(TuiJian2Activity.this,
									result.Message, Toast.LENGTH_SHORT).show();
							break;
						default:
							if (result.Result != 101) {
								Toast.makeText(TuiJian2Activity.this,
										R.string.网络连接失败请检查您的网络,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

				};
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("UserID", searchList.get(position).getUserID());
				HttpClient.PostData(TuiJian2Activity.this, ADDFANS_URL, params,
						addfans_handler, Integer.class);

			}
		}
	};
	// 取消关注
	Handler quxiaoguanzhu_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (HttpClient.showLogin(getApplicationContext())) {
				final int position = msg.what;
				rl_zhezhao.setVisibility(View.VISIBLE);
				rl_dialog.setVisibility(View.VISIBLE);
				btn_ok.setOnClickListener(null);
				btn_cancel.setOnClickListener(null);
				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the dialog is hidden here. The mask stays up until the reply, when
						// pd_dismiss_handler with 2020 hides it.
						rl_dialog.setVisibility(View.GONE);
						if (pDialog == null) {
							pDialog = new ProgressDialog(TuiJian2Activity.this);
							pDialog.setCancelable(false);
							pDialog.setIndeterminate(false);
						}
						pDialog.setMessage(getResources().getString(
								R.string.正在取消关注此人));
						pDialog.show();
						HandlerEvent<Object> deletefans_handler = new HandlerEvent<Object>() {

							@Override
							public void handleMessage(HttpResult<Object> result) {
								pd_dismiss_handler
										.sendEmptyMessageDelayed(2020, 200);
								switch (result.Result) {
								case 0:
								// Result 0 or 202 sets the row's follow flag to 0 locally instead
								// of using the response data.
								case 202:
									list.get(position).setIsFollowed(0);
									refreshHandler.sendEmptyMessageDelayed(1,
											200);
									MessageHelper.getFriendList();
									break;
								case 1:
									Toast.makeText(TuiJian2Activity.this,
											result.Message, Toast.LENGTH_SHORT)
											.show();
									break;
								default:
									if (result.Result != 101) {
										Toast.makeText(
												TuiJian2Activity.this,
												getResources()
														.getString(
																R.string.网络连接失败请检查您的网络),
												Toast.LENGTH_SHORT).show();
									}
								}
							}

						};
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("UserID", list.get(position).getUserID());
						HttpClient.PostData(TuiJian2Activity.this,
								DELETEFANS_URL, params, deletefans_handler,
								Object.class);
					}
				});
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancelling hides both the mask and the dialog, and no request is sent.
						rl_zhezhao.setVisibility(View.GONE);
						rl_dialog.setVisibility(View.GONE);
					}
				});
			}
		}
	};
	// 取消关注
	Handler quxiaoguanzhu_handler_search = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (HttpClient.showLogin(getApplicationContext())) {
				final int position = msg.what;
				rl_zhezhao.setVisibility(View.VISIBLE);
				rl_dialog.setVisibility(View.VISIBLE);
				btn_ok.setOnClickListener(null);
				btn_cancel.setOnClickListener(null);
				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rl_dialog.setVisibility(View.GONE);
						if (pDialog == null) {
							pDialog = new ProgressDialog(TuiJian2Activity.this);
							pDialog.setCancelable(false);
							pDialog.setIndeterminate(false);
						}
						pDialog.setMessage(getResources().getString(
								R.string.正在取消关注此人));
						pDialog.show();
						HandlerEvent<Object> deletefans_handler = new HandlerEvent<Object>() {

							@Override
							public void handleMessage(HttpResult<Object> result) {
								pd_dismiss_handler
										.sendEmptyMessageDelayed(2020, 200);
								switch (result.Result) {
								case 0:
								case 202:
									searchList.get(position).setIsFollowed(0);
									refreshHandler.sendEmptyMessageDelayed(2,
											200);
									MessageHelper.getFriendList();
									break;
								case 1:
									Toast.makeText(TuiJian2Activity.this,
											result.Message, Toast.LENGTH_SHORT)
											.show();
									break;
								default:
									if (result.Result != 101) {
										Toast.makeText(
												TuiJian2Activity.this,
												getResources()
														.getString(
																R.string.网络连接失败请检查您的网络),
												Toast.LENGTH_SHORT).show();
									}
								}
							}

						};
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("UserID", searchList.get(position)
								.getUserID());
						HttpClient.PostData(TuiJian2Activity.this,
								DELETEFANS_URL, params, deletefans_handler,
								Object.class);
					}
				});
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						rl_zhezhao.setVisibility(View.GONE);
						rl_dialog.setVisibility(View.GONE);
					}
				});
			}
		}
	};
	/**
	 * Redraws one list by message code: 1 for recommendations, 2 for search results. Callbacks and
	 * delayed redraws send codes here instead of calling the adapters directly.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (searchAdapter != null) {
					searchAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Hides the soft keyboard using the decor view's window token, and does nothing if the decor
	 * view has not been created yet.
	 */
	@Override
	public void KeyBoardCancle() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}

}
