/*
 * First step of password recovery. The number entered must pass isMobileNumber and Long.parseLong;
 * it is then posted as a long, with the fixed code 86, to FORGET_PASSWORD1. On success the screen
 * opens ActForgetPasSet with the number in the long "phone" extra and stays underneath. The static
 * activity field exposes the live instance so that ActForgetPasSet can close it after a successful
 * reset. Back and the left button both start ActLogin and finish.
 */
package com.taldevo.PhoneRegister;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.HashMap;

/**
 * 
 * 忘记密码 FORGET_PASSWORD1
 */
public class ActForgetPas extends ZuniActivity {
	/**
	 * Cleared in onDestroy only when it still points to this instance, so destroying an older
	 * instance cannot wipe a newer one's reference.
	 */
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isCancel = true;
		setContentView(R.layout.activity_forget_pas);
		activity = this;
		findViewById(R.id.leftbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActForgetPas.this, ActLogin.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.hor_back_in,
						R.anim.hor_back_out);
			}
		});

		etPhoneNum = (EditText) findViewById(R.id.et_num);
		btNext = (Button) findViewById(R.id.bt_getpas);
		btNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// Both checks must pass: "12345" passes, "1234" fails the length check, "12a45"
				// fails parsing, and a 20-digit number overflows long and also fails.
				String phoneText = etPhoneNum.getText().toString();
				Long phoneValue = null;
				try {
					phoneValue = Long.parseLong(phoneText);
				} catch (NumberFormatException e) {
				}
				if (!isMobileNumber(phoneText) || phoneValue == null) 
				{
					Toast.makeText(ActForgetPas.this, R.string.请输入5到20位的手机号_,
							Toast.LENGTH_SHORT).show();
				} else
				{
					final long phoneNum = phoneValue;
					// Disabled while the request is pending and re-enabled at the end of the
					// handler on every outcome.
					btNext.setEnabled(false);
					final ProgressDialog dialog = ProgressDialog.show(ActForgetPas.this, getString(R.string.发送),
							getString(R.string.发送中), true, true);
					HashMap<String, Object> map = new HashMap<String, Object>();
					dialog.show();
					map.put("phoneNumber", phoneNum);
					map.put("code", 86); 
					HandlerEvent<Object> handEv = new HandlerEvent<Object>() {
						@Override
						public void handleMessage(HttpResult<Object> result) 
						{
							super.handleMessage(result);
							// Dismissed first, before the outcome is checked.
							dialog.dismiss();
							if (result.Result == 0)
							{
								Toast.makeText(ActForgetPas.this, result.Message,
										Toast.LENGTH_SHORT).show();
								Intent it = new Intent(ActForgetPas.this,
										ActForgetPasSet.class);
								// Stored as a long because ActForgetPasSet reads it with
								// getLongExtra; a different type would make it read the default 0.
								it.putExtra("phone", phoneNum);
								startActivity(it);
								overridePendingTransition(R.anim.hor_in,
										R.anim.hor_out);
							} else 
							{
								Toast.makeText(ActForgetPas.this, result.Message,
										Toast.LENGTH_SHORT).show();
							}
							btNext.setEnabled(true);
						};
					};
					HttpClient.PostData(ActForgetPas.this.getApplicationContext(),
							HttpAddress.FORGET_PASSWORD1, map, handEv,
							Object.class);
				}
			}
		});
	}

	/** 手机号长度不少于5位时视为有效 */
	public static boolean isMobileNumber(String mobiles) 
	{
		// Any string of five or more characters passes, digits or not; a null argument throws
		// inside the try and yields false.
		boolean flag = false;
		try {
			if (mobiles.length()<5) 
			{
				flag = false;
			} else 
			{
				flag = true;
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	/**
	 * Starts a new ActLogin and finishes, rather than returning to whatever screen lies below.
	 */
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, ActLogin.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	EditText etPhoneNum;
	Button btNext;
}
