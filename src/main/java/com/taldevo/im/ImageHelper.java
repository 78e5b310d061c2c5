/*
 * Keeps an in-memory bitmap cache keyed by the MD5 hex of an image URL or file name, and binds
 * ImageViews to the cached bitmaps. On a hit, the fill methods show the bitmap at once through
 * fullImageView. On a miss, they set a placeholder and start a RunnableImage thread that carries
 * the view, the placeholder and the key in a five-slot array. setBitmap stores bitmaps and evicts
 * the least recently touched ones to stay under a byte budget. Seven static maps track bitmaps,
 * access times, pending tasks and view–bitmap links in both directions, all accessed under lock.
 */
package com.taldevo.im;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bt.liankouyu.R;
import com.taldevo.model.Static;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImageHelper {

	/**
	 * Tag value that makes fullImageView resize the view's height to match the bitmap's aspect
	 * ratio.
	 */
	public static String Auto = "Auto";

	/**
	 * Cache byte budget; 0 means it has not been computed yet, and setBitmap fills it on the first
	 * store.
	 */
	static long memoryMaxNum = 0;

	/**
	 * Bytes held by the cached bitmaps, summed from getBitmapNum.
	 */
	static long memoryNum = 0;

	/**
	 * 缓存图片
	 */
	static HashMap<String, Bitmap> bufBitMap = new HashMap<String, Bitmap>();

	/**
	 * 缓存图片访问时间
	 */
	static HashMap<String, Long> bufBitMapTime = new HashMap<String, Long>();

	/**
	 * 缓存下载图片任务
	 */
	static HashMap<ImageView, Thread> bufDownImage = new HashMap<ImageView, Thread>();

	/**
	 * 下载任务对应的图片id
	 */
	static HashMap<Thread, String> bufThreadKey = new HashMap<Thread, String>();

	/**
	 * 图片显示对象
	 */
	static HashMap<Bitmap, ArrayList<ImageView>> bufBitMapView = new HashMap<Bitmap, ArrayList<ImageView>>();

	/**
	 * 图片显示对象
	 */
	static HashMap<ImageView, Bitmap> bufViewBitMap = new HashMap<ImageView, Bitmap>();

	/**
	 * 需要释放的所有属性
	 */
	static HashMap<String, ArrayList<ImageView>> bufTargetView = new HashMap<String, ArrayList<ImageView>>();

	/**
	 * Guards every cache map; the pairs bufBitMapView/bufViewBitMap and bufDownImage/bufThreadKey
	 * are updated together under it.
	 */
	static Object lock = new Object();

	/**
	 * obj[1] is the five-slot array built by the fill methods, with slot 1 holding the view and
	 * slot 4 its HandlerImage. Without a handler, the update is posted to the view itself.
	 */
	static void UpdateImage(Object[] obj) {
		HandlerImage hi = (HandlerImage) ((Object[]) obj[1])[4];
		if (hi != null) {
			hi.setObject(obj);
			hi.sendEmptyMessage(0);
		} else {
			((ImageView) ((Object[]) obj[1])[1]).post(new RunnableUpdateImage(obj));
		}
	}

	public static void downImageFullView(ImageView imageView, String Url, String Target) {
		downImageFullView(imageView, Url, null, Target);
	}

	public static void downImageFullView(ImageView imageView, String Url,
			int id, String Target) {
		downImageFullView(imageView, Url, false, id, null, Target);
	}

	public static void fileImageFullView(ImageView imageView, String fileName,
			int id, String Target) {
		fileImageFullView(imageView, fileName, -1, -1, false, id, Target);
	}

	/**
	 * Follows the same flow as the URL loader, but the key comes from the file name and the task
	 * receives the requested size as "width:height" plus the "file" marker. The short overload
	 * passes -1 for both sizes.
	 */
	@SuppressWarnings("unchecked")
	public static void fileImageFullView(ImageView imageView, String fileName,
			int width, int height, boolean isScroll, int id, String Target) {

		synchronized (lock) {

			// A null name makes getMD5String return null; that key misses the cache, and the
			// method returns after setting the placeholder.
			String key = getMD5String(fileName);

			// Every call registers the view under Target, even on a cache hit, so removeView can
			// unlink it later; a view filled twice is added twice.
			if (!bufTargetView.containsKey(Target)) {
				bufTargetView.put(Target, new ArrayList<ImageView>());
			}

			bufTargetView.get(Target).add(imageView);

			if (isBitmap(key)) {

				fullImageView(imageView, key);

			} else {

				// Placeholder while loading: id 0 selects the default album image.
				if (id == 0)
					imageView.setImageResource(R.drawable.album_default);
				else
					imageView.setImageResource(id);

				// 滚动事件
				if (isScroll)
					return;
				// url错误
				if (fileName == null || fileName.equals(""))
					return;
				// 同一个id的图片已经存在任务
				if (bufDownImage.containsKey(imageView)
						&& bufThreadKey.get(bufDownImage.get(imageView))
								.equals(key))
					return;

				// Slot 0 stays empty, slot 2 holds the placeholder id and slot 3 the key. If
				// building HandlerImage throws, slot 4 stays null and UpdateImage posts to the
				// view instead.
				Object[] _tager = new Object[5];

				_tager[1] = imageView;
				_tager[2] = id;
				_tager[3] = key;
				try {
					HandlerImage hi = new HandlerImage(_tager);
					_tager[4] = hi;
				} catch (Exception ex) {
				}

				Thread task = new Thread(new RunnableImage(width + ":" + height, fileName, _tager, "file"));

				// A new task for the same view overwrites that view's earlier entry, so only the
				// latest key counts in the duplicate check.
				bufDownImage.put(imageView, task);

				bufThreadKey.put(task, key);

				task.start();

			}
		}
	}

	@SuppressWarnings("unchecked")
	public static void downImageFullView(ImageView imageView, String Url,
			boolean isScroll, int id, String Path, String Target) {

		synchronized (lock) {

			String key = getMD5String(Url);

			if (!bufTargetView.containsKey(Target)) {
				bufTargetView.put(Target, new ArrayList<ImageView>());
			}

			bufTargetView.get(Target).add(imageView);

			if (isBitmap(key)) {

				fullImageView(imageView, key);

			} else {

				if (id == 0)
					imageView.setImageResource(R.drawable.album_default);
				else
					imageView.setImageResource(id);

				// 滚动事件
				if (isScroll)
					return;
				// url错误
				if (Url == null || Url.equals(""))
					return;
				// 同一个id的图片已经存在任务
				if (bufDownImage.containsKey(imageView)
						&& bufThreadKey.get(bufDownImage.get(imageView))
								.equals(key))
					return;

				Object[] _tager = new Object[5];

				_tager[1] = imageView;
				_tager[2] = id;
				_tager[3] = key;
				try {
					HandlerImage hi = new HandlerImage(_tager);
					_tager[4] = hi;
				} catch (Exception ex) {
				}

				// The download target is Static.photoPath plus the key, so the same URL always
				// yields the same path.
				Thread task = new Thread(new RunnableImage(Static.photoPath
						+ key, Url, _tager, Path));

				bufDownImage.put(imageView, task);

				bufThreadKey.put(task, key);

				task.start();

			}
		}
	}

	/**
	 * Unlinks every view registered under Target from its pending task and its bitmap. Cached
	 * bitmaps stay in bufBitMap, and running threads keep going; only their map entries are
	 * removed.
	 */
	public static void removeView(String Target) {
		synchronized (lock) {
			ArrayList<ImageView> _list = bufTargetView.get(Target);
			if (_list != null) {
				for (ImageView imageView : _list) {
					bufDownImage.remove(imageView);
					Bitmap _bitmap = bufViewBitMap.get(imageView);
					if (_bitmap != null)
						bufBitMapView.get(_bitmap).remove(imageView);
					bufViewBitMap.remove(imageView);
				}
				bufTargetView.remove(Target);
			}
		}
	}

	public static void downImageFullView(ImageView imageView, String Url,
			Bitmap defaultBitmap, String Target) {
		downImageFullView(imageView, Url, defaultBitmap, null,
				Target);
	}

	/**
	 * Works like the id-based loader but has no scroll check, and slot 2 carries the default
	 * bitmap instead of a resource id.
	 */
	@SuppressWarnings("unchecked")
	public static void downImageFullView(ImageView imageView, String Url,
			Bitmap defaultBitmap, String Path, String Target) {
		synchronized (lock) {
			String key = getMD5String(Url);

			if (!bufTargetView.containsKey(Target)) {
				bufTargetView.put(Target, new ArrayList<ImageView>());
			}

			bufTargetView.get(Target).add(imageView);

			if (isBitmap(key)) {
				fullImageView(imageView, key);
			} else {
				if (defaultBitmap == null) {
					imageView.setImageResource(R.drawable.album_default);
				} else {
					imageView.setImageBitmap(defaultBitmap);
				}

				// url错误
				if (Url == null || Url.equals(""))
					return;
				// 同一个id的图片已经存在任务
				if (bufDownImage.containsKey(imageView)
						&& bufThreadKey.get(bufDownImage.get(imageView))
								.equals(key))
					return;

				Object[] _tager = new Object[5];

				_tager[1] = imageView;
				_tager[2] = defaultBitmap;
				_tager[3] = key;
				try {
					HandlerImage hi = new HandlerImage(_tager);
					_tager[4] = hi;
				} catch (Exception ex) {
				}

				Thread task = new Thread(new RunnableImage(Static.photoPath
						+ key, Url, _tager, Path));

				bufDownImage.put(imageView, task);

				bufThreadKey.put(task, key);

				task.start();
			}
		}
	}

	/**
	 * Cache-only variant that shows the cached bitmap or the default image and never starts a
	 * load.
	 */
	public static void ImageFullView(ImageView imageView, String Url,
			Bitmap defaultBitmap, String Target) {

		synchronized (lock) {
			String key = getMD5String(Url);

			if (!bufTargetView.containsKey(Target)) {
				bufTargetView.put(Target, new ArrayList<ImageView>());
			}

			bufTargetView.get(Target).add(imageView);

			if (isBitmap(key)) {
				fullImageView(imageView, key);
			} else {
				if (defaultBitmap == null) {
					imageView.setImageResource(R.drawable.album_default);
				} else {
					imageView.setImageBitmap(defaultBitmap);
				}
			}
		}
	}

	/**
	 * Does nothing on a miss. On a hit, the view moves from its previous bitmap's list to this
	 * bitmap's list, so recycling either bitmap later blanks only the views actually showing it.
	 */
	static void fullImageView(ImageView imageView, String key) {
		synchronized (lock) {
			if (bufBitMap.containsKey(key)) {

				// 提前删除原始引用
				if (bufViewBitMap.containsKey(imageView)) {

					Bitmap temp = bufViewBitMap.get(imageView);

					if (bufBitMapView.containsKey(temp))
						bufBitMapView.get(temp).remove(imageView);

				}

				Bitmap _bitmap = bufBitMap.get(key);

				bufViewBitMap.put(imageView, _bitmap);

				if (!bufBitMapView.containsKey(_bitmap)) {
					bufBitMapView.put(_bitmap, new ArrayList<ImageView>());
				}

				if (!bufBitMapView.get(_bitmap).contains(imageView))
					bufBitMapView.get(_bitmap).add(imageView);

				// 自动一倍填充屏幕
				if (imageView.getTag() != null
						&& imageView.getTag().toString().equals(Auto)) {

					// Before layout, getWidth returns 0, so the layout width is used instead, and
					// negative values such as MATCH_PARENT become 0. For example, width 480 with a
					// 240x320 bitmap gives height 640.
					int x = imageView.getWidth();

					if (x == 0)
						x = imageView.getLayoutParams().width;

					if (x < 0)
						x = 0;

					int bx = _bitmap.getWidth();
					int by = _bitmap.getHeight();

					int y = by * x / bx;

					imageView.getLayoutParams().width = x;

					imageView.getLayoutParams().height = y;

				}

				imageView.setImageBitmap(_bitmap);

				// Showing the bitmap counts as an access and moves the entry to the back of the
				// eviction order.
				bufBitMapTime.put(key, System.currentTimeMillis());
			}
		}
	}

	static boolean isBitmap(String key) {
		synchronized (lock) {
			return bufBitMap.containsKey(key);
		}
	}

	/**
	 * Stores a bitmap under key and keeps memoryNum within memoryMaxNum by evicting the least
	 * recently accessed entries. Replacing an existing key moves its views to the new bitmap and
	 * recycles the old one; a null bitmap is ignored.
	 */
	static void setBitmap(String key, Bitmap bitmap) {

		synchronized (lock) {
			if (bitmap != null) {
				if (bufBitMap.containsKey(key)) {

					Bitmap _oldBitmap = bufBitMap.get(key);

					// 获取旧图的视图列表
					ArrayList<ImageView> _imageViewList = bufBitMapView
							.get(_oldBitmap);

					// 减少内存
					memoryNum -= getBitmapNum(_oldBitmap);
					// The old entry's size and time are taken out first, so the eviction loop
					// can't pick the bitmap being replaced and the budget check counts only the
					// new size.
					Long _oldTime = bufBitMapTime.remove(key);

					// 增加内存
					int _num = getBitmapNum(bitmap);

					// The budget is 25% of the heap limit, capped at 8 MiB: a 24 MiB limit gives 6
					// MiB, and a 64 MiB limit gives 8 MiB.
					if (memoryMaxNum == 0) {

						// 最大使用25%的内存，最多8M
						long maxMemory = Runtime.getRuntime().maxMemory() * 25 / 100;

						if (maxMemory >= 8 * 1024 * 1024)
							maxMemory = 8 * 1024 * 1024;

						memoryMaxNum = maxMemory;
					}

					// If evicting everything else still leaves no room, the old size and time are
					// restored and the new bitmap is not cached, so the old bitmap stays shown.
					while (memoryNum + _num > memoryMaxNum) {

						if (memoryNum == 0) {
							memoryNum += getBitmapNum(_oldBitmap);
							bufBitMapTime.put(key, _oldTime);
							return;
						}

						deleteBitmap();

					}

					// 设置显示图片
					bufBitMapView.put(bitmap, _imageViewList != null ? _imageViewList : new ArrayList<ImageView>());

					// 将旧图的显示设置为新图
					if (_imageViewList != null) {
						for (ImageView imageView : _imageViewList) {
							imageView.setImageBitmap(bitmap);
							bufViewBitMap.put(imageView, bitmap);
						}
					}

					// 缓存新图
					bufBitMap.put(key, bitmap);

					bufBitMapTime.put(key, System.currentTimeMillis());

					// 移除旧图
					bufBitMapView.remove(_oldBitmap);
					// Recycled only after its views have been switched to the new bitmap.
					_oldBitmap.recycle();

					// 增加内存
					memoryNum += _num;

					showMemory();

				} else {

					// 获取图片的字节数
					int _num = getBitmapNum(bitmap);

					if (memoryMaxNum == 0) {

						// 最大使用25%的内存，最多8M
						long maxMemory = Runtime.getRuntime().maxMemory() * 25 / 100;

						if (maxMemory >= 8 * 1024 * 1024)
							maxMemory = 8 * 1024 * 1024;

						memoryMaxNum = maxMemory;

					}

					// Once the cache is empty, a bitmap larger than the whole budget is left out;
					// it is neither stored nor recycled.
					while (memoryNum + _num > memoryMaxNum) {
						if (memoryNum == 0)
							return;

						deleteBitmap();
					}

					bufBitMap.put(key, bitmap);

					bufBitMapTime.put(key, System.currentTimeMillis());

					memoryNum += _num;

					showMemory();

				}
			}

		}
	}

	static void showMemory() {
	}

	/**
	 * A read counts as an access and refreshes the entry's eviction time; a miss returns null.
	 */
	public static Bitmap getBitmap(String key) {
		synchronized (lock) {
			if (!bufBitMap.containsKey(key)) {
				return null;
			}
			// 设置最新访问时间
			bufBitMapTime.put(key, System.currentTimeMillis());

			return bufBitMap.get(key);
		}
	}

	/**
	 * Undoes setBitmap for one key: subtracts its size, blanks the views showing it, then recycles
	 * it.
	 */
	static void removeBitmap(String key) {
		synchronized (lock) {
			if (bufBitMap.containsKey(key)) {
				if (bufBitMap.containsKey(key)) {
					Bitmap _bitmap = bufBitMap.get(key);
					memoryNum -= getBitmapNum(_bitmap);
					bufBitMap.remove(key);
					bufBitMapTime.remove(key);
					removeBitmapView(_bitmap);
					_bitmap.recycle();
					showMemory();
				}
			}
		}
	}

	/**
	 * Recycles every cached bitmap and resets the byte count; clearing bufBitMap after the loop
	 * keeps it unmodified during iteration.
	 */
	public static void removeAllBitmap() {
		synchronized (lock) {
			Iterator<Map.Entry<String, Bitmap>> iter = bufBitMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				String key = entry.getKey();
				Bitmap _bitmap = entry.getValue();
				bufBitMapTime.remove(key);
				removeBitmapView(_bitmap);
				_bitmap.recycle();
				showMemory();
			}
			bufBitMap.clear();
			memoryNum = 0;
		}
	}

	/**
	 * Blanks each view before the bitmap is recycled, so no view keeps drawing a recycled bitmap,
	 * then drops both directions of the link.
	 */
	static void removeBitmapView(Bitmap bitmap) {
		synchronized (lock) {
			if (bufBitMapView.containsKey(bitmap)) {
				for (ImageView v : bufBitMapView.get(bitmap)) {
					v.setImageBitmap(null);
					bufViewBitMap.remove(v);
				}
				bufBitMapView.remove(bitmap);
			}
		}
	}

	/**
	 * Evicts the entry with the smallest access time. It takes no lock itself; setBitmap calls it
	 * while holding lock.
	 */
	static void deleteBitmap() {
		String _key = "";
		long _minTime = 9999999999999999L;
		for (Iterator<Map.Entry<String, Long>> it = bufBitMapTime.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<String, Long> v = it.next();
			if (v.getValue() < _minTime) {
				_key = v.getKey();
				_minTime = v.getValue();
			}
		}
		Bitmap _bitmap = bufBitMap.get(_key);
		memoryNum -= getBitmapNum(_bitmap);
		bufBitMap.remove(_key);
		bufBitMapTime.remove(_key);
		removeBitmapView(_bitmap);
		_bitmap.recycle();
		showMemory();
	}

	@SuppressWarnings("deprecation")
	static int getBitmapNum(Bitmap bitmap) {
		// Size is width x height x bytes per pixel, so 100x100 in ARGB_8888 is 40,000 bytes;
		// configs not listed count as 0.
		int _x = bitmap.getWidth();
		int _y = bitmap.getHeight();
		int _byte = 0;

		if (bitmap.getConfig() == Bitmap.Config.ALPHA_8)
			_byte = 1;

		if (bitmap.getConfig() == Bitmap.Config.ARGB_4444)
			_byte = 2;

		if (bitmap.getConfig() == Bitmap.Config.ARGB_8888)
			_byte = 4;

		if (bitmap.getConfig() == Bitmap.Config.RGB_565)
			_byte = 2;

		return _x * _y * _byte;
	}

	/**
	 * Returns 32 uppercase hex digits of the MD5 of the string's default-charset bytes, or null on
	 * any failure, including a null string.
	 */
	public static String getMD5String(String s) {

		char hexDigits[] = new char[] { '0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

		try {
			byte[] btInput = s.getBytes();
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The mask keeps only the high nibble after sign extension: byte -1 (0xFF) gives
				// 'F','F', and 0x3C gives '3','C'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
}
