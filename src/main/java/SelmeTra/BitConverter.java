package SelmeTra;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Numbers to bytes and back. The forms with a second argument take the byte order: -1 is
 * little-endian, as C#'s BitConverter (the server side) writes; any other value is big-endian.
 * The one-argument forms are big-endian; HashTableXml builds its UUID bytes from them.
 */
public class BitConverter {

	static ByteBuffer buffer(int length, int order) {
		return ByteBuffer.allocate(length).order(order == -1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
	}

	static ByteBuffer wrap(byte[] data, int order) {
		return ByteBuffer.wrap(data).order(order == -1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
	}

	public static byte[] getBytes(int value, int order) {
		return buffer(4, order).putInt(value).array();
	}

	public static byte[] getBytes(long value, int order) {
		return buffer(8, order).putLong(value).array();
	}

	public static byte[] getBytes(float value, int order) {
		return buffer(4, order).putFloat(value).array();
	}

	public static byte[] getBytes(double value, int order) {
		return buffer(8, order).putDouble(value).array();
	}

	public static byte[] getBytes(long value) {
		return getBytes(value, 0);
	}

	public static int toInt(byte[] data, int order) {
		return wrap(data, order).getInt();
	}

	public static long toLong(byte[] data, int order) {
		return wrap(data, order).getLong();
	}

	public static float tofloat(byte[] data, int order) {
		return wrap(data, order).getFloat();
	}

	public static double todouble(byte[] data, int order) {
		return wrap(data, order).getDouble();
	}

	public static long toLong(byte[] data) {
		return toLong(data, 0);
	}
}
