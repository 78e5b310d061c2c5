/*
 * Runs Weibo OAuth through the Umeng SDK and, once a uid comes back, fetches the user's friend
 * list, reporting to the caller's Handler. Success arrives as what 1 with the friends under
 * "friendlist" in the Bundle. A missing uid, a non-200 status, an OAuth error or a cancel each
 * arrive as an empty message with what 0.
 */
package com.taldevo.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.ArrayList;
import java.util.List;

public class Auto_weibo_friend {

	/**
	 * 获取微博的好友
	 * @param context 
	 * @param handler
	 * @param mController
	 */
	public Auto_weibo_friend(final Context context,
			final   Handler handler ,final UMSocialService mController) {
		mController.doOauthVerify(context, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener(){

			@Override
			public void onStart(SHARE_MEDIA platform) {
				
				
				
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				if(value!=null && !TextUtils.isEmpty(value.getString("uid"))){
					mController.getFriends(context,new SocializeListeners.FetchFriendsListener() {
			            
			            @Override
			            public void onStart() {
			            }
			            
			            @Override
			            public void onComplete(int status, List<UMFriend> friends) {
			            	if(status ==200){
			            		Bundle bundle = new Bundle();
  		 						// putParcelableArrayList takes an ArrayList, so the List is cast;
  		 						// any other List implementation would throw ClassCastException
  		 						// here.
  		 						bundle.putParcelableArrayList("friendlist", (ArrayList) friends);
  		        					
  		 						Message message = new Message();
  		 						message.setData(bundle);
  		 						// what 1 lets the receiver tell this result apart from the what 0
  		 						// failure messages.
  		 						message.what = 1;
  		 						handler.sendMessage(message);
			            	}else{
			            		handler.sendEmptyMessage(0);
			            	}
			            }
			        },SHARE_MEDIA.SINA);
				}else{
					handler.sendEmptyMessage(0);
				}
			
			}

			@Override
			public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onCancel(SHARE_MEDIA arg0) {
				handler.sendEmptyMessage(0);
			}
	    	   
	       });
			
		
	}

}
