/*
 * Binds each ImageItem of one folder to a square grid cell and toggles its check mark on tap. In
 * single mode a tap clears every other item and selects the tapped one. In multi mode a tap
 * toggles the item while the saved count plus this adapter's net changes stays under nine, and
 * each new pick is numbered after maxNum. Every change is reported to the owning activity through
 * an empty message on mHandler.
 */
package com.taldevo.gallery;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bt.liankouyu.R;
import com.taldevo.im.ImageHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import weibo.Device;

/**
 * 显示一个文件夹里面的所有图片的适配器
 */
public class ImageGridAdapter extends BaseAdapter {
	List<ImageItem> dataList;
	Activity act;
	private Handler mHandler;
	
	String TAG;
	public ImageGridAdapter(Activity act,
			List<ImageItem> dataList,Handler mHandler,String TAG,boolean isone,int maxnum) {
		this.act = act;
		this.dataList = dataList;
		this.mHandler = mHandler;
		this.TAG  = TAG;
		this.isOne = isone;
		this.maxNum = maxnum;
		
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (dataList != null) {
			count = dataList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// 设置并获得一个用于数据显示的组件布局
			convertView = View.inflate(act, R.layout.item_image_grid, null);
			// 获得该布局中的图片显示组件
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			// 获得该布局中的标记已选择图片的组件
			holder.selected = (ImageView) convertView
					.findViewById(R.id.isselected);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ImageItem item = dataList.get(position);
		// 为组件布局中的图片显示组件设置tag为图片路径
		holder.iv.setTag(item.imagePath);
		Device.init(act);
		// The cell is a square one third of the screen width after subtracting
		// Device.dip2px(12.0F); e.g. a width of 1080 with 36 subtracted gives (1080 - 36) / 3 =
		// 348 on each side.
		android.widget.RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				(Device.getWidth() - Device.dip2px(12.0F)) / 3, (Device
						.getWidth() - Device.dip2px(12.0F)) / 3);
		holder.iv.setLayoutParams(param);
		// ActImageList.isScrolling is read at bind time, so the request reflects the grid's scroll
		// state.
		ImageHelper.fileImageFullView(holder.iv, item.imagePath,
				Device.getWidth() / 3, Device.getWidth() / 3, ActImageList.isScrolling,
				R.drawable.album_default,TAG);
		if (item.isSelected) {
			holder.selected.setLayoutParams(param);
			holder.selected.setImageResource(R.drawable.icon_data_select);
		} else {
			holder.selected.setImageBitmap(null);
		}
		// Final copy so the listener updates the check mark of the cell it was bound with.
		final Holder holder1 = holder;
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (isOne)
				{	
					for(int i=0;i<dataList.size();i++)
					{
						dataList.get(i).isSelected = false;
					}
					item.isSelected = true;
					notifyDataSetChanged();
					mHandler.sendEmptyMessage(0);
				}else
				{
					Set<String> newsets = new HashSet<String>();
					if(SharedPreferencesHandler.getStringSet(act.getSharedPreferences("imagelist", Context.MODE_PRIVATE), "imagelistimagepath",null)!=null)
					{
						newsets = SharedPreferencesHandler.getStringSet(act.getSharedPreferences("imagelist", Context.MODE_PRIVATE), "imagelistimagepath",null);
					}
					// newsets is re-read on each tap and changes only when ActImageList saves on
					// OK, so the limit counts saved picks from all folders plus this visit's net
					// changes.
					if(total+newsets.size()<9)
					{
						item.isSelected = !item.isSelected;
						if (item.isSelected)
						{	
							holder1.selected.setLayoutParams(param);
							holder1.selected
									.setImageResource(R.drawable.icon_data_select);
							total++;
							maxNum++;
							item.position = maxNum;
							mHandler.sendEmptyMessage(total+newsets.size());
						} else if (!item.isSelected)
						{
							holder1.selected.setImageBitmap(null);
							total--;
							mHandler.sendEmptyMessage(total+newsets.size());
						}
					}else if(total+newsets.size()>=9)
					{
						if(item.isSelected)
						{
							item.isSelected = !item.isSelected;
							holder1.selected.setImageBitmap(null);
							total--;
							mHandler.sendEmptyMessage(total+newsets.size());
						}else
						{
							mHandler.sendEmptyMessage(10);
						}
					}
				}

			}

		});

		return convertView;
	}

	class Holder {
		private ImageView iv;
		private ImageView selected;
	}
	boolean isOne = false;
	/**
	 * Highest position handed out so far, starting from the largest saved one.
	 */
	int maxNum = 0;
	/**
	 * Net picks made in this adapter; it goes below zero when restored items are cleared, which
	 * frees room under the limit.
	 */
	int total=0;
}
