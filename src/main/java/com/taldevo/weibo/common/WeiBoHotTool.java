package com.taldevo.weibo.common;

import Speak.SpeakPlay;
import Speak.SpeakPlayEvent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshBase;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshListView;
import com.taldevo.common.SendPost;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.FileHelper;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.weibo.activity.ActNewShare;
import com.taldevo.weibo.activity.WeiBoDetailListWebActivity;
import com.taldevo.weibo.bean.WeiBoInfo;
import com.taldevo.weibo.widget.WeiBoListCell;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class WeiBoHotTool {

	/**
	 * Null until `onResume` fetches the shared player. Every playback path checks for null, so
	 * clicks before that only change row state.
	 */
	public SpeakPlay speakPlay;
	PullToRefreshListView listView;
	int type;
	/**
	 * Kept by reference and shared with the adapter, so `flush` refilling it in place is what the
	 * caller's list and the adapter both see.
	 */
	ArrayList<WeiBoInfo> data;
	MyAdapter myAdapter;
	ZuniActivity activity;
	/**
	 * `address` is sent only when `type` is 2; `ImageTarget` is passed to every cell's `init`.
	 */
	String address, ImageTarget;

	public WeiBoHotTool(ZuniActivity activity, PullToRefreshListView listView,
			int type, ArrayList<WeiBoInfo> data, String ImageTarget,
			String address) {
		this.listView = listView;
		this.listView.setShowIndicator(false);
		this.type = type;
		this.data = data;
		this.activity = activity;
		this.ImageTarget = ImageTarget;
		this.address = address;
		// A pull-down gesture calls `flush`; the refresh indicator is stopped later from the
		// request callback, not here.
		this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				flush();
			}
		});
		// The adapter receives the same list object, not a copy, so later edits to `data` show
		// after a `notifyDataSetChanged`.
		myAdapter = new MyAdapter();
		myAdapter.setData(data);
		this.listView.setAdapter(myAdapter);
	}

	/**
	 * Sends one POST asking for 10 posts; the callback replaces the list contents on success or
	 * ends the refresh indicator on failure. For a `type` other than 0, 1 or 2 no request is sent.
	 */
	public void flush() {
		HandlerEvent<WeiBoInfo[]> handler = new HandlerEvent<WeiBoInfo[]>() {
			@Override
			public void handleMessage(HttpResult<WeiBoInfo[]> result) {
				// Result 0 means success. Playback is ended first because the post holding the
				// active clip is about to be dropped from the list.
				if (result.Result == 0) {
					if (speakPlay != null)
						speakPlay.EndPlay();
					// Cleared and refilled rather than reassigned, because the adapter and the
					// caller hold this same list object.
					data.clear();
					for (WeiBoInfo p : result.Data) {
						data.add(p);
					}
					myAdapter.setData(data);
					listView.onRefreshComplete();
				} else {
					// On failure `onRefreshComplete` is posted through a new `Handler` with zero
					// delay, so it runs after the current message has finished instead of inside
					// it.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							listView.onRefreshComplete();
						}
					}, 0);
					// A result of 101 ends the refresh silently; every other non-zero result also
					// shows a short toast.
					if (result.Result != 101) {
						Toast.makeText(activity, "网络连接失败，请检查您的网络。",
								Toast.LENGTH_SHORT).show();
					}
				}
				// `dialog` may be null here. Any exception from `dismiss` is swallowed, so
				// `super.handleMessage` is still reached.
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				super.handleMessage(result);
			}
		};
		HashMap<String, Object> pam = new HashMap<String, Object>();
		// `takecount` 10 is sent for every type; only the extra parameter and the endpoint differ.
		pam.put("takecount", 10);
		// `type` 0 asks `HotList` with type 1, `type` 1 asks `HotList` with type 2, and `type` 2
		// asks `List` filtered by `addressNameSimple`.
		if (type == 0) {
			pam.put("type", 1);
			HttpClient.PostData(activity.getApplicationContext(),
					HttpAddress.SERVER_ADDRESS + "Api/WeiBo/HotList", pam,
					handler, WeiBoInfo[].class);
		} else if (type == 1) {
			pam.put("type", 2);
			HttpClient.PostData(activity.getApplicationContext(),
					HttpAddress.SERVER_ADDRESS + "Api/WeiBo/HotList", pam,
					handler, WeiBoInfo[].class);
		} else if (type == 2) {
			pam.put("addressNameSimple", address);
			HttpClient.PostData(activity.getApplicationContext(),
					HttpAddress.SERVER_ADDRESS + "Api/WeiBo/List", pam,
					handler, WeiBoInfo[].class);
		}
	}

	ProgressDialog dialog;

	/**
	 * Hooks the shared player's finish event to a reset of the current clip, and loads the first
	 * page only when nothing has been loaded yet.
	 */
	public void onResume() {
		// Finish events are routed through this `Handler`, so the row reset and
		// `notifyDataSetChanged` run on the thread that called `onResume` rather than on whatever
		// thread the player reports from.
		Handler mTransfrom = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (weiBoSound != null) {
					if (weiBoSound.isPlay == 1)
						weiBoSound.isPlay = 0;
					weiBoSound.Content = weiBoSound.Content.replace(
							"soundplay://" + soundKey, "sound://" + soundKey);
					weiBoSound = null;
					soundKey = null;
					myAdapter.notifyDataSetChanged();
				}
				super.handleMessage(msg);
			}
		};
		speakPlay = Static
				.getSpeakPlay(activity.getApplicationContext());
		speakPlay.setEvent(new SpeakPlayEvent() {
			@Override
			public void VolumeEvent(int volume) {
			}

			@Override
			public void Event(int event, byte[] data) {
				// event 1: playback finished
				if (event == 1) {
					// Only event 1 is acted on; volume, record-time and other events are ignored.
					mTransfrom.sendEmptyMessage(0);
				}
			}

			@Override
			public void RecordTime(int AlreadyTime, int remainTime) {
			}
		});
		// An empty list triggers a fetch; returning to a screen that already has posts keeps them
		// without a new request.
		if (data.size() == 0) {
			flush();
		}
	}

	/**
	 * Stops playback and returns the current clip's markers to idle. `weiBoSound` and `soundKey`
	 * stay assigned, so the next sound click resets that post again before starting its own clip.
	 */
	public void onPause() {
		if (speakPlay != null)
			speakPlay.EndPlay(false);
		if (weiBoSound != null) {
			weiBoSound.Content = weiBoSound.Content.replace("soundplay://"
					+ soundKey, "sound://" + soundKey);
			if (weiBoSound.isPlay == 1)
				weiBoSound.isPlay = 0;
		}
		// Passing the same list only triggers `notifyDataSetChanged`, so the rows redraw with the
		// idle markers.
		myAdapter.setData(data);
	}

	/**
	 * The one clip treated as current across all rows. For inline clips `soundKey` is the URL
	 * without its scheme; for attached clips it is the post's full `Sound` value.
	 */
	WeiBoInfo weiBoSound;
	String soundKey;

	/**
	 * Binds each post to a cell and builds fresh click and sound listeners on every bind. These
	 * closures capture that row's `WeiBoInfo`, so a recycled cell always acts on the post it
	 * currently shows.
	 */
	class MyAdapter extends BaseAdapter {
		ArrayList<WeiBoInfo> dataList = new ArrayList<WeiBoInfo>();

		/**
		 * Stores the given list by reference and redraws. Callers pass `data`, so adapter and tool
		 * share one list.
		 */
		public void setData(ArrayList<WeiBoInfo> data) {
			this.dataList = data;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows never look up items through the adapter; each listener captures its post
			// directly and the cell carries it as its tag.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final WeiBoInfo weiBoInfo = dataList.get(position);
			WeiBoListCell cell = null;
			// Recycled views are cast straight to `WeiBoListCell`, so this adapter's rows must
			// only ever be these cells.
			if (convertView == null) {
				cell = new WeiBoListCell(activity, null);
			} else {
				cell = (WeiBoListCell) convertView;
			}
			// A null entry returns the cell without rebinding it, so a recycled cell keeps its
			// previous content.
			if (weiBoInfo != null) {
				// Handles taps on inline sound links in the post's own `Content`. The key is the
				// full link as it appears in the text.
				WeiBoTool.WeiBoToolEvent playEvent = new WeiBoTool.WeiBoToolEvent() {
					@Override
					public void PlayEvent(Object o) {
						final String key = (String) o;
						String head = key.split(":")[0];
						final String url = key.split("://")[1];
						final WeiBoInfo _weiBoInfo = weiBoInfo;
						// Stale keys no longer in `Content` are ignored. Taps on `sounddownload`
						// are also ignored, so a second tap during a download does nothing.
						if (_weiBoInfo.Content.contains(key)
								&& !head.equals("sounddownload")) {
							// An idle clip is started. The player is stopped and the previous
							// current clip reset before this post and url are claimed as current.
							if (head.equals("sound")) {
								if (speakPlay != null)
									speakPlay.EndPlay(false);
								if (weiBoSound != null) {
									weiBoSound.Content = weiBoSound.Content
											.replace("soundplay://" + soundKey,
													"sound://" + soundKey);
									if (weiBoSound.isPlay == 1)
										weiBoSound.isPlay = 0;
								}
								weiBoSound = _weiBoInfo;
								soundKey = url;
								// The cache file name is the MD5 of the scheme-less url, so the
								// same clip from any post reuses one file.
								final String fileName = WeiBoTool
										.getMD5String(url);
								if (FileHelper.existFile(Static.recordPath
										+ fileName)) {
									_weiBoInfo.Content = _weiBoInfo.Content
											.replace(key, "soundplay://" + url);
									byte[] data = FileHelper
											.getData(Static.recordPath
													+ fileName);
									if (speakPlay != null)
										speakPlay.Play(data);
								} else {
									_weiBoInfo.Content = _weiBoInfo.Content
											.replace(key, "sounddownload://"
													+ url);
									// Created on the binding thread, so the worker's result is
									// applied to the row there. `what` -1 means the download
									// failed and 0 means the audio arrived in the bundle under
									// "Data".
									final Handler mTransfrom = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											if (msg.what == -1) {
												weiBoInfo.Content = weiBoInfo.Content
														.replace(
																"sounddownload://"
																		+ url,
																"sound://" + url);
												myAdapter.notifyDataSetChanged();
											}
											if (msg.what == 0) {
												if (weiBoInfo == weiBoSound
														&& url == soundKey) {
													byte[] data = msg.getData()
															.getByteArray(
																	"Data");
													if (speakPlay != null)
														speakPlay.Play(data);
													weiBoInfo.Content = weiBoInfo.Content
															.replace(
																	"sounddownload://"
																			+ url,
																	"soundplay://"
																			+ url);
													myAdapter.notifyDataSetChanged();
												} else {
													weiBoInfo.Content = weiBoInfo.Content
															.replace(
																	"sounddownload://"
																			+ url,
																	"sound://"
																			+ url);
													myAdapter.notifyDataSetChanged();
												}
											}
											super.handleMessage(msg);
										}
									};
									// Downloads off the UI thread and saves the file before
									// notifying, so any later tap on this clip takes the cached
									// branch.
									new Thread(new Runnable() {
										public void run() {
											byte[] data = SendPost
													.getPropelPicByte("http://"
															+ url);
											if (data == null) {
												mTransfrom.sendEmptyMessage(-1);
											} else {
												FileHelper
														.saveData(
																Static.recordPath
																		+ fileName,
																data);
												Bundle b = new Bundle();
												b.putByteArray("Data", data);
												Message msg = new Message();
												msg.what = 0;
												msg.setData(b);
												mTransfrom.sendMessage(msg);
											}
										}
									}).start();
								}
								// Redraws so the new `soundplay` or `sounddownload` marker appears
								// immediately.
								myAdapter.notifyDataSetChanged();
							} else if (head.equals("soundplay")) {
								if (weiBoSound != null) {
									if (url.equals(soundKey)) {
										weiBoSound.Content = weiBoSound.Content
												.replace("soundplay://" + url,
														"sound://" + url);
										if (weiBoSound.isPlay == 1)
											weiBoSound.isPlay = 0;
										weiBoSound = null;
										soundKey = null;
									}
									if (speakPlay != null)
										speakPlay.EndPlay();
									myAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				};
				// Same state machine as `playEvent`, applied to the forwarded original post, whose
				// `Content` carries the markers.
				WeiBoTool.WeiBoToolEvent playEventForwarded = new WeiBoTool.WeiBoToolEvent() {
					@Override
					public void PlayEvent(Object o) {
						final String key = (String) o;
						String head = key.split(":")[0];
						final String url = key.split("://")[1];
						final WeiBoInfo _weiBoInfo = weiBoInfo.OriginalWeiBo;
						if (_weiBoInfo.Content.contains(key)
								&& !head.equals("sounddownload")) {
							if (head.equals("sound")) {
								if (speakPlay != null)
									speakPlay.EndPlay(false);
								if (weiBoSound != null) {
									weiBoSound.Content = weiBoSound.Content
											.replace("soundplay://" + soundKey,
													"sound://" + soundKey);
									if (weiBoSound.isPlay == 1)
										weiBoSound.isPlay = 0;
								}
								weiBoSound = _weiBoInfo;
								soundKey = url;
								final String fileName = WeiBoTool
										.getMD5String(url);
								if (FileHelper.existFile(Static.recordPath
										+ fileName)) {
									_weiBoInfo.Content = _weiBoInfo.Content
											.replace(key, "soundplay://" + url);
									byte[] data = FileHelper
											.getData(Static.recordPath
													+ fileName);
									if (speakPlay != null)
										speakPlay.Play(data);
								} else {
									_weiBoInfo.Content = _weiBoInfo.Content
											.replace(key, "sounddownload://"
													+ url);
									final Handler mTransfrom = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											if (msg.what == -1) {
												_weiBoInfo.Content = _weiBoInfo.Content
														.replace(
																"sounddownload://"
																		+ url,
																"sound://" + url);
												myAdapter.notifyDataSetChanged();
											}
											if (msg.what == 0) {
												if (_weiBoInfo == weiBoSound
														&& url == soundKey) {
													byte[] data = msg.getData()
															.getByteArray(
																	"Data");
													if (speakPlay != null)
														speakPlay.Play(data);
													_weiBoInfo.Content = _weiBoInfo.Content
															.replace(
																	"sounddownload://"
																			+ url,
																	"soundplay://"
																			+ url);
													myAdapter.notifyDataSetChanged();
												} else {
													_weiBoInfo.Content = _weiBoInfo.Content
															.replace(
																	"sounddownload://"
																			+ url,
																	"sound://"
																			+ url);
													myAdapter.notifyDataSetChanged();
												}
											}
											super.handleMessage(msg);
										}
									};
									new Thread(new Runnable() {
										public void run() {
											byte[] data = SendPost
													.getPropelPicByte("http://"
															+ url);
											if (data == null) {
												mTransfrom.sendEmptyMessage(-1);
											} else {
												FileHelper
														.saveData(
																Static.recordPath
																		+ fileName,
																data);
												Bundle b = new Bundle();
												b.putByteArray("Data", data);
												Message msg = new Message();
												msg.what = 0;
												msg.setData(b);
												mTransfrom.sendMessage(msg);
											}
										}
									}).start();
								}
								myAdapter.notifyDataSetChanged();
							} else if (head.equals("soundplay")) {
								if (weiBoSound != null) {
									if (url.equals(soundKey)) {
										weiBoSound.Content = weiBoSound.Content
												.replace("soundplay://" + url,
														"sound://" + url);
										if (weiBoSound.isPlay == 1)
											weiBoSound.isPlay = 0;
										weiBoSound = null;
										soundKey = null;
									}
									if (speakPlay != null)
										speakPlay.EndPlay();
									myAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				};
				// Handles the post's attached clip, which is tracked through `isPlay` rather than
				// text markers. `isPlay` 2 (downloading) matches neither branch, so taps during a
				// download are ignored.
				View.OnClickListener soundClick = new View.OnClickListener() {
					public void onClick(View v) {
						final WeiBoInfo _weiBoInfo = weiBoInfo;
						final String url = _weiBoInfo.Sound;
						if (_weiBoInfo.isPlay == 0) {
							if (speakPlay != null)
								speakPlay.EndPlay(false);
							// The previous current clip may have been inline or attached, so both
							// its text marker and its `isPlay` are reset.
							if (weiBoSound != null) {
								weiBoSound.Content = weiBoSound.Content
										.replace("soundplay://" + soundKey,
												"sound://" + soundKey);
								if (weiBoSound.isPlay == 1)
									weiBoSound.isPlay = 0;
							}
							weiBoSound = _weiBoInfo;
							soundKey = _weiBoInfo.Sound;
							final String fileName = WeiBoTool.getMD5String(url);
							if (FileHelper.existFile(Static.recordPath
									+ fileName)) {
								_weiBoInfo.isPlay = 1;
								byte[] data = FileHelper
										.getData(Static.recordPath + fileName);
								if (speakPlay != null)
									speakPlay.Play(data);
							} else {
								// Marks the row as downloading until the worker's message sets it
								// to 1 (playing) or 0 (idle).
								_weiBoInfo.isPlay = 2;
								final Handler mTransfrom = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										if (msg.what == -1) {
											weiBoInfo.isPlay = 0;
											myAdapter.notifyDataSetChanged();
										}
										if (msg.what == 0) {
											if (weiBoInfo == weiBoSound
													&& url == soundKey) {
												byte[] data = msg.getData()
														.getByteArray("Data");
												if (speakPlay != null)
													speakPlay.Play(data);
												weiBoInfo.isPlay = 1;
												myAdapter.notifyDataSetChanged();
											} else {
												weiBoInfo.isPlay = 0;
												myAdapter.notifyDataSetChanged();
											}
										}
										super.handleMessage(msg);
									}
								};
								new Thread(new Runnable() {
									public void run() {
										byte[] data = SendPost
												.getPropelPicByte(url);
										if (data == null) {
											mTransfrom.sendEmptyMessage(-1);
										} else {
											FileHelper.saveData(
													Static.recordPath
															+ fileName, data);
											Bundle b = new Bundle();
											b.putByteArray("Data", data);
											Message msg = new Message();
											msg.what = 0;
											msg.setData(b);
											mTransfrom.sendMessage(msg);
										}
									}
								}).start();
							}
							myAdapter.notifyDataSetChanged();
						} else if (_weiBoInfo.isPlay == 1) {
							if (weiBoSound != null) {
								// `soundKey` was assigned from this post's `Sound` field, so the
								// reference check matches while the same post stays current.
								if (soundKey == url) {
									if (weiBoSound.isPlay == 1)
										weiBoSound.isPlay = 0;
									weiBoSound = null;
									soundKey = null;
								}
								if (speakPlay != null)
									speakPlay.EndPlay();
								myAdapter.notifyDataSetChanged();
							}
						}
					}
				};
				// Same flow as `soundClick` for the forwarded original's attached clip, reading
				// and writing `OriginalWeiBo.isPlay`.
				View.OnClickListener soundForwardedClick = new View.OnClickListener() {
					public void onClick(View v) {
						final WeiBoInfo _weiBoInfo = weiBoInfo.OriginalWeiBo;
						final String url = _weiBoInfo.Sound;
						if (_weiBoInfo.isPlay == 0) {
							if (speakPlay != null)
								speakPlay.EndPlay(false);
							if (weiBoSound != null) {
								weiBoSound.Content = weiBoSound.Content
										.replace("soundplay://" + soundKey,
												"sound://" + soundKey);
								if (weiBoSound.isPlay == 1)
									weiBoSound.isPlay = 0;
							}
							weiBoSound = _weiBoInfo;
							soundKey = _weiBoInfo.Sound;
							final String fileName = WeiBoTool.getMD5String(url);
							if (FileHelper.existFile(Static.recordPath
									+ fileName)) {
								_weiBoInfo.isPlay = 1;
								byte[] data = FileHelper
										.getData(Static.recordPath + fileName);
								if (speakPlay != null)
									speakPlay.Play(data);
							} else {
								_weiBoInfo.isPlay = 2;
								final Handler mTransfrom = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										if (msg.what == -1) {
											_weiBoInfo.isPlay = 0;
											myAdapter.notifyDataSetChanged();
										}
										if (msg.what == 0) {
											if (_weiBoInfo == weiBoSound
													&& url == soundKey) {
												byte[] data = msg.getData()
														.getByteArray("Data");
												if (speakPlay != null)
													speakPlay.Play(data);
												_weiBoInfo.isPlay = 1;
												myAdapter.notifyDataSetChanged();
											} else {
												_weiBoInfo.isPlay = 0;
												myAdapter.notifyDataSetChanged();
											}
										}
										super.handleMessage(msg);
									}
								};
								new Thread(new Runnable() {
									public void run() {
										byte[] data = SendPost
												.getPropelPicByte(url);
										if (data == null) {
											mTransfrom.sendEmptyMessage(-1);
										} else {
											FileHelper.saveData(
													Static.recordPath
															+ fileName, data);
											Bundle b = new Bundle();
											b.putByteArray("Data", data);
											Message msg = new Message();
											msg.what = 0;
											msg.setData(b);
											mTransfrom.sendMessage(msg);
										}
									}
								}).start();
							}
							myAdapter.notifyDataSetChanged();
						} else if (_weiBoInfo.isPlay == 1) {
							if (weiBoSound != null) {
								if (soundKey == url) {
									if (weiBoSound.isPlay == 1)
										weiBoSound.isPlay = 0;
									weiBoSound = null;
									soundKey = null;
								}
								if (speakPlay != null)
									speakPlay.EndPlay();
								myAdapter.notifyDataSetChanged();
							}
						}
					}
				};

				// Opens the share screen as a forward, but only when `HttpClient.showLogin`
				// returns true.
				View.OnClickListener forwardedNumClick = new View.OnClickListener() {
					public void onClick(View v) {
						if (HttpClient.showLogin(activity
								.getApplicationContext())) {
							MobclickAgent.onEvent(activity, "dt_3");
							Intent intent = new Intent(activity,
									ActNewShare.class);
							intent.putExtra("isForwarded", true);
							// A non-zero `OriginalWeiBoID` means this post is itself a forward.
							// Its own text, clip and a "//@nick ：" prefix are passed so the new
							// share quotes it, while the forwarded card shows the original post.
							// Otherwise this post is the forwarded card and the quote fields are
							// empty.
							if (weiBoInfo.OriginalWeiBoID != 0) {
								intent.putExtra("zhaduiiidtypeee",
										weiBoInfo.ZhaDuiID);
								intent.putExtra("weiBoContent",
										weiBoInfo.Content);
								intent.putExtra(
										"weiBoSound",
										weiBoInfo.Sound.equals("") ? ""
												: "　"
														+ weiBoInfo.Sound
																.replace(
																		"http://",
																		"sound://")
														+ "　");
								intent.putExtra("weiBoNickName", "//@"
										+ weiBoInfo.NickName + " ：");
								intent.putExtra("forwardedID", weiBoInfo.ID);
								intent.putExtra("forwardedSex",
										weiBoInfo.OriginalWeiBo.Sex);
								intent.putExtra("forwardedPhoto",
										weiBoInfo.OriginalWeiBo.Photo);
								intent.putExtra("forwardedNickName",
										weiBoInfo.OriginalWeiBo.NickName);
								intent.putExtra("forwardedContent",
										weiBoInfo.OriginalWeiBo.Content);
							} else {
								intent.putExtra("zhaduiiidtypeee",
										weiBoInfo.ZhaDuiID);
								intent.putExtra("weiBoContent", "");
								intent.putExtra("weiBoSound", "");
								intent.putExtra("weiBoNickName", "");
								intent.putExtra("forwardedID", weiBoInfo.ID);
								intent.putExtra("forwardedPhoto",
										weiBoInfo.Photo);
								intent.putExtra("forwardedSex", weiBoInfo.Sex);
								intent.putExtra("forwardedNickName",
										weiBoInfo.NickName);
								intent.putExtra("forwardedContent",
										weiBoInfo.Content);
							}
							activity.startActivityForResult(intent, 0);
							activity.overridePendingTransition(R.anim.hor_in,
									R.anim.hor_out);
						}
					}
				};
				// The cell is tagged with the post it now shows, replacing any tag left from a
				// recycled row.
				cell.setTag(weiBoInfo);
				cell.init(ImageTarget, weiBoInfo.ID);
				cell.setType(weiBoInfo.Type);
				// Only `WeiBoType` 2 passes `Comment` to `setHuHuanBan`; other types skip the
				// call.
				if (weiBoInfo.WeiBoType == 2) {
					cell.setHuHuanBan(weiBoInfo.Comment);
				}

				// The displayed like count is `Zan` plus `ZanWai`. `Analyze` turns `Content` into
				// displayable text, wiring sound links to `playEvent` and other taps to the
				// listener below, with `activity.word` passed in.
				cell.setData(
						weiBoInfo.Photo,
						weiBoInfo.NickName,
						weiBoInfo.Sex,
						weiBoInfo.CreateTime,
						weiBoInfo.Images,
						weiBoInfo.SoundSize,
						Uri.parse(weiBoInfo.Sound),
						weiBoInfo.isPlay,
						WeiBoTool.Analyze(weiBoInfo.Content, activity,
								playEvent, new WeiBoTool.WeiBoToolEvent() {
									@Override
									public void PlayEvent(Object o) {
										// An empty payload opens the detail screen for this post's
										// `ID` and `ZhaDuiID` in both branches. A non-empty
										// payload becomes `activity.word`, and every row is
										// redrawn so each `Analyze` call receives it.
										if (o.toString().equals("")) {
											if (weiBoInfo.WeiBoType != 4
													&& (weiBoInfo.OriginalWeiBo == null || weiBoInfo.OriginalWeiBo.WeiBoType != 4)) {
												activity.startActivityForResult(
														new Intent(
																activity,
																WeiBoDetailListWebActivity.class)
																.putExtra(
																		"WeiBoID",
																		weiBoInfo.ID)
																.putExtra(
																		"ZhaDuiID",
																		weiBoInfo.ZhaDuiID),
														0);
												activity.overridePendingTransition(
														R.anim.hor_in,
														R.anim.hor_out);
											} else {
												activity.startActivityForResult(
														new Intent(
																activity,
																WeiBoDetailListWebActivity.class)
																.putExtra(
																		"WeiBoID",
																		weiBoInfo.ID)
																.putExtra(
																		"ZhaDuiID",
																		weiBoInfo.ZhaDuiID),
														0);
												activity.overridePendingTransition(
														R.anim.hor_in,
														R.anim.hor_out);
											}
										} else {
											activity.word = o.toString();
											myAdapter.notifyDataSetChanged();
										}
									}
								}, activity.word), weiBoInfo.ZhuanFa,
						weiBoInfo.Comment, weiBoInfo.Zan + weiBoInfo.ZanWai,
						weiBoInfo.IsZan, false, weiBoInfo.AddressNameSimple,
						weiBoInfo.Lat, weiBoInfo.Lng);

				// `WeiBoType` 4 also shows the first comma-separated image and the first
				// CRLF-delimited line of `Content`.
				if (weiBoInfo.WeiBoType == 4) {
					cell.setDaRen(weiBoInfo.Images.split(",")[0],
							weiBoInfo.Content.split("\r\n")[0]);
				}
				cell.setOnClickSound(soundClick);
				// Tapping the body opens the detail screen for this post, with the same extras as
				// the empty-payload text tap.
				cell.setOnClickMain(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (weiBoInfo.WeiBoType != 4
								&& (weiBoInfo.OriginalWeiBo == null || weiBoInfo.OriginalWeiBo.WeiBoType != 4)) {
							activity.startActivityForResult(
									new Intent(activity,
											WeiBoDetailListWebActivity.class)
											.putExtra("WeiBoID",
													weiBoInfo.ID)
											.putExtra("ZhaDuiID",
													weiBoInfo.ZhaDuiID), 0);
							activity.overridePendingTransition(
									R.anim.hor_in, R.anim.hor_out);
						} else {
							activity.startActivityForResult(new Intent(
									activity, WeiBoDetailListWebActivity.class)
									.putExtra("WeiBoID", weiBoInfo.ID)
									.putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID),
									0);
							activity.overridePendingTransition(R.anim.hor_in,
									R.anim.hor_out);
						}
					}

				});
				// Tapping the avatar opens the author's page, using the author's ID, nickname,
				// photo and sex.
				cell.setOnClickPhoto(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Static.jumpToMainPage(activity, weiBoInfo.UserID,
								weiBoInfo.NickName, weiBoInfo.Photo,
								weiBoInfo.Sex);
						activity.overridePendingTransition(R.anim.hor_in,
								R.anim.hor_out);
					}
				});
				// The forwarded card is bound only when an original post exists, with its own
				// clip, text analysis and click handling.
				if (weiBoInfo.OriginalWeiBo != null) {
					cell.setForwardedData(
							"@" + weiBoInfo.OriginalWeiBo.NickName,
							weiBoInfo.OriginalWeiBo.Images,
							weiBoInfo.OriginalWeiBo.SoundSize,
							Uri.parse(weiBoInfo.OriginalWeiBo.Sound),
							weiBoInfo.OriginalWeiBo.isPlay, WeiBoTool.Analyze(
									weiBoInfo.OriginalWeiBo.Content, activity,
									playEventForwarded, new WeiBoTool.WeiBoToolEvent() {
										@Override
										public void PlayEvent(Object o) {
											if (o.toString().equals("")) {
												// Text taps on a deleted original (`IsDelete` 1) do
												// nothing; otherwise they open the original's detail
												// under this post's `ZhaDuiID`.
												if (weiBoInfo.OriginalWeiBo.IsDelete != 1) {
													if (weiBoInfo.OriginalWeiBo.IsDelete != 1) {
														if (weiBoInfo.OriginalWeiBo.WeiBoType == 4) {
															activity.startActivityForResult(
																	new Intent(
																			activity,
																			WeiBoDetailListWebActivity.class)
																			.putExtra(
																					"WeiBoID",
																					weiBoInfo.OriginalWeiBo.ID)
																			.putExtra(
																					"ZhaDuiID",
																					weiBoInfo.ZhaDuiID),
																	0);
															activity.overridePendingTransition(
																	R.anim.hor_in,
																	R.anim.hor_out);
														} else {
															activity.startActivityForResult(
																	new Intent(
																			activity,
																			WeiBoDetailListWebActivity.class)
																			.putExtra(
																					"WeiBoID",
																					weiBoInfo.OriginalWeiBo.ID)
																			.putExtra(
																					"ZhaDuiID",
																					weiBoInfo.ZhaDuiID),
																	0);
															activity.overridePendingTransition(
																	R.anim.hor_in,
																	R.anim.hor_out);
														}
													}
												}
											} else {
												activity.word = o.toString();
												myAdapter.notifyDataSetChanged();
											}
										}
									}, activity.word), weiBoInfo.OriginalWeiBo.ID,
							false);
					cell.setOnClickForwardedSound(soundForwardedClick);
					// For a deleted original the card's listener is set to null explicitly, so a
					// recycled cell does not keep the previous row's listener.
					if (weiBoInfo.OriginalWeiBo.IsDelete != 1) {
						cell.setOnClickForwardedLL(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (weiBoInfo.OriginalWeiBo.IsDelete != 1) {
									if (weiBoInfo.OriginalWeiBo.WeiBoType == 4) {
										activity.startActivityForResult(
												new Intent(
														activity,
														WeiBoDetailListWebActivity.class)
														.putExtra(
																"WeiBoID",
																weiBoInfo.OriginalWeiBo.ID)
														.putExtra(
																"ZhaDuiID",
																weiBoInfo.ZhaDuiID),
												0);
										activity.overridePendingTransition(
												R.anim.hor_in, R.anim.hor_out);
									} else {
										activity.startActivityForResult(
												new Intent(
														activity,
														WeiBoDetailListWebActivity.class)
														.putExtra(
																"WeiBoID",
																weiBoInfo.OriginalWeiBo.ID)
														.putExtra(
																"ZhaDuiID",
																weiBoInfo.ZhaDuiID),
												0);
										activity.overridePendingTransition(
												R.anim.hor_in, R.anim.hor_out);
									}
								}
							}
						});
					} else {
						cell.setOnClickForwardedLL(null);
					}
					// A type-4 original gets the same first-image and first-line treatment as a
					// type-4 post.
					if (weiBoInfo.OriginalWeiBo.WeiBoType == 4) {
						cell.setForwardedDaRen(
								weiBoInfo.OriginalWeiBo.Images.split(",")[0],
								weiBoInfo.OriginalWeiBo.Content.split("\r\n")[0]);
					}
				}
				// `CreateTime` differing from `OrderByTime` marks the post for `showTop`.
				if (weiBoInfo.CreateTime != weiBoInfo.OrderByTime) {
					cell.showTop();
				}
				// The cell reports the new `IsZan`: 1 adds a like and anything else removes one.
				// Only the model changes here; the count refreshes on the next bind. Example: with
				// `Zan` 5 and `ZanWai` 2 the row shows 7, and a like makes it 8 after a redraw.
				cell.setOnEventPraise(new WeiBoListCell.WeiBoListCellEvent() {
					@Override
					public void Break(Object o) {
						weiBoInfo.IsZan = (Integer) o;
						if (((Integer) o).intValue() == 1) {
							weiBoInfo.Zan++;
						} else {
							weiBoInfo.Zan--;
						}
					}
				});

				cell.setOnClickForwarded(forwardedNumClick);
			}
			// Returned for every position, including null entries, which skip all binding.
			return cell;
		}
	}
}
