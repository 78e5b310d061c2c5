/*
 * Gets Weibo identity and profile data through the Umeng social SDK and hands it to a caller's
 * Handler as a Bundle with type 1. With isLogin true, it first runs OAuth. In login mode it then
 * uses any token found in the OAuth result, or fetches platform info if there is none; in bind
 * mode it always fetches platform info. With isLogin false, it fetches platform info directly.
 * Each success fills the shared fields and fires get_tokenHandler. handlerFailed hears only about
 * login and register failures, not bind failures or OAuth errors and cancels. addGuanZ is a
 * separate static call.
 */
package com.taldevo.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;
import java.util.Set;

public class Auto_sina_new {
	private String accesstoken = "";// 微博的accesstoken
	private String nickname = "";// 微博的nickname
	private String uid = "";// 微博的uid
	private int sex = 1;// 微博的sex 1男 2女
	private String photourl = "";// 微博的头像url
	private boolean islogin = true;// true 登录 false 注册或绑定
	/**
	 * Copies the fields as they are at dispatch time into a new Message for handler_, so every
	 * field must be set before sendEmptyMessage is called.
	 */
	private Handler get_tokenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle bundle = new Bundle();
			bundle.putString("openid", "");//微博请置空
			bundle.putString("uid", uid);//QQ微博请置空
			bundle.putString("accesstoken", accesstoken);
			bundle.putString("nickname", nickname);
			bundle.putInt("sex", sex);
			bundle.putInt("type", 1);//1微博 2QQ
			bundle.putString("photo", photourl);
			bundle.putBoolean("islogin", islogin);
			Message message = new Message();
			message.setData(bundle);
			handler_.sendMessage(message);
		}
	};
	private Handler handler_;

	/**
	 * 该构造函数是让用户授权之后 获取到token uid 昵称 性别 头像等信息，
	 * 通过回调Handler返回包含这些字段的Bundle
	 * @param context 
	 * @param handler
	 * @param mController
	 * @param isBind
	 * @param isLogin
	 * @param handlerFailed
	 */
	public Auto_sina_new(final Context context,final Handler handler,final  UMSocialService mController,final  boolean isBind,boolean isLogin,final  Handler handlerFailed) {
		this.handler_ = handler;
		// isLogin chooses between OAuth first (true) and a direct platform-info request (false).
		if(isLogin){
	       mController.doOauthVerify(context, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener(){

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// A result without a uid counts as failure; the else branch at the end decides
				// which handlers are told.
				if(value!=null && !TextUtils.isEmpty(value.getString("uid"))){
					if(!isBind){
						uid=value.getString("uid");
						islogin = true;
						// Tokens are tried in the order access_key, access_token, access_secret,
						// and the first non-empty one is sent at once. Nickname, sex and photo
						// then keep whatever they held, which is initially the field defaults.
						if(!TextUtils.isEmpty(value.getString("access_key"))){
							accesstoken = value.getString("access_key");
							get_tokenHandler.sendEmptyMessage(0);
						}else if(!TextUtils.isEmpty(value.getString("access_token"))){
							accesstoken = value.getString("access_token");
							get_tokenHandler.sendEmptyMessage(0);
						}else if(!TextUtils.isEmpty(value.getString("access_secret"))){
							accesstoken = value.getString("access_secret");
							get_tokenHandler.sendEmptyMessage(0);
						}else{
							// With no token in the OAuth result, the profile request supplies it;
							// the uid set above may be replaced by the profile's uid.
							mController.getPlatformInfo(context, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
									
									@Override
									public void onStart() {
										Toast.makeText(context,"微博授权登录中...",
												   Toast.LENGTH_SHORT).show();
										
										
									}
									
									@Override
									public void onComplete(int status, Map<String, Object> info) {
										// Only status 200 with a non-null map counts as success.
										// Keys are matched one at a time, and any key not listed
										// is ignored.
										if(status ==200 && info != null){
										    StringBuilder sb = new StringBuilder();
										    Set<String> keys = info.keySet();
										     for(String key : keys){
										          sb.append(key +"=" +info.get(key).toString()+ "\r\n");
										    	  if(key.equals("screen_name")){        //用户名
							    						nickname =  info.get(key).toString();
							    					}else if(key.equals("gender")){   //性别，1为男性，2为女性
							    						// gender must be numeric text such as "1" or "2";
							    						// other text makes Integer.valueOf throw
							    						// NumberFormatException, which ends this callback
							    						// before any handler is signalled.
							    						sex = Integer.valueOf(info.get(key).toString());
							    					}else if(key.equals("profile_image_url")){ //微博头像地址
							    						photourl = info.get(key).toString();
							    					}else if(key.equals("access_token")){ //授权token
							    						accesstoken = info.get(key).toString();
							    					}else if(key.equals("uid")){ //用户id
							    						uid = info.get(key).toString();
							    					}
										    	  }
										     get_tokenHandler.sendEmptyMessage(0);
										    }else{
											     Toast.makeText(context,"微博授权登录失败",
									 				   Toast.LENGTH_SHORT).show();
											     // A login failure is reported to handlerFailed as
											     // well as by toast.
											     handlerFailed.sendEmptyMessage(0);
										    }
									}
								});
						}}else{
						// Bind mode always fetches platform info, even when the OAuth result
						// carried a token.
						mController.getPlatformInfo(context, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {

							@Override
							public void onStart() {
								Toast.makeText(context,"微博授权绑定中...",
										   Toast.LENGTH_SHORT).show();
								
							}

							@Override
							public void onComplete(int status, Map<String, Object> info) {
								if(status ==200 && info != null){
								    StringBuilder sb = new StringBuilder();
								    Set<String> keys = info.keySet();
								     for(String key : keys){
								          sb.append(key +"=" +info.get(key).toString()+ "\r\n");
								    	  if(key.equals("screen_name")){        //用户名
				    						nickname =  info.get(key).toString();
				    					}else if(key.equals("gender")){   //性别，1为男性，2为女性
				    						sex = Integer.valueOf(info.get(key).toString());
				    					}else if(key.equals("profile_image_url")){ //微博头像地址
				    						photourl = info.get(key).toString();
				    					}else if(key.equals("access_token")){ //授权token
				    						accesstoken = info.get(key).toString();
				    					}else if(key.equals("uid")){ //用户id
				    						uid = info.get(key).toString();
				    					}
								    	  }
								    // Set only after a successful fetch, so the Bundle marks this
								    // as a bind rather than a login.
								    islogin = false;
								     get_tokenHandler.sendEmptyMessage(0);
							 	   }else{
							 		   // A bind failure only shows a toast; handlerFailed is not
							 		   // told.
							 		   Toast.makeText(context,"微博授权绑定失败",
									 				   Toast.LENGTH_SHORT).show();
							 	   }
							}
						});
					}
				}else{
					// With no uid, bind mode only shows a toast, while login mode also signals
					// handlerFailed.
					if(isBind)
						Toast.makeText(context,"微博授权绑定失败",
								   Toast.LENGTH_SHORT).show();
					 else{
						 Toast.makeText(context,"微博授权登录失败",
				 				   Toast.LENGTH_SHORT).show();
						 handlerFailed.sendEmptyMessage(0);
					 }
				}
			
			}

			// OAuth error, cancel and start send nothing to either handler.
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				
			}

			@Override
			public void onStart(SHARE_MEDIA platform) {
				
			}
	    	   
	       });
			
		
		}else{
			// Register path: it reads the profile without running OAuth first. On success it sends
			// islogin false; on failure it signals handlerFailed.
			mController.getPlatformInfo(context, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
				
				@Override
				public void onStart() {
					Toast.makeText(context,"微博授权注册中...",
							   Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onComplete(int status, Map<String, Object> info) {
					if(status ==200 && info != null){
					    StringBuilder sb = new StringBuilder();
					    Set<String> keys = info.keySet();
					     for(String key : keys){
					          sb.append(key +"=" +info.get(key).toString()+ "\r\n");
					    	  if(key.equals("screen_name")){        //用户名
	    						nickname =  info.get(key).toString();
	    					}else if(key.equals("gender")){   //性别，1为男性，2为女性
	    						sex = Integer.valueOf(info.get(key).toString());
	    					}else if(key.equals("profile_image_url")){ //微博头像地址
	    						photourl = info.get(key).toString();
	    					}else if(key.equals("access_token")){ //授权token
	    						accesstoken = info.get(key).toString();
	    					}else if(key.equals("uid")){ //用户id
	    						uid = info.get(key).toString();
	    					}
					    	  }
					     islogin = false;
					     get_tokenHandler.sendEmptyMessage(0);
				 	   }else{
				 		   Toast.makeText(context,"微博授权注册失败",
						 				   Toast.LENGTH_SHORT).show();
				 		  handlerFailed.sendEmptyMessage(0);
				 	   }
					
				}
			});}
		
			
			
	}

	/**
	 * Posts a follow request with a fixed uid and screen_name plus the given token; the request
	 * runs asynchronously, and its result, its error callback and any exception are all discarded.
	 */
	public static void addGuanZ(String _accesstoken){

		try {
			WeiboParameters _wp = new WeiboParameters();
			_wp.put("uid", "1234567890");
			_wp.put("screen_name","示例账号");
			_wp.put("access_token",_accesstoken);
			String _neturl = "https://api.weibo.com/2/friendships/create.json";
			AsyncWeiboRunner.requestAsync(_neturl, _wp, "POST",
					new RequestListener() {

				@Override
				public void onWeiboException(WeiboException arg0) {
				}
				@Override
				public void onComplete(String arg0) {
				}
			});
		} catch (Exception e) {

		}}
	
}
