/*
 * Shows a pull-to-refresh list of scenario dialogues that the server returns page by page,
 * filtered by a category id and a sort order. Both are kept through Static and restored at start.
 * onCreate sets up the header, then initLv calls downLoad, whose callback fills the shared qModels
 * list that QingJingAdapter draws. The type and sort popups change _cid or _orderby, reset pageQj
 * to 1 and reload. On every resume downLoadPoint compares the newest item's creation time with a
 * value in shared preferences and raises a badge flag that only choosing sort order 2 clears. A
 * separate button starts matching through PVPModel, showing two intro popups in a chain first when
 * Static asks for them.
 */
package com.taldevo.QingJingTalk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.QingJingTalk.bean.MyQingJingModel;
import com.taldevo.QingJingTalk.bean.PVPModel;
import com.taldevo.QingJingTalk.bean.QingJingModel;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshBase;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshListView;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.table.ZActTabRoot;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import lky.activity.TalkStatic;

import weibo.DBHelper;
import weibo.Device;

public class ActQingjingTalk extends ZuniActivity implements OnClickListener {
	/**
	 * Match button, public and hidden or shown by onResume and by the matching callback so it is
	 * only visible while neither matching nor talking is in progress.
	 */
	public LinearLayout llPeidui;

	PullToRefreshListView lv;
	QingJingAdapter adapter;

	TextView tvType;
	TextView tvPaixu;

	ImageView ivType;
	ImageView ivPaixu;

	/** 情景新活动个数 */
	TextView tvNewHd;

	PopupWindow popupType;
	PopupWindow popupPaixu;
	PopupWindow popupQJStart;
	PopupWindow popupQJDuilian;

	View popupViewPaixu;
	View popupViewType;
	View popupViewQJStart;
	View popupViewQJDuilian;

	/**
	 * The single list the adapter reads on every call; downLoad may replace the reference, which
	 * still works because the adapter goes through this field rather than holding its own copy.
	 */
	ArrayList<QingJingModel> qModels = new ArrayList<QingJingModel>();

	/**
	 * 1-based page of the next or last request; 1 means the list is being rebuilt, higher values
	 * append.
	 */
	int pageQj = 1;
	/**
	 * Current category sent as "cid": -1 for the other category, 0 for all, 1 to 6 for the
	 * specific categories listed in the type popup.
	 */
	int _cid = 0;
	/**
	 * Current sort sent as "orderby", from 0 to 3 in the order of the sort popup's entries.
	 */
	int _orderby = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancel = true;
		// Runs before findView and initLv, so it is in place before the first downLoad.
		DBHelper.init(this);
		setContentView(R.layout.z_act_qingjing_talk);
		// findView must come before initLv, because later handlers and onResume use the views it
		// fetches.
		findView();
		initLv();

	}

	void findView() {
		tvType = (TextView) findViewById(R.id.tv_type);
		tvPaixu = (TextView) findViewById(R.id.tv_paixu);
		ivType = (ImageView) findViewById(R.id.iv_type);
		ivPaixu = (ImageView) findViewById(R.id.iv_paixu);
		tvNewHd = (TextView) findViewById(R.id.tv_qj_num);

		llPeidui = (LinearLayout) findViewById(R.id.ll_qj_peidui);
		// Invisible anchor used only to position the two intro popups of the match flow.
		final View v = findViewById(R.id.v_v);

		llPeidui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Nothing happens unless showLogin reports a logged-in user.
				if (HttpClient.showLogin(getApplicationContext())) {
					// When Static still asks for the intro, the two popups run first and the
					// second one's dismissal calls QJPD; otherwise matching starts at once.
					if (Static.getQingjingJieShao(ActQingjingTalk.this)) {
						showQJStart(v);
					} else {
						QJPD();
					}
				}
			}

		});

		// Sets the badge from the stored flag at start, so a new-item notice seen earlier stays
		// visible after a restart until the user picks sort order 2.
		if (getQingjingHong()) {
			tvNewHd.setVisibility(View.VISIBLE);
			ivPaixu.setVisibility(View.GONE);
		} else {
			tvNewHd.setVisibility(View.GONE);
			ivPaixu.setVisibility(View.VISIBLE);
		}

		// Restores the header label from the stored category; a value outside -1..6 leaves the
		// layout's default text.
		switch (Static.getQingjingType(this)) {
		case -1:
			tvType.setText(getText(R.string.qj_其他));
			break;
		case 0:
			tvType.setText(getText(R.string.qj_全部分类));
			break;
		case 1:
			tvType.setText(getText(R.string.qj_日常生活));
			break;
		case 2:
			tvType.setText(getText(R.string.qj_商务职场));
			break;
		case 3:
			tvType.setText(getText(R.string.qj_旅游));
			break;
		case 4:
			tvType.setText(getText(R.string.qj_娱乐));
			break;
		case 5:
			tvType.setText(getText(R.string.qj_情感));
			break;
		case 6:
			tvType.setText(getText(R.string.qj_校园));
			break;
		}

		// Same for the stored sort order; only 0 to 3 have labels.
		switch (Static.getQingjingPaixu(this)) {
		case 0:
			tvPaixu.setText(getText(R.string.qj_默认排序));
			break;
		case 1:
			tvPaixu.setText(getText(R.string.qj_最多人练));
			break;
		case 2:
			tvPaixu.setText(getText(R.string.qj_最近更新));
			break;
		case 3:
			tvPaixu.setText(getText(R.string.qj_小编推荐));
			break;
		}
	}

	/**
	 * 匹配
	 */
	void QJPD() {
		// Guards against starting a second match while one is running or a talk is open, since
		// both flags are shared through TalkStatic.
		if (!TalkStatic.isMatch && !TalkStatic.isTalk) {
			// Analytics calls are wrapped so that a failure there never stops the match request.
			try {
				MobclickAgent.onEvent(ActQingjingTalk.this, "lky_0");
				MobclickAgent.onEventBegin(ActQingjingTalk.this, "lky_5");
				MobclickAgent.onEventBegin(ActQingjingTalk.this, "lky_6");
			} catch (Exception e) {
			}

			// Asks PVPModel to start matching; the handler below runs with the outcome.
			PVPModel.downloadPeiDui(ActQingjingTalk.this, 0, 0, true,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// These shared values are reset on every reply, whatever its what
							// code.
							TalkStatic.isEnd = false;
							TalkStatic.topAlpha = 255;
							TalkStatic.topAlphaType = 15;

							// For any reply other than what == 1, the app switches to matching:
							// flags flip, the tab root's matching view is shown and its timer
							// started, and the button here is hidden.
							if (msg.what != 1) {
								TalkStatic.isTalk = false;
								TalkStatic.isMatch = true;

								// re_Peidui is a static view on the tab root and may not be
								// created yet, hence the null check.
								if (ZActTabRoot.re_Peidui != null) {
									ZActTabRoot.re_Peidui
											.setVisibility(View.VISIBLE);
								}
								llPeidui.setVisibility(View.GONE);
								ZActTabRoot.initPeidui();
								ZActTabRoot.initpeiduiTimer();
							}

						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the header buttons; each list entry and popup row has its own listener below.
		switch (v.getId()) {
		case R.id.bt_me:
			if (HttpClient.showLogin(getApplicationContext())) {
				// Opening the user's own list also requires login; the transition is set on the
				// parent activity, which hosts this screen.
				startActivity(new Intent(this, ActMtTalkMove.class));
				getParent().overridePendingTransition(R.anim.hor_in,
						R.anim.hor_out);
			}
			break;
		case R.id.ll_type:
			// Opening one header popup resets the other header's text to the normal color so only
			// one looks selected.
			tvPaixu.setTextColor(getResources().getColor(
					R.color.color_table_bottom_text_normal));
			// A second tap on the same header closes its popup instead of opening another.
			if (popupType != null && popupType.isShowing()) {
				popupType.dismiss();
			} else {
				showTypePopup(findViewById(R.id.ll_type));
			}
			break;
		case R.id.ll_paixu:
			tvType.setTextColor(getResources().getColor(
					R.color.color_table_bottom_text_normal));
			if (popupPaixu != null && popupPaixu.isShowing()) {
				popupPaixu.dismiss();
			} else {
				showPaixuPopup(findViewById(R.id.ll_paixu));
			}
			break;

		}
	}

	/**
	 * Lets onResume skip the redraw on the first resume, right after initLv has already loaded the
	 * list.
	 */
	boolean isFirst = true;

	void initLv() {
		lv = (PullToRefreshListView) findViewById(R.id.lv_qingjingduihua);
		adapter = new QingJingAdapter();

		lv.setShowIndicator(false);
		lv.setAdapter(adapter);

		lv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The update label is built from a date pattern kept in resources, so the format
				// follows the locale strings.
				SimpleDateFormat format = new SimpleDateFormat(getText(
						R.string.yyyy年MM月dd日HHmm).toString());
				String date = format.format(new Date());

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getText(R.string.上次刷新).toString() + date);

				// Pulling from the top reloads page 1; pulling from the bottom asks for the next
				// page. The page number is changed before downLoad reads it.
				if (lv.isHeadShown()) {
					pageQj = 1;
					downLoad();
				}
				if (lv.isFootShown()) {
					pageQj++;
					downLoad();
				}
			}
		});

		// The stored filter is copied into the fields before the first request so it matches the
		// header labels set in findView.
		_cid = Static.getQingjingType(this);
		_orderby = Static.getQingjingPaixu(this);
		pageQj = 1;
		downLoad();
	}

	void downLoad() {
		// On page 1 the list is first filled from locally cached models for this filter, so
		// something shows before the server replies; setAdapter redraws it.
		if (pageQj == 1) {
			qModels.clear();
			qModels = QingJingModel.getModels(_cid, _orderby);
			lv.setAdapter(adapter);
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cid", _cid);
		map.put("level", 0);
		map.put("orderby", _orderby);
		map.put("page", pageQj);
		// Every request sends the same fixed list of category ids, 1 to 6.
		map.put("othercates", "1,2,3,4,5,6");
		// The filter values are captured so the callback can tell whether its reply still matches
		// the current state.
		final int reqPage = pageQj;
		final int reqCid = _cid;
		final int reqOrderby = _orderby;

		HandlerEvent<QingJingModel[]> handlev = new HandlerEvent<QingJingModel[]>() {
			@Override
			public void handleMessage(HttpResult<QingJingModel[]> result) {
				super.handleMessage(result);

				// A reply for a page, category or order that is no longer current is ignored.
				if (reqPage != pageQj || reqCid != _cid || reqOrderby != _orderby) {
					return;
				}

				// Result 0 is treated as success; any other value shows the server message and
				// turns off loading more.
				if (result.Result == 0) {
					if (pageQj == 1) {
						// The list is cleared again here because the cached rows added before the
						// request are replaced by fresh ones.
						qModels.clear();
						// Cached rows for this category are deleted, then each returned row is
						// saved, so the local cache mirrors the server's first page.
						QingJingModel.delete(_cid);

						if (result.Data.length != 0) {
							for (int i = 0; i < result.Data.length; i++) {
								result.Data[i].save();
								qModels.add(result.Data[i]);
							}
							lv.setAdapter(adapter);
							lv.onRefreshComplete();
							// A non-empty first page enables pulling from both ends so further
							// pages can be loaded; an empty one allows only refreshing from the
							// top.
							lv.setMode(Mode.BOTH);
						} else {
							lv.setAdapter(adapter);
							lv.onRefreshComplete();
							lv.setMode(Mode.PULL_FROM_START);
						}
					} else {
						// Later pages append to the list, saving each row as well; an empty page
						// means there is nothing more, so pull-up is switched off.
						if (result.Data.length != 0) {
							for (int i = 0; i < result.Data.length; i++) {
								result.Data[i].save();
								qModels.add(result.Data[i]);
							}
							// Only a data change is reported here, which keeps the scroll
							// position, unlike the setAdapter calls on page 1.
							adapter.notifyDataSetChanged();
							lv.onRefreshComplete();
						} else {
							lv.onRefreshComplete();
							lv.setMode(Mode.PULL_FROM_START);
						}
					}
				} else {
					lv.onRefreshComplete();
					lv.setMode(Mode.PULL_FROM_START);
					Toast.makeText(ActQingjingTalk.this, result.Message,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpClient.PostData(getApplicationContext(),
				HttpAddress.QINGJING_DUIHUA, map, handlev,
				QingJingModel[].class);
	}

	/**
	 * Checks for new items on its own, apart from the list: it always asks for page 1 of all
	 * categories sorted by order 2 and looks only at the first row.
	 */
	void downLoadPoint() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cid", 0);
		map.put("level", 0);
		map.put("orderby", 2);
		map.put("page", 1);
		map.put("othercates", "1,2,3,4,5,6");

		HandlerEvent<QingJingModel[]> handlev = new HandlerEvent<QingJingModel[]>() {
			@Override
			public void handleMessage(HttpResult<QingJingModel[]> result) {
				super.handleMessage(result);

				if (result.Result == 0) {
					if (result.Data.length > 0) {
						// Example: stored time 1000 and first row createtime 1200 sets the badge
						// flag and stores 1200, so the same row will not raise it again; an empty
						// reply or an error changes nothing.
						if (getQingjingTime() < result.Data[0].createtime) {
							// 出现新活动
							setQingjingHong(true);
							setQingjingTime(result.Data[0].createtime);
						}
					}
				}
			}
		};
		HttpClient
				.PostData(getApplicationContext(), HttpAddress.QINGJING_DUIHUA,
						map, handlev, QingJingModel[].class);
	}

	/**
	 * Builds the count label: the prefix is five characters long, so the color covers characters 5
	 * up to 5 plus the number of digits. For 123 the span is 5 to 8, coloring exactly "123".
	 */
	SpannableString setBlue(int text) {
		SpannableString sp = new SpannableString("已有幽灵 " + text);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#1caae7")), 5,
				String.valueOf(text).length() + 5,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		return sp;
	}

	/**
	 * Shortens titles longer than six characters to the first six plus "...", for example
	 * "abcdefgh" becomes "abcdef..."; shorter titles are kept as they are.
	 */
	String TitleMax6(String title) {
		if (title.length() > 6) {
			return title.substring(0, 6) + "...";
		}
		return title;
	}

	/**
	 * Opens the category picker under the header; each call inflates a fresh view and window, so
	 * listeners always capture the newest views.
	 */
	void showTypePopup(View anchor) {
		ivType.setImageResource(R.drawable.qj_open);

		popupViewType = getLayoutInflater().inflate(R.layout.z_popup_type, null);

		popupType = new PopupWindow(popupViewType, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, false);
		// A background drawable is set so that, with outside touches allowed, a tap outside closes
		// the popup; focus lets it take key events such as back.
		popupType.setBackgroundDrawable(new BitmapDrawable());

		popupType.setOutsideTouchable(true);
		popupType.setFocusable(true);

		// Closing in any way (selection, outside tap or the backdrop) restores the header's color
		// and arrow.
		popupType.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				tvType.setTextColor(getResources().getColor(
						R.color.color_table_bottom_text_normal));
				ivType.setImageResource(R.drawable.qj_close);
			}
		});

		tvType.setTextColor(getResources().getColor(
				R.color.color_table_bottom_text_select));

		LinearLayout llAll = (LinearLayout) popupViewType
				.findViewById(R.id.ll_all);
		LinearLayout llRichang = (LinearLayout) popupViewType
				.findViewById(R.id.ll_richang);
		LinearLayout llShangwu = (LinearLayout) popupViewType
				.findViewById(R.id.ll_shangwu);
		LinearLayout llLvyou = (LinearLayout) popupViewType
				.findViewById(R.id.ll_lvyou);
		LinearLayout llYule = (LinearLayout) popupViewType
				.findViewById(R.id.ll_yule);
		LinearLayout llQinggan = (LinearLayout) popupViewType
				.findViewById(R.id.ll_qinggan);
		LinearLayout llXiaoyuan = (LinearLayout) popupViewType
				.findViewById(R.id.ll_xiaoyuan);
		LinearLayout llOther = (LinearLayout) popupViewType
				.findViewById(R.id.ll_other);

		// Tapping the backdrop around the options also closes the popup.
		popupViewType.findViewById(R.id.sc_type).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupType.dismiss();

					}
				});

		final ImageView ivAll = (ImageView) popupViewType
				.findViewById(R.id.iv_all);
		final ImageView ivRichang = (ImageView) popupViewType
				.findViewById(R.id.iv_richang);
		final ImageView ivShangwu = (ImageView) popupViewType
				.findViewById(R.id.iv_shangwu);
		final ImageView ivLvyou = (ImageView) popupViewType
				.findViewById(R.id.iv_lvyou);
		final ImageView ivYule = (ImageView) popupViewType
				.findViewById(R.id.iv_yule);
		final ImageView ivQinggan = (ImageView) popupViewType
				.findViewById(R.id.iv_qinggan);
		final ImageView ivXiaoyuan = (ImageView) popupViewType
				.findViewById(R.id.iv_xiaoyuan);
		final ImageView ivOther = (ImageView) popupViewType
				.findViewById(R.id.iv_other);

		// All check marks start hidden; then the one for the stored category is shown, and none if
		// the value is not in -1..6.
		ivAll.setVisibility(View.GONE);
		ivRichang.setVisibility(View.GONE);
		ivShangwu.setVisibility(View.GONE);
		ivLvyou.setVisibility(View.GONE);
		ivYule.setVisibility(View.GONE);
		ivQinggan.setVisibility(View.GONE);
		ivXiaoyuan.setVisibility(View.GONE);
		ivOther.setVisibility(View.GONE);

		switch (Static.getQingjingType(this)) {
		case -1:
			ivOther.setVisibility(View.VISIBLE);
			break;
		case 0:
			ivAll.setVisibility(View.VISIBLE);
			break;
		case 1:
			ivRichang.setVisibility(View.VISIBLE);
			break;
		case 2:
			ivShangwu.setVisibility(View.VISIBLE);
			break;
		case 3:
			ivLvyou.setVisibility(View.VISIBLE);
			break;
		case 4:
			ivYule.setVisibility(View.VISIBLE);
			break;
		case 5:
			ivQinggan.setVisibility(View.VISIBLE);
			break;
		case 6:
			ivXiaoyuan.setVisibility(View.VISIBLE);
			break;
		}

		// Each category row follows the same steps: move the check mark, set the header label,
		// store the category through Static, set _cid, reset to page 1, reload and close. Keep the
		// stored value and _cid equal, because findView and the next popup read the stored one.
		llAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivAll.setVisibility(View.VISIBLE);
				ivRichang.setVisibility(View.GONE);
				ivShangwu.setVisibility(View.GONE);
				ivLvyou.setVisibility(View.GONE);
				ivYule.setVisibility(View.GONE);
				ivQinggan.setVisibility(View.GONE);
				ivXiaoyuan.setVisibility(View.GONE);
				ivOther.setVisibility(View.GONE);
				tvType.setText(getText(R.string.qj_全部分类));
				Static.setQingjingType(ActQingjingTalk.this, 0);
				_cid = 0;
				pageQj = 1;
				downLoad();
				popupType.dismiss();
			}
		});

		llRichang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivAll.setVisibility(View.GONE);
				ivRichang.setVisibility(View.VISIBLE);
				ivShangwu.setVisibility(View.GONE);
				ivLvyou.setVisibility(View.GONE);
				ivYule.setVisibility(View.GONE);
				ivQinggan.setVisibility(View.GONE);
				ivXiaoyuan.setVisibility(View.GONE);
				ivOther.setVisibility(View.GONE);
				tvType.setText(getText(R.string.qj_日常生活));
				Static.setQingjingType(ActQingjingTalk.this, 1);
				_cid = 1;
				pageQj = 1;
				downLoad();
				popupType.dismiss();

			}
		});
		llShangwu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivAll.setVisibility(View.GONE);
				ivRichang.setVisibility(View.GONE);
				ivShangwu.setVisibility(View.VISIBLE);
				ivLvyou.setVisibility(View.GONE);
				ivYule.setVisibility(View.GONE);
				ivQinggan.setVisibility(View.GONE);
				ivXiaoyuan.setVisibility(View.GONE);
				ivOther.setVisibility(View.GONE);
				tvType.setText(getText(R.string.qj_商务职场));
				Static.setQingjingType(ActQingjingTalk.this, 2);
				_cid = 2;
				pageQj = 1;
				downLoad();
				popupType.dismiss();
			}
		});

		llLvyou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivAll.setVisibility(View.GONE);
				ivRichang.setVisibility(View.GONE);
				ivShangwu.setVisibility(View.GONE);
				ivLvyou.setVisibility(View.VISIBLE);
				ivYule.setVisibility(View.GONE);
				ivQinggan.setVisibility(View.GONE);
				ivXiaoyuan.setVisibility(View.GONE);
				ivOther.setVisibility(View.GONE);
				tvType.setText(getText(R.string.qj_旅游));
				Static.setQingjingType(ActQingjingTalk.this, 3);
				_cid = 3;
				pageQj = 1;
				downLoad();
				popupType.dismiss();
			}
		});

		llYule.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivAll.setVisibility(View.GONE);
				ivRichang.setVisibility(View.GONE);
				ivShangwu.setVisibility(View.GONE);
				ivLvyou.setVisibility(View.GONE);
				ivYule.setVisibility(View.VISIBLE);
				ivQinggan.setVisibility(View.GONE);
				ivXiaoyuan.setVisibility(View.GONE);
				ivOther.setVisibility(View.GONE);
				tvType.setText(getText(R.string.qj_娱乐));
				Static.setQingjingType(ActQingjingTalk.this, 4);
				_cid = 4;
				pageQj = 1;
				downLoad();
				popupType.dismiss();
			}
		});

		llQinggan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivAll.setVisibility(View.GONE);
				ivRichang.setVisibility(View.GONE);
				ivShangwu.setVisibility(View.GONE);
				ivLvyou.setVisibility(View.GONE);
				ivYule.setVisibility(View.GONE);
				ivQinggan.setVisibility(View.VISIBLE);
				ivXiaoyuan.setVisibility(View.GONE);
				ivOther.setVisibility(View.GONE);
				tvType.setText(getText(R.string.qj_情感));
				Static.setQingjingType(ActQingjingTalk.this, 5);
				_cid = 5;
				pageQj = 1;
				downLoad();
				popupType.dismiss();
			}
		});

		llXiaoyuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivAll.setVisibility(View.GONE);
				ivRichang.setVisibility(View.GONE);
				ivShangwu.setVisibility(View.GONE);
				ivLvyou.setVisibility(View.GONE);
				ivYule.setVisibility(View.GONE);
				ivQinggan.setVisibility(View.GONE);
				ivXiaoyuan.setVisibility(View.VISIBLE);
				ivOther.setVisibility(View.GONE);
				tvType.setText(getText(R.string.qj_校园));
				Static.setQingjingType(ActQingjingTalk.this, 6);
				_cid = 6;
				pageQj = 1;
				downLoad();
				popupType.dismiss();
			}
		});
		llOther.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivAll.setVisibility(View.GONE);
				ivRichang.setVisibility(View.GONE);
				ivShangwu.setVisibility(View.GONE);
				ivLvyou.setVisibility(View.GONE);
				ivYule.setVisibility(View.GONE);
				ivQinggan.setVisibility(View.GONE);
				ivXiaoyuan.setVisibility(View.GONE);
				ivOther.setVisibility(View.VISIBLE);
				tvType.setText(getText(R.string.qj_其他));
				// The other category is stored and sent as -1, not 7.
				Static.setQingjingType(ActQingjingTalk.this, -1);
				_cid = -1;
				pageQj = 1;
				downLoad();
				popupType.dismiss();
			}
		});

		popupType.showAsDropDown(anchor);
	}

	/**
	 * Opens the sort picker; while it is open the arrow takes the badge's place, and dismissal
	 * puts the badge back if the flag is still set.
	 */
	void showPaixuPopup(View anchor) {
		ivPaixu.setVisibility(View.VISIBLE);
		tvNewHd.setVisibility(View.GONE);
		ivPaixu.setImageResource(R.drawable.qj_open);

		popupViewPaixu = getLayoutInflater().inflate(R.layout.z_popup_paixu,
				null);

		popupPaixu = new PopupWindow(popupViewPaixu, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, false);
		popupPaixu.setBackgroundDrawable(new BitmapDrawable());

		popupPaixu.setOutsideTouchable(true);
		popupPaixu.setFocusable(true);

		popupPaixu.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				tvPaixu.setTextColor(getResources().getColor(
						R.color.color_table_bottom_text_normal));
				// The flag is read again here because picking sort order 2 may have cleared it
				// while the popup was open.
				if (getQingjingHong()) {
					tvNewHd.setVisibility(View.VISIBLE);
					ivPaixu.setVisibility(View.GONE);
				} else {
					tvNewHd.setVisibility(View.GONE);
					ivPaixu.setVisibility(View.VISIBLE);
					ivPaixu.setImageResource(R.drawable.qj_close);
				}
			}
		});

		tvPaixu.setTextColor(getResources().getColor(
				R.color.color_table_bottom_text_select));

		popupViewPaixu.findViewById(R.id.sc_paixu).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupPaixu.dismiss();

					}
				});

		LinearLayout llMoreng = (LinearLayout) popupViewPaixu
				.findViewById(R.id.ll_moreng);
		LinearLayout llMore = (LinearLayout) popupViewPaixu
				.findViewById(R.id.ll_more);
		LinearLayout llNew = (LinearLayout) popupViewPaixu
				.findViewById(R.id.ll_new);
		LinearLayout llTuijian = (LinearLayout) popupViewPaixu
				.findViewById(R.id.ll_tuijian);

		final ImageView ivMoreng = (ImageView) popupViewPaixu
				.findViewById(R.id.iv_moreng);
		final ImageView ivMore = (ImageView) popupViewPaixu
				.findViewById(R.id.iv_more);
		final ImageView ivNew = (ImageView) popupViewPaixu
				.findViewById(R.id.iv_new);
		final ImageView ivTuijian = (ImageView) popupViewPaixu
				.findViewById(R.id.iv_tuijian);

		final TextView tvHd = (TextView) popupViewPaixu
				.findViewById(R.id.tv_px_num);

		// The badge inside the popup follows the same stored flag as the header badge.
		if (getQingjingHong()) {
			tvHd.setVisibility(View.VISIBLE);
		} else {
			tvHd.setVisibility(View.GONE);
		}

		ivMoreng.setVisibility(View.GONE);
		ivMore.setVisibility(View.GONE);
		ivNew.setVisibility(View.GONE);
		ivTuijian.setVisibility(View.GONE);

		switch (Static.getQingjingPaixu(this)) {
		case 0:
			ivMoreng.setVisibility(View.VISIBLE);
			break;
		case 1:
			ivMore.setVisibility(View.VISIBLE);
			break;
		case 2:
			ivNew.setVisibility(View.VISIBLE);
			break;
		case 3:
			ivTuijian.setVisibility(View.VISIBLE);
			break;
		}

		// Each sort row follows the same steps as the category rows: move the check mark, label,
		// store, set _orderby, page 1, reload, close.
		llMoreng.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivMoreng.setVisibility(View.VISIBLE);
				ivMore.setVisibility(View.GONE);
				ivNew.setVisibility(View.GONE);
				ivTuijian.setVisibility(View.GONE);
				tvPaixu.setText(getText(R.string.qj_默认排序));
				Static.setQingjingPaixu(ActQingjingTalk.this, 0);
				_orderby = 0;
				pageQj = 1;
				downLoad();
				popupPaixu.dismiss();
			}
		});

		llMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivMoreng.setVisibility(View.GONE);
				ivMore.setVisibility(View.VISIBLE);
				ivNew.setVisibility(View.GONE);
				ivTuijian.setVisibility(View.GONE);
				tvPaixu.setText(getText(R.string.qj_最多人练));
				Static.setQingjingPaixu(ActQingjingTalk.this, 1);
				_orderby = 1;
				pageQj = 1;
				downLoad();
				popupPaixu.dismiss();
			}
		});

		llNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivMoreng.setVisibility(View.GONE);
				ivMore.setVisibility(View.GONE);
				ivNew.setVisibility(View.VISIBLE);
				ivTuijian.setVisibility(View.GONE);
				tvPaixu.setText(getText(R.string.qj_最近更新));
				// Choosing sort order 2 is the only place the new-item flag is cleared, hiding
				// both badges before the reload.
				tvHd.setVisibility(View.GONE);
				tvNewHd.setVisibility(View.GONE);
				setQingjingHong(false);
				Static.setQingjingPaixu(ActQingjingTalk.this, 2);
				_orderby = 2;
				pageQj = 1;
				downLoad();
				popupPaixu.dismiss();
			}
		});

		llTuijian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivMoreng.setVisibility(View.GONE);
				ivMore.setVisibility(View.GONE);
				ivNew.setVisibility(View.GONE);
				ivTuijian.setVisibility(View.VISIBLE);
				tvPaixu.setText(getText(R.string.qj_小编推荐));
				Static.setQingjingPaixu(ActQingjingTalk.this, 3);
				_orderby = 3;
				pageQj = 1;
				downLoad();
				popupPaixu.dismiss();
			}
		});

		popupPaixu.showAsDropDown(anchor);
	}

	/**
	 * First of the two intro popups; dismissing it in any way opens the second one at the same
	 * anchor.
	 */
	void showQJStart(final View anchor) {
		popupViewQJStart = getLayoutInflater().inflate(
				R.layout.z_act_pvp_show_start, null);
		popupQJStart = new PopupWindow(popupViewQJStart,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
		popupQJStart.setBackgroundDrawable(new BitmapDrawable());

		popupQJStart.setOutsideTouchable(true);
		popupQJStart.setFocusable(true);

		popupQJStart.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				showQJDuilian(anchor);
			}
		});

		popupViewQJStart.findViewById(R.id.pvp_show_start)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupQJStart.dismiss();
					}
				});

		popupQJStart.showAsDropDown(anchor);
	}

	/**
	 * Second intro popup; its dismissal records through Static that the intro was shown and then
	 * starts matching, so QJPD runs even when the user closes it by tapping outside.
	 */
	void showQJDuilian(final View anchor) {
		popupViewQJDuilian = getLayoutInflater().inflate(
				R.layout.z_act_pvp_show_duilian, null);
		popupQJDuilian = new PopupWindow(popupViewQJDuilian,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
		popupQJDuilian.setBackgroundDrawable(new BitmapDrawable());

		popupQJDuilian.setOutsideTouchable(true);
		popupQJDuilian.setFocusable(true);

		popupQJDuilian.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				Static.setQingjingJieShao(ActQingjingTalk.this);
				QJPD();
			}
		});

		popupViewQJDuilian.findViewById(R.id.pvp_show_duilian)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupQJDuilian.dismiss();
					}
				});

		popupQJDuilian.showAsDropDown(anchor);
	}

	@Override
	protected void onResume() {
		super.onResume();
		downLoadPoint();
		if (!TalkStatic.isMatch && !TalkStatic.isTalk) {
			llPeidui.setVisibility(View.VISIBLE);
		} else {
			llPeidui.setVisibility(View.GONE);
		}

		if (!isFirst) {
			adapter.notifyDataSetChanged();
		}
		isFirst = false;
	}

	/**
	 * Creation time of the newest item seen so far, in private preferences; 0 if never stored or
	 * if reading fails, so any positive createtime counts as new.
	 */
	public long getQingjingTime() {
		try {
			return getSharedPreferences("QJHD", 0).getLong("Hong", 0);
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Shows the header badge unless the sort popup is open, where the popup's own badge is shown
	 * and the dismiss listener handles the header; then stores the time.
	 */
	public void setQingjingTime(long time) {
		try {
			if (popupPaixu == null || !popupPaixu.isShowing()) {
				tvNewHd.setVisibility(View.VISIBLE);
				ivPaixu.setVisibility(View.GONE);
			}
			getSharedPreferences("QJHD", 0).edit().putLong("Hong", time)
					.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Badge flag kept in a separate preferences file from the time; false when missing or when
	 * reading fails.
	 */
	public boolean getQingjingHong() {
		try {
			return getSharedPreferences("QJHDMY", 0).getBoolean("HongY", false);
		} catch (Exception e) {
		}
		return false;
	}

	public void setQingjingHong(boolean hong) {
		try {
			getSharedPreferences("QJHDMY", 0).edit()
					.putBoolean("HongY", hong).commit();
		} catch (Exception e) {
		}
	}

	// 数据适配器
	public class QingJingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return qModels.size();
		}

		@Override
		public Object getItem(int position) {
			return qModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id, so ids are not stable across reloads.
			return position;
		}

		class ViewHolder {
			private TextView name;
			private TextView renshu;
			private ImageView iv;
			private ImageView ivNew;
			private ImageView ivCollege;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.z_list_qingjing, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_list_title);
				holder.renshu = (TextView) convertView
						.findViewById(R.id.tv_list_num);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.iv_qingjing);
				holder.ivCollege = (ImageView) convertView
						.findViewById(R.id.iv_list_college);
				holder.ivNew = (ImageView) convertView
						.findViewById(R.id.iv_qj_new);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final QingJingModel model = qModels.get(position);
			// The new mark is shown only when isnew is exactly 1.
			if (model.isnew == 1) {
				holder.ivNew.setVisibility(View.VISIBLE);
			} else {
				holder.ivNew.setVisibility(View.GONE);
			}

			holder.name.setText(TitleMax6(model.title));
			holder.renshu
					.setText(ActQingjingTalk.this.setBlue(model.renshu));
			// The image is sized from the device width minus 20 dp, with the height at about 0.47
			// of that width; for a width of 1000 px the height is 469 px after truncation.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					Device.getWidth() - Device.dip2px(20),
					(int) ((Device.getWidth() - Device.dip2px(20)) * 0.4698795f));
			holder.iv.setLayoutParams(param);

			// The collect icon shows the saved state only for a logged-in user; without login it
			// always shows as not collected.
			if (HttpClient.getIsLogin(getApplicationContext())) {
				if (MyQingJingModel.isCollege(model.id,
						Static.getRegister(getApplicationContext())._id)) {
					holder.ivCollege
							.setImageResource(R.drawable.qj_college_yes);
				} else {
					holder.ivCollege.setImageResource(R.drawable.qj_college_no);
				}
			} else {
				holder.ivCollege.setImageResource(R.drawable.qj_college_no);
			}

			// The click listener is set again on each bind so it acts on the model of this
			// position and not on one from a reused row.
			holder.ivCollege.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (HttpClient.showLogin(getApplicationContext())) {
						// Collecting toggles a local MyQingJingModel record keyed by item id and
						// user id; the icon is updated in place without reloading the list.
						if (MyQingJingModel.isCollege(model.id, Static
								.getRegister(getApplicationContext())._id)) {
							// 已收藏
							MyQingJingModel.delete(model.id, Static
									.getRegister(getApplicationContext())._id);
							((ImageView) v)
									.setImageResource(R.drawable.qj_college_no);
							Toast.makeText(ActQingjingTalk.this, "取消收藏成功...",
									0).show();
						} else {
							// The saved record copies the item's id, title, isdelete and image
							// address, plus the current time and the user id.
							MyQingJingModel mymodel = new MyQingJingModel();
							mymodel.id = model.id;
							mymodel.title = model.title;
							mymodel.isdelete = model.isdelete;
							mymodel.imageurl = model.imageurl;
							mymodel.collegetime = System.currentTimeMillis();
							mymodel.collegeuerid = Static.getRegister(
									getApplicationContext())._id;
							mymodel.save();
							((ImageView) v)
									.setImageResource(R.drawable.qj_college_yes);
							Toast.makeText(ActQingjingTalk.this, "情景收藏成功...", 0)
									.show();
						}
					}
				}
			});

			ImageHelper.downImageFullView(holder.iv, model.imageurl,
					R.drawable.qj_bg_qj, ImageTarget);

			// Tapping the image opens the item's detail screen with its id and title; like the
			// header button, the transition is set on the parent activity.
			holder.iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActQingjingTalk.this,
							ActPianZhang.class);
					intent.putExtra("id", model.id);
					intent.putExtra("name", model.title);
					startActivity(intent);
					getParent().overridePendingTransition(R.anim.hor_in,
							R.anim.hor_out);
				}
			});
			return convertView;
		}
	}
}
