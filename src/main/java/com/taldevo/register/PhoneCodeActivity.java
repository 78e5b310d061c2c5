/*
 * Verification-code screen for binding a phone number. A 60-second countdown hides the resend
 * button until it runs out. Bind sends an authorizeBind command over SocketTcpClient with the
 * code, Type 3 and the phone extra. On Result 0 it saves the number and UpdateTime, finishes
 * BindPhoneActivity and itself, and opens EnglishInfoActivity if a "code" extra was passed. Resend
 * restarts the countdown and sends SendMessage. The right button, which skips straight to
 * EnglishInfoActivity, is visible only when that "code" extra exists.
 */
package com.taldevo.register;

import SelmeTra.HashTableXml;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.EnglishInfoActivity;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.socket.tcp.SocketTcpClient;

public class PhoneCodeActivity extends ZuniActivity {
	private EditText etCode;
	private TextView tvTime;
	/**
	 * Countdown that switches between the timer text and the resend button; cancelled in
	 * onDestroy.
	 */
	private TimeCount time;
	private Button btTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancelTranslation = true;
		setContentView(R.layout.activity_phone_code);
		tvTime = (TextView) findViewById(R.id.code_time);
		btTime = (Button) findViewById(R.id.btn_code_resend);
		// 60000 ms in total, ticking every 1000 ms.
		time = new TimeCount(60000, 1000);
		time.start();
		// The "code" extra controls both the skip button here and the jump to EnglishInfoActivity
		// after a successful bind.
		if (getIntent().getStringExtra("code") == null) {
			findViewById(R.id.rightbtn).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rightbtn).setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.tvnum)).setText(getText(R.string.已经向)
				+ getIntent().getStringExtra("phone")
				+ getText(R.string.发送了验证短信));

		findViewById(R.id.leftbtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();

			}
		});

		findViewById(R.id.rightbtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PhoneCodeActivity.this,
						EnglishInfoActivity.class));
				finish();
				overridePendingTransition(R.anim.hor_in, R.anim.hor_out);

			}
		});

		etCode = (EditText) findViewById(R.id.et_bind);

		findViewById(R.id.bt_bind).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field shows a toast and sends nothing.
				if (etCode.getText().toString() == null
						|| etCode.getText().toString().equals("")) {
					Toast.makeText(PhoneCodeActivity.this,
							R.string.验证码不能为空, Toast.LENGTH_SHORT).show();
				} else {
					final ProgressDialog dialog = ProgressDialog.show(
							PhoneCodeActivity.this, getText(R.string.绑定),
							getText(R.string.正在绑定), true, true);
					HashTableXml xml = new HashTableXml();
					xml.setItem("CMD", "authorizeBind");
					xml.setItem("Key", etCode.getText().toString());
					// Type is sent as the integer 3, and AuthorizeNickName carries the phone
					// extra.
					xml.setItem("Type", 3);
					xml.setItem("AuthorizeNickName",
							getIntent().getStringExtra("phone"));
					SocketTcpClient.SendData(xml.GetByte(),
							new HandlerEvent(){
						public void handleMessage(Message msg) 
						{
							super.handleMessage(msg);
							Bundle b = msg.getData();
							byte[] data = b.getByteArray("Data");
							int type = b.getInt("Type");
							// A timeout and a connection error show the same toast; ReadOK parses
							// the reply, and other types are ignored. The dialog is dismissed
							// after any outcome.
							switch (type) {
							case SocketTcpClient.ConnectTimeOut:
								Toast.makeText(
										PhoneCodeActivity.this,
										R.string.网络连接失败请检查您的网络,
										Toast.LENGTH_SHORT).show();
								break;
							case SocketTcpClient.ReadOK:
								getDate(data, getIntent().getStringExtra(
										"phone"));
								break;
							case SocketTcpClient.ConnectError:
								Toast.makeText(
										PhoneCodeActivity.this,
										R.string.网络连接失败请检查您的网络,
										Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
							if (dialog != null)
								dialog.dismiss();
						}

							});
				}
			}
		});

		findViewById(R.id.btn_code_resend).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Restarting the countdown first hides the resend button until it runs out
						// again.
						time.start();
						HashTableXml xml = new HashTableXml();
						xml.setItem("CMD", "SendMessage");
						// A phone extra that is not a plain decimal number makes parseLong throw
						// before anything is sent.
						xml.setItem("PhoneNumber", Long
								.parseLong(getIntent().getStringExtra("phone")));
						SocketTcpClient.SendData(xml.GetByte(),
								new HandlerEvent(){

							public void handleMessage(Message msg) 
							{
								super.handleMessage(msg);
								Bundle b = msg.getData();
								byte[] data = b.getByteArray("Data");
								int type = b.getInt("Type");
								switch (type) {
								case SocketTcpClient.ConnectTimeOut:
									Toast.makeText(
											PhoneCodeActivity.this,
											R.string.网络连接失败请检查您的网络,
											Toast.LENGTH_SHORT).show();
									break;
								case SocketTcpClient.ReadOK:
									getCodeDate(data);
									break;
								case SocketTcpClient.ConnectError:
									Toast.makeText(
											PhoneCodeActivity.this,
											R.string.网络连接失败请检查您的网络,
											Toast.LENGTH_SHORT).show();
									break;
								default:
									break;
								}
							}
								});
					}
				});

	}

	/**
	 * Acts only on replies whose CMD is SendMessage: -1 means network failure, 0 means sent, 1, 2
	 * or 3 means too frequent, and -2 means the code has expired. Any other value shows nothing.
	 */
	public void getCodeDate(byte[] Data) {
		HashTableXml _xml = new HashTableXml(Data);
		if (((String) _xml.getItem("CMD")).equals("SendMessage")) {
			int _result = (Integer) _xml.getItem("Result");

			if (_result == -1) {
				Toast.makeText(this, R.string.网络连接失败请检查您的网络,
						Toast.LENGTH_SHORT).show();
			} else if (_result == 0) {
				Toast.makeText(this, R.string.验证码发送成功, Toast.LENGTH_SHORT)
						.show();
			} else if (_result == 2 || _result == 1 || _result == 3) {
				Toast.makeText(this, R.string.操作过于频繁_请稍后再试,
						Toast.LENGTH_SHORT).show();
			} else if (_result == -2) {
				Toast.makeText(this, R.string.验证码已失效, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Acts only on authorizeBind replies: 0 is success, 3 a wrong code, 1 a number already bound,
	 * 2 a phone already bound, 4 and -2 an expired code, and -1 a network failure.
	 */
	public void getDate(byte[] Data, String phone) {
		HashTableXml _xml = new HashTableXml(Data);
		if (((String) _xml.getItem("CMD")).equals("authorizeBind")) {
			int _result = (Integer) _xml.getItem("Result");

			if (_result == -1) {
				Toast.makeText(this, R.string.网络连接失败请检查您的网络,
						Toast.LENGTH_SHORT).show();
			} else if (_result == 0) {
				Toast.makeText(this, R.string.绑定成功, Toast.LENGTH_SHORT).show();
				Static.getRegister(this.getApplicationContext()).moblenumber = phone;
				// The reply's UpdateTime must be a Long for this cast to succeed.
				Static.getRegister(this.getApplicationContext()).updatetime = (Long) _xml
						.getItem("UpdateTime");
				// The in-memory register is updated first, its UpdateTime is copied into the user
				// preferences, and then setRegister is called with the same register object.
				Static.getSpUser(getApplicationContext())
						.edit()
						.putLong(
								"UpdateTime",
								Static.getRegister(getApplicationContext()).updatetime)
						.commit();
				Static.setRegister(getApplicationContext(),
						Static.getRegister(getApplicationContext()));
				if (getIntent().getStringExtra("code") != null)
					startActivity(new Intent(this, EnglishInfoActivity.class));
				// Also finishes the phone-entry screen, so back does not return there after
				// binding.
				if (BindPhoneActivity.activity != null) {
					BindPhoneActivity.activity.finish();
				}
				finish();
				overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			} else if (_result == 3) {
				Toast.makeText(this, R.string.绑定失败_请检查输入的验证码是否正确以再次绑定或重新获取验证码, Toast.LENGTH_SHORT)
						.show();
			} else if (_result == 1) {
				Toast.makeText(this, R.string.手机号已被绑定, Toast.LENGTH_SHORT)
						.show();
			} else if (_result == 2) {
				Toast.makeText(this, R.string.已绑定手机号, Toast.LENGTH_SHORT).show();
			} else if (_result == 4) {
				Toast.makeText(this, R.string.验证码已失效, Toast.LENGTH_SHORT).show();
			}
		
			 else if(_result==-2){
				Toast.makeText(this, R.string.验证码已失效, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);

	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from touching views after the activity is gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Each tick shows the remaining seconds and hides resend; when time runs out, the text hides
	 * and resend appears.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tvTime.setVisibility(View.GONE);
			btTime.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tvTime.setVisibility(View.VISIBLE);
			btTime.setVisibility(View.GONE);
			// Integer division truncates the seconds: 42300 ms left shows "42" followed by the
			// suffix string.
			tvTime.setText(millisUntilFinished / 1000 + ""
					+ getText(R.string.秒后可重新发送).toString());
		}
	}
}
