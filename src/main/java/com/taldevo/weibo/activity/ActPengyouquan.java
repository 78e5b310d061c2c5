/*
 * Shows a pull-to-refresh feed of posts from followed users. It first loads up to 20 cached rows
 * from a local SQLite table, then replaces them with the server's first page. onCreate wires the
 * views, getDB fills the shared list from the cache, flushData reloads page one and rewrites the
 * cache, and addData appends older pages using dataTime as the cursor. MyAdapter holds the same
 * list object and builds a WeiBoListCell per row whose listeners open the detail, profile and
 * share screens. Voice playback is coordinated across rows through weiBoSound, soundKey, each
 * record's isPlay value and marker prefixes rewritten inside Content, and the player's callback
 * set in onResume resets that state.
 */
package com.taldevo.weibo.activity;

import Speak.SpeakPlayEvent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshBase;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshListView;
import com.taldevo.common.DataBase;
import com.taldevo.common.SendPost;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.FileHelper;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.weibo.bean.WeiBoInfo;
import com.taldevo.weibo.common.WeiBoTool;
import com.taldevo.weibo.common.WeiBoTool.WeiBoToolEvent;
import com.taldevo.weibo.widget.WeiBoListCell;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import weibo.Device;

/**
 * 朋友圈。
 */
public class ActPengyouquan extends ZuniActivity {
	/**
	 * Pull-to-refresh list whose mode is switched between BOTH and PULL_FROM_START to allow or
	 * stop loading of older pages.
	 */
	PullToRefreshListView listView;
	PullToRefreshBase<ListView> refreshView;
	MyAdapter myAdapter;
	PopupWindow popup;
	View popupView;
	/**
	 * Passed unchanged to every cell through setData and setForwardedData.
	 */
	boolean isScroll;
	boolean isScrollFlush;
	Button rightView;
	ProgressDialog dialog;
	/**
	 * Paging cursor: the OrderByTime of the last record read by the most recent load, sent as
	 * "time" by addData to fetch the next, older page.
	 */
	long dataTime;
	/**
	 * Feed rows shown by the adapter; setData stores this same object, so clearing or appending
	 * here changes the adapter's rows once it is notified.
	 */
	ArrayList<WeiBoInfo> data;
	/**
	 * find is the empty-state view shown in place of the list, goFind opens another post list from
	 * it, and flush reloads the first page.
	 */
	View find, goFind, flush;
	// 当前正在播放的微博及其语音地址
	WeiBoInfo weiBoSound;
	String soundKey;

	/**
	 * Id of the registered user the feed was loaded for; onResume compares it with the current
	 * registration to detect an account switch.
	 */
	String USERID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEventBegin(getApplicationContext(), "sns_1");

		isCancel = true;
		setContentView(R.layout.activity_pengyouquan);
		// find starts hidden; flushData and addData show it only when a successful load leaves the
		// list empty.
		find = findViewById(R.id.find);
		goFind = findViewById(R.id.goFind);
		flush = findViewById(R.id.flush);// 点击刷新
		find.setVisibility(View.GONE);
		goFind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActPengyouquan.this,
						WeiBoListActivity.class)
						.putExtra("zhaduiid", (long) 0));
				// The transition animation is applied through getParent(), the activity hosting
				// this screen.
				getParent().overridePendingTransition(R.anim.hor_in,
						R.anim.hor_out);
			}
		});
		flush.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog is assigned further down in onCreate, and this listener can only fire
				// after onCreate returns, so it is set by then.
				dialog.show();
				flushData();
			}
		});

		// Must be created before getDB runs below, because getDB shows it when the cache holds no
		// rows.
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setMessage(getText(R.string.努力加载中).toString());

		myAdapter = new MyAdapter();
		data = new ArrayList<WeiBoInfo>();

		listView = (PullToRefreshListView) findViewById(R.id.weibolist_listView);
		rightView = (Button) findViewById(R.id.rightbtn);
		rightView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share screen opens only when showLogin returns true; -1 is the same group id
				// under which this feed's rows are cached.
				if (HttpClient.showLogin(getApplicationContext())) {
					Intent intent = new Intent(ActPengyouquan.this,
							ActNewShare.class).putExtra(
							"zhaduiiidtypeee", (int) -1);
					// Request code 0; onActivityResult reloads the feed if the returned intent
					// carries OK = 1.
					startActivityForResult(intent, 0);
					getParent().overridePendingTransition(R.anim.hor_in,
							R.anim.hor_out);
				}
			}
		});
		listView.setShowIndicator(false);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Builds the "last refreshed" label from the current time in the resource's date
				// pattern.
				SimpleDateFormat formatter = new SimpleDateFormat(getText(
						R.string.yyyy年MM月dd日HHmm).toString());
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getText(R.string.上次刷新).toString() + str);
				// A pull from the header restores Mode.BOTH, turning pull-up back on after addData
				// switched to PULL_FROM_START at the end of the feed, then reloads the first page.
				if (listView.isHeadShown()) {
					listView.setMode(Mode.BOTH);
					// 下拉刷新
					flushData();
				}
				// A pull from the footer fetches the page older than dataTime.
				if (listView.isFootShown()) {
					// 上拉加载
					addData(dataTime);
				}

			}
		});
		listView.setAdapter(myAdapter);
		// Records the user this load belongs to, for the account check in onResume.
		USERID = Static.getRegister(getApplicationContext())._id;
		// Order matters: getDB fills data from the cache, flushUI hands it to the adapter so
		// cached rows show at once, then flushData replaces them with the server's page.
		getDB();
		flushUI();
		flushData();
	}

	/**
	 * Inflates a full-screen popup anchored at the centre of v, whose OK button dismisses it;
	 * setting a background drawable lets it close on outside touches.
	 */
	void showPopup(View v) {
		popupView = getLayoutInflater().inflate(R.layout.z_popup_300, null);
		popup = new PopupWindow(popupView, -1, -1, false);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		TextView tv = (TextView) popupView.findViewById(R.id.tv_zi_300);
		SpannableString sp = new SpannableString(getResources().getString(
				R.string.字_300));
		// Colours characters from index 3 up to, not including, 22 of the resource string;
		// SPAN_EXCLUSIVE_INCLUSIVE also colours text later inserted at the span's end.
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#1caae7")), 3, 22,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(sp);
		ImageView iv = (ImageView) popupView.findViewById(R.id.iv_zi_300);
		// Image width is the screen width minus 40dp and its height is 0.234375 of that width,
		// e.g. 960 px wide gives 225 px tall.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				Device.getWidth() - Device.dip2px(40),
				(int) (0.234375f
						* (Device.getWidth() - Device.dip2px(40))));
		iv.setLayoutParams(param);
		Button btOk = (Button) popupView.findViewById(R.id.bt_zi_300);
		btOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();

			}
		});
		popup.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * Removes every cached feed row, those stored with zhaduiid -1, under the shared database
	 * lock; flushData calls it just before saveDB writes the fresh page.
	 */
	void deleteDB() {
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase sql = openOrCreateDatabase("EnglishSpeaking",
					Context.MODE_PRIVATE, null);
			sql.execSQL("delete from t_weibo where zhaduiid=?", new Object[] {
					(int) -1 });
			sql.close();
		}

	}

	/**
	 * Loads the 20 newest cached feed rows by orderbytime into data, attaching each forwarded
	 * post's original from the same table.
	 */
	void getDB() {
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase sql = openOrCreateDatabase("EnglishSpeaking",
					Context.MODE_PRIVATE, null);
			// Stays true only if the query returns no rows, in which case the loading dialog is
			// shown until flushData finishes.
			boolean isOne = true;
			Cursor c = DataBase
					.Select(sql,
							this,
							new String[] { (int) -1 + "" },
							"select * from t_weibo where zhaduiid=? order by orderbytime desc limit 0,20");
			while (c.moveToNext()) {
				isOne = false;
				WeiBoInfo weiBoinfo = new WeiBoInfo().BindData(c);
				// Must run before the row is added so the cell can render the forwarded original
				// from cache.
				getOriginal(weiBoinfo);
				// Type 2 records are dropped here just as in the server loads.
				if (weiBoinfo.WeiBoType != 2) {
					data.add(weiBoinfo);
				}
				// Updated for every row, filtered ones included; with descending order it ends at
				// the oldest cached row, so pull-up continues from there.
				dataTime = weiBoinfo.OrderByTime;
			}
			c.close();
			sql.close();
			if (isOne)
				dialog.show();
		}
	}

	void flushUI() {
		myAdapter.setData(data);

	}

	/**
	 * Fetches the first page with time 0; on success it replaces data, rewrites the cache and
	 * rebinds, on failure it only ends the refresh animation and may show a toast.
	 */
	void flushData() {

		// Stops any playing clip before the list is replaced, since the playing record may not
		// survive the reload.
		if (speakPlay != null)
			speakPlay.EndPlay();

		HashMap<String, Object> pam = new HashMap<String, Object>();
		pam.put("time", (long) 0);

		HandlerEvent<WeiBoInfo[]> handler = new HandlerEvent<WeiBoInfo[]>() {
			@Override
			public void handleMessage(HttpResult<WeiBoInfo[]> result) {
				if (result.Result == 0) {
					if (speakPlay != null)
						speakPlay.EndPlay();
					data.clear();
					for (WeiBoInfo item : result.Data) {
						// A forward whose original is deleted gets the original's type reset to 0,
						// so type 4 handling (the header image and title) is not applied to it.
						if (item.OriginalWeiBoID != 0
								&& item.OriginalWeiBo.IsDelete == 1)
							item.OriginalWeiBo.WeiBoType = 0;
						// Tags server rows with group -1 so saveDB writes them where getDB and
						// deleteDB look for them.
						item.ZhaDuiID = -1;
						dataTime = item.OrderByTime;
						if (item.WeiBoType != 2)
							data.add(item);
					}

					// Toggles between the list and the empty-state view according to how many rows
					// survived the type filter.
					if (data.size() == 0) {
						listView.setVisibility(View.GONE);
						find.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						find.setVisibility(View.GONE);
					}
					// Delete-then-save leaves the cache holding exactly this page and its
					// originals.
					deleteDB();
					saveDB(data);
					// data is already the adapter's list; this call mainly triggers
					// notifyDataSetChanged.
					myAdapter.setData(data);
					listView.onRefreshComplete();
				} else {
					// onRefreshComplete is posted with zero delay, so it runs on a later turn of
					// the main loop instead of inside this handler call.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 0L);
					// A result code of 101 fails silently; every other non-zero code shows the
					// network failure toast.
					if (result.Result != 101) {
						Toast.makeText(ActPengyouquan.this,
								getText(R.string.网络连接失败请检查您的网络),
								Toast.LENGTH_SHORT).show();
					}
				}
				// Exceptions from dismissing the dialog are swallowed so the base handler below
				// still runs.
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				super.handleMessage(result);
			}
		};

		// Posts the parameters to the followed-feed endpoint; the handler receives the reply
		// deserialized as a WeiBoInfo array.
		HttpClient.PostData(getApplicationContext(),
				HttpAddress.SERVER_ADDRESS + "Api/WeiBo/ListMyFollowed", pam,
				handler, WeiBoInfo[].class);

	}

	/**
	 * 上啦加载
	 * 
	 * @param time
	 */
	void addData(long time) {
		// The request reads the field dataTime; the only shown caller passes that same field as
		// time.
		HashMap<String, Object> pam = new HashMap<String, Object>();
		pam.put("time", dataTime);

		HandlerEvent<WeiBoInfo[]> handler = new HandlerEvent<WeiBoInfo[]>() {
			@Override
			public void handleMessage(HttpResult<WeiBoInfo[]> result) {
				if (result.Result == 0) {
					// Collects only this page's kept rows so saveDB adds them to the cache without
					// clearing the rows already stored.
					ArrayList<WeiBoInfo> infoList = new ArrayList<WeiBoInfo>();
					for (WeiBoInfo item : result.Data) {
						item.ZhaDuiID = -1;
						dataTime = item.OrderByTime;
						if (item.WeiBoType != 2) {
							infoList.add(item);
							data.add(item);
						}
					}
					if (data.size() == 0) {
						listView.setVisibility(View.GONE);
						find.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						find.setVisibility(View.GONE);
					}

					saveDB(infoList);
					myAdapter.setData(data);
					listView.onRefreshComplete();
					// An empty page means the feed's end: pull-up is turned off until a header
					// refresh sets Mode.BOTH again.
					if (result.Data.length == 0) {
						listView.setMode(Mode.PULL_FROM_START);
						Toast.makeText(ActPengyouquan.this,
								getText(R.string.到最底啦).toString(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 0L);
					if (result.Result != 101) {
						Toast.makeText(ActPengyouquan.this,
								getText(R.string.网络连接失败请检查您的网络).toString(),
								Toast.LENGTH_SHORT).show();
					}
				}
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				super.handleMessage(result);
			}
		};

		HttpClient.PostData(getApplicationContext(),
				HttpAddress.SERVER_ADDRESS + "Api/WeiBo/ListMyFollowed", pam,
				handler, WeiBoInfo[].class);
	}

	/**
	 * 保存数据库
	 * 
	 * @param weiBoInfo
	 */
	void saveDB(ArrayList<WeiBoInfo> weiBoInfo) {
		// The database is opened before taking the lock and closed inside it.
		SQLiteDatabase database = openOrCreateDatabase("EnglishSpeaking",
				Context.MODE_PRIVATE, null);
		synchronized (DataBase.lockDataBase) {
			// All rows go in one transaction; endTransaction commits because
			// setTransactionSuccessful is called first.
			database.beginTransaction();
			for (WeiBoInfo w : weiBoInfo) {
				// replace inserts or overwrites a row with the same key; originals are stored too
				// so getOriginal can later find them by _id.
				database.replace("t_weibo", null, w.getCursor());
				if (w.OriginalWeiBo != null)
					database.replace("t_weibo", null,
							w.OriginalWeiBo.getCursor());
			}
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}

	/**
	 * 获取原帖-如果有
	 * 
	 * @param weiBoInfo
	 */
	void getOriginal(WeiBoInfo weiBoInfo) {
		// An OriginalWeiBoID of 0 marks a post that is not a forward, and no lookup is made.
		if (weiBoInfo.OriginalWeiBoID != 0) {
			synchronized (DataBase.lockDataBase) {
				SQLiteDatabase sql = openOrCreateDatabase("EnglishSpeaking",
						Context.MODE_PRIVATE, null);
				Cursor c = DataBase
						.Select(sql,
								this,
								new String[] { weiBoInfo.OriginalWeiBoID + "" },
								"select * from t_weibo where _id=?");
				// If the original is not cached, OriginalWeiBo is left unchanged.
				if (c.moveToFirst()) {
					WeiBoInfo original = new WeiBoInfo();
					original.BindData(c);
					weiBoInfo.OriginalWeiBo = original;
				}
				c.close();
				sql.close();
			}
		}
	}

	/**
	 * Binds each record to a WeiBoListCell and wires its voice, detail, profile, share and praise
	 * handlers to that record.
	 */
	class MyAdapter extends BaseAdapter {
		ArrayList<WeiBoInfo> dataList = new ArrayList<WeiBoInfo>();

		public void setData(ArrayList<WeiBoInfo> data) {
			// Keeps the caller's list object, not a copy, and redraws.
			dataList = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WeiBoInfo weiBoInfo = dataList.get(position);
			final WeiBoListCell cell;
			// Recycled views are reused as cells; each bind creates fresh listeners tied to the
			// current row's record.
			if (convertView == null) {
				cell = new WeiBoListCell(ActPengyouquan.this, null);
			} else {
				cell = (WeiBoListCell) convertView;
			}
			if (weiBoInfo != null) {
				final WeiBoInfo weiBoInfo2 = weiBoInfo;
				/**
				 * 普通微博内容中的语音
				 */
				WeiBoToolEvent playEvent = new WeiBoToolEvent() {
					@Override
					public void PlayEvent(Object o) {
						String key = (String) o;
						String head = key.split(":")[0];
						final String url = key.split("://")[1];
						WeiBoInfo _weiBoInfo = weiBoInfo2;

						// Ignores keys no longer present in the content, i.e. taps on a link whose
						// marker has since been rewritten.
						if (_weiBoInfo.Content.contains(key)) {
							// Taps on a link that is still downloading do nothing.
							if (!head.equals("sounddownload")) {
								if (head.equals("sound")) {
									// 点击语音
									if (speakPlay != null) {
										// Stops current playback before another clip starts.
										speakPlay.EndPlay(false);
									}
									// 结束当前语音
									if (weiBoSound != null) {
										weiBoSound.Content = weiBoSound.Content
												.replace("soundplay://"
														+ soundKey, "sound://"
														+ soundKey);
										if (weiBoSound.isPlay == 1) {
											weiBoSound.isPlay = 0;
										}

									}

									// Remembers the new record and url; the download handler
									// compares against them to tell whether the user moved on
									// meanwhile.
									weiBoSound = _weiBoInfo;
									soundKey = url;
									// The cache file is named by the MD5 of url under
									// Static.recordPath, so a repeated url reuses the same
									// downloaded file.
									final String fileName = WeiBoTool.getMD5String(url);
									// 判断文件是否存在
									if (FileHelper
											.existFile(Static.recordPath
													+ fileName)) {
										_weiBoInfo.Content = _weiBoInfo.Content
												.replace(key, "soundplay://"
														+ url);
										byte[] data = FileHelper.getData(Static.recordPath
												+ fileName);
										if (speakPlay != null) {
											speakPlay.Play(data);
										}
									} else {
										_weiBoInfo.Content = _weiBoInfo.Content
												.replace(key,
														"sounddownload://" + url);
										// Created on the main thread during getView, so the
										// download thread's messages are handled on the UI thread:
										// -1 means the fetch failed, 0 carries the bytes under
										// "Data".
										final Handler handler = new Handler() {
											@Override
											public void handleMessage(
													android.os.Message msg) {
												if (msg.what == -1) {
													weiBoInfo2.Content = weiBoInfo2.Content
															.replace(
																	"sounddownload://"
																			+ url,
																	"sound://"
																			+ url);
													notifyDataSetChanged();
												}
												if (msg.what == 0) {
													if (weiBoInfo2 == weiBoSound
															&& url == soundKey) {
														// 语音没有被停止
														Bundle b = msg.getData();
														byte[] data = b
																.getByteArray("Data");
														if (speakPlay != null) {
															speakPlay.Play(data);
														}
														weiBoInfo2.Content = weiBoInfo2.Content
																.replace(
																		"sounddownload://"
																				+ url,
																		"soundplay://"
																				+ url);
														notifyDataSetChanged();
													} else {
														// 语音被停止
														weiBoInfo2.Content = weiBoInfo2.Content
																.replace(
																		"sounddownload://"
																				+ url,
																		"sound://"
																				+ url);
														notifyDataSetChanged();
													}
												}

												super.handleMessage(msg);
											}
										};
										new Thread(new Runnable() {

											@Override
											public void run() {
												byte[] data = SendPost
														.getPropelPicByte("http://"
																+ url);
												if (data == null) {
													handler.sendEmptyMessage(-1);
												} else {
													FileHelper
															.saveData(
																	Static.recordPath
																			+ fileName,
																	data);
													Bundle b = new Bundle();
													b.putByteArray("Data",
															data);
													Message msg = new Message();
													msg.what = 0;
													msg.setData(b);
													handler.sendMessage(msg);

												}
											}
										}).start();
									}
									// Redraws so the rewritten marker is shown immediately.
									notifyDataSetChanged();
								} else if (head.equals("soundplay")) {
									// A tap on a playing link resets the current record only when
									// its url matches soundKey, but stops the player whenever any
									// record is marked as playing.
									if (weiBoSound != null) {
										if (url.equals(soundKey)) {

											weiBoSound.Content = weiBoSound.Content
													.replace("soundplay://"
															+ url, "sound://"
															+ url);

											if (weiBoSound.isPlay == 1)
												weiBoSound.isPlay = 0;
											weiBoSound = null;
											soundKey = null;

										}
										// 点击语音
										if (speakPlay != null) {
											speakPlay.EndPlay();
										}
										notifyDataSetChanged();
									}
								}
							}
						}
					}
				};

				/**
				 * 转发微博内容中的语音
				 */
				WeiBoToolEvent playEventForwarded = new WeiBoToolEvent() {
					@Override
					public void PlayEvent(Object o) {
						// Same link state machine as playEvent, applied to the forwarded
						// original's content; weiBoSound may therefore point at an original
						// record.
						String key = (String) o;
						String head = key.split(":")[0];
						final String url = key.split("://")[1];
						final WeiBoInfo _weiBoInfo = weiBoInfo2.OriginalWeiBo;

						if (_weiBoInfo.Content.contains(key)) {
							if (!head.equals("sounddownload")) {
								if (head.equals("sound")) {
									// 点击语音
									if (speakPlay != null) {
										speakPlay.EndPlay(false);
									}
									// 结束当前语音
									if (weiBoSound != null) {
										weiBoSound.Content = weiBoSound.Content
												.replace("soundplay://"
														+ soundKey, "sound://"
														+ soundKey);
										if (weiBoSound.isPlay == 1) {
											weiBoSound.isPlay = 0;
										}
									}

									weiBoSound = _weiBoInfo;
									soundKey = url;
									final String fileName = WeiBoTool.getMD5String(url);
									// 判断文件是否存在
									if (FileHelper
											.existFile(Static.recordPath
													+ fileName)) {
										_weiBoInfo.Content = _weiBoInfo.Content
												.replace(key, "soundplay://"
														+ url);
										byte[] data = FileHelper.getData(Static.recordPath
												+ fileName);
										if (speakPlay != null) {
											speakPlay.Play(data);
										}
									} else {
										_weiBoInfo.Content = _weiBoInfo.Content
												.replace(key,
														"sounddownload://" + url);
										final Handler handler = new Handler() {
											@Override
											public void handleMessage(
													android.os.Message msg) {
												if (msg.what == -1) {
													_weiBoInfo.Content = _weiBoInfo.Content
															.replace(
																	"sounddownload://"
																			+ url,
																	"sound://"
																			+ url);
													notifyDataSetChanged();
												}
												if (msg.what == 0) {
													if (_weiBoInfo == weiBoSound
															&& url == soundKey) {
														// 语音没有被停止
														Bundle b = msg.getData();
														byte[] data = b
																.getByteArray("Data");
														if (speakPlay != null) {
															speakPlay.Play(data);
														}
														_weiBoInfo.Content = _weiBoInfo.Content
																.replace(
																		"sounddownload://"
																				+ url,
																		"soundplay://"
																				+ url);
														notifyDataSetChanged();
													} else {
														// 语音被停止
														_weiBoInfo.Content = _weiBoInfo.Content
																.replace(
																		"sounddownload://"
																				+ url,
																		"sound://"
																				+ url);
														notifyDataSetChanged();
													}
												}

												super.handleMessage(msg);
											}
										};
										new Thread(new Runnable() {

											@Override
											public void run() {
												byte[] data = SendPost
														.getPropelPicByte("http://"
																+ url);
												if (data == null) {
													handler.sendEmptyMessage(-1);
												} else {
													FileHelper
															.saveData(
																	Static.recordPath
																			+ fileName,
																	data);
													Bundle b = new Bundle();
													b.putByteArray("Data",
															data);
													Message msg = new Message();
													msg.what = 0;
													msg.setData(b);
													handler.sendMessage(msg);

												}
											}
										}).start();
									}
									notifyDataSetChanged();
								} else if (head.equals("soundplay")) {
									if (weiBoSound != null) {
										if (url.equals(soundKey)) {

											weiBoSound.Content = weiBoSound.Content
													.replace("soundplay://"
															+ url, "sound://"
															+ url);

											if (weiBoSound.isPlay == 1)
												weiBoSound.isPlay = 0;
											weiBoSound = null;
											soundKey = null;

										}
										// 点击语音
										if (speakPlay != null) {
											speakPlay.EndPlay();
										}
										notifyDataSetChanged();
									}
								}
							}
						}
					}
				};

				/**
				 * 监听--普通语音
				 */
				OnClickListener soundClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Handles the post's own voice button using isPlay instead of content
						// markers: 0 is idle, 1 is playing, 2 is downloading, and taps while 2
						// match neither branch. url is the full Sound address and is fetched as
						// is.
						WeiBoInfo _weiBoInfo = weiBoInfo2;
						final String url = _weiBoInfo.Sound;

						// 点击 语音
						if (_weiBoInfo.isPlay == 0) {
							// 未播放
							if (speakPlay != null) {
								speakPlay.EndPlay(false);
							}
							// 结束当前语音
							if (weiBoSound != null) {
								weiBoSound.Content = weiBoSound.Content
										.replace("soundplay://" + soundKey,
												"sound://" + soundKey);
								if (weiBoSound.isPlay == 1) {
									weiBoSound.isPlay = 0;
								}

							}

							weiBoSound = _weiBoInfo;
							soundKey = _weiBoInfo.Sound;

							final String fileName = WeiBoTool.getMD5String(url);
							// 判断文件是否存在
							if (FileHelper.existFile(Static.recordPath
									+ fileName)) {
								// A cached clip is marked as playing and played right away.
								_weiBoInfo.isPlay = 1;
								byte[] data = FileHelper.getData(Static.recordPath
										+ fileName);
								if (speakPlay != null) {
									speakPlay.Play(data);
								}
							} else {
								final Handler handler = new Handler() {
									@Override
									public void handleMessage(
											android.os.Message msg) {
										if (msg.what == -1) {
											weiBoInfo2.isPlay = 0;
											notifyDataSetChanged();
										}
										if (msg.what == 0) {
											if (weiBoInfo2 == weiBoSound
													&& url == soundKey) {
												// 语音没有被停止
												Bundle b = msg.getData();
												byte[] data = b
														.getByteArray("Data");
												if (speakPlay != null) {
													speakPlay.Play(data);
												}
												weiBoInfo2.isPlay = 1;
												notifyDataSetChanged();
											} else {
												// 语音被停止
												weiBoInfo2.isPlay = 0;
												notifyDataSetChanged();
											}
										}

										super.handleMessage(msg);
									}
								};
								// Set to 2 before the thread starts, so repeated taps during the
								// download are ignored.
								_weiBoInfo.isPlay = 2;
								// 下载文件
								new Thread(new Runnable() {

									@Override
									public void run() {
										byte[] data = SendPost
												.getPropelPicByte(url);
										if (data == null) {
											handler.sendEmptyMessage(-1);
										} else {
											FileHelper.saveData(
													Static.recordPath
															+ fileName, data);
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
							notifyDataSetChanged();
						} else if (_weiBoInfo.isPlay == 1) {
							// 点击语音
							if (weiBoSound != null) {
								// Identity comparison: soundKey was assigned from this same Sound
								// field when playback started.
								if (soundKey == url) {

									if (weiBoSound.isPlay == 1)
										weiBoSound.isPlay = 0;
									weiBoSound = null;
									soundKey = null;

								}
								// 点击语音
								if (speakPlay != null) {
									speakPlay.EndPlay();
								}
								notifyDataSetChanged();
							}
						}

					}
				};

				/**
				 * 监听--转发语音
				 */
				OnClickListener soundForwardedClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same logic as soundClick, applied to the forwarded original's voice.
						final WeiBoInfo _weiBoInfo = weiBoInfo2.OriginalWeiBo;
						final String url = _weiBoInfo.Sound;

						// 点击 语音
						if (_weiBoInfo.isPlay == 0) {
							// 未播放
							if (speakPlay != null) {
								speakPlay.EndPlay(false);
							}
							// 结束当前语音
							if (weiBoSound != null) {
								weiBoSound.Content = weiBoSound.Content
										.replace("soundplay://" + soundKey,
												"sound://" + soundKey);
								if (weiBoSound.isPlay == 1) {
									weiBoSound.isPlay = 0;
								}

							}

							weiBoSound = _weiBoInfo;
							soundKey = _weiBoInfo.Sound;

							final String fileName = WeiBoTool.getMD5String(url);
							// 判断文件是否存在
							if (FileHelper.existFile(Static.recordPath
									+ fileName)) {
								_weiBoInfo.isPlay = 1;
								byte[] data = FileHelper.getData(Static.recordPath
										+ fileName);
								if (speakPlay != null) {
									speakPlay.Play(data);
								}
							} else {
								final Handler handler = new Handler() {
									@Override
									public void handleMessage(
											android.os.Message msg) {
										if (msg.what == -1) {
											_weiBoInfo.isPlay = 0;
											notifyDataSetChanged();
										}
										if (msg.what == 0) {
											if (_weiBoInfo == weiBoSound
													&& url == soundKey) {
												// 语音没有被停止
												Bundle b = msg.getData();
												byte[] data = b
														.getByteArray("Data");
												if (speakPlay != null) {
													speakPlay.Play(data);
												}
												_weiBoInfo.isPlay = 1;
												notifyDataSetChanged();
											} else {
												// 语音被停止
												_weiBoInfo.isPlay = 0;
												notifyDataSetChanged();
											}
										}

										super.handleMessage(msg);
									}
								};
								_weiBoInfo.isPlay = 2;
								// 下载文件
								new Thread(new Runnable() {

									@Override
									public void run() {
										byte[] data = SendPost
												.getPropelPicByte(url);
										if (data == null) {
											handler.sendEmptyMessage(-1);
										} else {
											FileHelper.saveData(
													Static.recordPath
															+ fileName, data);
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
							notifyDataSetChanged();
						} else if (_weiBoInfo.isPlay == 1) {
							// 点击语音
							if (weiBoSound != null) {
								if (soundKey == url) {

									if (weiBoSound.isPlay == 1)
										weiBoSound.isPlay = 0;
									weiBoSound = null;
									soundKey = null;

								}
								// 点击语音
								if (speakPlay != null) {
									speakPlay.EndPlay();
								}
								notifyDataSetChanged();
							}
						}

					}
				};

				// Opens the share screen to forward this post, after the login check.
				OnClickListener forwardedNumClick = new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (HttpClient.showLogin(getApplicationContext())) {
							MobclickAgent.onEvent(ActPengyouquan.this, "dt_3");
							Intent intent = new Intent(ActPengyouquan.this,
									ActNewShare.class);
							intent.putExtra("isForwarded", true);
							if (weiBoInfo2.OriginalWeiBoID != 0) {
								// 转发帖子
								intent.putExtra("zhaduiiidtypeee",
										weiBoInfo2.ZhaDuiID);
								intent.putExtra("weiBoContent",
										weiBoInfo2.Content);
								intent.putExtra("weiBoSound", (weiBoInfo2.Sound
										.equals("")) ? "" : "　"
										+ weiBoInfo2.Sound.replace("http://",
												"sound://") + "　");
								// Prefix placed before this post's own text in the new share, e.g.
								// "//@name ：".
								intent.putExtra("weiBoNickName", "//@"
										+ weiBoInfo2.NickName + " ：");
								intent.putExtra("forwardedID", weiBoInfo2.ID);
								intent.putExtra("forwardedSex",
										weiBoInfo2.OriginalWeiBo.Sex);
								intent.putExtra("forwardedPhoto",
										weiBoInfo2.OriginalWeiBo.Photo);
								intent.putExtra("forwardedNickName",
										weiBoInfo2.OriginalWeiBo.NickName);
								intent.putExtra("forwardedContent",
										weiBoInfo2.OriginalWeiBo.Content);
							} else {
								// 转发主题
								intent.putExtra("zhaduiiidtypeee",
										weiBoInfo2.ZhaDuiID);
								// For a non-forward, no prefix text is carried and the post itself
								// becomes the forwarded item.
								intent.putExtra("weiBoContent", "");
								intent.putExtra("weiBoSound", "");
								intent.putExtra("weiBoNickName", "");
								intent.putExtra("forwardedID", weiBoInfo2.ID);
								intent.putExtra("forwardedPhoto",
										weiBoInfo2.Photo);
								intent.putExtra("forwardedSex", weiBoInfo2.Sex);
								intent.putExtra("forwardedNickName",
										weiBoInfo2.NickName);
								intent.putExtra("forwardedContent",
										weiBoInfo2.Content);
							}
							startActivityForResult(intent, 0);
							getParent().overridePendingTransition(
									R.anim.hor_in, R.anim.hor_out);
						}

					}
				};

				// Tags the cell with its record.
				cell.setTag(weiBoInfo2);// 设置tag
				cell.init(ImageTarget, weiBoInfo.ID);
				cell.setType(weiBoInfo2.Type);
				if (weiBoInfo2.WeiBoType == 2) {
					cell.setHuHuanBan(weiBoInfo2.Comment);
				}
				// Analyze turns the content into display text, routing voice links to playEvent
				// and other taps to the second event, with the inherited word passed along.
				cell.setData(weiBoInfo2.Photo, weiBoInfo2.NickName,
						weiBoInfo2.Sex, weiBoInfo2.CreateTime,
						weiBoInfo2.Images, weiBoInfo2.SoundSize,
						Uri.parse(weiBoInfo2.Sound), weiBoInfo2.isPlay,
						WeiBoTool.Analyze(weiBoInfo2.Content, ActPengyouquan.this, playEvent,
								new WeiBoToolEvent() {
									@Override
									public void PlayEvent(Object o) {
										// An empty value opens the detail screen unless the post
										// is type 2; any other value is stored in word and the
										// list redrawn so Analyze receives it on the next bind.
										if (o.toString().equals("")) {
											if (weiBoInfo2.WeiBoType != 2) {
												if (weiBoInfo2.WeiBoType == 4
														|| (weiBoInfo2.OriginalWeiBo != null && weiBoInfo2.OriginalWeiBo.WeiBoType == 4))
												{
													startActivityForResult(
															new Intent(
																	ActPengyouquan.this,
																	WeiBoDetailListWebActivity.class)
																	.putExtra("WeiBoID", weiBoInfo2.ID)
																	.putExtra("ZhaDuiID", weiBoInfo2.ZhaDuiID),
															0);
													getParent().overridePendingTransition(
															R.anim.hor_in,
															R.anim.hor_out);
												} else {
													startActivityForResult(new Intent(
															ActPengyouquan.this,
															WeiBoDetailListWebActivity.class)
															.putExtra(
																	"WeiBoID",
																	weiBoInfo2.ID)
															.putExtra(
																	"ZhaDuiID",
																	weiBoInfo2.ZhaDuiID),
															0);
													getParent()
															.overridePendingTransition(
																	R.anim.hor_in,
																	R.anim.hor_out);
												}
											}
										} else {
											word = o.toString();
											notifyDataSetChanged();
										}
									}
								}, word),
						weiBoInfo2.ZhuanFa, weiBoInfo2.Comment,
						weiBoInfo2.Zan + weiBoInfo2.ZanWai, weiBoInfo2.IsZan,
						isScroll, weiBoInfo2.AddressNameSimple, weiBoInfo2.Lat,
						weiBoInfo2.Lng);
				// Type 4 posts show a header from the first comma-separated image and the first
				// CRLF-separated line of content, e.g. "a.jpg,b.jpg" gives "a.jpg".
				if (weiBoInfo2.WeiBoType == 4) {
					cell.setDaRen(weiBoInfo.Images.split(",")[0],
							weiBoInfo2.Content.split("\r\n")[0]);
				}

				cell.setOnClickSound(soundClick);

				cell.setOnClickMain(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the row body opens the post's detail screen with its group id;
						// type 2 rows do nothing.
						if (weiBoInfo2.WeiBoType != 2) {
							if (weiBoInfo2.WeiBoType == 4
									|| (weiBoInfo2.OriginalWeiBo != null && weiBoInfo2.OriginalWeiBo.WeiBoType == 4)) {
								startActivityForResult(
										new Intent(
												ActPengyouquan.this,
												WeiBoDetailListWebActivity.class)
												.putExtra("WeiBoID", weiBoInfo2.ID)
												.putExtra("ZhaDuiID", weiBoInfo2.ZhaDuiID),
										0);
								getParent().overridePendingTransition(
										R.anim.hor_in, R.anim.hor_out);
							} else {
								startActivityForResult(
										new Intent(ActPengyouquan.this,
												WeiBoDetailListWebActivity.class)
												.putExtra("WeiBoID",
														weiBoInfo2.ID)
												.putExtra("ZhaDuiID",
														weiBoInfo2.ZhaDuiID), 0);
								getParent().overridePendingTransition(
										R.anim.hor_in, R.anim.hor_out);
							}
						}
					}
				});
				// Tapping the avatar opens the author's page.
				cell.setOnClickPhoto(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Static.jumpToMainPage(ActPengyouquan.this,
								weiBoInfo2.UserID, weiBoInfo2.NickName,
								weiBoInfo2.Photo, weiBoInfo2.Sex);
						getParent().overridePendingTransition(R.anim.hor_in,
								R.anim.hor_out);
					}
				});

				// Forwarded posts also render the original's name, images, voice and content, with
				// separate handlers aimed at the original.
				if (weiBoInfo2.OriginalWeiBo != null) {
					cell.setForwardedData("@"
							+ weiBoInfo2.OriginalWeiBo.NickName,
							weiBoInfo2.OriginalWeiBo.Images,
							weiBoInfo2.OriginalWeiBo.SoundSize,
							Uri.parse(weiBoInfo2.OriginalWeiBo.Sound),
							weiBoInfo2.OriginalWeiBo.isPlay, WeiBoTool.Analyze(
									weiBoInfo2.OriginalWeiBo.Content,
									ActPengyouquan.this, playEventForwarded,
									new WeiBoToolEvent() {
										@Override
										public void PlayEvent(Object o) {
											if (o.toString().equals("")) {
												// A deleted original's content taps do not open a
												// detail screen.
												if (weiBoInfo2.OriginalWeiBo.IsDelete != 1) {
													if (weiBoInfo2.OriginalWeiBo.WeiBoType == 4) {
														startActivityForResult(
																new Intent(
																		ActPengyouquan.this,
																		WeiBoDetailListWebActivity.class)
																		.putExtra(
																				"WeiBoID",
																				weiBoInfo2.OriginalWeiBo.ID)
																		.putExtra("ZhaDuiID", weiBoInfo2.ZhaDuiID),
																0);
														getParent()
																.overridePendingTransition(
																		R.anim.hor_in,
																		R.anim.hor_out);
													} else {

														startActivityForResult(
																new Intent(
																		ActPengyouquan.this,
																		WeiBoDetailListWebActivity.class)
																		.putExtra("WeiBoID", weiBoInfo2.OriginalWeiBo.ID)
																		.putExtra("ZhaDuiID", weiBoInfo2.ZhaDuiID),
																0);
														getParent()
																.overridePendingTransition(
																		R.anim.hor_in,
																		R.anim.hor_out);
													}
												}
											} else {
												word = o.toString();
												notifyDataSetChanged();
											}
										}
									}, word),
							weiBoInfo2.OriginalWeiBo.ID, isScroll);

					cell.setOnClickForwardedSound(soundForwardedClick);

					// A deleted original's area gets no click listener; otherwise a tap opens the
					// original's detail.
					if (weiBoInfo2.OriginalWeiBo.IsDelete == 1) {
						cell.setOnClickForwardedLL(null);

					} else {
						cell.setOnClickForwardedLL(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (weiBoInfo2.OriginalWeiBo.WeiBoType == 4) {
									startActivityForResult(
											new Intent(
													ActPengyouquan.this,
													WeiBoDetailListWebActivity.class)
													.putExtra(
															"WeiBoID",
															weiBoInfo2.OriginalWeiBo.ID)
													.putExtra("ZhaDuiID", weiBoInfo2.ZhaDuiID),
											0);
									getParent().overridePendingTransition(
											R.anim.hor_in, R.anim.hor_out);
								} else {
									startActivityForResult(
											new Intent(
													ActPengyouquan.this,
													WeiBoDetailListWebActivity.class)
													.putExtra("WeiBoID", weiBoInfo2.OriginalWeiBo.ID)
													.putExtra("ZhaDuiID", weiBoInfo2.ZhaDuiID),
											0);
									getParent().overridePendingTransition(
											R.anim.hor_in, R.anim.hor_out);
								}

							}
						});
					}
					if (weiBoInfo2.OriginalWeiBo.WeiBoType == 4) {
						cell.setForwardedDaRen(
								weiBoInfo2.OriginalWeiBo.Images.split(",")[0],
								weiBoInfo2.OriginalWeiBo.Content.split("\r\n")[0]);
					}
				}

				/**
				 * 置顶相关
				 */
				if (weiBoInfo2.CreateTime != weiBoInfo2.OrderByTime) {
					// A differing OrderByTime marks a post sorted apart from its creation time,
					// which is shown with the top marker.
					cell.showTop();
				}

				// Applies a praise toggle locally: 1 sets IsZan and increments Zan, e.g. 5 becomes
				// 6, any other value decrements, so redraws show the change without a reload.
				cell.setOnEventPraise(new WeiBoListCell.WeiBoListCellEvent() {
					@Override
					public void Break(Object o) {
						weiBoInfo2.IsZan = (Integer) o;
						if (((Integer) o) == 1) {
							weiBoInfo2.Zan++;
						} else {
							weiBoInfo2.Zan--;
						}
					}
				});

				cell.setOnClickForwarded(forwardedNumClick);

			}
			return cell;
		}
	}

	@Override
	protected void onResume() {
		// Same user: just rebind the current list; a different user: record the new id and reload
		// from the server.
		if (USERID.equals(Static.getRegister(getApplicationContext())._id)) {
			flushUI();
		} else {
			USERID = Static.getRegister(getApplicationContext())._id;
			flushData();
		}

		// Created here on the main thread, so the player's event callback can hand work to the UI
		// thread through it.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (weiBoSound != null) {
					if (weiBoSound.isPlay == 1)
						weiBoSound.isPlay = 0;
					weiBoSound.Content = weiBoSound.Content.replace("soundplay://"
							+ soundKey, "sound://" + soundKey);
					weiBoSound = null;
					soundKey = null;
					myAdapter.notifyDataSetChanged();
				}
				super.handleMessage(msg);
			}
		};

		// Takes the shared player and registers this screen's callback on it each time the screen
		// resumes.
		speakPlay = Static.getSpeakPlay(getApplicationContext());
		speakPlay.setEvent(new SpeakPlayEvent() {
			@Override
			public void VolumeEvent(int i) {
			}

			@Override
			public void RecordTime(int time, int j) {
			}

			@Override
			public void Event(int eventType, byte[] eventData) {
				// On event type 1 the handler clears the current record's playing state and
				// marker, then redraws the list.
				if (eventType == 1) {
					handler.sendEmptyMessage(0);
				}
			}
		});
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A returned intent with OK = 1 triggers a reload of the first page; otherwise the list is
		// kept.
		if (data != null) {
			if (data.getIntExtra("OK", 0) == 1) {
				// 刷新
				flushData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
