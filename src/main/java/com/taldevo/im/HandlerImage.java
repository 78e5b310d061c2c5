/*
 * Applies a downloaded bitmap to its ImageView while holding ImageHelper.lock. obj[0] holds the
 * bitmap and obj[1] the request: thread, view, default (resource id or bitmap) and cache name.
 */
package com.taldevo.im;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.bt.liankouyu.R;

class HandlerImage extends Handler {

	Object[] obj;

	public HandlerImage(Object[] aobj) {
		obj = aobj;
	}

	public void setObject(Object aobj[]) {
		obj[4] = null;
		obj = aobj;
	}

	@Override
	public void handleMessage(Message msg) {
		// 锁定
		synchronized (ImageHelper.lock) {
			Bitmap b = (Bitmap) obj[0];// 添加到界面缓存上去
			Object[] objs = (Object[]) obj[1];
			Thread t = (Thread) objs[0];
			ImageView iv = (ImageView) objs[1];
			Bitmap bdef = null;
			int defid = 0;
			if (objs[2] != null && objs[2].getClass() == Integer.class)
				defid = (Integer) objs[2];
			else
				bdef = (Bitmap) objs[2];
			String name = (String) objs[3];
			// Only the thread still registered for this view may update it; results from stale
			// requests are recycled. The thread's key is removed in both cases.
			if (ImageHelper.bufDownImage.get(iv) == t) {
				if (b == null) {
					if (bdef == null) {
						if (defid == 0)
							iv.setImageResource(R.drawable.album_default);
						else
							iv.setImageResource(defid);
					} else
						iv.setImageBitmap(bdef);
				} else {
					ImageHelper.setBitmap(name, b);
					ImageHelper.fullImageView(iv, name);
				}
				ImageHelper.bufDownImage.remove(iv);
			} else {
				if (b != null) {
					b.recycle();
					b = null;
				}
			}
			ImageHelper.bufThreadKey.remove(t);
		}
		obj = null;
		super.handleMessage(msg);
	}
}
