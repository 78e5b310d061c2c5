/*
 * Verifies the code sent for the phone number passed in the intent, with a 60-second countdown
 * gating the resend button. On success it takes one of two routes. When opened with isfrom=true,
 * it updates the stored account's mobile number and closes the number-entry screen. Otherwise it
 * forwards the phone and password to ActPhoneRegisterInformation to continue registration. Each
 * resend restarts the timer and posts the number to PHONE_REGISTER_NUM.
 */
package com.taldevo.PhoneRegister;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.common.CommonFunctions;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.HashMap;

public class ActPhoneRegisterCode extends ZuniActivity {
	private Button btTime, btNext;
	private TimeCount time;
	private EditText etCode, etPw;
	/**
	 * True when opened with extra isfrom; it switches the password, success and back behavior to
	 * the change-number flow.
	 */
	boolean isFromActSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancel = true;
		setContentView(R.layout.activity_register_phone_code);

		isFromActSetting = getIntent().getBooleanExtra("isfrom", false);
		btTime = (Button) findViewById(R.id.bt_code_resend);
		btNext = (Button) findViewById(R.id.bt_code_next);
		// The countdown starts on creation with resend disabled; TimeCount.onFinish re-enables the
		// button after 60 s.
		time = new TimeCount(60000, 1000);
		time.start();
		btTime.setEnabled(false);

		findViewById(R.id.leftbtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		etCode = (EditText) findViewById(R.id.et_code);
		etPw = (EditText) findViewById(R.id.et_newpassw);

		btNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires a non-empty code and a password of at least 6 characters; a 5-character
				// password only shows the error toast.
				if (etCode.getText().toString() != null
						&& !etCode.getText().toString().equals("")
						&& etPw.getText().toString() != null
						&& etPw.getText().toString().length() >= 6) {
					final ProgressDialog dialog = ProgressDialog.show(
							ActPhoneRegisterCode.this, getText(R.string.code_title),
							getText(R.string.code_content), true, true);
					dialog.show();
					HashMap<String, Object> map = new HashMap<>();
					// The phone falls back to 0 if the extra is missing. Code is the fixed 86 that
					// the resend request also sends.
					map.put("PhoneNumber", getIntent().getLongExtra("phone", 0));
					map.put("Code", 86);
					map.put("CheckCode", etCode.getText().toString());
					// Only the settings flow sends the password, as an MD5 hash. In registration
					// the plain text is passed on to the next screen instead.
					if (isFromActSetting) {
						map.put("password",
								CommonFunctions
										.getMD5String(etPw.getText().toString()));
					}
					HandlerEvent<String> handEv = new HandlerEvent<String>() {
						@Override
						public void handleMessage(HttpResult<String> result) {
							super.handleMessage(result);
							if (result.Result == 0) {
								Toast.makeText(ActPhoneRegisterCode.this,
										result.Message, Toast.LENGTH_SHORT)
										.show();

								if (isFromActSetting) {
									// The number-entry screen is finished through its static
									// reference if it is still open.
									if (ActPhoneRegisterNum.activity != null
											&& !ActPhoneRegisterNum.activity
													.isFinishing())
										ActPhoneRegisterNum.activity.finish();

									// The stored account keeps its other fields, and only its
									// mobile number is replaced with result.Data.
									Register register = Static
											.getRegister(getApplicationContext());
									register.moblenumber = result.Data;
									Static.setRegister(getApplicationContext(),
											register);

									finish();
									overridePendingTransition(
											R.anim.hor_back_in,
											R.anim.hor_back_out);
								} else {
									Intent it = new Intent(
											ActPhoneRegisterCode.this,
											ActPhoneRegisterInformation.class);
									it.putExtra("phone", getIntent()
											.getLongExtra("phone", 0));
									it.putExtra("password", etPw.getText()
											.toString());
									startActivity(it);
									finish();
									overridePendingTransition(R.anim.hor_in,
											R.anim.hor_out);
								}
							} else if (result.Result == 1) {
								Toast.makeText(ActPhoneRegisterCode.this,
										result.Message, Toast.LENGTH_SHORT)
										.show();
							} else if (result.Result == -100
									|| result.Result == -200) {
								Toast.makeText(ActPhoneRegisterCode.this,
										result.Message, Toast.LENGTH_SHORT)
										.show();
							}
							// Reached for every result code, including codes that show no toast,
							// so the dialog is always dismissed once a result arrives.
							dialog.dismiss();
							btNext.setEnabled(true);
						}
					};
					HttpClient.PostData(getApplicationContext(),
							HttpAddress.PHONE_REGISTER_CODE, map, handEv,
							String.class);
				} else {
					Toast.makeText(ActPhoneRegisterCode.this,
							R.string.验证码为空或密码不符合规则_, Toast.LENGTH_SHORT).show();
				}

			}
		});

		btTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled and the countdown restarted before the request, so a new
				// resend is blocked for another 60 s.
				btTime.setEnabled(false);
				time.start();

				HashMap<String, Object> map = new HashMap<>();
				map.put("PhoneNumber", getIntent().getLongExtra("phone", 0));
				map.put("Code", 86);

				HandlerEvent<Object> handEv = new HandlerEvent<Object>() {
					@Override
					public void handleMessage(HttpResult<Object> result) {
						super.handleMessage(result);
						if (result.Result == 0) {
							Toast.makeText(ActPhoneRegisterCode.this,
									result.Message, Toast.LENGTH_SHORT).show();
						} else if (result.Result == 1) {
							Toast.makeText(ActPhoneRegisterCode.this,
									result.Message, Toast.LENGTH_SHORT).show();
						} else if (result.Result == -100
								|| result.Result == -200) {
							Toast.makeText(ActPhoneRegisterCode.this,
									result.Message, Toast.LENGTH_SHORT).show();
						}
					}
				};
				HttpClient.PostData(getApplicationContext(),
						HttpAddress.PHONE_REGISTER_NUM, map, handEv,
						Object.class);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen refocuses the code field and reopens
		// the soft keyboard after 500 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				etCode.setFocusable(true);
				etCode.setFocusableInTouchMode(true);
				etCode.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etCode, 0);
			}
		}, 500);
	}

	/**
	 * onTick shows whole seconds left by integer division: 59800 ms gives (59), and 999 ms gives
	 * (0).
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btTime.setTextColor(Color.parseColor("#1caae7"));
			btTime.setText(R.string.重新发送);
			btTime.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btTime.setTextColor(Color.parseColor("#aaaaaa"));
			btTime.setText(getText(R.string.重新发送) + "("
					+ millisUntilFinished / 1000 + ")");
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelled so that no tick or finish callback touches the button after the activity is
		// destroyed.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// During registration, back reopens ActPhoneRegisterNum; in the settings flow it only
		// closes this screen.
		if (!isFromActSetting) {
			startActivity(new Intent(this, ActPhoneRegisterNum.class));
		}
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}
}
