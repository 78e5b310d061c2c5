/*
 * First step of changing the bound phone number. The entered number is checked only for length,
 * then posted to CHANGE_MOBILEPHONE3 with code 86. A Result of 0 opens ActChangePhoneCode with the
 * number in the "phone" extra. The static activity field exposes the live instance so a later
 * screen can finish it. Back asks for confirmation through a Mydialog.
 */
package com.taldevo.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.PhoneRegister.ActChangePhoneCode;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.HashMap;

public class BindPhoneActivity extends ZuniActivity {
	/**点击确认跳到验证码界面**/
private EditText etPhone;
Button btNext;
/**
 * Set in onCreate; cleared when the user confirms leaving, or in onDestroy. PhoneCodeActivity
 * finishes it after a successful bind.
 */
public static  Activity activity;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	isCancelTranslation=true;
	setContentView(R.layout.activity_bind_phone);
	activity=this;
	findViewById(R.id.leftbtn).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			onBackPressed();
			
		}
	});
	etPhone=(EditText) findViewById(R.id.et_phone);
	btNext=(Button) findViewById(R.id.bt_send);
btNext.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {
		// The button is disabled while checking; an invalid number re-enables it at once, while a
		// valid one keeps it disabled until the server replies.
		findViewById(R.id.bt_send).setEnabled(false);
		if(!isMobileNumber(etPhone.getText().toString()))
		{
			Toast.makeText(BindPhoneActivity.this, R.string.手机号格式不正确, Toast.LENGTH_SHORT).show();
			findViewById(R.id.bt_send).setEnabled(true); 
		}
		else
		{
			final ProgressDialog dialog = ProgressDialog
					.show(BindPhoneActivity.this, getString(R.string.发送), getString(R.string.发送中),
							true, true);
			btNext.setEnabled(false);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("code", 86);
			map.put("phoneNumber", etPhone.getText().toString());
		HandlerEvent<Object> handEv=new  HandlerEvent<Object>()
		{
			@Override
			public void handleMessage(HttpResult<Object> result) {
				super.handleMessage(result);
				// Dismisses only a dialog that is still showing on a live activity, since the
				// reply can arrive after the user has left.
				if(dialog!=null&&dialog.isShowing()&&!isFinishing())
				{
					dialog.dismiss();
				}
				// The server's message is shown in both branches; only Result 0 moves on to the
				// code screen.
				if(result.Result==0)
				{
					Toast.makeText(BindPhoneActivity.this, result.Message, Toast.LENGTH_SHORT).show();
					Intent it=new Intent(BindPhoneActivity.this,ActChangePhoneCode.class);
								// The number is read again from the field when the reply arrives,
								// not from the value that was sent.
								it.putExtra("phone", etPhone.getText().toString());
								startActivity(it);
								overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
				}else{
					Toast.makeText(BindPhoneActivity.this, result.Message, Toast.LENGTH_SHORT).show();
				}
				btNext.setEnabled(true);
			}
		};
			HttpClient.PostData(getApplicationContext(), HttpAddress.CHANGE_MOBILEPHONE3, map, handEv, Object.class);
			
		}
		
	}
});
}

/**
 * Accepts any string of length 5 or more: "1234" gives false and "12345" gives true. Null throws
 * inside the try and yields false.
 */
public static  boolean isMobileNumber(String mobiles) {
	boolean flag=false;
	try {
		if(mobiles.length()<5){
			flag=false;	
		}else{
			flag=true;	
		}
	} catch (Exception e) {
		flag=false;	
	}
	return flag;
}
@Override
public void onBackPressed()
{
	// Without super, back only sets up the confirmation dialog. Confirming clears the static
	// reference and finishes with the back animation; cancelling dismisses the dialog.
	Mydialog mydialog = new Mydialog(this);
	mydialog.setMyTitle(getText(R.string.提示).toString());
	mydialog.setMyMessage(getText(R.string.确定放弃修改手机号码_).toString());
	final Mydialog md=mydialog;
	mydialog.setPositiveButton(getText(R.string.确定).toString(), new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity=null;
					finish();
					overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);

				}
			});
	mydialog.setNegativeButton(getText(R.string.取消).toString(), new OnClickListener() {

				@Override
				public void onClick(View v) {
					md.dismiss();

				}

			});
	
}
@Override
protected void onDestroy() {
	super.onDestroy();
	// Clears the static field only if it still points at this instance, so a newer instance's
	// reference is kept.
	if (activity == this && isFinishing()) {
		activity = null;
	}
}
}
