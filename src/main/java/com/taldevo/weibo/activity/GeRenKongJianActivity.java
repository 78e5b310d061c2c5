/*
 * Shows one user's personal space: a header with name, photo and follower, following and post
 * counts, above a pull-to-refresh list of that user's posts with inline voice playback. When
 * started with a user ID, the header comes at once from the local grkj_head cache and the posts
 * from the cached t_weibo rows, and both are then refreshed from the server. When started with
 * only a nickname, a blocking progress dialog waits for a lookup by NickName that supplies the ID,
 * and then the same setup runs. Server replies arrive in HandlerEvent callbacks that change the
 * shared head object, write it to the EnglishSpeaking database under DataBase.lockDataBase, and
 * post to refreshHeadHandler to redraw the header. Follow and unfollow, the card dialog and the
 * detail, list and forward screens report back through handlers and onActivityResult.
 */
package com.taldevo.weibo.activity;

import Speak.SpeakPlayEvent;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.taldevo.activity.EditingActivity;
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
import com.taldevo.im.ImageHelper;
import com.taldevo.im.MessageHelper;
import com.taldevo.im.UserIMList;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.mywidget.CardDialog;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.weibo.bean.GeRenHead;
import com.taldevo.weibo.bean.GeRenHeadUtil;
import com.taldevo.weibo.bean.UserInfo;
import com.taldevo.weibo.bean.WeiBoInfo;
import com.taldevo.weibo.common.WeiBoTool;
import com.taldevo.weibo.common.WeiBoTool.WeiBoToolEvent;
import com.taldevo.weibo.widget.WeiBoListCell;
import com.taldevo.weibo.widget.WeiBoListCell.WeiBoListCellEvent;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class GeRenKongJianActivity extends ZuniActivity {
	/**
	 * Post list shown by the list. MyAdapter.setData stores this same reference, so adding to or
	 * removing from it changes the rows once the adapter is notified.
	 */
	ArrayList<WeiBoInfo> data;
	MyAdapter myAdapter;
	private ListView lv_real;
	private PullToRefreshListView lv_grkj;
	private TextView tv_shezhi_hongdian;
	private int sex;
	private String userId;
	private String nickName;
	private String photo;
	SimpleDateFormat format;
	View headview;
	private ImageView iv_bg;
	private ImageView iv_head_photo;
	private TextView tv_head_name;
	private TextView tv_fensi_hongdian;
	private TextView tv_mingzi;
	private TextView tv_fensishu;
	private TextView tv_guanzhushu;
	private TextView tv_dongtaishu;
	private RelativeLayout rl_mingpian;
	private RelativeLayout rl_jiangzhang;
	private RelativeLayout rl_guanzhu;
	private RelativeLayout rl_fensi;
	private RelativeLayout rl_daren;
	private LinearLayout ll_grkj_me;
	private TextView tv_grkj_weifabiao;
	private RelativeLayout rl_zhezhao;
	private RelativeLayout rl_dialog;
	private Button btn_ok;
	private Button btn_cancel;
	private LinearLayout ll_bottom;
	private LinearLayout ll_bottom_xiaoxi;
	private LinearLayout ll_bottom_guanzhu;
	private ImageView iv_bottom_guanzhu;
	private TextView tv_bottom_guanzhu;
	private View v_shuxian;
	CardDialog cardDialog;
	/**
	 * Profile built from the most recent server reply by either chuli method. It stays null until
	 * the first reply arrives; while it is null, tapping the card fetches the profile instead of
	 * showing it.
	 */
	private Register user;
	/**
	 * 加好友或取消好友时候对整个列表加载的进程
	 */
	ProgressDialog pd;
	/**
	 * 初次加载时候 对用户基本信息加载的进程
	 */
	ProgressDialog pd_userinfo;
	/**
	 * Header model read by refreshHeadHandler and changed by the follow handlers and both profile
	 * replies. getHeadFromLocal replaces the whole object, and every cache write serialises it
	 * through GeRenHeadUtil.getGRHCV.
	 */
	private GeRenHead head;
	/**
	 * OrderByTime of the last post in the most recent load, including skipped type-2 posts.
	 * addData sends it as "time" to page backwards.
	 */
	long dataTime;
	boolean isScroll;
	/**
	 * URL part (after "://") of the voice clip now selected. It is set and cleared together with
	 * weiBoSound.
	 */
	String soundKey;
	/**
	 * Post whose voice clip is now selected or downloading. Its Content markup or isPlay flag is
	 * reset when another clip starts or playback ends.
	 */
	WeiBoInfo weiBoSound;
	/**
	 * Checked only in onResume: when it is true and the screen shows the logged-in user's own
	 * space, it is reset and the profile is fetched again.
	 */
	boolean istoWeibo = false;
	private final String USERINFO_URL = HttpAddress.SERVER_ADDRESS + "Api/User/Detail";
	private final String ADDFANS_URL = HttpAddress.SERVER_ADDRESS + "Api/User/Follow";
	private final String DELETEFANS_URL = HttpAddress.SERVER_ADDRESS + "Api/User/UnFollow";
	/**
	 * Request code for the forward screen; RESULT_OK reloads the first page.
	 */
	private final int FORWARD_SUCCESS = 180;
	/**
	 * Request code for the post detail screen; RESULT_OK removes the row recorded in
	 * deletePosition.
	 */
	private final int DELETE_SUCCESS = 181;
	/**
	 * Request code for the follower and following lists; RESULT_OK fetches the profile again so
	 * the counts update.
	 */
	private final int TOFENSI_TOGUANZHU = 182;
	private final int TONEWSHARE = 183;
	/**
	 * Row index of the post whose detail screen is open. -2 means no row is pending, and
	 * onActivityResult's bounds check rejects it.
	 */
	private int deletePosition = -2;
	/**
	 * Set by a tap on the card row so that the next getUserInfo reply opens the card. The card's
	 * dismiss listener clears it.
	 */
	private boolean isClickMingPian = false;
	/**
	 * Cleared after the first successful profile reply.
	 */
	private boolean isFirst = true;
	private boolean weifabiao_first = true;
	public static final String INTENT_KEY_USER_ID = "USER";
	public static final String INTENT_KEY_USER_NAME = "NAMENAME";
	public static final String INTENT_KEY_USER_PHOTO = "PHOTOPHOTO";
	public static final String INTENT_KEY_USER_SEX = "SEXSEXSE";
	Handler handler_Time = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

		}
	};

	/**
	 * Formats a count as a plain decimal string with no abbreviation, so 12345 becomes "12345".
	 */
	public String getNumber(long num) {
		return num + "";
	}

	/**
	 * Closes whichever progress dialog a message names. A what of 2020 closes the follow dialog pd
	 * and hides the rl_zhezhao overlay. Any other what closes pd_userinfo. The follow callbacks
	 * post 2020 after 200 ms; getUserInfo2 posts 10 after 1000 ms.
	 */
	private Handler pd_dismiss_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2020) {
				if (pd != null && pd.isShowing()) {
					try {
						// dismiss can throw if the window is already gone, so the exception is
						// swallowed and the overlay is still hidden.
						pd.dismiss();
					} catch (Exception ex) {
					}
					rl_zhezhao.setVisibility(View.GONE);
				}
			} else {
				if (pd_userinfo != null && pd_userinfo.isShowing()) {

					try {
						pd_userinfo.dismiss();
					} catch (Exception ex) {
					}
				}
			}
		}
	};
	/**
	 * A what of 0 hides the "no posts yet" block ll_grkj_me. getDB sends it on the first cached
	 * row, and flushData sends it when the server page is not empty.
	 */
	private Handler weifabiao_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (ll_grkj_me.getVisibility() == View.VISIBLE) {
					ll_grkj_me.setVisibility(View.GONE);
				}
				weifabiao_first = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Both actions go through Handler messages, so the login check and the dialogs run on the main
	 * looper after the current click returns.
	 */
	public void addFriend() {
		addfan_handler.sendEmptyMessage(0);
	}

	public void deleteFriend() {
		quxiaoguanzhu_handler.sendEmptyMessage(0);
	}

	/**
	 * Follows the viewed user. The login gate comes first; the single pd dialog is reused, and
	 * ADDFANS_URL is posted with head's UserID. A result of 0 or 201 counts as success: the
	 * returned Data becomes guanZhuType and the follower count rises by one, for example 57 to 58.
	 * The change is then cached and the header redrawn.
	 */
	private Handler addfan_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (HttpClient.showLogin(getApplicationContext())) {
				if (pd == null) {
					pd = new ProgressDialog(GeRenKongJianActivity.this);
					pd.setCancelable(false);
					pd.setIndeterminate(false);
				}
				pd.setMessage("正在关注此人");
				pd.show();
				final HandlerEvent<Integer> addfans_handler = new HandlerEvent<Integer>() {
					@Override
					public void handleMessage(HttpResult<Integer> result) {
						// Dismissal is queued before the result is examined, so the dialog and
						// overlay close on every outcome.
						pd_dismiss_handler.sendEmptyMessageDelayed(2020, 200);
						switch (result.Result) {
						case 0:
						case 201:
							head.setGuanZhuType(result.Data);
							head.setFenSiShu(head.getFenSiShu() + 1);
							insertGRKJ_Head(head);
							// The redraw is posted 200 ms later, like the dialog dismissal,
							// instead of being drawn at once.
							refreshHeadHandler.sendEmptyMessageDelayed(0, 200);
							Toast.makeText(GeRenKongJianActivity.this, "关注成功！互相关注后ta会显示在好友列表里", Toast.LENGTH_SHORT).show();
							// The friend list is reloaded because a follow can become mutual,
							// which the toast says puts the user in the friend list.
							MessageHelper.getFriendList();
							break;
						case 1:
							Toast.makeText(GeRenKongJianActivity.this, result.Message, Toast.LENGTH_SHORT).show();
							break;
						default:
							// A result of 101 shows nothing; any other code besides 0, 1 and 201
							// shows the network-failure toast.
							if (result.Result != 101) {
								Toast.makeText(GeRenKongJianActivity.this, "网络连接失败，请检查您的网络。", Toast.LENGTH_SHORT).show();
							}
							break;
						}
					}
				};
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("UserID", head.getUserId());
				HttpClient.PostData(GeRenKongJianActivity.this, ADDFANS_URL, params, addfans_handler, Integer.class);

			}
		}
	};

	/**
	 * Asks before unfollowing, using the in-layout dialog rl_dialog over the rl_zhezhao overlay.
	 * Both buttons are cleared and given new listeners on each call, so only the latest pair acts.
	 */
	private Handler quxiaoguanzhu_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (HttpClient.showLogin(getApplicationContext())) {
				rl_zhezhao.setVisibility(View.VISIBLE);
				rl_dialog.setVisibility(View.VISIBLE);
				btn_ok.setOnClickListener(null);
				btn_cancel.setOnClickListener(null);
				btn_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the dialog is hidden here; the overlay stays until
						// pd_dismiss_handler receives 2020.
						rl_dialog.setVisibility(View.GONE);
						if (pd == null) {
							pd = new ProgressDialog(GeRenKongJianActivity.this);
							pd.setCancelable(false);
							pd.setIndeterminate(false);
						}
						pd.setMessage("正在取消关注此人");
						pd.show();
						final HandlerEvent<Object> deletefans_handler = new HandlerEvent<Object>() {
							@Override
							public void handleMessage(HttpResult<Object> result) {
								pd_dismiss_handler.sendEmptyMessageDelayed(2020, 200);
								switch (result.Result) {
								case 0:
								case 202:
									// A result of 0 or 202 counts as success: guanZhuType returns
									// to 0 and the follower count drops by one, for example 58 to
									// 57.
									head.setGuanZhuType(0);
									head.setFenSiShu(head.getFenSiShu() - 1);
									insertGRKJ_Head(head);
									// The header is redrawn at once and again 200 ms later, after
									// the friend list reload has been requested.
									refreshHeadHandler.sendEmptyMessage(0);
									MessageHelper.getFriendList();
									refreshHeadHandler.sendEmptyMessageDelayed(0, 200);
									break;
								case 1:
									Toast.makeText(GeRenKongJianActivity.this, result.Message, Toast.LENGTH_SHORT).show();
									break;
								default:
									if (result.Result != 101) {
										Toast.makeText(GeRenKongJianActivity.this, "网络连接失败，请检查您的网络。", Toast.LENGTH_SHORT).show();
									}
									break;
								}
							}
						};
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("UserID", head.getUserId());
						HttpClient.PostData(GeRenKongJianActivity.this, DELETEFANS_URL, params, deletefans_handler, Object.class);

					}
				});
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel hides both the dialog and the overlay and sends no request.
						rl_zhezhao.setVisibility(View.GONE);
						rl_dialog.setVisibility(View.GONE);
					}
				});
			}

		}
	};

	/**
	 * Redraws every header view from head. It must not run before initHead has bound those views,
	 * which is why onCreate calls initUI before anything posts here.
	 */
	private Handler refreshHeadHandler = new Handler() {
		public void handleMessage(Message msg) {

			// The rl_daren badge appears only for userType 1.
			rl_daren.setVisibility(head.getUserType() == 1 ? View.VISIBLE : View.GONE);

			// The comparison uses the logged-in Register's _id, so the message and follow bar
			// never appears on your own space.
			if (head.getUserId().equals(Static.getRegister(getApplicationContext())._id)) {
				// 如果为自己 则隐藏底部两条
				ll_bottom.setVisibility(View.GONE);
			} else {
				ll_bottom.setVisibility(View.VISIBLE);

				// For userType 4 the follow button and its divider are hidden, and the follow
				// click listener also refuses type 4.
				if (head.getUserType() == 4) {
					ll_bottom_guanzhu.setVisibility(View.GONE);
					v_shuxian.setVisibility(View.GONE);
				} else {
					ll_bottom_guanzhu.setVisibility(View.VISIBLE);
					v_shuxian.setVisibility(View.VISIBLE);
					int type = head.getGuanZhuType();
					// guanZhuType 1 shows the followed icon, 2 shows the mutual icon, and 0 or any
					// other value shows the plain follow button.
					switch (type) {
					case 1:
						iv_bottom_guanzhu.setImageResource(R.drawable.btn_grkj_check);
						tv_bottom_guanzhu.setText("已关注");
						break;
					case 2:
						iv_bottom_guanzhu.setImageResource(R.drawable.btn_grkj_between);
						tv_bottom_guanzhu.setText("互相关注");
						break;
					default:
						iv_bottom_guanzhu.setImageResource(R.drawable.btn_grkj_add);
						tv_bottom_guanzhu.setText("关注");
						break;
					}
				}

			}

			tv_head_name.setText(head.getUserName());
			tv_mingzi.setText(head.getUserName());
			tv_fensishu.setText(getNumber(head.getFenSiShu()));
			tv_fensishu.setVisibility(View.VISIBLE);
			tv_guanzhushu.setText(getNumber(head.getGuanZhuShu()));
			tv_guanzhushu.setVisibility(View.VISIBLE);
			tv_dongtaishu.setText(getNumber(head.getWeiBoCount()));
			tv_dongtaishu.setVisibility(View.VISIBLE);
			// The photo is reloaded here because a profile reply may have changed head's photo URL
			// or sex.
			flushHeadPhoto();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancelTranslation = true;
		setContentView(R.layout.activity_gerenkongjian);
		head = new GeRenHead();
		data = new ArrayList<WeiBoInfo>();
		// An empty or missing ID switches onCreate to the nickname lookup path below.
		userId = getIntent().getStringExtra(INTENT_KEY_USER_ID);
		// A missing name extra (callers that pass only the ID) counts as an empty name.
		nickName = getIntent().getStringExtra(INTENT_KEY_USER_NAME) == null ? "" : getIntent().getStringExtra(INTENT_KEY_USER_NAME).trim();
		nickName = nickName.replace("@", "");
		photo = getIntent().getStringExtra(INTENT_KEY_USER_PHOTO);
		// Defaults to 1 when the extra is absent; that picks the male placeholder and wording
		// until a reply supplies the real sex.
		sex = getIntent().getIntExtra(INTENT_KEY_USER_SEX, 1);
		// Nickname path: the UI is built only after getUserInfo2's reply supplies the ID, because
		// initUI compares userId with the login ID.
		if (userId == null || userId.equals("")) {
			pd_userinfo = new ProgressDialog(this);
			pd_userinfo.setTitle(getText(R.string.请稍候));
			pd_userinfo.setMessage(getText(R.string.努力加载中));
			pd_userinfo.setIndeterminate(false);
			pd_userinfo.setCancelable(false);
			pd_userinfo.show();
			getUserInfo2();
		} else {
			// The views are bound first so that the refreshHeadHandler message queued by
			// getHeadFromLocal finds them.
			initUI();
			getHeadFromLocal();
			// After 300 ms the cached posts are shown first, then the first page and the profile
			// are requested from the server.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getDB();
					flushUI();
					flushData();
					getUserInfo();
				}
			}, 300);
		}
	}

	/**
	 * 显示粉丝提醒小红点
	 */
	public void flushFenSiNum() {
		// Only your own space shows the new-follower dot. The count comes from MessageHelper: 0
		// hides it, above 100 it shows "..", and anything else is shown as is, so 150 gives ".."
		// and 7 gives "7".
		if (userId.equals(Static.getRegister(this.getApplicationContext())._id)) {
			int num = MessageHelper.getFengSiNum(this);
			if (num == 0) {
				tv_fensi_hongdian.setVisibility(View.GONE);
			} else {
				if (num > 100) {
					tv_fensi_hongdian.setVisibility(View.VISIBLE);
					tv_fensi_hongdian.setText("..");
				} else {
					tv_fensi_hongdian.setVisibility(View.VISIBLE);
					tv_fensi_hongdian.setText(num + "");
				}
			}
			// Called after the dot is updated, on your own space only.
			MessageHelper.RemoveTop(9);
		} else {
			tv_fensi_hongdian.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the nickname path userId is empty until the lookup returns; getUserInfo2's reply then
		// calls initSpeak itself.
		if (userId != null && !userId.equals("")) {
			initSpeak();
			try {
				refreshHeadHandler.sendEmptyMessage(0);
			} catch (Exception whatever) {
			}
			flushUI();
			flushHeadPhoto();
		}
		// istoWeibo triggers a profile refetch only on your own space, and resets itself so the
		// fetch happens once.
		if (istoWeibo) {
			if (userId != null && !userId.equals("")) {
				if (userId.equals(Static.getRegister(this.getApplicationContext())._id)) {
					istoWeibo = false;
					getUserInfo();
				}
			}
		}

	}

	/**
	 * Registers this screen's follower-dot handler in MessageHelper.fengSiActivityHandler, shows
	 * the current count, and connects the shared player's events. When the player reports event 1,
	 * the selected post is reset to idle and the list is redrawn.
	 */
	public void initSpeak() {
		// MessageHelper can post to this handler while the screen is visible; onPause sets it back
		// to null.
		MessageHelper.fengSiActivityHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (userId.equals(Static.getRegister(GeRenKongJianActivity.this.getApplicationContext())._id)) {
					int num = MessageHelper.getFengSiNum(GeRenKongJianActivity.this);
					if (num == 0) {
						tv_fensi_hongdian.setVisibility(View.GONE);
					} else {
						if (num > 100) {
							tv_fensi_hongdian.setVisibility(View.VISIBLE);
							tv_fensi_hongdian.setText("..");
						} else {
							tv_fensi_hongdian.setVisibility(View.VISIBLE);
							tv_fensi_hongdian.setText(num + "");
						}
					}
					MessageHelper.RemoveTop(9);
				} else {
					tv_fensi_hongdian.setVisibility(View.GONE);
				}
				super.handleMessage(msg);
			};
		};
		flushFenSiNum();
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (weiBoSound != null) {
					if (weiBoSound.isPlay == 1) {
						weiBoSound.isPlay = 0;
					}
					weiBoSound.Content = weiBoSound.Content.replace("soundplay://" + soundKey, "sound://" + soundKey);
					weiBoSound = null;
					soundKey = null;
					myAdapter.notifyDataSetChanged();
				}
				super.handleMessage(msg);
			};
		};
		// speakPlay is the shared player from Static.getSpeakPlay; each call to initSpeak replaces
		// its event listener with this screen's.
		speakPlay = Static.getSpeakPlay(this.getApplicationContext());
		speakPlay.setEvent(new SpeakPlayEvent() {
			@Override
			public void VolumeEvent(int volume) {
			}

			@Override
			public void RecordTime(int n1, int n2) {
			}

			@Override
			public void Event(int n, byte[] data) {
				if (n == 1) {
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	protected void onPause() {
		// Cleared before the pause so MessageHelper no longer updates views of a paused screen.
		MessageHelper.fengSiActivityHandler = null;
		super.onPause();
	}

	/**
	 * Update-or-insert of the cached header row for the pair (userid = userId, chakanzhe = the
	 * logged-in ID). The row values are built from the head field.
	 */
	private void insertGRKJ_Head(GeRenHead grh) {
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase db = this.openOrCreateDatabase("EnglishSpeaking", SQLiteDatabase.OPEN_READWRITE, null);
			if (hasIt(db)) {
				db.update("grkj_head", GeRenHeadUtil.getGRHCV(head, this.getApplicationContext()), "userid = ? and chakanzhe = ?",
						new String[] { userId, Static.getRegister(this.getApplicationContext())._id });
			} else {
				db.insert("grkj_head", null, GeRenHeadUtil.getGRHCV(head, this.getApplicationContext()));
			}
			db.close();
		}
	}

	/**
	 * Returns true when a grkj_head row exists for this user and viewer, and false when there is
	 * none or the query throws.
	 */
	private boolean hasIt(SQLiteDatabase db) {
		Cursor c = null;
		boolean result = true;
		try {
			c = db.rawQuery("SELECT * FROM grkj_head where userid = ? and chakanzhe = ?", new String[] { userId,
					Static.getRegister(this.getApplicationContext())._id });
			if (c.moveToFirst()) {
				result = true;
				c.close();
			} else {
				result = false;
				c.close();
			}
		} catch (Exception e) {
			result = false;
			c.close();
		}
		return result;
	}

	/**
	 * Loads the cached header this viewer last saw for this user. With no row, a header is built
	 * from the intent extras so the name and photo show before the server replies. The header is
	 * then redrawn either way.
	 */
	private void getHeadFromLocal() {
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase db = this.openOrCreateDatabase("EnglishSpeaking", SQLiteDatabase.OPEN_READWRITE, null);
			Cursor c = db.rawQuery("SELECT * FROM grkj_head where userid = ? and chakanzhe = ?",
					new String[] { userId, Static.getRegister(this.getApplicationContext())._id });
			if (c.moveToFirst()) {
				if (head != null) {
					head = null;
				}
				head = GeRenHeadUtil.getGeRenHead(c);
			} else {
				if (head != null) {
					head = null;
				}
				head = new GeRenHead();
				head.setUserId(userId);
				head.setSex(sex);
				head.setPhoto(photo);
				head.setUserName(nickName);
			}
			c.close();
			db.close();
		}
		refreshHeadHandler.sendEmptyMessage(0);
	}

	private void initUI() {
		data = new ArrayList<WeiBoInfo>();
		// The pattern comes from a string resource and formats the "last refreshed" label of the
		// pull-to-refresh header.
		format = new SimpleDateFormat(this.getString(R.string.yyyy年MM月dd日HHmm));
		tv_shezhi_hongdian = (TextView) findViewById(R.id.tv_grkj_shezhi_hongdian);
		tv_shezhi_hongdian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GeRenKongJianActivity.this, EditingActivity.class);
				startActivityForResult(intent, 55);
				overridePendingTransition(R.anim.hor_in, R.anim.hor_out);

			}
		});
		// The settings entry, which opens EditingActivity, is shown only on your own space.
		if (userId.equals(Static.getRegister(this.getApplicationContext())._id)) {
			tv_shezhi_hongdian.setVisibility(View.VISIBLE);
		} else {
			tv_shezhi_hongdian.setVisibility(View.GONE);
		}
		tv_mingzi = (TextView) findViewById(R.id.tv_grkj_head_mingzi);
		tv_mingzi.setText(nickName);
		lv_grkj = (PullToRefreshListView) findViewById(R.id.lv_grkj_pulltorefresh);
		lv_grkj.setShowIndicator(false);
		lv_grkj.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// BOTH is restored on each pull because addData switches to PULL_FROM_START once
				// it reaches the last page.
				lv_grkj.setMode(Mode.BOTH);
				String date = format.format(new Date());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getText(R.string.上次刷新) + date);
				refresh();
			}
		});
		rl_dialog = (RelativeLayout) findViewById(R.id.rl_dialog);
		rl_zhezhao = (RelativeLayout) findViewById(R.id.rl_zhezhao);
		// Setting even a null click listener makes the overlay clickable, so while it is visible
		// it takes taps meant for the views under it.
		rl_zhezhao.setOnClickListener(null);
		btn_ok = (Button) findViewById(R.id.positiveBtn);
		btn_cancel = (Button) findViewById(R.id.negativeBtn);

		ll_bottom = (LinearLayout) findViewById(R.id.ll_grkj_bottom);
		ll_bottom_xiaoxi = (LinearLayout) findViewById(R.id.ll_grkj_bottom_xiaoxi);
		v_shuxian = findViewById(R.id.v_grkj_bottom_shuxian);
		ll_bottom_guanzhu = (LinearLayout) findViewById(R.id.ll_grkj_bottom_guanzhu);
		iv_bottom_guanzhu = (ImageView) findViewById(R.id.iv_grkj_bottom_guanzhu);
		tv_bottom_guanzhu = (TextView) findViewById(R.id.tv_grkj_bottom_guanzhu);

		// nickName is never null after onCreate, so this depends in practice on userId.
		if (nickName != null && userId != null) {
			initHead();
		}
	}

	/**
	 * Inflates the list header, binds all its views, and attaches click listeners for the card,
	 * the following and follower lists, message and follow. It then adds the header to the
	 * ListView before calling setAdapter.
	 */
	private void initHead() {
		headview = LayoutInflater.from(this).inflate(R.layout.gerenkongjian_head, null);
		// 设置背景大图
		iv_bg = (ImageView) headview.findViewById(R.id.iv_grkj_background);
		ImageHelper.downImageFullView(iv_bg, "", R.drawable.bg, ImageTarget);
		// 设置头像
		iv_head_photo = (ImageView) headview.findViewById(R.id.iv_grkj_myphoto);
		// The placeholder depends on sex, and the cache file is photoPath plus userId, so a later
		// photo change keeps the same file name.
		if (sex == 1) {
			ImageHelper.downImageFullView(iv_head_photo, photo, false, R.drawable.default_head, Static.photoPath + userId, ImageTarget);
		} else {
			ImageHelper.downImageFullView(iv_head_photo, photo, false, R.drawable.default_head_w, Static.photoPath + userId, ImageTarget);
		}
		iv_head_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(GeRenKongJianActivity.this, com.taldevo.weibo.activity.ActPhoto.class);
					// The viewer paths are photoPath and maxphotoPath plus the MD5 of user.photo.
					// If no profile has arrived yet, user is null and the catch turns the tap into
					// a no-op.
					intent.putExtra("photoPath", Static.photoPath + ImageHelper.getMD5String(user.photo));
					intent.putExtra("photoUrl", user.maxphoto);
					intent.putExtra("photoBigPath", Static.maxphotoPath + ImageHelper.getMD5String(user.photo));
					intent.putExtra("isPhoto", 1);
					intent.putExtra("userSex", user.sex);
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
		// 设置名字
		tv_head_name = (TextView) headview.findViewById(R.id.tv_grkj_mingzi);
		tv_head_name.setText(nickName);
		// 设置粉丝（文字）
		tv_fensishu = (TextView) headview.findViewById(R.id.tv_grkj_fensishu);
		// 设置关注（文字）
		tv_guanzhushu = (TextView) headview.findViewById(R.id.tv_grkj_guanzhushu);
		// 设置动态（文字）
		tv_dongtaishu = (TextView) headview.findViewById(R.id.tv_grkj_dongtaishu);
		// 粉丝数的红点
		tv_fensi_hongdian = (TextView) headview.findViewById(R.id.tv_grkj_fensi_hongdian);
		// 名片
		rl_mingpian = (RelativeLayout) headview.findViewById(R.id.rl_grkj_mingpian);
		// 奖章
		rl_jiangzhang = (RelativeLayout) headview.findViewById(R.id.rl_grkj_jiangzhang);
		// 关注
		rl_guanzhu = (RelativeLayout) headview.findViewById(R.id.rl_grkj_guanzhushu);
		// 粉丝
		rl_fensi = (RelativeLayout) headview.findViewById(R.id.rl_grkj_fensishu);

		// 私人空间没有发表时候 文字
		ll_grkj_me = (LinearLayout) headview.findViewById(R.id.ll_grkj_me);
		tv_grkj_weifabiao = (TextView) headview.findViewById(R.id.tv_grkj_weifabiao);
		rl_daren = (RelativeLayout) headview.findViewById(R.id.rl_grkj_daren);
		// The empty-state text is chosen by viewer and sex: second person on your own space,
		// otherwise the male or female third-person string.
		if (userId.equals(Static.getRegister(getApplicationContext())._id)) {

			tv_grkj_weifabiao.setText(R.string.你还没有发表过任何动态);
		} else {

			if (sex == 1) {
				tv_grkj_weifabiao.setText(R.string.他还没有发表过任何动态);
			} else {
				tv_grkj_weifabiao.setText(R.string.她还没有发表过任何动态);
			}
		}

		// Stops voice playback first. On your own space the card shows the Register from Static
		// rather than the fetched copy. With no profile yet, a fetch starts, and because
		// isClickMingPian is already set, the reply opens the card.
		rl_mingpian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isClickMingPian = true;
				speakPlay.EndPlay();
				if (user != null) {
					if (user._id.equals(Static.getRegister(GeRenKongJianActivity.this.getApplicationContext())._id)) {
						showCardDialog(Static.getRegister(GeRenKongJianActivity.this.getApplicationContext()));
					} else {
						showCardDialog(user);
					}
				} else {
					getUserInfo();
				}
			}
		});
		// Type 0 opens the following list; the follower row below uses type 1. Both return through
		// TOFENSI_TOGUANZHU.
		rl_guanzhu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GeRenKongJianActivity.this, FenSiActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Type", 0);
				bundle.putString("UserId", userId);
				intent.putExtras(bundle);
				startActivityForResult(intent, TOFENSI_TOGUANZHU);
				overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			}
		});
		rl_fensi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GeRenKongJianActivity.this, FenSiActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Type", 1);
				bundle.putString("UserId", userId);
				intent.putExtras(bundle);
				startActivityForResult(intent, TOFENSI_TOGUANZHU);
				overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			}
		});

		// Opens the message screen with this user's ID and Info set to true, but only after the
		// login gate passes.
		ll_bottom_xiaoxi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (HttpClient.showLogin(GeRenKongJianActivity.this)) {
					Intent intent = new Intent(GeRenKongJianActivity.this, UserIMList.class);
					startActivity(intent.putExtra("UserID", userId).putExtra("Info", true));
					overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
				}
			}
		});

		// Follows when guanZhuType is 0. Both 1 (followed) and 2 (mutual) lead to the unfollow
		// confirmation.
		ll_bottom_guanzhu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (HttpClient.showLogin(GeRenKongJianActivity.this) && head.getUserType() != 4) {
					if (head.getGuanZhuType() == 0) {
						addFriend();
					} else {
						deleteFriend();
					}
				}
			}
		});
		lv_real = lv_grkj.getRefreshableView();
		// The header view is added before setAdapter, which older ListView versions require.
		lv_real.addHeaderView(headview);
		myAdapter = new MyAdapter();
		lv_real.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Reloads the header photo from head's photo and sex rather than the intent extras. It is
	 * skipped until initHead has bound iv_head_photo.
	 */
	void flushHeadPhoto() {
		// 设置头像
		if (iv_head_photo != null) {
			if (head.getSex() == 1) {
				ImageHelper.downImageFullView(iv_head_photo, head.getPhoto(), false, R.drawable.default_head, Static.photoPath + userId,
						ImageTarget);
			} else {
				ImageHelper.downImageFullView(iv_head_photo, head.getPhoto(), false, R.drawable.default_head_w, Static.photoPath + userId,
						ImageTarget);
			}
		}
	}

	/** 下拉或上拉刷新 */
	private void refresh() {
		// A pull on the header reloads the first page and the profile; a pull on the footer loads
		// the page older than dataTime.
		if (lv_grkj.isHeadShown()) { // 获取头部数据
			flushData();
			getUserInfo();
		}
		if (lv_grkj.isFootShown()) {
			addData(dataTime);
		}
	}

	/**
	 * Fetches the profile by UserID. On result 0, chuli updates the friend and friendinfo rows,
	 * the login record when it is your own, the card and the cached header. Result 1 and 101 show
	 * nothing; other codes show the network-failure toast.
	 */
	private void getUserInfo() {
		HandlerEvent<UserInfo> userInfo_handler = new HandlerEvent<UserInfo>() {
			@Override
			public void handleMessage(HttpResult<UserInfo> result) {
				switch (result.Result) {
				case 0:
					chuli(result.Data);
					if (isFirst) {
						isFirst = false;
					}
					break;
				case 1:
					break;
				default:
					if (result.Result != 101) {
						Toast.makeText(GeRenKongJianActivity.this, getText(R.string.网络连接失败请检查您的网络), Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}

			// Copies the reply into a new Register kept in the user field, then updates the local
			// tables. A known friend's row in friend is updated; for anyone else a row is written
			// with ismyfriend 0.
			private void chuli(UserInfo data) {
				Register user = new Register();
				user._id = data.getUserID();
				user.birthday = data.getAge();
				user.nationid = data.getNationID();
				user.cityid = data.getCityID();
				user.jobName = data.getJobName();
				user.nickname = data.getNickName();
				user.photo = data.getPhoto();
				user.weixinnumber = data.getWeiXinNumber();
				user.tag = data.getTag();
				user.provinceid = data.getProvinceID();
				user.selflevel = data.getSelfLevel();
				user.sex = data.getSex();
				user.selfintroduction = data.getSelfIntroduction();
				user.CollegeName = data.getCollegeName();
				user.target = data.getTarget();
				user.soundsize = data.getSoundSize();
				user.maxphoto = data.getMaxPhoto();
				user.midphoto = data.getMidPhoto();
				user.birthdayString = data.getBirthdayString();
				user.achievementnumber = data.getAchievementNum();
				GeRenKongJianActivity.this.user = user;
				ContentValues _cv = new ContentValues();
				_cv.put("nickname", data.getNickName());
				_cv.put("sex", data.getSex());
				_cv.put("photo", data.getPhoto());
				_cv.put("birthday", data.getAge());
				_cv.put("provinceid", data.getProvinceID());
				_cv.put("cityid", data.getCityID());
				_cv.put("nation", data.getNationID());

				if (MessageHelper.isFriend(userId)) {
					updateFriend(_cv);
				} else {
					_cv.put("userid", userId);
					_cv.put("loginuserid", Static.getRegister(GeRenKongJianActivity.this.getApplicationContext())._id);
					_cv.put("ismyfriend", 0);
					DataBase.Replace(GeRenKongJianActivity.this, "friend", _cv);
				}
				_cv = new ContentValues();
				_cv.put("userid", data.getUserID());
				_cv.put("loginuserid", Static.getRegister(GeRenKongJianActivity.this.getApplicationContext())._id);
				_cv.put("nickname", data.getNickName());
				_cv.put("sex", data.getSex());
				_cv.put("provinceid", data.getProvinceID());
				_cv.put("cityid", data.getCityID());
				_cv.put("birthday", data.getAge());
				_cv.put("CollegeName", data.getCollegeName());
				_cv.put("jobname", data.getJobName());
				_cv.put("photo", data.getPhoto());
				_cv.put("selflevel", data.getSelfLevel());
				_cv.put("target", data.getTarget());
				_cv.put("nationid", data.getNationID());
				_cv.put("tag", data.getTag());
				_cv.put("weixinnumber", data.getWeiXinNumber());
				_cv.put("soundsize", data.getSoundSize());
				_cv.put("selfintroduction", data.getSelfIntroduction());
				_cv.put("maxphoto", data.getMaxPhoto());
				_cv.put("achievementnumber", data.getAchievementNum());
				DataBase.Replace(GeRenKongJianActivity.this.getApplicationContext(), "friendinfo", _cv);
				// saveUserInfo only acts when the fetched ID is the logged-in ID.
				saveUserInfo(user);
				// On your own space the card shows the login Register, which saveUserInfo has just
				// updated from this reply.
				if (isClickMingPian) {
					if (user._id.equals(Static.getRegister(GeRenKongJianActivity.this.getApplicationContext())._id)) {
						showCardDialog(Static.getRegister(GeRenKongJianActivity.this.getApplicationContext()));
					} else
					showCardDialog(user);
				}
				// The server's ID and name replace the current values, so later requests and cache
				// keys use them.
				userId = data.getUserID();
				nickName = data.getNickName();
				if (head != null) {
					head.setUserId(data.getUserID());
					head.setUserName(data.getNickName());
					head.setChakanshijian(new Date().getTime());
					head.setFenSiShu(data.getFansNum());
					head.setGuanZhuShu(data.getAttentionNum());
					head.setGuanZhuType(data.getIsFollowed());
					head.setPhoto(data.getPhoto());
					head.setSex(data.getSex());
					head.setWeiBoCount(data.getWeiBoCount());
					head.setChakanzhe(Static.getRegister(GeRenKongJianActivity.this.getApplicationContext())._id);
					head.setUserType(data.getType());
					refreshHeadHandler.sendEmptyMessage(0);
					synchronized (DataBase.lockDataBase) {
						SQLiteDatabase db = GeRenKongJianActivity.this.openOrCreateDatabase("EnglishSpeaking", SQLiteDatabase.OPEN_READWRITE, null);
						// Every cached header row for this user is deleted, for all viewers,
						// before the current viewer's row is written back through
						// DataBase.Replace.
						db.execSQL("DELETE FROM grkj_head where userid = ?", new Object[] { userId });
						DataBase.Replace(GeRenKongJianActivity.this, "grkj_head",
								GeRenHeadUtil.getGRHCV(head, GeRenKongJianActivity.this.getApplicationContext()));
						db.close();
					}
				}
			}
		};
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", userId);
		HttpClient.PostData(this, USERINFO_URL, params, userInfo_handler, UserInfo.class);
	}

	/**
	 * Nickname lookup used when no ID was passed. On result 0 it fills the user and header, then
	 * builds the UI and loads the posts. Any other result shows the server message and closes the
	 * screen.
	 */
	private void getUserInfo2() {
		HandlerEvent<UserInfo> userInfo2_handler = new HandlerEvent<UserInfo>() {
			@Override
			public void handleMessage(HttpResult<UserInfo> result) {
				// Always queued, even on failure, so the blocking pd_userinfo closes one second
				// after any reply.
				pd_dismiss_handler.sendEmptyMessageDelayed(10, 1000);
				switch (result.Result) {
				case 0:
					// chuli must run before initUI because initUI and initHead call userId.equals,
					// and userId is still empty until chuli sets it.
					chuli(result.Data);
					initUI();
					if (head != null) {
						refreshHeadHandler.sendEmptyMessage(0);
					}
					// Same steps as onCreate's delayed block, plus initSpeak, which onResume
					// skipped while userId was empty.
					getDB();
					flushUI();
					flushData();
					initSpeak();
					break;
				default:
					Toast.makeText(GeRenKongJianActivity.this, result.Message, Toast.LENGTH_SHORT).show();
					back(null);
					break;
				}
			}

			private void chuli(UserInfo data) {
				Register user = new Register();
				user._id = data.getUserID();
				user.birthday = data.getAge();
				user.nationid = data.getNationID();
				user.cityid = data.getCityID();
				user.jobName = data.getJobName();
				user.nickname = data.getNickName();
				user.photo = data.getPhoto();
				user.weixinnumber = data.getWeiXinNumber();
				user.tag = data.getTag();
				user.provinceid = data.getProvinceID();
				user.selflevel = data.getSelfLevel();
				user.sex = data.getSex();
				user.selfintroduction = data.getSelfIntroduction();
				user.CollegeName = data.getCollegeName();
				user.target = data.getTarget();
				user.soundsize = data.getSoundSize();
				user.maxphoto = data.getMaxPhoto();
				user.midphoto = data.getMidPhoto();
				user.birthdayString = data.getBirthdayString();
				user.achievementnumber = data.getAchievementNum();
				GeRenKongJianActivity.this.user = user;
				ContentValues _cv = new ContentValues();
				_cv.put("nickname", data.getNickName());
				_cv.put("sex", data.getSex());
				_cv.put("photo", data.getPhoto());
				_cv.put("birthday", data.getAge());
				_cv.put("provinceid", data.getProvinceID());
				_cv.put("cityid", data.getCityID());
				_cv.put("nation", data.getNationID());

				userId = data.getUserID();
				if (MessageHelper.isFriend(userId)) {
					updateFriend(_cv);
				} else {
					_cv.put("userid", userId);
					_cv.put("loginuserid", Static.getRegister(GeRenKongJianActivity.this.getApplicationContext())._id);
					_cv.put("ismyfriend", 0);
					DataBase.Replace(GeRenKongJianActivity.this, "friend", _cv);
				}
				_cv = new ContentValues();
				_cv.put("userid", data.getUserID());
				_cv.put("loginuserid", Static.getRegister(GeRenKongJianActivity.this.getApplicationContext())._id);
				_cv.put("nickname", data.getNickName());
				_cv.put("sex", data.getSex());
				_cv.put("provinceid", data.getProvinceID());
				_cv.put("cityid", data.getCityID());
				_cv.put("birthday", data.getAge());
				_cv.put("CollegeName", data.getCollegeName());
				_cv.put("jobname", data.getJobName());
				_cv.put("photo", data.getPhoto());
				_cv.put("selflevel", data.getSelfLevel());
				_cv.put("target", data.getTarget());
				_cv.put("nationid", data.getNationID());
				_cv.put("tag", data.getTag());
				_cv.put("weixinnumber", data.getWeiXinNumber());
				_cv.put("soundsize", data.getSoundSize());
				_cv.put("selfintroduction", data.getSelfIntroduction());
				_cv.put("maxphoto", data.getMaxPhoto());
				_cv.put("achievementnumber", data.getAchievementNum());
				DataBase.Replace(GeRenKongJianActivity.this.getApplicationContext(), "friendinfo", _cv);
				// Unlike getUserInfo, this path shows the fetched Register on the card even for
				// your own space.
				if (isClickMingPian) {
					showCardDialog(user);
				}
				saveUserInfo(user);
				userId = data.getUserID();
				nickName = data.getNickName();
				// head is used without a null check; onCreate has already created it.
				head.setUserId(data.getUserID());
				head.setUserName(data.getNickName());
				head.setChakanshijian(new Date().getTime());
				head.setFenSiShu(data.getFansNum());
				head.setGuanZhuShu(data.getAttentionNum());
				head.setPhoto(data.getPhoto());
				head.setSex(data.getSex());
				head.setWeiBoCount(data.getWeiBoCount());
				head.setGuanZhuType(data.getIsFollowed());
				head.setChakanzhe(Static.getRegister(GeRenKongJianActivity.this.getApplicationContext())._id);
				head.setUserType(data.getType());
				// No rows are deleted first here; only the DataBase.Replace of the current
				// viewer's row is done.
				synchronized (DataBase.lockDataBase) {
					SQLiteDatabase db = GeRenKongJianActivity.this.openOrCreateDatabase("EnglishSpeaking", SQLiteDatabase.OPEN_READWRITE, null);
					DataBase.Replace(GeRenKongJianActivity.this, "grkj_head",
							GeRenHeadUtil.getGRHCV(head, GeRenKongJianActivity.this.getApplicationContext()));
					db.close();
				}
			}
		};
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("NickName", nickName);
		HttpClient.PostData(this, USERINFO_URL, params, userInfo2_handler, UserInfo.class);
	}

	/**
	 * Updates the friend row for the pair (logged-in user, userId). Exceptions are swallowed and
	 * the database is closed in finally.
	 */
	private void updateFriend(ContentValues cv) {
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase db = this.openOrCreateDatabase("EnglishSpeaking", SQLiteDatabase.OPEN_READWRITE, null);
			try {
				db.update("friend", cv, "loginuserid = ? and userid = ?",
						new String[] { Static.getRegister(this.getApplicationContext())._id, userId });
			} catch (Exception e) {
			} finally {
				db.close();
			}
		}
	}

	/**
	 * When the fetched profile is the logged-in user's own, copies each field into the login
	 * Register and saves it with Static.setRegister, so other screens see the new name, photo and
	 * details.
	 */
	void saveUserInfo(Register register) {
		if (register._id.equals(Static.getRegister(getApplicationContext())._id)) {
			Register loginUser = Static.getRegister(getApplicationContext());
			loginUser._id = register._id;
			loginUser.birthday = register.birthday;
			loginUser.nationid = register.nationid;
			loginUser.cityid = register.cityid;
			loginUser.jobName = register.jobName;
			loginUser.nickname = register.nickname;
			loginUser.photo = register.photo;
			loginUser.weixinnumber = register.weixinnumber;
			loginUser.tag = register.tag;
			loginUser.provinceid = register.provinceid;
			loginUser.selflevel = register.selflevel;
			loginUser.sex = register.sex;
			loginUser.selfintroduction = register.selfintroduction;
			loginUser.achievementnumber = register.achievementnumber;
			loginUser.CollegeName = register.CollegeName;
			loginUser.target = register.target;
			loginUser.soundsize = register.soundsize;
			loginUser.maxphoto = register.maxphoto;
			loginUser.midphoto = register.midphoto;
			loginUser.birthdayString = register.birthdayString;
			Static.setRegister(getApplicationContext(), loginUser);
		}
	}

	/**
	 * 显示名片对话框
	 * 
	 * @param register
	 *            显示这个用户的名片 显示自己的话传自己的register
	 */
	private void showCardDialog(Register register) {
		try {
			if (cardDialog == null) {
				cardDialog = new CardDialog(GeRenKongJianActivity.this);
			}
			cardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					speakPlay.EndPlay();
					isClickMingPian = false;
				}
			});
			cardDialog.setMessage(register);
		} catch (Exception e) {
			if (cardDialog != null && cardDialog.isShowing()) {
				cardDialog.dismiss();
			}
			Toast.makeText(GeRenKongJianActivity.this, getText(R.string.个人名片拼命下载中), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Takes a View, as android:onClick handlers do. getUserInfo2 calls it with null to close the
	 * screen after a failed lookup.
	 */
	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	public void settings(View v) {

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	/**
	 * Removes this user's cached posts whose zhaduiid is -2. saveDB writes that value, so other
	 * rows stay.
	 */
	void deleteDB() {
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase sql = this.openOrCreateDatabase("EnglishSpeaking", SQLiteDatabase.OPEN_READWRITE, null);
			sql.execSQL("delete from t_weibo where userid=? and zhaduiid=-2", new Object[] { userId });
			sql.close();
		}
	}

	/**
	 * Loads up to 20 cached posts for userId, newest first by orderbytime. The first row hides the
	 * empty state, and each post gets its original attached through getOriginal. Type-2 posts are
	 * skipped, but dataTime still moves to the last row read. Java locks are reentrant, so
	 * getOriginal's own synchronized block does not wait on the lock held here.
	 */
	void getDB() {
		synchronized (DataBase.lockDataBase) {
			boolean isOne = true;
			SQLiteDatabase sql = this.openOrCreateDatabase("EnglishSpeaking", SQLiteDatabase.OPEN_READWRITE, null);
			Cursor c = DataBase.Select(sql, this, new String[] { userId + "" }, "select * from t_weibo where userid=? order by orderbytime desc limit 0,20");
			while (c.moveToNext()) {
				if (isOne) {
					weifabiao_handler.sendEmptyMessage(0);
				}
				isOne = false;
				WeiBoInfo weiBoinfo = new WeiBoInfo().BindData(c);
				getOriginal(weiBoinfo);
				if (weiBoinfo.WeiBoType != 2)

					data.add(weiBoinfo);
				dataTime = weiBoinfo.OrderByTime;
			}
			c.close();
			sql.close();
		}
	}

	void flushUI() {
		myAdapter.setData(data);
	}

	/**
	 * Shows the post count, redraws the header, and rewrites the cached header row after deleting
	 * all rows for this user.
	 */
	void flushDongtai() {
		tv_dongtaishu.setText(getNumber(head.getWeiBoCount()));
		head.setWeiBoCount(head.getWeiBoCount());
		refreshHeadHandler.sendEmptyMessage(0);
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase db = this.openOrCreateDatabase("EnglishSpeaking", SQLiteDatabase.OPEN_READWRITE, null);
			db.execSQL("DELETE FROM grkj_head where userid = ?", new Object[] { userId });
			DataBase.Replace(this, "grkj_head", GeRenHeadUtil.getGRHCV(head, this.getApplicationContext()));
			db.close();
		}
	}

	/**
	 * Loads the first page, with time set to 0, and replaces both the list and this user's -2
	 * cache rows with it. Playback stops before the request and again before the list changes,
	 * because the selected post may disappear.
	 */
	void flushData() {
		if (speakPlay != null) {
			speakPlay.EndPlay();
		}
		HashMap<String, Object> pam = new HashMap<String, Object>();
		pam.put("UserID", userId);
		pam.put("time", 0);
		HandlerEvent<WeiBoInfo[]> handler = new HandlerEvent<WeiBoInfo[]>() {

			@Override
			public void handleMessage(HttpResult<WeiBoInfo[]> result) {
				try {
					if (result.Result == 0) {
						if (speakPlay != null) {
							speakPlay.EndPlay();
						}
						data.clear();
						// dataTime ends on the last item's OrderByTime, whether or not that item
						// was skipped.
						for (WeiBoInfo info : result.Data) {
							dataTime = info.OrderByTime;
							if (info.WeiBoType != 2)

								data.add(info);
						}
						// Deleting first means posts removed on the server also leave the cache.
						deleteDB();
						saveDB(data);
						if (data.size() > 0) {
							weifabiao_handler.sendEmptyMessage(0);
						}
						myAdapter.setData(data);
					}
				} catch (Exception whatever) {
				}
				// Called outside the try, so the pull indicator stops on failure and on exceptions
				// as well.
				lv_grkj.onRefreshComplete();
				super.handleMessage(result);
			}
		};

		HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS + "Api/WeiBo/List", pam, handler, WeiBoInfo[].class);
	}

	/**
	 * Loads the page older than dataTime and appends it to both the list and the cache; type-2
	 * posts are skipped.
	 */
	void addData(final long time) {
		HashMap<String, Object> pam = new HashMap<String, Object>();
		pam.put("UserID", userId);
		pam.put("time", dataTime);
		HandlerEvent<WeiBoInfo[]> handler = new HandlerEvent<WeiBoInfo[]>() {
			@Override
			public void handleMessage(HttpResult<WeiBoInfo[]> result) {
				try {
					if (result.Result == 0) {
						// An empty page means there are no older posts: the footer pull is
						// disabled with PULL_FROM_START until a header pull sets BOTH again.
						if (result.Data.length > 0) {
							ArrayList<WeiBoInfo> _data = new ArrayList<WeiBoInfo>();
							for (WeiBoInfo info : result.Data) {
								dataTime = info.OrderByTime;
								if (info.WeiBoType != 2) {
									_data.add(info);
									data.add(info);
								}
							}
							saveDB(_data);
							myAdapter.setData(data);
							lv_grkj.onRefreshComplete();
						} else {
							lv_grkj.onRefreshComplete();
							lv_grkj.setMode(Mode.PULL_FROM_START);
							Toast.makeText(GeRenKongJianActivity.this, "到最底啦~", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
				}
				lv_grkj.onRefreshComplete();
				super.handleMessage(result);
			}
		};
		HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS + "Api/WeiBo/List", pam, handler, WeiBoInfo[].class);
	}

	/**
	 * Writes each post, and its original if it has one, to t_weibo with ZhaDuiID set to -2, in one
	 * transaction so a batch is stored together. Using replace means a post already cached is
	 * overwritten.
	 */
	void saveDB(ArrayList<WeiBoInfo> weiBoInfo) {
		SQLiteDatabase database = this.openOrCreateDatabase("EnglishSpeaking", SQLiteDatabase.OPEN_READWRITE, null);
		synchronized (DataBase.lockDataBase) {
			database.beginTransaction();
			for (WeiBoInfo w : weiBoInfo) {
				w.ZhaDuiID = -2;
				database.replace("t_weibo", null, w.getCursor());
				if (w.OriginalWeiBo != null) {
					w.OriginalWeiBo.ZhaDuiID = -2;
					database.replace("t_weibo", null, w.OriginalWeiBo.getCursor());
				}
			}
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}

	/**
	 * Attaches the cached original of a forwarded post, found by _id. When OriginalWeiBoID is 0 or
	 * no row exists, OriginalWeiBo is left unchanged.
	 */
	void getOriginal(WeiBoInfo weiBoInfo) {
		if (weiBoInfo.OriginalWeiBoID != 0) {
			synchronized (DataBase.lockDataBase) {
				SQLiteDatabase sql = this.openOrCreateDatabase("EnglishSpeaking", SQLiteDatabase.OPEN_READWRITE, null);
				Cursor c = DataBase.Select(sql, this, new String[] { weiBoInfo.OriginalWeiBoID + "" }, "select * from t_weibo where _id=?");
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
	 * Draws posts as WeiBoListCell rows. Each bind builds new listeners that capture the row's
	 * post and position, and all of them share the selection fields weiBoSound and soundKey.
	 */
	class MyAdapter extends BaseAdapter {
		ArrayList<WeiBoInfo> dataList = new ArrayList<WeiBoInfo>();

		public void setData(ArrayList<WeiBoInfo> data) {
			// Keeps the caller's list instead of copying it; later changes to that list show after
			// the next notify.
			this.dataList = data;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// The ListView hands the header offset to its own wrapper, so position indexes
			// dataList directly; deletePosition relies on this.
			final WeiBoInfo weiBoInfo = dataList.get(position);
			final WeiBoListCell cell;
			if (convertView == null) {
				// A recycled view is reused as a WeiBoListCell, so this list must only ever
				// receive cells made here.
				cell = new WeiBoListCell(GeRenKongJianActivity.this, null);
			} else {
				cell = (WeiBoListCell) convertView;
			}
			if (weiBoInfo != null) {
				WeiBoToolEvent playEvent = new WeiBoToolEvent() {
					@Override
					public void PlayEvent(Object obj) {
						String key = (String) obj;
						String head = key.split(":")[0];
						final String url = key.split("://")[1];
						final WeiBoInfo _weiBoInfo = weiBoInfo;
						// The tap is ignored if the Content has already moved to another state for
						// this key.
						if (_weiBoInfo.Content.contains(key)) {
							if (head.equals("sounddownload")) {

							} else if (head.equals("sound")) {
								if (speakPlay != null) {
									speakPlay.EndPlay(false);
								}
								if (weiBoSound != null) {
									weiBoSound.Content = weiBoSound.Content.replace("soundplay://" + soundKey, "sound://" + soundKey);
									if (weiBoSound.isPlay == 1) {
										weiBoSound.isPlay = 0;
									}
								}
								weiBoSound = _weiBoInfo;
								soundKey = url;
								final String fileName = WeiBoTool.getMD5String(url);
								if (FileHelper.existFile(Static.recordPath + fileName)) {
									_weiBoInfo.Content = _weiBoInfo.Content.replace(key, "soundplay://" + url);
									byte[] data = FileHelper.getData(Static.recordPath + fileName);
									if (speakPlay != null) {
										speakPlay.Play(data);
									}
								} else {
									_weiBoInfo.Content = _weiBoInfo.Content.replace(key, "sounddownload://" + url);
									// Runs on the main thread. A what of -1 (download failed)
									// returns the markup to idle. A what of 0 plays the clip only
									// if this post and URL are still selected; otherwise it goes
									// back to idle.
									final Handler handler = new Handler() {
										public void handleMessage(android.os.Message msg) {
											if (msg.what == -1) {
												weiBoInfo.Content = weiBoInfo.Content.replace("sounddownload://" + url, "sound://" + url);
												MyAdapter.this.notifyDataSetChanged();
											}
											if (msg.what == 0) {
												// soundKey was set to this very url object, so the
												// reference check passes only while no other clip
												// has been selected since.
												if (weiBoInfo == weiBoSound && url == soundKey) {
													byte[] data = msg.getData().getByteArray("Data");
													if (speakPlay != null) {
														speakPlay.Play(data);
													}
													weiBoInfo.Content = weiBoInfo.Content.replace("sounddownload://" + url, "soundplay://" + url);
													MyAdapter.this.notifyDataSetChanged();
												} else {
													weiBoInfo.Content = weiBoInfo.Content.replace("sounddownload://" + url, "sound://" + url);
													MyAdapter.this.notifyDataSetChanged();
												}
											}
											super.handleMessage(msg);
										};
									};
									new Thread(new Runnable() {
										@Override
										public void run() {
											byte[] data = SendPost.getPropelPicByte("http://" + url);
											if (data == null) {
												handler.sendEmptyMessage(-1);
											} else {
												FileHelper.saveData(Static.recordPath + fileName, data);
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
								MyAdapter.this.notifyDataSetChanged();
							} else if (head.equals("soundplay")) {
								if (weiBoSound != null) {
									if (url.equals(soundKey)) {
										weiBoSound.Content = weiBoSound.Content.replace("soundplay://" + url, "sound://" + url);
										if (weiBoSound.isPlay == 1) {
											weiBoSound.isPlay = 0;
										}
										weiBoSound = null;
										soundKey = null;
									}
									if (speakPlay != null) {
										speakPlay.EndPlay();
									}
									MyAdapter.this.notifyDataSetChanged();
								}
							}
						}
					}
				};
				// Same state machine as playEvent, but it acts on the forwarded original's
				// Content, and its download callback updates the original.
				WeiBoToolEvent playEventForwarded = new WeiBoToolEvent() {
					@Override
					public void PlayEvent(Object obj) {
						String key = ((String) obj);
						String head = key.split(":")[0];
						final String url = key.split("://")[1];
						final WeiBoInfo _weiBoInfo = weiBoInfo.OriginalWeiBo;
						if (_weiBoInfo.Content.contains(key)) {
							if (head.equals("sounddownload")) {
							} else if (head.equals("sound")) {
								if (speakPlay != null) {
									speakPlay.EndPlay(false);
								}
								if (weiBoSound != null) {
									weiBoSound.Content = weiBoSound.Content.replace("soundplay://" + soundKey, "sound://" + soundKey);
									if (weiBoSound.isPlay == 1) {
										weiBoSound.isPlay = 0;
									}
								}
								weiBoSound = _weiBoInfo;
								soundKey = url;
								final String fileName = WeiBoTool.getMD5String(url);
								if (FileHelper.existFile(Static.recordPath + fileName)) {
									_weiBoInfo.Content = _weiBoInfo.Content.replace(key, "soundplay://" + url);
									byte[] data = FileHelper.getData(Static.recordPath + fileName);
									if (speakPlay != null) {
										speakPlay.Play(data);
									}
								} else {
									_weiBoInfo.Content = _weiBoInfo.Content.replace(key, "sounddownload://" + url);
									final Handler handler = new Handler() {
										public void handleMessage(android.os.Message msg) {
											if (msg.what == -1) {
												_weiBoInfo.Content = _weiBoInfo.Content.replace("sounddownload://" + url, "sound://" + url);
												MyAdapter.this.notifyDataSetChanged();
											}
											if (msg.what == 0) {
												if (_weiBoInfo == weiBoSound && url == soundKey) {
													byte[] data = msg.getData().getByteArray("Data");
													if (speakPlay != null) {
														speakPlay.Play(data);
													}
													_weiBoInfo.Content = _weiBoInfo.Content.replace("sounddownload://" + url, "soundplay://" + url);
													MyAdapter.this.notifyDataSetChanged();
												} else {
													_weiBoInfo.Content = _weiBoInfo.Content.replace("sounddownload://" + url, "sound://" + url);
													MyAdapter.this.notifyDataSetChanged();
												}
											}
											super.handleMessage(msg);
										};
									};
									new Thread(new Runnable() {
										@Override
										public void run() {
											byte[] data = SendPost.getPropelPicByte("http://" + url);
											if (data == null) {
												handler.sendEmptyMessage(-1);
											} else {
												FileHelper.saveData(Static.recordPath + fileName, data);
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
								MyAdapter.this.notifyDataSetChanged();
							} else if (head.equals("soundplay")) {
								if (weiBoSound != null) {
									if (url.equals(soundKey)) {
										weiBoSound.Content = weiBoSound.Content.replace("soundplay://" + url, "sound://" + url);
										if (weiBoSound.isPlay == 1) {
											weiBoSound.isPlay = 0;
										}
										weiBoSound = null;
										soundKey = null;
									}
									if (speakPlay != null) {
										speakPlay.EndPlay();
									}
									MyAdapter.this.notifyDataSetChanged();
								}
							}
						}
					}
				};
				// Handles the post's own voice button. The state is kept in isPlay (0 idle, 1
				// playing, 2 downloading), not in markup, and the Sound URL is downloaded as is
				// with no scheme added. A tap while isPlay is 2 matches neither branch and does
				// nothing.
				OnClickListener soundClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						final WeiBoInfo _weiBoInfo = weiBoInfo;
						final String url = _weiBoInfo.Sound;
						if (_weiBoInfo.isPlay == 0) {
							if (speakPlay != null) {
								speakPlay.EndPlay(false);
							}
							if (weiBoSound != null) {
								weiBoSound.Content = weiBoSound.Content.replace("soundplay://" + soundKey, "sound://" + soundKey);
								if (weiBoSound.isPlay == 1) {
									weiBoSound.isPlay = 0;
								}
							}
							weiBoSound = _weiBoInfo;
							soundKey = _weiBoInfo.Sound;
							final String fileName = WeiBoTool.getMD5String(url);
							if (FileHelper.existFile(Static.recordPath + fileName)) {
								_weiBoInfo.isPlay = 1;
								byte[] data = FileHelper.getData(Static.recordPath + fileName);
								if (speakPlay != null) {
									speakPlay.Play(data);
								}
							} else {
								_weiBoInfo.isPlay = 2;
								final Handler handler = new Handler() {
									public void handleMessage(android.os.Message msg) {
										if (msg.what == -1) {
											weiBoInfo.isPlay = 0;
											MyAdapter.this.notifyDataSetChanged();
										}
										if (msg.what == 0) {
											if (weiBoInfo == weiBoSound && url == soundKey) {
												byte[] data = msg.getData().getByteArray("Data");
												if (speakPlay != null) {
													speakPlay.Play(data);
												}
												weiBoInfo.isPlay = 1;
												MyAdapter.this.notifyDataSetChanged();
											} else {
												weiBoInfo.isPlay = 0;
												MyAdapter.this.notifyDataSetChanged();
											}
										}
										super.handleMessage(msg);
									}

								};
								new Thread(new Runnable() {
									@Override
									public void run() {
										byte[] data = SendPost.getPropelPicByte(url);
										if (data == null) {
											handler.sendEmptyMessage(-1);
										} else {
											FileHelper.saveData(Static.recordPath + fileName, data);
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
							MyAdapter.this.notifyDataSetChanged();
						} else if (_weiBoInfo.isPlay == 1) {
							if (weiBoSound != null) {
								// Reference comparison: it matches only when soundKey still holds
								// this post's Sound object.
								if (soundKey == url) {
									if (weiBoSound.isPlay == 1) {
										weiBoSound.isPlay = 0;
									}
									weiBoSound = null;
									soundKey = null;
								}
								if (speakPlay != null) {
									speakPlay.EndPlay();
								}
								MyAdapter.this.notifyDataSetChanged();
							}
						}
					}
				};
				// Same logic as soundClick, applied to the forwarded original's Sound and isPlay.
				OnClickListener soundForwardedClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						final WeiBoInfo _weiBoInfo = weiBoInfo.OriginalWeiBo;
						final String url = _weiBoInfo.Sound;
						if (_weiBoInfo.isPlay == 0) {
							if (speakPlay != null) {
								speakPlay.EndPlay(false);
							}
							if (weiBoSound != null) {
								weiBoSound.Content = weiBoSound.Content.replace("soundplay://" + soundKey, "sound://" + soundKey);
								if (weiBoSound.isPlay == 1) {
									weiBoSound.isPlay = 0;
								}
							}
							weiBoSound = _weiBoInfo;
							soundKey = _weiBoInfo.Sound;
							final String fileName = WeiBoTool.getMD5String(url);
							if (FileHelper.existFile(Static.recordPath + fileName)) {
								_weiBoInfo.isPlay = 1;
								byte[] data = FileHelper.getData(Static.recordPath + fileName);
								if (speakPlay != null) {
									speakPlay.Play(data);
								}
							} else {
								_weiBoInfo.isPlay = 2;
								final Handler handler = new Handler() {
									public void handleMessage(android.os.Message msg) {
										if (msg.what == -1) {
											_weiBoInfo.isPlay = 0;
											MyAdapter.this.notifyDataSetChanged();
										}
										if (msg.what == 0) {
											if (_weiBoInfo == weiBoSound && url == soundKey) {
												byte[] data = msg.getData().getByteArray("Data");
												if (speakPlay != null) {
													speakPlay.Play(data);
												}
												_weiBoInfo.isPlay = 1;
												MyAdapter.this.notifyDataSetChanged();
											} else {
												_weiBoInfo.isPlay = 0;
												MyAdapter.this.notifyDataSetChanged();
											}
										}
										super.handleMessage(msg);
									}

								};
								new Thread(new Runnable() {
									@Override
									public void run() {
										byte[] data = SendPost.getPropelPicByte(url);
										if (data == null) {
											handler.sendEmptyMessage(-1);
										} else {
											FileHelper.saveData(Static.recordPath + fileName, data);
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
							MyAdapter.this.notifyDataSetChanged();
						} else if (_weiBoInfo.isPlay == 1) {
							if (weiBoSound != null) {
								if (soundKey == url) {
									if (weiBoSound.isPlay == 1) {
										weiBoSound.isPlay = 0;
									}
									weiBoSound = null;
									soundKey = null;
								}
								if (speakPlay != null) {
									speakPlay.EndPlay();
								}
								MyAdapter.this.notifyDataSetChanged();
							}
						}
					}
				};
				OnClickListener forwardedNumClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GeRenKongJianActivity.this, ActNewShare.class);
						// Records an analytics event for the forward tap.
						MobclickAgent.onEvent(GeRenKongJianActivity.this, "dt_3");
						intent.putExtra("isForwarded", true);
						if (weiBoInfo.OriginalWeiBoID != 0) 
						{
							intent.putExtra("zhaduiiidtypeee", weiBoInfo.ZhaDuiID);
							intent.putExtra("weiBoContent", weiBoInfo.Content);
							intent.putExtra("weiBoSound", weiBoInfo.Sound.equals("") ? "" : "　" + weiBoInfo.Sound.replace("http://", "sound://") + "　");
							intent.putExtra("weiBoNickName", "//@" + weiBoInfo.NickName + " ：");
							intent.putExtra("forwardedID", weiBoInfo.ID);
							intent.putExtra("forwardedPhoto", weiBoInfo.OriginalWeiBo.Photo);
							intent.putExtra("forwardedNickName", weiBoInfo.OriginalWeiBo.NickName);
							intent.putExtra("forwardedSex", weiBoInfo.OriginalWeiBo.Sex);
							intent.putExtra("forwardedContent", weiBoInfo.OriginalWeiBo.Content);
						} else {
							intent.putExtra("zhaduiiidtypeee", weiBoInfo.ZhaDuiID);
							intent.putExtra("weiBoContent", "");
							intent.putExtra("weiBoSound", "");
							intent.putExtra("weiBoNickName", "");
							intent.putExtra("forwardedID", weiBoInfo.ID);
							intent.putExtra("forwardedPhoto", weiBoInfo.Photo);
							intent.putExtra("forwardedNickName", weiBoInfo.NickName);
							intent.putExtra("forwardedContent", weiBoInfo.Content);
						}
						intent.putExtra("frommyspace", "frommyspace");
						startActivityForResult(intent, FORWARD_SUCCESS);
						overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
					}
				};
				cell.setTag(weiBoInfo);
				// The row is bound with this post's ID; the ImageTarget comes from the activity.
				cell.init(ImageTarget, weiBoInfo.ID);
				cell.setType(weiBoInfo.Type);
				if(weiBoInfo.WeiBoType==2){
					cell.setHuHuanBan(weiBoInfo.Comment);
				
				}
				// Content goes through WeiBoTool.Analyze: voice links call playEvent, and the
				// second event opens the detail screen. The praise count shown is Zan plus ZanWai.
				cell.setData(weiBoInfo.Photo, weiBoInfo.NickName, weiBoInfo.Sex, weiBoInfo.CreateTime, weiBoInfo.Images, weiBoInfo.SoundSize,
						Uri.parse(weiBoInfo.Sound), weiBoInfo.isPlay,
						WeiBoTool.Analyze(weiBoInfo.Content, GeRenKongJianActivity.this, playEvent, new WeiBoToolEvent() {
							@Override
							public void PlayEvent(Object obj) {
								if (weiBoInfo.WeiBoType == 2) {
								} else {
									if (weiBoInfo.WeiBoType == 4 || (weiBoInfo.OriginalWeiBo != null && weiBoInfo.OriginalWeiBo.WeiBoType == 4)) {
										startActivityForResult(new Intent(GeRenKongJianActivity.this, WeiBoDetailListWebActivity.class).putExtra(
												"WeiBoID", weiBoInfo.ID).putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID), DELETE_SUCCESS);
									} else {
										startActivityForResult(new Intent(GeRenKongJianActivity.this, WeiBoDetailListWebActivity.class).putExtra(
												"WeiBoID", weiBoInfo.ID).putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID), DELETE_SUCCESS);
									}
									// Records the tapped row so a RESULT_OK from the detail screen
									// removes this post.
									deletePosition = position;
									overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
								}
							}
						}, null), weiBoInfo.ZhuanFa, weiBoInfo.Comment, weiBoInfo.Zan + weiBoInfo.ZanWai, weiBoInfo.IsZan, isScroll,
						weiBoInfo.AddressNameSimple, weiBoInfo.Lat, weiBoInfo.Lng);
				// 获取大人的数据
				if (weiBoInfo.WeiBoType == 4) {
					// Type-4 posts show the first entry of the comma-separated Images and the
					// first CRLF-separated line of Content.
					cell.setDaRen(weiBoInfo.Images.split(",")[0], weiBoInfo.Content.split("\r\n")[0]);
				}
				cell.setOnClickSound(soundClick);
				
				cell.setOnClickMain(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (weiBoInfo.WeiBoType == 2) {
						} else {
							if (weiBoInfo.WeiBoType == 4 || (weiBoInfo.OriginalWeiBo != null && weiBoInfo.OriginalWeiBo.WeiBoType == 4)) {
								startActivityForResult(new Intent(GeRenKongJianActivity.this, WeiBoDetailListWebActivity.class).putExtra(
										"WeiBoID", weiBoInfo.ID).putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID), DELETE_SUCCESS);
							} else {
								startActivityForResult(new Intent(GeRenKongJianActivity.this, WeiBoDetailListWebActivity.class).putExtra(
										"WeiBoID", weiBoInfo.ID).putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID), DELETE_SUCCESS);
							}
							deletePosition = position;
							overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
						}
					}
				});
				if (weiBoInfo.OriginalWeiBo != null) {
					cell.setForwardedData("@" + weiBoInfo.OriginalWeiBo.NickName, weiBoInfo.OriginalWeiBo.Images, weiBoInfo.OriginalWeiBo.SoundSize,
							Uri.parse(weiBoInfo.OriginalWeiBo.Sound), weiBoInfo.OriginalWeiBo.isPlay,
							WeiBoTool.Analyze(weiBoInfo.OriginalWeiBo.Content, GeRenKongJianActivity.this, playEventForwarded,
									new WeiBoToolEvent() {
										@Override
										public void PlayEvent(Object obj) {
										}
									}, null), weiBoInfo.OriginalWeiBo.ID, isScroll);
					cell.setOnClickForwardedSound(soundForwardedClick);
					// A deleted original (IsDelete 1) gets a null listener, so the recycled cell
					// no longer opens a detail screen.
					if (weiBoInfo.OriginalWeiBo.IsDelete != 1) {
						cell.setOnClickForwardedLL(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (weiBoInfo.OriginalWeiBo.WeiBoType == 4) {
									startActivityForResult(new Intent(GeRenKongJianActivity.this, WeiBoDetailListWebActivity.class).putExtra("WeiBoID",
											weiBoInfo.OriginalWeiBo.ID).putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID), DELETE_SUCCESS);
								} else {
									startActivityForResult(new Intent(GeRenKongJianActivity.this, WeiBoDetailListWebActivity.class).putExtra("WeiBoID",
											weiBoInfo.OriginalWeiBo.ID).putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID), DELETE_SUCCESS);
								}
								overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
							}
						});
					} else {
						cell.setOnClickForwardedLL(null);
					}
					// 转发的大人获取要显示的信息（图和文字）
					if (weiBoInfo.OriginalWeiBo.WeiBoType == 4) {
						cell.setForwardedDaRen(weiBoInfo.OriginalWeiBo.Images.split(",")[0], weiBoInfo.OriginalWeiBo.Content.split("\r\n")[0]);
					}
				}
				// A post whose OrderByTime differs from its CreateTime gets the top marker.
				if (weiBoInfo.CreateTime != weiBoInfo.OrderByTime) {
					cell.showTop();
				}
				// The cell reports the new IsZan value. 1 adds one to Zan and any other value
				// takes one away, so the count stays right on the next redraw.
				cell.setOnEventPraise(new WeiBoListCellEvent() {
					@Override
					public void Break(Object obj) {
						weiBoInfo.IsZan = (Integer) obj;
						if ((Integer) obj == 1) {
							weiBoInfo.Zan++;
						} else {
							weiBoInfo.Zan--;
						}
					}
				});
				cell.setOnClickForwarded(forwardedNumClick);
			}
			return cell;
		}
	}

	/**
	 * Handles results from the new-share and forward screens (reload), the detail screen (remove a
	 * post) and the follower and following lists (refetch the profile).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == TONEWSHARE || requestCode == FORWARD_SUCCESS) && resultCode == RESULT_OK) {
			flushData();
		}
		if (requestCode == DELETE_SUCCESS && resultCode == RESULT_OK) {
			// The range check rejects the -2 "nothing pending" value and any index made stale by a
			// reload.
			if (deletePosition >= 0 && deletePosition < this.data.size()) {
				deleteDBByPosition(this.data.get(deletePosition).ID);
				this.data.remove(deletePosition);
				deletePosition = -2;
				// The post count drops by one, for example 12 to 11, and flushDongtai redraws the
				// header and caches the new count.
				head.setWeiBoCount(head.getWeiBoCount() - 1);
				flushUI();
				try {
					flushDongtai();
				} catch (Exception e) {
				}
			}
		}
		if (requestCode == TOFENSI_TOGUANZHU && resultCode == RESULT_OK) {
			getUserInfo();
		}
	}

	/**
	 * Deletes one cached post by its _id; exceptions are swallowed and the database is closed in
	 * finally.
	 */
	void deleteDBByPosition(long id) {
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase db = this.openOrCreateDatabase("EnglishSpeaking", SQLiteDatabase.OPEN_READWRITE, null);
			try {
				db.execSQL("delete from t_weibo where _id = ?", new Object[] { String.valueOf(id) });
			} catch (Exception e) {
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Splits a comma-separated image list, so "a,b" gives ["a", "b"]. Null or empty input returns
	 * an empty list.
	 */
	public ArrayList<String> getImageList(String image) {
		ArrayList<String> imageList = new ArrayList<String>();
		if (image == null || image.equals("")) {
			return imageList;
		}
		String[] images = image.split(",");
		for (String s : images) {
			imageList.add(s);
		}
		return imageList;
	}
}
