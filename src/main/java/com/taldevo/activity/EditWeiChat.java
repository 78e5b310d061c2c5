/*
 * Lets the user change their WeChat number, starting from the value stored in the locally kept
 * register. editIsOk rejects empty or unchanged input with a toast. Otherwise it posts the new
 * value to the register-update address and, on a zero result, stores it in the register and closes
 * the screen. Leaving by the back key or the back view compares the field with the stored value,
 * and when they differ it builds a confirmation dialog before finishing.
 */
package com.taldevo.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.HashMap;

/**
 * 修改微信号
 *
 * */

public class EditWeiChat extends ZuniActivity {

	Dialog dialog;
	/**
	 * Set from the field by both editIsOk and back; the reply handler saves whatever it holds when
	 * the reply arrives.
	 */
	String weixinnumber;
	EditText edit_weixinchat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancelTranslation = true;
		setContentView(R.layout.editweichat);
		edit_weixinchat = (EditText) findViewById(R.id.edit_weixinchat);
		// Starts the field with the stored number so that unchanged input can be detected later.
		edit_weixinchat.setText(Static.getRegister(getApplicationContext()).weixinnumber);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				edit_weixinchat.setFocusable(true);
				edit_weixinchat.setFocusableInTouchMode(true);
				edit_weixinchat.requestFocus();
			}
		}, 300);
	}

	/**
	 * 提交修改获得的微信号
	 * */
	public void editIsOk(View v) {
		weixinnumber = edit_weixinchat.getText().toString();
		// Empty input shows a toast and sends nothing.
		if (weixinnumber == null || weixinnumber.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.微信号不能为空哟), Toast.LENGTH_SHORT).show();
		} else if (weixinnumber.equals(Static.getRegister(getApplicationContext()).weixinnumber.toString())) {
			Toast.makeText(this, getResources().getString(R.string.你的微信号未做任何修改), Toast.LENGTH_SHORT).show();
		} else {
			KeyBoardCancle();
			// The dialog can be cancelled, and the reply handler dismisses it whichever result
			// comes back.
			dialog = ProgressDialog.show(this, getResources().getString(R.string.请稍候), getResources().getString(R.string.正在修改中), true, true);
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Same key/value shape as the nickname update, with the field name "weixinnumber".
			map.put("key", "weixinnumber");
			map.put("value", weixinnumber);
			HandlerEvent<Object> handEv = new HandlerEvent<Object>() {
				public void handleMessage(com.taldevo.http.HttpResult<Object> result) {
					super.handleMessage(result);
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (result.Result == 0) {
						Toast.makeText(EditWeiChat.this, result.Message, Toast.LENGTH_SHORT).show();
						Register register = Static.getRegister(getApplicationContext());
						// The new number is copied into the register and saved only on success, so
						// a failed request leaves the stored value as it was.
						register.weixinnumber = weixinnumber;
						Static.setRegister(getApplicationContext(), register);
						finish();
						overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
					} else
						Toast.makeText(EditWeiChat.this, result.Message, Toast.LENGTH_SHORT).show();
				};
			};
			HttpClient.PostData(getApplicationContext(), HttpAddress.REGISTER_UPDATE, map, handEv, Object.class);
		}

	}

	public void back(View view) {
		KeyBoardCancle();
		weixinnumber = edit_weixinchat.getText().toString();
		// Any difference from the stored number, e.g. one extra digit typed, counts as unsaved.
		if (!weixinnumber.equals(Static.getRegister(getApplicationContext()).weixinnumber)) {
			final Mydialog mydialog = new Mydialog(this);
			mydialog.setMyTitle(getResources().getString(R.string.提示));
			mydialog.setMyMessage(getResources().getString(R.string.还未保存是否放弃));
			mydialog.setPositiveButton(getResources().getString(R.string.确定), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirming discards the edit and closes with the same back animation.
					EditWeiChat.this.finish();
					EditWeiChat.this.overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
				}
			});
			mydialog.setNegativeButton(getResources().getString(R.string.取消), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mydialog.dismiss();
				}
			});

		} else {
			finish();
			overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
		}

	}

	@Override
	public void onBackPressed() {
		// Routes the back key through back so it gets the same unsaved-changes check; the passed
		// View is not read.
		back(new View(this));
	}

}
