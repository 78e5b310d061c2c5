/*
 * Collects free-text feedback and sends it to the server. Tapping submit rejects blank input with
 * a toast. Otherwise, if HttpClient.showLogin allows it, the keyboard is hidden, a progress dialog
 * is shown and the text is posted under the key content to HttpAddress.GIVE_SUGGEST. The
 * HandlerEvent callback closes the dialog, then leaves the screen on success or stays open with
 * the server's message on failure. The back button and the system back key both leave with the
 * same slide animation.
 */
package com.taldevo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.HashMap;

/**
 * 用户意见反馈页面
 */
public class FeedbackActivity extends ZuniActivity {
	View leftBtn;// 返回键
	Button rightBtn;// 提交按钮（右键）
	EditText etText;// 意见反馈输入控件
	ProgressDialog dialog;// 提示框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		rightBtn = (Button) findViewById(R.id.rightbtn);
		leftBtn = findViewById(R.id.leftbtn);
		etText = (EditText) findViewById(R.id.et_text);

		// The field is made focusable and focused 500 ms after onCreate has returned, not during
		// it.
		new Handler().postDelayed(new Runnable() {
			// 推迟获取焦点
			public void run() {
				etText.setFocusable(true);
				etText.setFocusableInTouchMode(true);
				etText.requestFocus();
			}
		}, 500);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hor_back_in,
						R.anim.hor_back_out);
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text made only of whitespace counts as empty, but the text posted below is the
				// untrimmed original; e.g. "  ok " passes this check and is sent with its spaces.
				if (etText.getText().toString().trim().equals("")) {
					Toast.makeText(FeedbackActivity.this,
							getText(R.string.意见不能为空), Toast.LENGTH_LONG).show();
					return;
				}
				// When showLogin returns false, nothing is sent and no progress dialog is shown.
				if (HttpClient.showLogin(getApplicationContext())) {
					KeyBoardCancle();
					dialog = ProgressDialog.show(FeedbackActivity.this,
							getResources().getString(R.string.wait),
							getResources().getString(R.string.im_word6), true,
							true);// 显示提示框
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("content", etText.getText().toString());
					HandlerEvent<Object> handev = new HandlerEvent<Object>() {
						@Override
						public void handleMessage(HttpResult<Object> result) {
							super.handleMessage(result);
							// 关闭提示框
							if (dialog != null && dialog.isShowing()
									&& !isFinishing()) {
								dialog.dismiss();
							}
							// Result 0 means success; any other value keeps the screen open so the
							// text can be edited and sent again.
							if (result.Result == 0) {
								// 提交成功
								Toast.makeText(FeedbackActivity.this,
										result.Message, Toast.LENGTH_LONG)
										.show();
								finish();
								overridePendingTransition(R.anim.hor_back_in,
										R.anim.hor_back_out);
							} else {
								// 提交失败
								Toast.makeText(FeedbackActivity.this,
										result.Message, Toast.LENGTH_LONG)
										.show();
							}
						}
					};
					HttpClient.PostData(getApplicationContext(),
							HttpAddress.GIVE_SUGGEST, map, handev, Object.class);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}
}
