/*
 * Verification-code screen for changing a bound phone number. The optional "phone" extra picks the
 * mode: when it is empty, requests go to CHANGE_MOBILEPHONE2 (submit) and CHANGE_MOBILEPHONE1
 * (resend); when it is set, they go to 4 and 3, and the number is added as phoneNumber. A
 * 60-second TimeCount starts at creation and on each resend, and it keeps the resend button
 * disabled while it runs. A successful submit either opens BindPhoneActivity or saves the returned
 * number into the stored register record and closes the open BindPhoneActivity.
 */
package com.taldevo.PhoneRegister;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.register.BindPhoneActivity;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.HashMap;

public class ActChangePhoneCode extends ZuniActivity {
	// 验证码
	private EditText etCode;
	// 发送
	private Button btTime;
	// 发送申请
	private Button btNext;
	/**
	 * Shared countdown that gates resending. It is restarted by the resend click and cancelled in
	 * onDestroy so its callbacks stop updating the button once the screen is gone.
	 */
	private TimeCount time;
	/**
	 * Normalised to an empty string below, so the later equals checks never meet null; empty
	 * versus non-empty selects the endpoint pair.
	 */
	String phone = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.isCancel = true;
		setContentView(R.layout.activity_change_phone_code);
		// A missing extra yields null rather than an exception, which is why the null check
		// follows as well.
		try {
			phone=getIntent().getStringExtra("phone");
			
		} catch (Exception e) {
			phone=""; 
		}

		if(phone== null){
			phone="";
		}
		
		btTime = (Button) findViewById(R.id.bt_code_resend);
		btNext = (Button) findViewById(R.id.bt_code_next);
		// 60000 ms total with 1000 ms ticks; with 42,300 ms left, onTick shows 42 because the
		// division by 1000 is integer division.
		time = new TimeCount(60000, 1000);
		time.start();
		btTime.setEnabled(false);
		
		findViewById(R.id.leftbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		etCode = (EditText) findViewById(R.id.et_code);
		
		//验证验证码
		btNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The non-empty test is what decides here; an empty code only shows a toast and
				// sends nothing.
				if (etCode.getText().toString() != null&& !(etCode.getText().toString().equals("")))
				{
					// Disabled until the response handler runs, so repeated taps cannot post the
					// same code twice.
					btNext.setEnabled(false);
					final ProgressDialog dialog = ProgressDialog.show(ActChangePhoneCode.this,
							ActChangePhoneCode.this.getText(R.string.解绑).toString(), ActChangePhoneCode.this.getText(	R.string.正在解绑中_).toString(), true, true);
					dialog.show();
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Fixed value 86 under a capitalised "Code" key, whereas the resend request
					// uses lowercase "code".
					map.put("Code", 86);
					if(!phone.equals(""))
					{
						map.put("phoneNumber", phone);
					}
					map.put("checkcode", etCode.getText().toString());
					 
					
					HandlerEvent<String> handEv = new HandlerEvent<String>() 
					{
						@Override
						public void handleMessage(HttpResult<String> result) 
						{
							super.handleMessage(result);
							// Result 0 is success; any other value only shows the server message.
							if(result.Result==0)
							{
								Toast.makeText(ActChangePhoneCode.this, result.Message, Toast.LENGTH_SHORT)
								.show();
								// With no phone number, the flow moves on to BindPhoneActivity,
								// and this screen finishes so that back does not return to it.
								if(phone.equals(""))
								{
									Intent it = new Intent(ActChangePhoneCode.this,
											BindPhoneActivity.class);
									startActivity(it);
									finish();
									overridePendingTransition(R.anim.hor_in,
											R.anim.hor_out);
								}
								else
								{
									// The register update and closing of this screen happen only
									// while BindPhoneActivity's static reference is set and not
									// finishing.
									if(BindPhoneActivity.activity!=null&&!BindPhoneActivity.activity.isFinishing())
									{
										BindPhoneActivity.activity.finish();
										Register reg=Static.getRegister(ActChangePhoneCode.this.getApplicationContext());
										reg.moblenumber=result.Data;
										Static.setRegister(ActChangePhoneCode.this.getApplicationContext(),reg);
										finish();
										overridePendingTransition(R.anim.hor_back_in,R.anim.hor_back_out);
									} 
									
								}

							}else
							{
								Toast.makeText(ActChangePhoneCode.this, result.Message, Toast.LENGTH_SHORT)
								.show();
							}
							// Reached on every outcome, so the dialog is closed and the button
							// re-enabled even after finish.
							dialog.dismiss();
							btNext.setEnabled(true);
						}
					};
					HttpClient.PostData(ActChangePhoneCode.this.getApplicationContext(),
							phone.equals("")?HttpAddress.CHANGE_MOBILEPHONE2:HttpAddress.CHANGE_MOBILEPHONE4,
							map, handEv,String.class );
				} else
				{
					Toast.makeText(ActChangePhoneCode.this, R.string.验证码为空_, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		//重新发送验证码
		btTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled and the timer restarted before the request is sent; only
				// onFinish enables the button again, about 60 seconds later.
				btTime.setEnabled(false);
				time.start();
				HashMap<String, Object> map = new HashMap<String, Object>(); 
				if(!phone.equals(""))
				{
					map.put("phoneNumber", phone);
				}
				map.put("code", 86);

				HandlerEvent<Object> handEv = new HandlerEvent<Object>() {
					@Override
					public void handleMessage(HttpResult<Object> result) {
						super.handleMessage(result);
						if (result.Result == 0) {
							Toast.makeText(ActChangePhoneCode.this, result.Message,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ActChangePhoneCode.this, result.Message,
									Toast.LENGTH_SHORT).show();
						}
					};
				};
				HttpClient.PostData(ActChangePhoneCode.this.getApplicationContext(),
						phone.equals("")?HttpAddress.CHANGE_MOBILEPHONE1:HttpAddress.CHANGE_MOBILEPHONE3, map, handEv,
						Object.class);
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	//复写返回键
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	// 发送验证码的时间监控
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Restores the active colour and label and re-enables resending.
		 */
		@Override
		public void onFinish() {
			// 计时完毕时触发
			btTime.setTextColor(Color.parseColor("#1caae7"));
			btTime.setText("重新发送");
			btTime.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 计时过程显示
			btTime.setTextColor(Color.parseColor("#aaaaaa"));
			btTime.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		}

	}

}
