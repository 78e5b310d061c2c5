/*
 * Runs QQ authorization through the Tencent SDK and hands the result to a caller's Handler as a
 * Bundle. The constructor starts login; on success it keeps the openid and access token and asks
 * for the user's profile through BaseUIListener. BaseUIListener's internal handler writes
 * nickname, sex and photo into the outer object's fields and then triggers get_tokenHandler, which
 * packs every field, with type 2, into a new message for handler_. On any error or cancel the
 * caller's handler receives no message; at most a toast is shown.
 */
package com.taldevo.model;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class Auto_QQ_new {
	private String accesstoken = "";// QQ的accesstoken
	private String nickname = "";// QQ昵称
	private String openid = "";// QQ的openid
	private int sex = 1;// 1男 2女
	private boolean islogin = true;
	private String photourl = "";// 头像url
	/**
	 * Builds a fresh Message instead of forwarding msg, because msg is recycled once this dispatch
	 * returns.
	 */
	private Handler get_tokenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle bundle = new Bundle();
			bundle.putString("openid", openid);//微博请置空
			bundle.putString("uid", "");//QQ微博请置空
			bundle.putString("accesstoken", accesstoken);
			bundle.putString("nickname", nickname);
			bundle.putInt("sex", sex);
			bundle.putInt("type", 2);//1微博 2QQ
			bundle.putString("photo", photourl);
			bundle.putBoolean("islogin", islogin);
			Message message = new Message();
			message.setData(bundle);
			handler_.sendMessage(message);
		}
	};
	private Handler handler_;

	/**
	 * 该构造函数是让用户授权之后 获取到 openid、accesstoken、昵称、性别和头像等信息，
	 * 通过回调Handler返回包含这些字段的Bundle
	 * @param context  启动授权的Activity的Context
	 * @param handler 回调的Handler（将获取到的参数返回给调用界面）
	 * @param _tencent
	 */
	public Auto_QQ_new(final Context context,
			Handler handler, final Tencent _tencent) {
		this.handler_ = handler;

		// 该listener专门用来接收获取openid和accesstoken的授权回调，并做相应处理。
		IUiListener listener = new IUiListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete(Object arg0) {
				JSONObject js = (JSONObject) arg0;
				try {
					openid = (String) js.get("openid");
					accesstoken = (String) js.get("access_token");
					// This is set before the profile request starts, so every Bundle this class
					// sends carries islogin false.
					islogin = false;
					// UserInfo is built from the SDK's current token, which is read before the
					// logout call below.
					UserInfo us = new UserInfo(context, _tencent.getQQToken());
					us.getUserInfo(new BaseUIListener(context, "get_simple_userinfo",get_tokenHandler));
						
					_tencent.logout(context);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "QQ授权绑定失败", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(UiError arg0) {
				Toast.makeText(context, "QQ授权绑定失败", Toast.LENGTH_SHORT).show();
			}
		};
		_tencent.login((Activity) context, "all", listener);// 该login(...)方法用来请求授权
	}
	
	/**
	 * Forwards the profile response to mHandler unless cancel() was called first; after cancel,
	 * results and errors are dropped without a toast.
	 */
	public class BaseUIListener implements IUiListener {
		private Context mContext;
		private String mScope;
		private boolean mIsCaneled;

		public BaseUIListener(Context context) {
			mContext = context;
		}

		public BaseUIListener(Context context, String scope,Handler handler) {
			mContext = context;
			mScope = scope;
		}

		public void cancel() {
			mIsCaneled = true;
		}

		@Override
		public void onComplete(Object response) {
			if (!mIsCaneled) {
				// Posting through mHandler moves the parsing onto the Looper of the thread that
				// created this listener.
				Message msg = mHandler.obtainMessage();
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onError(com.tencent.tauth.UiError e) {
			if (!mIsCaneled) {
				Toast.makeText(mContext, "QQ授权绑定失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancel() {
			if (!mIsCaneled) {
				Toast.makeText(mContext, "QQ授权绑定失败", Toast.LENGTH_SHORT).show();
			}
		}

		public Context getmContext() {
			return mContext;
		}

		public void setmContext(Context mContext) {
			this.mContext = mContext;
		}

		
		
		// 解析用户信息，再通过get_tokenHandler回传结果
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each field has its own try block. A missing key makes get throw JSONException,
				// which leaves only that field at its previous value while the others are still
				// read.
				JSONObject response = (JSONObject) msg.obj;
				
				 try {  
					 if(response.get("nickname")!=null)
				       nickname = response.get("nickname").toString();  
				 } catch (JSONException e) {  
					 e.printStackTrace();  
				 } 
				 
				 try {  
					 // Gender text "女" gives 2 and any other value gives 1; if the key is absent,
					 // sex keeps its default of 1.
					 if(response.get("gender")!=null && response.get("gender").toString().equals("女"))
						 sex = 2;  
					 else  
						 sex = 1;  
				 } catch (JSONException e) {  
					 e.printStackTrace();  
				 } 
				 
				 try {  
					 if(response.get("figureurl_2")!=null)
						 photourl = response.get("figureurl_2").toString(); 
				 } catch (JSONException e) {  
					 e.printStackTrace();  
				 }  
				 
				 // Runs even when every field failed, so the caller still gets openid and token,
				 // with the profile fields at their defaults.
				 get_tokenHandler.sendEmptyMessage(0);
			}
		};
	}
}
