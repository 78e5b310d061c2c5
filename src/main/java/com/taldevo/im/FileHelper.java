/*
 * Static helpers for path-based file work: copying, existence checks, recursive deletion, and
 * reading or writing whole byte arrays and bitmaps. The writers create missing parent directories
 * before opening the target. Failures are logged or swallowed rather than thrown, so callers learn
 * of errors only through null or false results. Streams are closed explicitly and then again
 * through closeQuietly.
 */
package com.taldevo.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileHelper {
	// 拷贝文件
	static public void copyFile(String src, String dst) {
		FileInputStream fin = null;
		FileOutputStream fou = null;
		try {
			// A missing source makes the copy a silent no-op.
			if (FileHelper.existFile(src)) {
				// A dst with no parent directory gives a null parent path, and the resulting
				// exception is caught and logged.
				File fp = new File(new File(dst).getParent());
				fp.mkdirs();
				fin = new FileInputStream(src);
				fou = new FileOutputStream(dst);
				byte[] ff = new byte[1024];
				int len = 0;
				// Copies in 1024-byte chunks until read returns -1 at end of file.
				while (true) {
					len = fin.read(ff, 0, ff.length);
					if (len > 0) {
						fou.write(ff, 0, len);
					} else
						break;
				}
				fin.close();
				fou.close();
			}
		} catch (Exception e) {
			Log.e("FileHelper", "copyFile failed: " + src + " -> " + dst, e);
		} finally {
			// Streams already closed above are closed again here; closeQuietly swallows any error
			// from that second close.
			closeQuietly(fin);
			closeQuietly(fou);
		}
	}

	/**
	 * Ignores null and discards any exception thrown by close.
	 */
	static public void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
		}
	}

	// 判断文件是否存在
	static public boolean existFile(String name) {
		File fp = new File(name);
		return (fp.exists());
	}

	// 删除文件
	static public boolean deleteFile(String name) {
		File fp = new File(name);
		return (fp.delete());
	}

	// 删除文件夹
	static public boolean deleteDirectory(String sPath) {
		// Returns false if the path does not exist or is not a directory. For example, an empty
		// directory skips the loop with flag true, and the result then depends only on deleting
		// the directory itself.
		boolean flag = false;
		String str = sPath;
		if (!sPath.endsWith(File.separator))
			str = str + File.separator;
		File fp = new File(str);
		if (fp.exists()) {
			if (fp.isDirectory()) {
				flag = true;
				File[] list = fp.listFiles();
				// Recurses into subdirectories and stops at the first failed deletion, leaving
				// later entries in place.
				for (int i = 0; i < list.length; i++) {
					if (list[i].isFile()) {
						flag = deleteFile(list[i].getAbsolutePath());
						if (!flag)
							break;
					} else {
						flag = deleteDirectory(list[i].getAbsolutePath());
						if (!flag)
							break;
					}
				}
				if (flag) {
					if (fp.delete()) {
						flag = true;
					} else {
						flag = false;
					}
				}
			}
		}
		return flag;
	}

	// 保存文件数据
	static public void saveData(String name, byte[] buffer) {
		FileOutputStream fos = null;
		try {
			// A null or empty buffer writes nothing, so an existing file is not truncated.
			if (buffer != null && buffer.length != 0) {
				File fp = new File(new File(name).getParent());
				fp.mkdirs();
				fos = new FileOutputStream(name);
				fos.write(buffer);
				fos.close();
			}
		} catch (Exception e) {
			Log.e("FileHelper", "saveData failed: " + name, e);
		} finally {
			closeQuietly(fos);
		}
	}

	// 获取文件数据
	static public byte[] getData(String name) {
		byte[] result = null;
		FileInputStream fis = null;
		try {
			if (!existFile(name))
				result = null;
			else {
				fis = new FileInputStream(name);
				// The buffer is sized from available() and filled by a single read; any exception
				// makes the result null.
				result = new byte[fis.available()];
				fis.read(result);
				fis.close();
			}
		} catch (Exception e) {
			result = null;
		} finally {
			closeQuietly(fis);
		}
		return result;
	}

	// 保存图像数据
	static public void saveBitmap(String filename, Bitmap bmp) {
		// A null bitmap is ignored and write errors are swallowed. PNG is lossless, so the quality
		// value 90 has no effect.
		if (bmp != null) {
			try {
				File fp = new File(new File(filename).getParent());
				fp.mkdirs();
				FileOutputStream out = new FileOutputStream(filename);
				bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
			} catch (Exception e) {
			}
		}
	}

	// 获取图像数据
	static public Bitmap getBitmap(String filename) {
		Bitmap result = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Returns null when the file is missing or cannot be decoded.
		if (FileHelper.existFile(filename))
			result = BitmapFactory.decodeFile(filename);
		return result;
	}
}
