/*
 * Previews the static photo Bitmap, which a caller must set before starting this screen; with
 * photo null the screen finishes at once. The OK button turns the Bitmap into bytes with
 * ImageUtils.getBytes. It then either leaves the bytes in Static.maxBytes for the calling screen,
 * or, with class_type Editing, uploads them through postPhoto and saves the returned photo value
 * into the stored Register. onDestroy recycles photo and clears it once the screen finishes.
 */
package com.taldevo.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.HashMap;

import weibo.ImageUtils;

/**
 * Shows the photo picked for the head picture, handed in through photo. Confirming hands its bytes
 * on in Static.maxBytes; with the extra class_type "Editing" it uploads them as the user's new
 * photo instead.
 */
public class BindPhotoActivity extends ZuniActivity {
	public static Bitmap photo;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancel = true;
		setContentView(R.layout.bindphoto_main);
		if (photo == null) {
			finish();
			return;
		}
		((ImageView) findViewById(R.id.iv_photo)).setImageBitmap(photo);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				byte[] bytes = ImageUtils.getBytes(photo);
				if ("Editing".equals(getIntent().getStringExtra("class_type"))) {
					// Disabled so a second tap cannot start a second upload; the callback enables
					// it again only on failure.
					v.setEnabled(false);
					postPhoto(bytes, v);
				} else {
					Static.maxBytes = bytes;
					finish();
					overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
				}
			}
		});
	}

	private void postPhoto(byte[] bytes, final View ok) {
		// The final false makes the dialog not cancelable, so it stays up until the reply arrives.
		dialog = ProgressDialog.show(this, getResources().getString(R.string.请稍候),
				getResources().getString(R.string.正在上传中), true, false);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "photo");
		map.put("Photo", bytes);
		HandlerEvent<String> handEv = new HandlerEvent<String>() {
			@Override
			public void handleMessage(HttpResult<String> result) {
				super.handleMessage(result);
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				Toast.makeText(BindPhotoActivity.this, result.Message,
						Toast.LENGTH_SHORT).show();
				// On Result 0, result.Data is taken as the new photo value and written into the
				// saved Register before the screen closes.
				if (result.Result == 0) {
					Register register = Static.getRegister(getApplicationContext());
					register.photo = result.Data;
					Static.setRegister(getApplicationContext(), register);
					finish();
					overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
				} else
					ok.setEnabled(true);
			}
		};
		HttpClient.PostData(getApplicationContext(), HttpAddress.REGISTER_UPDATE, map,
				handEv, String.class);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing is false when the activity is only being recreated, so photo survives for
		// the new instance. Once the screen has finished, the Bitmap is recycled and the field
		// cleared, so a later start without a new photo finishes at once.
		if (photo != null && isFinishing()) {
			photo.recycle();
			photo = null;
		}
	}
}
