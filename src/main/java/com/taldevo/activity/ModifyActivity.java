/*
 * Serves two editing screens chosen by the Mode_type extra: 1 shows the username form and 2 the
 * password form, and each focuses its first field 300 ms later. A username change compares the
 * trimmed entry with the stored name and, when it differs, asks for confirmation in a Mydialog.
 * Confirming sets a flag that the dialog's dismiss listener reads to show a progress dialog and
 * build a HashTableXml ChangeLoginName request. A password change is validated locally, hashed
 * with MD5 and posted as a key/value pair to HttpAddress.REGISTER_UPDATE, and success returns
 * result code 4 to the caller.
 */
package com.taldevo.activity;

import SelmeTra.HashTableXml;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.common.CommonFunctions;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.HashMap;

import lky.activity.ActSetting;

public class ModifyActivity extends ZuniActivity {
	private EditText eidt_username;

	private Dialog dialog;
	private Register register;
	private boolean post = false;
	private HashTableXml _xml;
	private String after_username;
	private EditText edit_password;
	private EditText confirm_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isCancelTranslation = true;

		// The extras must be present; a Mode_type other than 1 or 2 leaves the activity with no
		// content view.
		Bundle bundle = getIntent().getExtras();
		register = Static.getRegister(getApplicationContext());
		int type = bundle.getInt("Mode_type");
		switch (type) {
		case 1:
			modify_username();
			break;
		case 2:
			modify_password();
			break;
		}

	}

	private void modify_username() {
		setContentView(R.layout.activity_modify_username);
		eidt_username = (EditText) findViewById(R.id.edit_username);
		// The field starts filled with the current username, which editIsOk compares against to
		// detect no change.
		eidt_username.setText(register.username);

		// The username form uses the same 300 ms delayed focus as the password form.
		new Handler().postDelayed(new Runnable() {
			// 推迟获取焦点
			public void run() {
				eidt_username.setFocusable(true);
				eidt_username.setFocusableInTouchMode(true);
				eidt_username.requestFocus();
			}
		}, 300);

	}

	private void modify_password() {
		setContentView(R.layout.activity_modify_password);

		edit_password = (EditText) findViewById(R.id.edit_password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		new Handler().postDelayed(new Runnable() {
			// 推迟获取焦点
			public void run() {
				edit_password.setFocusable(true);
				edit_password.setFocusableInTouchMode(true);
				edit_password.requestFocus();
			}
		}, 300);
	}

	public void editIsOk(View view) {
		// Reads the username field, so this handler applies only in mode 1.
		this.after_username = eidt_username.getText().toString().trim();
		// An unchanged name, after trimming, only gets an informational dialog with a single
		// button that closes it.
		if (after_username.equals(register.username)) {
			final Mydialog mydialog = new Mydialog(this);
			mydialog.setMyTitle(null);
			mydialog.setMyMessage(getResources().getString(R.string.你没有做任何修改));
			mydialog.setPositiveButton(null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mydialog.dismiss();
				}
			});
		} else {
			final Mydialog mydialog = new Mydialog(this);
			mydialog.setMyTitle(null);
			mydialog.setMyMessage(getResources().getString(R.string.账号只能设置一次_你确定要将其更改为) + after_username);
			mydialog.setPositiveButton(null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button only records the choice; the work happens in the dismiss
					// listener, so the progress dialog opens after the confirmation has closed.
					post = true;
					mydialog.dismiss();
				}
			});
			mydialog.setNegativeButton(null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the flag makes the dismiss listener do nothing.
					post = false;
					mydialog.dismiss();
				}
			});
			mydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (post) {
						// The outer class name is needed here because the listener's own parameter
						// is also named dialog.
						ModifyActivity.this.dialog = ProgressDialog.show(ModifyActivity.this,
								getResources().getString(R.string.请稍候),
								getResources().getString(R.string.更改中));
						_xml = new HashTableXml();
						_xml.setItem("CMD", "ChangeLoginName");
						_xml.setItem("NewLoginName", eidt_username.getText()
								.toString());
						_xml.setItem("UserID", register._id);
						// The flag is reset so a later dismissal does not set the request up
						// again.
						post = false;
					}
				}
			});
		}
	}

	public void eidtPasswordOk(View view) {
		final String password = edit_password.getText().toString();
		String confirmPassword = confirm_password.getText().toString();
		// The keyboard is hidden before any result dialog or progress dialog appears.
		KeyBoardCancle();
		// Checks run in order and stop at the first failure: empty, then a length outside 6 to 20
		// characters, then a mismatch; e.g. "abc12" has length 5 and gets the length message even
		// if the confirmation matches.
		if (password.equals("")) {
			final Mydialog mydialog = new Mydialog(this);
			mydialog.setMyTitle(null);
			mydialog.setMyMessage(getResources().getString(R.string.密码为空_请重新输入));
			mydialog.setPositiveButton(null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mydialog.dismiss();
				}
			});
		} else if (password.length() < 6 || password.length() > 20) {
			final Mydialog mydialog = new Mydialog(this);
			mydialog.setMyTitle(null);
			mydialog.setMyMessage(getResources().getString(R.string.密码的应该是6至20位英文或数字组合));
			mydialog.setPositiveButton(null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mydialog.dismiss();
				}
			});
		} else if (!password.equals(confirmPassword)) {
			final Mydialog mydialog = new Mydialog(this);
			mydialog.setMyTitle(null);
			mydialog.setMyMessage(getResources().getString(R.string.两次密码输入不一致));
			mydialog.setPositiveButton(null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mydialog.dismiss();
				}
			});
		} else {
			dialog = ProgressDialog.show(this, getResources().getString(
					R.string.请稍候), getResources().getString(R.string.更改中),
					true, true);// 显示提示框
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("key", "password");
			// Only the MD5 digest of the password is put in the request; the confirmation text is
			// used only for the local comparison.
			map.put("value", CommonFunctions.getMD5String(password));
			HandlerEvent<Object> handEv = new HandlerEvent<Object>() {
				@Override
				public void handleMessage(HttpResult<Object> result) {
					super.handleMessage(result);
					// 关闭提示框
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					 if (result.Result == 0) {
						Toast.makeText(ModifyActivity.this, result.Message,
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ModifyActivity.this,
								ActSetting.class);
						// On success the caller receives result code 4; on failure no result is
						// set and the screen stays open.
						ModifyActivity.this.setResult(4, intent);
						ModifyActivity.this.finish();
						overridePendingTransition(R.anim.hor_back_in,
								R.anim.hor_back_out);
					}else {
						Toast.makeText(ModifyActivity.this, result.Message,
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			HttpClient.PostData(getApplicationContext(),
					HttpAddress.REGISTER_UPDATE, map, handEv, Object.class);
		}
	}

	public void back(View view) {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}
}
