package weibo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtils {

	/**
	 * Decodes the image file at path, halved as often as needed to keep it within maxPixels pixels.
	 * Null when the file is no image.
	 */
	public static Bitmap getLimitedBitmap(String path, int maxPixels) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		int sample = 1;
		while ((long) options.outWidth * options.outHeight / ((long) sample * sample) > maxPixels)
			sample *= 2;
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return decode(path, options);
	}

	static Bitmap decode(String path, BitmapFactory.Options options) throws FileNotFoundException {
		FileInputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * bitmap scaled to width x height.
	 */
	public static Bitmap getBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * JPEG bytes of bitmap, for upload.
	 */
	public static byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
}
