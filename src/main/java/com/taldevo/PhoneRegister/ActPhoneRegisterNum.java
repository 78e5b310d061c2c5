/*
 * The first step of phone registration or phone binding. The user types a number, which is checked
 * locally and then posted with country code 86 to the phone-register address. A zero result opens
 * ActPhoneRegisterCode, passing the number and the same isfrom flag. The isfrom extra also sets
 * the title and decides two things on leaving: whether ActLoginRegister is reopened, and whether
 * this screen finishes after a successful post.
 */
package com.taldevo.PhoneRegister;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.HashMap;

public class ActPhoneRegisterNum extends ZuniActivity {

	EditText etPhoneNum;
	Button btNext;
	/**
	 * Set from the isfrom extra. When true, the title reads 绑定手机号, and this screen stays open
	 * under the code screen after a successful post.
	 */
	boolean isFromActSetting;
	
	public static Activity activity;
	
	/**
	 * A static reference to the live screen. It is set here and cleared to null before this screen
	 * finishes on the plain-register path, and when this screen is destroyed.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancel=true;
		setContentView(R.layout.activity_register_phone_num);
		activity=this;
		isFromActSetting=getIntent().getBooleanExtra("isfrom",false);
		
		if(isFromActSetting){
			((TextView)findViewById(R.id.tv_phone_num)).setText(R.string.绑定手机号);
		}else{
			((TextView)findViewById(R.id.tv_phone_num)).setText(R.string.注册);
		}
		
		findViewById(R.id.leftbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Outside the binding flow, going back reopens ActLoginRegister and drops the
				// static reference before finishing. onBackPressed below does the same.
				if(isFromActSetting==false){
					activity=null;
					startActivity(new Intent(ActPhoneRegisterNum.this,ActLoginRegister.class));
				}
				finish();
				overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
			}
		});
		
		etPhoneNum=(EditText) findViewById(R.id.et_num);
		btNext=(Button) findViewById(R.id.bt_next);
		btNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果等于手机号验证通过
				String phoneText=etPhoneNum.getText().toString();
				// Stays null when the text does not parse as a long, for example when it is empty,
				// has letters or goes beyond 9223372036854775807. The check below then shows the
				// same toast as for a short number.
				Long phoneValue=null;
				try{
					phoneValue=Long.parseLong(phoneText);
				}catch(NumberFormatException e){
				}
				if(!isMobileNumber(phoneText) || phoneValue==null){
					Toast.makeText(ActPhoneRegisterNum.this, R.string.请输入5到20位的手机号_, Toast.LENGTH_SHORT).show();
				}else{
					// Parsing to long drops leading zeros, so typing 0012345 posts 12345 and
					// passes 12345 on.
					final long phoneNum=phoneValue;
					// Disabled until the server answers so that repeated taps cannot send a second
					// request. Every result branch re-enables it.
					btNext.setEnabled(false);
					final ProgressDialog dialog = ProgressDialog.show(ActPhoneRegisterNum.this, getString(R.string.phone_title), getString(R.string.phone_content), true, true);
					//注册验证参数
					HashMap<String, Object> map=new HashMap<String, Object>();
					dialog.show();
			    	//添加参数	手机号   区号（中国）86
			    	map.put("PhoneNumber", phoneNum);
			    	map.put("Code", 86);//86
			    	//获取返回参数
			    	HandlerEvent<Object> handEv=new HandlerEvent<Object>() {
						public void handleMessage(	HttpResult<Object> result) {
							super.handleMessage(result);
							// Only Result 0 moves on. The values 1, -100, -200 and any other value
							// just show the server message and leave the user here to edit the
							// number.
							if(result.Result==0){//注册成功开始跳转
								Toast.makeText(ActPhoneRegisterNum.this, result.Message, Toast.LENGTH_SHORT).show();
								Intent it=new Intent(ActPhoneRegisterNum.this, ActPhoneRegisterCode.class);
								// The number passed on is the value that was posted.
								it.putExtra("phone", phoneNum);
								it.putExtra("isfrom", isFromActSetting);
								startActivity(it);
								//关闭前页  不isFromActSetting的时候删除当前页面
								if(isFromActSetting==false){
									activity=null;
									finish();
								}
								overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
							}else if(result.Result==1){
								Toast.makeText(ActPhoneRegisterNum.this, result.Message, Toast.LENGTH_SHORT).show();
							}else if(result.Result==-100 || result.Result==-200){
								Toast.makeText(ActPhoneRegisterNum.this, result.Message, Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ActPhoneRegisterNum.this, result.Message, Toast.LENGTH_SHORT).show();
							}
							// Runs after every branch, including after finish() on success, so the
							// progress dialog is closed however the post turns out.
							dialog.dismiss();
							btNext.setEnabled(true);
						};
					};
					HttpClient.PostData(getApplicationContext(), HttpAddress.PHONE_REGISTER_NUM, map, handEv, Object.class);
				}
			}
		});
	}
	
	/**
     * 判断手机号是否正确
     * @param mobiles  手机号
     * @return true:正确，否则：false
     */
    public static boolean isMobileNumber(String mobiles){
    	// Only a minimum length of 5 is enforced here, with no upper bound or digit check. The
    	// parse in the click handler is what rejects non-numeric text. A null argument throws
    	// inside the try and yields false.
    	boolean flag = false;
    	try{
	        if(mobiles.length()<5){
	        	flag = false;
	        }else{
	        	flag = true;
	        }
    	}catch (Exception e) {
    		
		}
        return flag;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	//打开键盘
    	new Handler().postDelayed(new Runnable(){
            public void run() {
                InputMethodManager inputManager =
                    (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etPhoneNum, 0);
            }
        }, 500);
    }
    
    @Override
    public void onBackPressed() {
    	if(isFromActSetting==false){
			activity=null;
			startActivity(new Intent(ActPhoneRegisterNum.this,ActLoginRegister.class));
		}
    	finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Compared first so that a newer instance that has already replaced the static reference
    	// keeps it.
    	if(activity==this){
    		activity=null;
    	}
    }
}
