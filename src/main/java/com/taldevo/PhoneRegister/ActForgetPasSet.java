/*
 * Second step of password recovery. It takes the code and a new password, hashes the password, and
 * posts both with the "phone" long extra to FORGET_PASSWORD2. A successful response is a
 * LoginResult, which logs the user in: the keys go to HttpClient.LoginIn, LoginName is saved as
 * UserName and LastLogin, and the register record is stored. It then closes ActForgetPas and this
 * screen and requests the friend list. Resending posts the same number to FORGET_PASSWORD1, gated
 * by the same 60-second TimeCount pattern used by the change-phone screen.
 */
package com.taldevo.PhoneRegister;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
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
import com.taldevo.http.LoginResult;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.HashMap;

/**
 * 
 * 忘记密码输入验证码和新密码 FORGET_PASSWORD2
 * 
 */
public class ActForgetPasSet extends ZuniActivity {
	// 验证码
	private EditText etCode;
	// 重置密码
	private EditText etPw;
	// 发送
	private Button btTime;
	//发送申请
	private Button btNext;
	/**
	 * Started in onCreate and on each resend, and cancelled in onDestroy.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isCancel = true;
		setContentView(R.layout.activity_forget_pas_get);

		btTime = (Button) findViewById(R.id.bt_code_resend);
		btNext = (Button) findViewById(R.id.bt_code_next);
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
		etPw = (EditText) findViewById(R.id.et_newpassw);

		//验证验证码
		btNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requires a non-empty code and a password of at least 6 characters; for example
				// "12345" is rejected with a toast and no request is sent.
				if (etCode.getText().toString() != null
						&& !(etCode.getText().toString().equals(""))
						&& etPw.getText().toString() != null
						&& etPw.getText().toString().length() >= 6) {

					final ProgressDialog dialog = ProgressDialog.show(ActForgetPasSet.this, 
							ActForgetPasSet.this.getText(R.string.提示).toString(),
							ActForgetPasSet.this.getText(R.string.密码提交中_).toString(), true, true);
					dialog.show();
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Reads the long that ActForgetPas stored, defaulting to 0 when the extra is
					// absent.
					map.put("phoneNumber", getIntent().getLongExtra("phone", 0));
					map.put("code", 86);
					map.put("checkcode", etCode.getText().toString());
					// Hashed through CommonFunctions.getMD5String, the same way ActLogin hashes
					// its Password field, so the new password matches the normal login.
					map.put("password", CommonFunctions.getMD5String(etPw
							.getText().toString()));
					HandlerEvent<LoginResult> handEv = new HandlerEvent<LoginResult>() {
						@Override
						public void handleMessage(HttpResult<LoginResult> result) {
							super.handleMessage(result);
							dialog.dismiss();
							if (result.Result == 0) {
								Toast.makeText(ActForgetPasSet.this, result.Message,
										Toast.LENGTH_SHORT).show();
								// The login state is stored in the same order as ActLogin's
								// success path, so the next ActLogin prefills this LoginName.
								HttpClient.LoginIn(
										getApplicationContext(),
										result.Data.LoginKey,
										result.Data.PushKey);
								Static.getSpUser(getApplicationContext()).edit().putString("UserName", 
										result.Data.LoginName).commit();
								Static.getSpUser(getApplicationContext()).edit().putString("LastLogin", 
										result.Data.LoginName).commit();
								Static.setRegister(getApplicationContext(),
										LoginResult.get(result.Data));
								// The session data is already saved before this check, so a screen
								// closed mid-request still leaves the user logged in; only the
								// navigation is skipped.
								if(isFinishing())
									return ;
								// Uses the static reference ActForgetPas keeps, so that back from
								// here does not reveal the first recovery step.
								if(ActForgetPas.activity!=null&&!ActForgetPas.activity.isFinishing()){
									ActForgetPas.activity.finish();
								}
								finish();
								overridePendingTransition(R.anim.talk_back_in,
										R.anim.talk_back_out);
								MessageHelper.getFriendList();							
							} else 
							{
								Toast.makeText(ActForgetPasSet.this, result.Message,
										Toast.LENGTH_SHORT).show();
							}
							btNext.setEnabled(true);

						}
					};
					HttpClient.PostData(ActForgetPasSet.this.getApplicationContext(),
							HttpAddress.FORGET_PASSWORD2, map, handEv,
							LoginResult.class);
				} else {
					Toast.makeText(ActForgetPasSet.this, R.string.验证码为空或密码不符合规则_,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		//重新发送验证码
		btTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btTime.setEnabled(false);
				time.start();
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The resend request carries the same phone number and fixed code as the first
				// step.
				map.put("phoneNumber", getIntent().getLongExtra("phone", 0));
				map.put("code", 86);

				HandlerEvent<Object> handEv = new HandlerEvent<Object>() {
					@Override
					public void handleMessage(HttpResult<Object> result) {
						super.handleMessage(result);
						if (result.Result == 0) {
							Toast.makeText(ActForgetPasSet.this, result.Message,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ActForgetPasSet.this, result.Message,
									Toast.LENGTH_SHORT).show();
						}
					};
				};
				HttpClient.PostData(ActForgetPasSet.this.getApplicationContext(),
						HttpAddress.FORGET_PASSWORD1, map, handEv,
						Object.class);
			}
		});
	}

	protected void onResume() {
		super.onResume();
		
		// Posted with a 500 ms delay and run on every resume, so the code field regains focus and
		// the keyboard after returning to this screen.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				etCode.setFocusable(true);
		    	etCode.setFocusableInTouchMode(true);
		    	etCode.requestFocus();
		    	
				 InputMethodManager inputManager = 
				    	(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				    	inputManager.showSoftInput(etCode,0);
				
			}
		}, 500);
	}

	//复写返回键
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	@Override
	protected void onDestroy() {
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	// 发送验证码的时间监控
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 计时完毕时触发
			btTime.setTextColor(Color.parseColor("#1caae7"));
			// The label comes from a string resource here, and onTick appends the seconds to it.
			btTime.setText(R.string.重新发送);
			btTime.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 计时过程显示
			btTime.setTextColor(Color.parseColor("#aaaaaa"));
			// With 59,000 ms left the button shows the label followed by (59).
			btTime.setText(getText(R.string.重新发送)+ "(" + millisUntilFinished / 1000 + ")");
		}

	}

}
