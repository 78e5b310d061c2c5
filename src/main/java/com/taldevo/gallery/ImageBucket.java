package com.taldevo.gallery;

import java.util.List;

/**
 * 文件夹类
 */
public class ImageBucket {

	public int count = 0;// 图片的数量
	public String bucketName;
	/**
	 * Sent whole to ActImageList when the folder is tapped.
	 */
	public List<ImageItem> imageList;

}
