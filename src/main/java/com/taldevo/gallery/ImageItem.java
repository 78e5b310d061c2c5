/*
 * Describes one image; it is Serializable so a folder's item list can travel as an Intent extra.
 */
package com.taldevo.gallery;

import java.io.Serializable;

/**
 * 图片类
 */
public class ImageItem  implements Serializable{

	public String imageId;// 图片的唯一id,图片在数据库中的id
	public String thumbnailPath;// 物理原始路径获取的缩略图路径
	public String imagePath;// 图片的物理原始路径
	public boolean isSelected = false;// 是否被选择
	public long PaiXuTime;//用于图片的排序
	public int position =0;

}
