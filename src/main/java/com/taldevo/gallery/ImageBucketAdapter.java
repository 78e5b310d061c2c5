/*
 * Shows each ImageBucket of the given list as one row: folder name, image count in parentheses,
 * and the bucket's first image as cover. With AlbumHelper's newest-first order, that cover is the
 * folder's newest image. Rows are recycled through a Holder kept in the view's tag.
 */
package com.taldevo.gallery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.im.ImageHelper;

import java.util.List;

import weibo.Device;

/**
 * 图片文件夹列表的适配器：封面（文件夹里最新的一张）、文件夹名、图片数
 */
public class ImageBucketAdapter extends BaseAdapter {
	Activity act;
	List<ImageBucket> dataList;
	String TAG;

	public ImageBucketAdapter(Activity act, List<ImageBucket> dataList, String TAG) {
		this.act = act;
		this.dataList = dataList;
		this.TAG = TAG;
	}

	@Override
	public int getCount() {
		// A null list shows as empty; getItem and getView still expect a non-null list.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.item_image_bucket, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageBucket bucket = dataList.get(position);
		holder.name.setText(bucket.bucketName);
		holder.count.setText("(" + bucket.count + ")");
		// The cover is loaded at a third of the screen width on both sides, and album_default is
		// shown when the bucket has no images. TAG is passed on to ImageHelper unchanged.
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			Device.init(act);
			ImageHelper.fileImageFullView(holder.iv, bucket.imageList.get(0).imagePath,
					Device.getWidth() / 3, Device.getWidth() / 3, false, R.drawable.album_default, TAG);
		} else {
			holder.iv.setImageResource(R.drawable.album_default);
		}
		return convertView;
	}

	class Holder {
		ImageView iv;
		TextView name;
		TextView count;
	}
}
