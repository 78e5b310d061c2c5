/*
 * Holds the opponent and session data for an online pairing match and drives the match lifecycle
 * through four server posts. downloadPeiDui asks for a partner for a scene and chapter; on success
 * it opens ActPVPModel and passes the received object as the Serializable extra "pvp".
 * downloadPeiDuiCancle, downloadPeiDuiFinish and downloadPeiDuiEnd post cancel, start and end
 * requests and report the outcome to an optional Handler as message 0 or 1. Each request goes
 * through HttpClient.PostData with the application context, while the callbacks use the caller's
 * context for toasts and navigation.
 */
package com.taldevo.QingJingTalk.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.QingJingTalk.activity.ActPVPModel;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.socket.tcp.HandlerEvent;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 在线匹对参数Model
 */
public class PVPModel implements Serializable {
	public static final long serialVersionUID = 2390000321L;

	/**
	 * 对方用户ID
	 */
	public String UserID;

	/**
	 * 对方用户昵称
	 */
	public String NickName;

	/**
	 * 对方头像
	 */
	public String Photo;

	/**
	 * 对方性别:0，未知1，男2女
	 */
	public int Sex;

	/**
	 * 口令
	 */
	public String Key;

	/**
	 * 语音
	 */
	public String sound;

	/**
	 * 对战ID
	 */
	public long peiduiid;

	/**
	 * 所属情景id
	 */
	public int qingjingid;

	/**
	 * 所属情景下的具体篇章ID
	 */
	public int pianzhangid;

	/**
	 * 角色 1：标识情境1，2：情境2
	 */
	public int Role;

	/**
	 * 开始匹对。
	 * Handler 返回1：匹对成功并打开对战页面，返回0：没有匹对数据。
	 * @param handler
	 */
	public static void downloadPeiDui(final Context context, int pid, int qid,
			final boolean isParent, final Handler handler) {
		// The server receives qid and pid; note that the method's parameter order is pid, then
		// qid.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("qid", qid);
		map.put("pid", pid);
		HandlerEvent<PVPModel> handlev = new HandlerEvent<PVPModel>() {
			@Override
			public void handleMessage(HttpResult<PVPModel> result) {
				super.handleMessage(result);
				// Result 0 with Data means a partner was found, and Result 0 without Data means
				// none was available. Any other Result only shows the server message and sends
				// nothing to handler.
				if (result.Result == 0) {
					if (result.Data != null) {
						// Unlike the other three methods, this one uses handler without a null
						// check, so callers must pass one.
						handler.sendEmptyMessage(1);

						// Analytics failures are swallowed so they cannot stop the match page from
						// opening.
						try {
							MobclickAgent.onEventEnd(context, "lky_5");
						} catch (Exception e) {
						}
						context.startActivity(new Intent(context,
								ActPVPModel.class).putExtra("pvp", result.Data));
						// context is cast to Activity, so this method needs an Activity context.
						// With isParent set, the transition is applied to the parent activity, as
						// when this page is hosted inside another one.
						if (isParent)
							((Activity) context).getParent()
									.overridePendingTransition(
											R.anim.hor_in,
											R.anim.hor_out);
						else
							((Activity) context).overridePendingTransition(
									R.anim.hor_in, R.anim.hor_out);
					} else {
						handler.sendEmptyMessage(0);
						Toast.makeText(context, result.Message,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, result.Message, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		HttpClient.PostData(context.getApplicationContext(),
				HttpAddress.QINGJING_PEIDUI, map, handlev, PVPModel.class);
	}

	/**
	 * 提交，取消匹对。
	 * 返回0：取消成功。
	 * 返回1：失败。
	 * */
	public static void downloadPeiDuiCancle(final Context context,
			final Handler handler) {
		// The cancel request carries no parameters.
		HashMap<String, Object> map = new HashMap<String, Object>();
		HandlerEvent<Object> handlev = new HandlerEvent<Object>() {
			@Override
			public void handleMessage(HttpResult<Object> result) {
				super.handleMessage(result);
				if (result.Result == 0) {
					// Only a successful cancel shows the server message; a failure is reported to
					// handler alone.
					Toast.makeText(context, result.Message, Toast.LENGTH_SHORT)
							.show();
					if (handler != null)
						handler.sendEmptyMessage(0);
				} else {
					if (handler != null)
						handler.sendEmptyMessage(1);
				}
			}
		};
		HttpClient.PostData(context.getApplicationContext(),
				HttpAddress.QINGJING_PEIDUI_CANCLE, map, handlev, Object.class);
	}

	/**
	 * 提交。对战开始。
	 * 
	 * @param handler 0：
	 *            成功， 1： 失败
	 * */
	public static void downloadPeiDuiFinish(final Context context,
			long peiduiid, final Handler handler) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The pairing id identifies which match is starting.
		map.put("peiduiid", peiduiid);
		HandlerEvent<Object> handlev = new HandlerEvent<Object>() {
			@Override
			public void handleMessage(HttpResult<Object> result) {
				super.handleMessage(result);
				if (result.Result == 0) {
					if (handler != null)
						handler.sendEmptyMessage(0);
				} else {
					if (handler != null)
						handler.sendEmptyMessage(1);
				}
			}
		};
		HttpClient.PostData(context.getApplicationContext(),
				HttpAddress.QINGJING_PEIDUI_FINISH, map, handlev, Object.class);
	}

	/**
	 * 提交。对战结束，取消配对。
	 * 
	 * @param handler 0：
	 *            成功， 1： 失败
	 * */
	public static void downloadPeiDuiEnd(final Context context, String userid,
			final Handler handler) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Ending is keyed by user id rather than by pairing id.
		map.put("userid", userid);
		HandlerEvent<Object> handlev = new HandlerEvent<Object>() {
			@Override
			public void handleMessage(HttpResult<Object> result) {
				super.handleMessage(result);
				if (result.Result == 0) {
					if (handler != null)
						handler.sendEmptyMessage(0);
				} else {
					if (handler != null)
						handler.sendEmptyMessage(1);
				}
			}
		};
		HttpClient.PostData(context.getApplicationContext(),
				HttpAddress.QINGJING_PEIDUI_END, map, handlev, Object.class);
	}

}
