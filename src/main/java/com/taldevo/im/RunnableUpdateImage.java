/*
 * Shows a finished image load on its ImageView while holding ImageHelper.lock. obj[0] is the
 * bitmap or null, and obj[1] is the target array: the loading thread, the view, a default image
 * and a cache key. The result is applied only if the view's bufDownImage entry is still that
 * thread; otherwise a loaded bitmap is recycled.
 */
package com.taldevo.im;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bt.liankouyu.R;

class RunnableUpdateImage implements Runnable
{
	Object[] obj;
	public RunnableUpdateImage(Object[] get)
	{
		obj=get;
	}
	@Override
	public void run()
	{
		synchronized (ImageHelper.lock) 
		{
			Bitmap bitmap= (Bitmap) obj[0];
			Object[] get=(Object[]) obj[1];
			Thread downThread=(Thread) get[0];
			ImageView image=(ImageView) get[1];
			Bitmap nDefBit = null;
			int nDefID = 0;
			// The default is either an Integer resource id, where 0 means
			// R.drawable.album_default, or a Bitmap.
			if(get[2].getClass()== Integer.class)
			{
				nDefID = (Integer)get[2];
			}else
			{
				nDefBit = (Bitmap) get[2];
			}
			String key=(String) get[3];
			// A newer load for the same view replaces this entry, so an older thread's result
			// fails this test.
			if(ImageHelper.bufDownImage.get(image)==downThread)
			{
				if(bitmap==null)
				{
					if(nDefBit==null)
					{
						if(nDefID == 0)
						{
							image.setImageResource(R.drawable.album_default);
						}else
						{
							image.setImageResource(nDefID);
						}
					}
					else
					{
						image.setImageBitmap(nDefBit);
					}
				}
				else
				{
					ImageHelper.setBitmap(key, bitmap);
					ImageHelper.fullImageView(image, key);
				}
				// The view's entry is cleared only once its current load has been applied.
				ImageHelper.bufDownImage.remove(image);
			}
			else 
			{
				//释放
				if(bitmap!=null)
				{
					// A stale bitmap is never handed to the view or the cache, so it is recycled
					// here.
					bitmap.recycle();
				}
			}
			// The thread's key entry is removed in both branches.
			ImageHelper.bufThreadKey.remove(downThread);
		}
	}
}
