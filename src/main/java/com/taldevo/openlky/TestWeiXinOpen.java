/*
 * Runs a paged guide screen: a MyScrollLayout holds the pages, and a row of ImageView dots marks
 * the current page by disabling that page's dot. Three guide images are decoded from raw resources
 * into b1 to b3 for iv1 to iv3. Each page number reported through onNum loads the images near that
 * page and recycles the others. OnViewChange moves the dot marker. On create it stores GuideV = 2
 * through Static.MatchInfo's editor, the back key is ignored, and the only exit is a left swipe on
 * the last page, which recycles the bitmaps and starts ZActTabRoot.
 */
package com.taldevo.openlky;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.model.Static;
import com.taldevo.table.ZActTabRoot;

import java.io.InputStream;

public class TestWeiXinOpen extends ZuniActivity implements OnViewChangeListener {
	private MyScrollLayout mScrollLayout;
	/**
	 * One dot per page, taken from pointLLayout by index; a disabled dot marks the current page.
	 */
	private ImageView[] imgs;
	private int count;
	/**
	 * Index of the dot that is currently disabled; only setcurrentPoint changes it after
	 * initialisation.
	 */
	private int currentItem;
	private LinearLayout pointLLayout;
	ImageView iv1, iv2, iv3;
	/**
	 * Last page number handled by the onNum callback; it starts at 0, so a report of page 0 before
	 * any move is ignored.
	 */
	int index = 0;
	/**
	 * Bitmaps shown in iv1, iv2 and iv3; null means not yet loaded, or recycled and cleared by the
	 * onNum callback.
	 */
	Bitmap b1, b2, b3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   this.isCancel=true;
		setContentView(R.layout.main);
		
	    iv1=(ImageView) findViewById(R.id.image1);
	    iv2=(ImageView) findViewById(R.id.image2);
	    iv3=(ImageView) findViewById(R.id.image3);
	    // Only the first two images are decoded up front; the third waits until page 1, 2 or 3 is
	    // reported.
	    byte[] data =getResourcesByte( getResources(), R.drawable.z_nav_1);
	    b1 = BitmapFactory.decodeByteArray(data, 0, data.length);
	     data =getResourcesByte( getResources(), R.drawable.z_nav_2);
	    b2 = BitmapFactory.decodeByteArray(data, 0, data.length);
	    iv1.setImageBitmap(b1);
	    iv2.setImageBitmap(b2);
	   
		// commit() writes the preference synchronously before the guide is set up.
		Static.MatchInfo.edit().putInt("GuideV", 2).commit();

		initView();

	}
	 @Override
	   public void onBackPressed()
	   {
		// Returning without calling super makes the back key do nothing here.
		return;   
	   }

	/**
	 * Reads a whole raw resource into a buffer sized from available(), using a single read; any
	 * exception yields null, and the stream is closed in finally either way.
	 */
	byte[] getResourcesByte(Resources res, int resId) {
		byte[] data = null;
		InputStream in = null;
		try {

			in = res.openRawResource(resId);
			int lenght = in.available();
			data = new byte[lenght];

			in.read(data);

		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}

	private void initView() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		// The page count comes from the scroll layout, so pointLLayout must hold an ImageView
		// child at every index below count.
		count = mScrollLayout.getChildCount();

		imgs = new ImageView[count];

		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);

		}

		currentItem = 0;
		// Page 0 starts as current, so its dot is the one disabled.
		imgs[currentItem].setEnabled(false);
		mScrollLayout.setOnNum(new onNum() {
			@Override
			public void Num(int num) {
				Log.e("num", num + "");
				// Repeated reports of the same page return early, so each page change does its
				// loading and recycling once.
				if (index != num)
					index = num;
				else
					return;
				byte[] data;
				// Each page keeps a window of images: page 0 keeps b1 and b2, page 1 keeps all
				// three, page 2 keeps b2 and b3, page 3 keeps b3 only, and page 4 keeps none; any
				// other number only updates index. For example, going from page 1 to page 3
				// recycles b1 and b2 and leaves the already loaded b3 in place.
				switch (index) {
				case 0:
					if (b1 == null) {
					     data = getResourcesByte(getResources(),
							R.drawable.z_nav_1);
					    b1= BitmapFactory.decodeByteArray(data, 0,
							data.length);
					    iv1.setImageBitmap(b1);
					}
				    
					if (b2 == null) {
					    data = getResourcesByte(getResources(),
							R.drawable.z_nav_2);
					    b2 = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					    iv2.setImageBitmap(b2);
					}
					
					if (b3 != null) {
						b3.recycle();
						iv3.setImageBitmap(null);
						b3 = null;
					}
					break;
				case 1:
					if (b1 == null) {
					    data = getResourcesByte(getResources(),
							R.drawable.z_nav_1);
					    b1 = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					    iv1.setImageBitmap(b1);
					}
					if (b2 == null) {
					    data = getResourcesByte(getResources(),
							R.drawable.z_nav_2);
					     b2= BitmapFactory.decodeByteArray(data, 0,
							data.length);
					    iv2.setImageBitmap(b2);
					}
					
					if (b3 == null) {
					    data = getResourcesByte(getResources(),
							R.drawable.z_nav_3);
					    b3 = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					    iv3.setImageBitmap(b3);
					}
					
					break;
				case 2:
					if (b1 != null) {
						b1.recycle();
						iv1.setImageBitmap(null);
						b1 = null;
					}
					
					if (b2 == null) {
					    data = getResourcesByte(getResources(),
							R.drawable.z_nav_2);
					    b2 = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					    iv2.setImageBitmap(b2);
					}
					if (b3 == null) {
					    data = getResourcesByte(getResources(),
							R.drawable.z_nav_3);
					    b3 = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					    iv3.setImageBitmap(b3);
					}
					
					break;
				case 3:
					if (b1 != null) {
						b1.recycle();
						b1=null;
						iv1.setImageBitmap(null);
					}
					
					if (b2 != null) {
						b2.recycle();
						b2=null;
						iv2.setImageBitmap(null);
					}
					
					if (b3 == null) {
					    data = getResourcesByte(getResources(),
							R.drawable.z_nav_3);
					    b3 = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					    iv3.setImageBitmap(b3);
					}
					
					break;
				case 4:
					if (b1 != null) {
						b1.recycle();
						iv1.setImageBitmap(null);
						b1=null;
						
					}
					
					if (b2 != null) {
						b2.recycle();
						iv2.setImageBitmap(null);
						b2=null;
					}
					if (b3 != null) {

						b3.recycle();
						iv3.setImageBitmap(null);
						b3=null;
					}

					
					break;
				}
			}
		});

		// Swipe detection runs beside the layout's own scrolling; returning false lets the layout
		// still handle the touch.
		mScrollLayout.setOnTouchListener(new View.OnTouchListener() 
	    {
	        public boolean onTouch(View v, MotionEvent event) 
	        {
	            switch (event.getAction()) 
	            {
		            case MotionEvent.ACTION_DOWN:
		            	lastX = event.getX();break;
		               case MotionEvent.ACTION_UP:
			               float x = event.getX();
			               // A left swipe on the last page leaves the guide
			               if(lastX-x>80)
			               {
			               	 if(mScrollLayout.getChildPosition()==count-1)
			               	 {
			               		loginstyle();
			               		return true;
			               	 }
			               		
			               }
		               break;
	            }
	            return false;
	         }
	    });	
		mScrollLayout.SetOnViewChangeListener(this);
	}

	/**
	 * x coordinate of the most recent ACTION_DOWN, compared against the x at ACTION_UP.
	 */
	float lastX;

	public void OnViewChange(int view) {
		setcurrentPoint(view);
	}

	/**
	 * Ignores positions outside 0..count-1 and the current one; otherwise it re-enables the old
	 * dot and disables the new one. For example, going from 0 to 2 enables dot 0, disables dot 2
	 * and sets currentItem to 2.
	 */
	private void setcurrentPoint(int position) {
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
	}
	/**
	 * Recycles whichever bitmaps are still loaded, opens ZActTabRoot and finishes this activity.
	 */
	public void loginstyle() 
	{
		if(b1!=null)
			b1.recycle();
		if(b2!=null)
			b2.recycle();
		if(b3!=null)
			b3.recycle();
		startActivity(new Intent(this, ZActTabRoot.class));
		this.finish();
	}
}
