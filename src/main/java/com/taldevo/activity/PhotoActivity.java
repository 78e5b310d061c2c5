/*
 * Shows a full-size photo for the id passed in the intent. It shows the cached large image if
 * there is one, otherwise the small cached image, otherwise a default head chosen by sex, and then
 * replaces it once a background download finishes. The thread started in downphoto writes the
 * downloaded bytes to the large-image cache, decodes them, and signals handler, which swaps the
 * image on the main thread. The lock and the isShow flag are shared with onDestroy so that no
 * bitmap is decoded after the screen is torn down.
 */
package com.taldevo.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bt.liankouyu.R;
import com.taldevo.common.SendPost;
import com.taldevo.model.Static;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("HandlerLeak")
public class PhotoActivity extends ZuniActivity {
	ImageView imageview;
	String photourl, id;
	Bitmap downloadMap,maxbitmap;
	byte[] data;
	/**
	 * Guards isShow and downloadMap between the download thread and onDestroy.
	 */
	Object lock = new Object();
	boolean isShow;
	/**
	 * Static and public, so it is set before launch; 1 picks the male default head and any other
	 * value picks the female one.
	 */
	public static int sex = 1;
	private ProgressBar proBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancelTranslation=true;
		setContentView(R.layout.photo);
		proBar=(ProgressBar)findViewById(R.id.probar);
		isShow = true;
		id = getIntent().getStringExtra("id");
		photourl = getIntent().getStringExtra("photo");
		if(maxbitmap!=null){
			maxbitmap.recycle();
			maxbitmap=null;
		}
		// decodeFile yields null when no large copy has been cached yet, and that null sends
		// control to the fallback below.
		maxbitmap = BitmapFactory.decodeFile(Static.maxphotoPath+id);
		imageview = (ImageView) findViewById(R.id.myImageView1);
		imageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.photo_in, R.anim.photo_out);
			}
		});
		if (maxbitmap== null) {
			Bitmap bitmap = null;
			bitmap = Static.loadBitmapImage(Static.photoPath, id);
			if (bitmap == null) {
				if (sex == 1)
					imageview.setImageResource(R.drawable.default_head);
				else
					imageview.setImageResource(R.drawable.default_head_w);
			} else
				imageview.setImageBitmap(bitmap);
		} else {
			imageview.setImageBitmap(maxbitmap);
		}
		// With no URL there is nothing to download, so the spinner is hidden right away.
		if (photourl == null || photourl.equals("")) {
			proBar.setVisibility(View.GONE);
		} else
			downphoto();
		imageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.rela).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	void downphoto() {
		new Thread(new Runnable() {
			public void run() {
				data = SendPost.getPropelPicByte(photourl);
				if (data == null) {
					downloadMap = null;
					handler.sendEmptyMessage(0);
				} else {
					File filepath = new File(Static.maxphotoPath);
					if (!filepath.exists())
						filepath.mkdirs();
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(Static.maxphotoPath + id);
						if (data != null)
							fos.write(data);
						fos.close();
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
							}
						}
					}
					// Checked under the same lock that onDestroy takes, so a destroyed screen
					// never gets a new bitmap; returning here also skips the handler message.
					synchronized (lock) {
						if (!isShow)
							return;
						downloadMap = BitmapFactory.decodeByteArray(data, 0,
								data.length);
					}
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (downloadMap != null) {
				imageview.setImageBitmap(downloadMap);
				proBar.setVisibility(View.GONE);
				// Once the downloaded image is shown, the cached large bitmap is no longer
				// displayed, so it is freed.
				if(maxbitmap!=null){
					maxbitmap.recycle();
					maxbitmap=null;
				}
			}
			// Runs whether or not decoding worked, so a failed download still stops the spinner.
			proBar.setVisibility(View.GONE);
		};
	};

	@Override
	protected void onDestroy() {
		// Clearing isShow before recycling makes the download thread stop instead of decoding into
		// a field that is being released.
		synchronized (lock) {
			isShow = false;
			if (maxbitmap != null) {
				maxbitmap.recycle();
			    maxbitmap=null;
			}
			if (downloadMap != null) {
				downloadMap.recycle();
				downloadMap = null;
			}
		}
		super.onDestroy();
		this.finish();
	}
}
