/*
 * Shows one folder's images in a grid and lets the user pick them, in a mode set by the "isOne"
 * extra. In single mode ImageGridAdapter keeps one item selected, and OK returns its path as the
 * "imagePath" extra. In multi mode picks from every folder are kept in the "imagelist" preferences
 * as entries of path + "李@@" + position. onCreate restores the marks for this folder, the adapter
 * enforces a limit of nine and reports counts through mHandler, and OK merges this folder's picks
 * back into the saved set before finishing.
 */
package com.taldevo.gallery;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 这个是用于显示一个文件夹中的图片用的gridview
 */
public class ActImageList extends ZuniActivity
{

	/**
	 * Extra key under which the caller passes this folder's List<ImageItem>.
	 */
	public static final String Intent_KEY = "slasma,mmmdms";
	/**
	 * Static so ImageGridAdapter can read it while binding cells; true during a touch scroll or
	 * fling, false once the grid is idle.
	 */
	public static boolean isScrolling = false;
	AlbumHelper helper;
	List<ImageItem> dataList;
	GridView gridView;
	ImageGridAdapter adapter;// 自定义的适配器
	
	Button btOk;
	Set<String> newsets;
	/**
	 * Handles the empty messages ImageGridAdapter sends after each tap. In single mode any message
	 * switches the label to R.string.确定_1. Otherwise what 10 is the limit warning, 0 shows the
	 * plain label, and any other value is the selection count shown in brackets.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(isOne)
			{
				btOk.setText(R.string.确定_1);
			}else
			{
				if(msg.what == 10)
                {
                	Toast.makeText(ActImageList.this,getText(R.string.最多选择9张图片),400).show();
                }else if(msg.what == 0)
				{
					btOk.setText(getText(R.string.确定));
				}else
				{
					btOk.setText(getText(R.string.确定)+"("+msg.what+")");
				}
			}
		};
	};
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_FLING:
				isScrolling = true;
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				isScrolling = true;
				break;
			case SCROLL_STATE_IDLE:
				isScrolling = false;
				// Rebinds the visible cells so getView runs again with isScrolling false.
				adapter.notifyDataSetChanged();
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	boolean isOne = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancel = true;
		setContentView(R.layout.activity_image_list);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		isOne = getIntent().getBooleanExtra("isOne", false);
		dataList = (List<ImageItem>)getIntent().getSerializableExtra(Intent_KEY);
		newsets = new HashSet<String>();
		if(!isOne)
		{
			// Saved entries from earlier visits, including images in other folders; stays an empty
			// set when nothing is stored.
			if(SharedPreferencesHandler.getStringSet(getSharedPreferences("imagelist", MODE_PRIVATE), "imagelistimagepath",null)!=null)
			{
				newsets = SharedPreferencesHandler.getStringSet(getSharedPreferences("imagelist", MODE_PRIVATE), "imagelistimagepath",null);
			}
			Iterator<String> it = newsets.iterator();
			while(it.hasNext())
			{ 
				String xx = it.next().toString();
				// The marker is three characters, so the position text starts at inde + 3.
				int inde = xx.indexOf("李@@");  
				// Tracks the highest saved position so that new picks are numbered after it; e.g.
				// saved positions 2 and 5 give maxNum 5, and the next pick gets 6.
				if(Integer.valueOf(xx.substring(inde+3))>maxNum)
				{
					maxNum = Integer.valueOf(xx.substring(inde+3));
					
				}
				for(int i=0;i<dataList.size();i++)
				{
					// Restores the mark and the number on the matching item; entries for other
					// folders match nothing here and stay untouched.
					if(dataList.get(i).imagePath.equals(xx.substring(0,inde)))
					{
						dataList.get(i).isSelected = true;
						dataList.get(i).position = Integer.valueOf(xx.substring(inde+3));
						break;
					}
					
				}
				
			}
		}
		// Must run after the loop, because the adapter receives maxNum and the marked dataList
		// when it is constructed.
		initView();
		
		btOk=(Button) findViewById(R.id.bt_ok);
		if(!isOne)
		{
			if(newsets.size()>0)
			{
				btOk.setText(getText(R.string.确定)+"("+newsets.size()+")");
			}
		}
		btOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isOne)
				{
					// The label stays R.string.确定 until the handler switches it after a tap, so an
					// unchanged label means nothing was picked.
					if(btOk.getText().toString().equals(getText(R.string.确定)))
					{
						Toast.makeText(ActImageList.this,getText(R.string.您还未选择任何图片),400).show();
						return;
					}
					else
					{
						Intent in = new Intent();
						for(int i=0;i<dataList.size();i++)
						{
							if(dataList.get(i).isSelected)
							{
								in.putExtra("imagePath", dataList.get(i).imagePath);
								break;
							}
						}
						// ActPhptoGallery forwards RESULT_OK and closes too.
						setResult(RESULT_OK, in);
					}
				}else
				{
					
					// Drop saved entries for images in this folder that are now unselected or renumbered.
					// Entries from other folders stay.
					Iterator<String> its = newsets.iterator();
					// Collected first and removed after the loop, because removing from newsets
					// while iterating over it would break the iterator.
					Set<String> newStrings = new HashSet<String>();
					while(its.hasNext())
					{ 
									String xx = its.next().toString();
									for(int i=0;i<dataList.size();i++)
									{
										int inde = xx.indexOf("李@@");  
										if(dataList.get(i).imagePath.equals(xx.substring(0,inde)))
										{
											// Example: saved "/a.jpg李@@2" is dropped if /a.jpg is
											// now unselected or now carries position 4; an
											// unchanged entry is kept.
											if(!dataList.get(i).isSelected || !xx.equals(dataList.get(i).imagePath+"李@@"+dataList.get(i).position))
											{
												newStrings.add(xx);
												break;
											}
										}
										
									}
									
					}
					newsets.removeAll(newStrings);
					
					// Each selected item here is written as path + marker + position; an entry
					// that is already present stays a single entry.
					for(int i=0;i<dataList.size();i++)
					{
						if(dataList.get(i).isSelected)
						{
							newsets.add(dataList.get(i).imagePath+"李@@"+dataList.get(i).position);
						}
						
					}
					SharedPreferences prefs = getSharedPreferences("imagelist", MODE_PRIVATE);
					// 开启编辑器
					SharedPreferences.Editor edit = prefs.edit();

					SharedPreferencesHandler.putStringSet(edit, "imagelistimagepath", newsets).commit();
					setResult(RESULT_OK, new Intent());
				}
				finish();
				overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
			}
		});
	}

	/**
	 * 初始化view视图
	 */
	private void initView() {
		findViewById(R.id.btn_left_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
				overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
			}
		});
		gridView = (GridView) findViewById(R.id.gv_list);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉点击时出现的黄色背景
		adapter = new ImageGridAdapter(this, dataList, mHandler,ImageTarget,isOne,maxNum);
		gridView.setOnScrollListener(scrollListener);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}
	int maxNum =0;
	class MyComparator implements Comparator{ 
	    
	    public int compare(Object c1,Object c2){ 
	            return ((ImageItem)c1).PaiXuTime<((ImageItem)c2).PaiXuTime? 1:-1; 
	    } 
	    
	}
}
