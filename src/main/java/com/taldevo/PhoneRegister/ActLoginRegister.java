/*
 * Offers a start screen for QQ or Weibo sign-in plus links to phone registration and password
 * login. A third-party sign-in yields an openid and access token that pass through
 * get_tokenHandler (QQ) or Auto_sina_new (Weibo) into handler_auto_info, which stores them in the
 * activity's fields. When the bundle's islogin flag is true it posts them to the authorize
 * endpoint; otherwise it opens the registration-details screen with them. A server Result of 103
 * fetches the profile again with islogin false, so the same handler then takes the registration
 * path. The static _dialog is shared by these callbacks, and the failure paths shown here clear it
 * through handler_failed.
 */
package com.taldevo.PhoneRegister;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.http.LoginResult;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Auto_sina_new;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import weibo.bean.RegisterSelia;

public class ActLoginRegister extends ZuniActivity {
	ImageView iv_Close;
	LinearLayout ll_Close;
	/**
	 * Static handle to the current instance; onDestroy sets it back to null.
	 */
	public static Activity activty;
	UMSocialService mController;
	/**
	 * Static so the listeners, handlers and onBackPressed all reach the one authorizing dialog;
	 * each path that dismisses it also nulls it.
	 */
	public static ProgressDialog _dialog;
	Tencent tencent;
	/**
	 * Selects the flow: true after ClickQQ, false after ClickWeiBo. onActivityResult, the 103
	 * retry and the QQ logout all branch on it.
	 */
	boolean isQQ = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom enter transition is applied only when the caller passes anim=true.
		if(getIntent().getBooleanExtra("anim", false))
			overridePendingTransition(R.anim.talk_in, R.anim.talk_out);
		super.onCreate(savedInstanceState);
		isCancel = true;
		setContentView(R.layout.activity_start_login_register);
		activty = this;
		
		iv_Close = (ImageView) findViewById(R.id.iv_close);
		iv_Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActLoginRegister.this.finish();
				ActLoginRegister.this
						.overridePendingTransition(R.anim.talk_back_in,
								R.anim.talk_back_out);
			}
		});

		mController = UMServiceFactory.getUMSocialService("com.umeng.login",
				RequestType.SOCIAL);

		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// Unread-message counters are zeroed whenever this screen is created.
		MessageHelper.commentNum = 0;
		MessageHelper.achievementNum = 0;
		MessageHelper.weiBoNum = 0;
		MessageHelper.weiBoAiTeNum = 0;
		MessageHelper.weiBoTopNum = 0;
		MessageHelper.weiBoNewNum = 0;
	}
	
	/**
	 * Dismisses and drops the shared dialog. The isFinishing check avoids touching the window of
	 * an activity that is closing.
	 */
	Handler handler_failed = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (_dialog != null && _dialog.isShowing() && !isFinishing()) {
				_dialog.dismiss();
				_dialog = null;
			}
		}
	};

	Handler handler_auto_info = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();

			openid = bundle.getString("openid");
			uid = bundle.getString("uid");
			accesstoken = bundle.getString("accesstoken");
			nickname = bundle.getString("nickname");
			sex = bundle.getInt("sex");
			photo = bundle.getString("photo");
			type = bundle.getInt("type");

			// With islogin true, a login with the token is tried first. With islogin false, the
			// server has already answered 103, so the collected profile goes to registration.
			if (bundle.getBoolean("islogin")) {
				if (!isFinishing()) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The dialog is non-cancelable (last argument false), so only the
							// result handler, handler_failed or the back key remove it.
							_dialog = ProgressDialog
									.show(ActLoginRegister.this,
											getResources().getString(
													R.string.请稍候),
											getResources().getString(
													R.string.授权中_), true,
											false);
							AuthorizeLoginOrRegister();
						}
					}, 100);

				}
			} else {
				if (_dialog != null && _dialog.isShowing() && !isFinishing()) {
					_dialog.dismiss();
					_dialog = null;
				}
				// RegisterSelia carries the third-party identity into ActPhoneRegisterInformation,
				// and isRegister=true marks the call as a registration.
				RegisterSelia re = new RegisterSelia();
				re.openid = openid;
				re.uid = uid;
				re.accesstoken = accesstoken;
				re.sex = sex;
				re.type = type;
				re.photo = photo;
				re.nickname = nickname;
				startActivity(new Intent(ActLoginRegister.this,
						ActPhoneRegisterInformation.class).putExtra(
						"isRegister", true).putExtra("RegisterSelia", re));
				overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
				// The QQ session is logged out once its data has been handed over; nothing is
				// cleared here for Weibo.
				if (tencent != null && isQQ) {
					tencent.logout(ActLoginRegister.this);
				}
			}
		}
	};
	
	/**
	 * Listener for the QQ user-info request made after a 103 result. It parses the profile into
	 * the qq* fields and then reruns get_tokenHandler, whose islogin flag is now false.
	 */
	public class BaseUIListener implements IUiListener {
		private boolean mIsCaneled;
		private Context mContext;
		private String mScope;

		public BaseUIListener(Context context) {
			mContext = context;
		}

		public BaseUIListener(Context context, String scope) {
			mContext = context;
			mScope = scope;
		}

		/**
		 * After cancel, later onComplete, onError and onCancel callbacks are ignored, and the
		 * dialog is cleared at once.
		 */
		public void cancel() {
			mIsCaneled = true;
			handler_failed.sendEmptyMessage(0);
		}

		@Override
		public void onComplete(Object o) {
			if (!mIsCaneled) {
				// The response is handed to mHandler so that parsing and the handler chain run on
				// the thread that built this listener.
				Message msg = mHandler.obtainMessage();
				msg.obj = o;
				mHandler.sendMessage(msg);
			}
		}

		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject response = (JSONObject) msg.obj;
				// Each field is read in its own try, because JSONObject.get throws on a missing
				// key. A missing key leaves only that field at its previous value. For example, a
				// response without gender keeps qqsex as it was, which is 1 by default.
				try {
					if (response.get("nickname") != null)
						qqnickname = response.get("nickname").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Female maps to 2, anything else to 1
				try {
					if (response.get("gender") != null
							&& response.get("gender").toString().equals("女"))
						qqsex = 2;
					else
						qqsex = 1;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (response.get("figureurl_qq_2") != null)
						qqphotourl = response.get("figureurl_qq_2").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				get_tokenHandler.sendEmptyMessage(0);
			}
		};

		@Override
		public void onError(UiError e) {
			if (!mIsCaneled) {
				Toast.makeText(mContext, R.string.QQ授权注册失败,
						Toast.LENGTH_SHORT).show();
				handler_failed.sendEmptyMessage(0);
			}
		}

		@Override
		public void onCancel() {
			if (!mIsCaneled) {
				Toast.makeText(mContext, R.string.QQ授权注册失败,
						Toast.LENGTH_SHORT).show();
				handler_failed.sendEmptyMessage(0);
			}
		}

		public Context getmContext() {
			return mContext;
		}

		public void setmContext(Context mContext) {
			this.mContext = mContext;
		}
	}

	private String openid;
	private String uid;
	private String accesstoken;
	private int type;
	private int sex;
	private String photo;
	private String nickname;

	/**
	 * Starts QQ login with scope all. On success the openid and token go through get_tokenHandler
	 * with islogin true, so a server login is tried first.
	 */
	public void ClickQQ(View v) {
		isQQ = true;
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		IUiListener listener = new IUiListener() {
			@Override
			public void onCancel() {
				handler_failed.sendEmptyMessage(0);
			}

			@Override
			public void onComplete(Object response) {
				JSONObject js = (JSONObject) response;
				try {
					qqopenid = (String) js.get("openid");
					// Set back to true because an earlier 103 round may have left it false.
					qqislogin = true;
					qqaccesstoken = (String) js.get("access_token");
					get_tokenHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ActLoginRegister.this, R.string.QQ授权失败,
							Toast.LENGTH_SHORT).show();
					handler_failed.sendEmptyMessage(0);
				}
			}

			@Override
			public void onError(UiError error) {
				Toast.makeText(ActLoginRegister.this, R.string.QQ授权登录失败,
						Toast.LENGTH_SHORT).show();
				handler_failed.sendEmptyMessage(0);
			}
		};
		tencent.login(this, "all", listener);
	}

	/**
	 * Values collected from QQ and copied into the bundle by get_tokenHandler.
	 */
	private String qqaccesstoken = "";
	private String qqnickname = "";
	private String qqopenid = "";
	private int qqsex = 1;
	private boolean qqislogin = true;
	private String qqphotourl = "";

	/**
	 * Converts the qq* fields into the same bundle format the Weibo path sends to
	 * handler_auto_info. For QQ, type is fixed at 2 and uid is empty.
	 */
	private Handler get_tokenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = new Bundle();
			bundle.putString("openid", qqopenid);
			bundle.putString("uid", "");
			bundle.putString("accesstoken", qqaccesstoken);
			bundle.putString("nickname", qqnickname);
			bundle.putInt("sex", qqsex);
			bundle.putInt("type", 2);
			bundle.putString("photo", qqphotourl);
			bundle.putBoolean("islogin", qqislogin);
			Message message = new Message();
			message.setData(bundle);
			handler_auto_info.sendMessage(message);
		}
	};

	public void ClickWeiBo(View v) {
		isQQ = false;
		// Weibo sign-in is delegated to Auto_sina_new, which is given handler_auto_info for
		// results and handler_failed for failures.
		new Auto_sina_new(ActLoginRegister.this, handler_auto_info,mController, false, true, handler_failed);
	}

	/**
	 * Both navigation links finish this screen after opening the next one.
	 */
	public void ClickRegister(View v) {
		Intent intent = new Intent();
		intent.setClass(ActLoginRegister.this, ActPhoneRegisterNum.class);
		startActivity(intent);
		overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
		ActLoginRegister.this.finish();
	}
	
	public void ClickLogin(View v) {
		Intent intent = new Intent();
		intent.setClass(ActLoginRegister.this, ActLogin.class);
		startActivity(intent);
		overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
		ActLoginRegister.this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activty = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the Umeng SSO handler registered in onCreate, and only in the
		// Weibo flow.
		if (!isQQ) {
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Static.recordTime = 0;
	}
	
	/**
	 * Posts openid, uid, accesstoken and type to the authorize endpoint. Result 0 signs the user
	 * in, 103 re-fetches the profile for registration, and any other code clears the dialog and
	 * shows the server message.
	 */
	public void AuthorizeLoginOrRegister() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("openid", openid);
		map.put("uid", uid);
		map.put("accesstoken", accesstoken);
		map.put("type", type);

		HandlerEvent<LoginResult> handEv = new HandlerEvent<LoginResult>() {
			@Override
			public void handleMessage(HttpResult<LoginResult> result) {
				super.handleMessage(result);
				if (result.Result == 0) {
					if (_dialog != null && _dialog.isShowing()
							&& !isFinishing()) {
						_dialog.dismiss();
						_dialog = null;
					}
					// The login keys are stored and the returned user is saved before the screen
					// closes; the friend list is requested afterwards.
					HttpClient.LoginIn(getApplicationContext(),result.Data.LoginKey, result.Data.PushKey);
					Static.setRegister(getApplicationContext(),LoginResult.get(result.Data));
					Toast.makeText(ActLoginRegister.this, result.Message,Toast.LENGTH_LONG).show();
					finish();
					MessageHelper.getFriendList();
					if (tencent != null && isQQ) {
						tencent.logout(ActLoginRegister.this);
					}
				} else if (result.Result == 103) {
					// Fetch the profile again and continue with registration
					if (isQQ) {
						UserInfo us = new UserInfo(ActLoginRegister.this,tencent.getQQToken());
						qqislogin = false;
						us.getUserInfo(new BaseUIListener(ActLoginRegister.this,"get_simple_userinfo"));
					}else{
						new Auto_sina_new(ActLoginRegister.this,handler_auto_info, mController, false, false, handler_failed);
					}
				} else {
					handler_failed.sendEmptyMessage(0);
					Toast.makeText(ActLoginRegister.this, result.Message,Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpClient.PostData(getApplicationContext(),HttpAddress.LOGIN_AUTHORIZE, map, handEv, LoginResult.class);
	}

	@Override
	public void onBackPressed() {
		// Back first closes a showing dialog and keeps the screen open; only a second press
		// leaves.
		if (_dialog != null && _dialog.isShowing()) {
			_dialog.dismiss();
			_dialog = null;
		} else {
			finish();
			overridePendingTransition(R.anim.talk_back_in, R.anim.talk_back_out);
		}
	}
}
