/*
 * Static cache of screen metrics and device identifiers, filled once by init and read by the
 * getters afterwards. Before init, width, height and density are 0, and getUniqueID would fail on
 * the null preferences. getUniqueID returns a stored id if there is one. Otherwise it hashes the
 * telephony device id, or falls back to a timestamp plus a random number, and saves the result to
 * the "Device" preferences.
 */
package weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.util.Random;

public class Device {
	private static int width;
	private static int height;
	private static float density;
	private static String deviceId;
	private static SharedPreferences sp;
	private static Context context;
	private static boolean isInited = false;

	public static void init(Context c) {
		if (!isInited) {
			isInited = true;
			// Storing the application context keeps the static field from holding the caller's
			// Activity.
			context = c.getApplicationContext();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			sp = context.getSharedPreferences("Device", Context.MODE_PRIVATE);
			height = dm.heightPixels;
			width = dm.widthPixels;
			density = dm.density;
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Kept as returned; it can be null, which getDeviceId passes straight on.
			deviceId = telephonyManager.getDeviceId();// 获取设备ID
		}
	}

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}

	public static int dip2px(float dpValue) {
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 15 dp at
		// density 1.5 gives 22.5 + 0.5 = 23.
		return (int) (dpValue * density + 0.5f);
	}

	public static int px2dip(float pxValue) {
		// Inverse of dip2px with the same rounding: 23 px at density 1.5 gives 15.33 + 0.5,
		// truncated to 15.
		return (int) (pxValue / density + 0.5f);
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static String getUniqueID() {
		// An empty string means no id has been saved yet.
		String id = sp.getString("DeviceId", "");
		if (id.equals("")) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String _id = tm.getDeviceId();
			// 没有设备ID时改用下面的随机ID
			if (_id != null) {
				// The hash is 32 uppercase hex characters, lowercased before saving.
				id = getMD5String(_id).toLowerCase();
				sp.edit().putString("DeviceId", id).commit();
			}
		}
		// Also reached when the telephony id was null, so a saved id always results.
		if (id.equals("")) {
			Random r = new Random();
			// Decimal milliseconds followed directly by a random non-negative int, with no
			// separator.
			id = System.currentTimeMillis() + ""
					+ r.nextInt(Integer.MAX_VALUE);
			sp.edit().putString("DeviceId", id).commit();
		}
		return id;
	}

	private static String getMD5String(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			// Uses the platform default charset.
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is widened to a sign-extended int, and masking keeps 4 bits, high
				// nibble first: byte 0xA7 (-89) gives 'A' then '7'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
