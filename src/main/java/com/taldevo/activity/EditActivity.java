/*
 * Lets the user change their nickname: the screen is filled from the "title" and "nickname" intent
 * extras, editIsOk checks the edited text, and postMes sends it to the register-update address as
 * a key/value pair. The reply handler closes the progress dialog. On a zero result it saves the
 * new nickname into the locally kept register and closes the screen; otherwise it shows the server
 * message and lets the user retry. fName keeps the starting nickname, so unchanged input closes
 * the screen without a request.
 */
package com.taldevo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.common.CommonFunctions;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.HashMap;

/**
 * 昵称修改
 * 
 * */
public class EditActivity extends ZuniActivity {
	private ProgressDialog dialog;
	private EditText edittext;
	/**
	 * Text captured when saving is pressed; postMes and its reply handler both read it, so it must
	 * be set before postMes runs.
	 */
	private String edit_text;
	private Button rightbtn;
	/**
	 * Nickname as it was when the screen opened, used to skip the request when nothing has
	 * changed.
	 */
	private String fName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancelTranslation = true;
		setContentView(R.layout.activity_edit);
		String title = getIntent().getStringExtra("title");
		String nickname = getIntent().getStringExtra("nickname");
		edittext = (EditText) findViewById(R.id.edit);
		rightbtn = (Button) findViewById(R.id.rightbtn);
		rightbtn.setText(R.string.保存);
		View v = findViewById(R.id.all_view);
		// 加入软键盘关闭监听
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardCancle();
			}
		});
		edittext.setText(nickname);
		fName = nickname;
		// Puts the cursor after the last character of the passed nickname.
		edittext.setSelection(nickname.length());
		TextView txt_title = (TextView) findViewById(R.id.textView1);
		txt_title.setText(title);

		// Focus is requested 300 ms later, after the layout is shown, rather than directly in
		// onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				edittext.setFocusable(true);
				edittext.setFocusableInTouchMode(true);
				edittext.requestFocus();
			}
		}, 300);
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

	public void editIsOk(View view) {
		// The button is disabled first so repeated taps cannot start a second request; every path
		// that keeps the screen open turns it back on.
		rightbtn.setClickable(false);
		edit_text = edittext.getText().toString();
		// An unchanged name, e.g. "Tom" saved as "Tom", just leaves the screen, so no request is
		// sent.
		if (fName.equals(edit_text))
			onBackPressed();
		else if (edit_text.equals("")) {
			// 修改昵称时：输入错误
			Toast.makeText(this,
					getResources().getString(R.string.edita_word1),
					Toast.LENGTH_SHORT).show();
			rightbtn.setClickable(true);
		} else if (!CommonFunctions.isName(edit_text)) {
			Toast.makeText(this,
					getResources().getString(R.string.achi_word5),
					Toast.LENGTH_SHORT).show();
			rightbtn.setClickable(true);
		} else {
			KeyBoardCancle();
			// 显示进度条
			dialog = ProgressDialog.show(this,
					getResources().getString(R.string.wait),
					getResources().getString(R.string.ca_word), true, true);
			postMes();
		}

	}

	private void postMes() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The update endpoint takes a field name under "key" and its new value under "value".
		map.put("key", "nickname");
		map.put("value", edit_text);
		HandlerEvent<Object> handEv = new HandlerEvent<Object>() {
			public void handleMessage(com.taldevo.http.HttpResult<Object> result) {
				super.handleMessage(result);
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				// A Result of 0 is treated as success; any other value shows the server message
				// and re-enables saving.
				if (result.Result == 0) {
					Register register = Static
							.getRegister(getApplicationContext());
					Toast.makeText(EditActivity.this, result.Message,
							Toast.LENGTH_SHORT).show();
					// The nickname is written onto the register returned by this call, and then
					// the register fetched above is stored.
					Static.getRegister(getApplicationContext()).nickname = edit_text;
					Static.setRegister(getApplicationContext(), register);
					finish();
					overridePendingTransition(R.anim.hor_back_in,
							R.anim.hor_back_out);
				} else {
					Toast.makeText(EditActivity.this, result.Message,
							Toast.LENGTH_SHORT).show();
					rightbtn.setClickable(true);
				}
			};
		};
		HttpClient.PostData(getApplicationContext(),
				HttpAddress.REGISTER_UPDATE, map, handEv, Object.class);
	}

}
