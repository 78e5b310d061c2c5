/*
 * Login screen. It prefills the user name from the stored LastLogin, falling back to UserName, and
 * focuses that field with the keyboard after 300 ms. login() calls SocketTcpClient.AutoConnect,
 * checks that both fields are filled, shows the shared progress dialog and calls sendLoginPost,
 * which posts the name and hashed password to LOGIN. On success the handler stores the session
 * keys, the saved names and the register record, then finishes and requests the friend list. Back
 * dismisses a showing dialog and otherwise returns to ActLoginRegister.
 */
package com.taldevo.PhoneRegister;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.taldevo.socket.tcp.SocketTcpClient;

import java.util.HashMap;

/**
 * 
 * @类描述：登录
 */
@SuppressLint("HandlerLeak")
public class ActLogin extends ZuniActivity {
	private EditText userText, passText;
	/**
	 * Static, so it is shared across instances; login sets it, and the response handler or
	 * onBackPressed dismisses it.
	 */
	public static ProgressDialog dialog;
	// 登录用户名
	public String _username = "";
	// 登录密码
	public String _password = "";
	Button btLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isCancel = true;
		setContentView(R.layout.activity_register_login);

		findViewById(R.id.leftbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(com.taldevo.PhoneRegister.ActLogin.this,
						ActLoginRegister.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.hor_back_in,
						R.anim.hor_back_out);
			}
		});

		userText = (EditText) findViewById(R.id.username);
		// LastLogin takes priority, and UserName is read only when LastLogin is empty.
		String s = Static.getSpUser(getApplicationContext()).getString("LastLogin", "");
		if(s.equals(""))
			s = Static.getSpUser(getApplicationContext()).getString("UserName", "");
		if (!s.equals("")) {
			userText.setText(s);
			// Places the cursor after the prefilled name.
			userText.setSelection(s.length());
		}

		passText = (EditText) findViewById(R.id.password);
		btLogin = (Button) findViewById(R.id.bt_login);
		btLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				login();
			}
		});	 
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				userText.setFocusable(true);
		    	userText.setFocusableInTouchMode(true);
		    	userText.requestFocus();
		    	
				 InputMethodManager inputManager = 
				    	(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				    	inputManager.showSoftInput(userText,0);
				
			}
		}, 300);

	}
	

	/** 登陆 */
	public void login() {
		// Called before validation, so even a tap with empty fields triggers the connect attempt.
		SocketTcpClient.AutoConnect();	
		_username = this.userText.getText().toString();
		_password = this.passText.getText().toString();
		if (_username.equals("") || _password.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.la_word1),
					Toast.LENGTH_SHORT).show();
			return;
		}
		KeyBoardCancle();
		// When the activity is already finishing, neither the dialog nor the request is started.
		if (!isFinishing()) {
			dialog = ProgressDialog.show(this,
					getResources().getString(R.string.请稍候), getResources()
							.getString(R.string.正在登录), true);
			sendLoginPost();
		}

	}
	
	// 忘记密码
	public void bt_pas_forget(View v) {
		// Opens ActForgetPas and finishes this screen; ActForgetPas's back and left button start a
		// new ActLogin.
		Intent intent = new Intent();
		intent.setClass(this, ActForgetPas.class);
		startActivity(intent);
		overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
		finish();
	}

	/** 发送登陆请求 */
	public void sendLoginPost() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("LoginName", _username);
		// Only the hashed password is sent; ActForgetPasSet hashes the new password the same way.
		map.put("Password", CommonFunctions.getMD5String(_password));

		HandlerEvent<LoginResult> handEv = new HandlerEvent<LoginResult>() {
			@Override
			public void handleMessage(HttpResult<LoginResult> result) {
				super.handleMessage(result); 
				if (result.Result == 0) {
					// 登录成功
					HttpClient.LoginIn(getApplicationContext(),
							result.Data.LoginKey,
							result.Data.PushKey);
					Static.getSpUser(getApplicationContext()).edit().putString("UserName", 
							result.Data.LoginName).commit();
					Static.getSpUser(getApplicationContext()).edit().putString("LastLogin", 
							result.Data.LoginName).commit();
					Static.setRegister(getApplicationContext(),
							LoginResult.get(result.Data));
					// Session data is saved before this check, so only the toast and navigation
					// are skipped when the screen is already closing.
					if(isFinishing())
						return ;
					Toast.makeText(ActLogin.this, result.Message,
							Toast.LENGTH_LONG).show();
					finish();
					overridePendingTransition(R.anim.talk_back_in,
							R.anim.talk_back_out);
					MessageHelper.getFriendList();
				} else
				{
					Toast.makeText(ActLogin.this, result.Message,
							Toast.LENGTH_SHORT).show();
				}
				// Dismissed after a failure, or after a success that finished the screen.
				if (dialog != null && dialog.isShowing()) 
					dialog.dismiss(); 
			}
		};
		HttpClient.PostData(this.getApplicationContext(), HttpAddress.LOGIN,
				map, handEv, LoginResult.class);
	}

	public void onBackPressed() {
		// While the dialog is showing, back only dismisses it and the pending request still
		// completes.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		else {
			Intent intent = new Intent();
			intent.setClass(this, ActLoginRegister.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
		}
	}
}
