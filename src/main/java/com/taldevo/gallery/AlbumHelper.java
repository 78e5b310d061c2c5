/*
 * Reads the phone's images from MediaStore and groups them by folder into ImageBucket objects,
 * newest modified first. getHelper hands out one shared instance, and init must set the
 * ContentResolver before the first getImagesBucketList. That call builds the grouping on first use
 * or when refresh is true, and otherwise returns the cached result. clearHelper drops the cache so
 * the next call queries again.
 */
package com.taldevo.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从系统相册（MediaStore）读出手机里的图片，按所在的文件夹分组
 */
public class AlbumHelper {
	static AlbumHelper instance;
	ContentResolver cr;
	// 文件夹ID -> 文件夹，保持最新图片所在文件夹在前
	LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * True after a build; while it holds, getImagesBucketList reuses bucketList instead of
	 * querying again.
	 */
	boolean hasBuildImagesBucketList = false;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * 得到图片文件夹列表
	 * 
	 * @param refresh
	 *            是否重新读取
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A new list on each call, so callers can reorder or shorten it without touching the
		// cache; the ImageBucket objects in it are the cached ones.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	/**
	 * 读取图片，按修改时间从新到旧
	 */
	void buildImagesBucketList() {
		// Cleared first so a refresh does not add every image a second time.
		bucketList.clear();
		String[] columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_MODIFIED };
		// Sorting by DATE_MODIFIED desc makes each bucket's first item its newest image. The
		// LinkedHashMap keeps buckets in the order of their first row, so the folder holding the
		// newest image comes first.
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cur != null) {
			while (cur.moveToNext()) {
				String path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
				// Rows without a file path are skipped and not counted in any bucket.
				if (path == null) {
					continue;
				}
				String bucketId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
				ImageBucket bucket = bucketList.get(bucketId);
				// The first row of a folder creates its bucket and gives it that row's display
				// name.
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID));
				item.imagePath = path;
				item.PaiXuTime = cur.getLong(cur.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
				bucket.imageList.add(item);
				bucket.count++;
			}
			cur.close();
		}
		// Set even when the query returned null, so an empty result is cached too until refresh or
		// clearHelper.
		hasBuildImagesBucketList = true;
	}

	/**
	 * 清空读取的结果，下次重新读取
	 */
	public void clearHelper() {
		bucketList.clear();
		hasBuildImagesBucketList = false;
	}
}
