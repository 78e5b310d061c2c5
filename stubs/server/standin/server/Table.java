/*
 * Stand-in server side of the app's table format (SelmeTra.HashTableXml bytes), which clients send
 * to Api/Message/SendMessage for relaying and both ends of the push connection (Push) exchange:
 * 0xAA, then per entry key length (int32 little-endian), key (UTF-8), type byte, value length
 * (int32 little-endian), value.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class Table {

	/**
	 * The entries of a table: Integer (type 0), Long (1), Float (2), Double (3), String (4), byte[]
	 * (5), a nested table as a Map (6), UUID (7, .NET Guid byte order), Boolean (19). Reading stops
	 * at a type it does not know, as the client's reader does; bytes not starting with 0xAA give an
	 * empty map.
	 */
	static Map<String, Object> read(byte[] data) {
		Map<String, Object> table = new LinkedHashMap<String, Object>();
		if (data.length == 0 || (data[0] & 0xFF) != 0xAA)
			return table;
		ByteBuffer in = ByteBuffer.wrap(data, 1, data.length - 1).order(ByteOrder.LITTLE_ENDIAN);
		try {
			while (in.remaining() > 0) {
				byte[] key = new byte[in.getInt()];
				in.get(key);
				int type = in.get() & 0xFF;
				byte[] value = new byte[in.getInt()];
				in.get(value);
				ByteBuffer v = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
				Object item;
				switch (type) {
				case 0: item = v.getInt(); break;
				case 1: item = v.getLong(); break;
				case 2: item = v.getFloat(); break;
				case 3: item = v.getDouble(); break;
				case 4: item = new String(value, StandardCharsets.UTF_8); break;
				case 5: item = value; break;
				case 6: item = read(value); break;
				case 7:
					long high = (v.getInt() & 0xFFFFFFFFL) << 32 | (v.getShort() & 0xFFFFL) << 16 | v.getShort() & 0xFFFFL;
					item = new UUID(high, v.order(ByteOrder.BIG_ENDIAN).getLong());
					break;
				case 19: item = value[0] != 0; break;
				default: return table;
				}
				table.put(new String(key, StandardCharsets.UTF_8), item);
			}
		} catch (RuntimeException e) {
			// a cut table keeps the entries read so far, as the client's reader does
		}
		return table;
	}

	/**
	 * The bytes of a table, with the types read() gives back (a nested table is a Map); an entry
	 * whose value is null or of another type is left out.
	 */
	@SuppressWarnings("unchecked")
	static byte[] write(Map<String, Object> table) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xAA);
		for (Map.Entry<String, Object> e : table.entrySet()) {
			Object item = e.getValue();
			int type;
			ByteBuffer v = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
			byte[] value = null;
			if (item instanceof Integer) {
				type = 0;
				v.putInt((Integer) item);
			} else if (item instanceof Long) {
				type = 1;
				v.putLong((Long) item);
			} else if (item instanceof Float) {
				type = 2;
				v.putFloat((Float) item);
			} else if (item instanceof Double) {
				type = 3;
				v.putDouble((Double) item);
			} else if (item instanceof String) {
				type = 4;
				value = ((String) item).getBytes(StandardCharsets.UTF_8);
			} else if (item instanceof byte[]) {
				type = 5;
				value = (byte[]) item;
			} else if (item instanceof Map) {
				type = 6;
				value = write((Map<String, Object>) item);
			} else if (item instanceof UUID) {
				type = 7;
				long high = ((UUID) item).getMostSignificantBits();
				v.putInt((int) (high >>> 32)).putShort((short) (high >>> 16)).putShort((short) high);
				v.order(ByteOrder.BIG_ENDIAN).putLong(((UUID) item).getLeastSignificantBits());
			} else if (item instanceof Boolean) {
				type = 19;
				v.put((byte) ((Boolean) item ? 1 : 0));
			} else {
				continue;
			}
			if (value == null)
				value = java.util.Arrays.copyOf(v.array(), v.position());
			byte[] key = e.getKey().getBytes(StandardCharsets.UTF_8);
			out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(key.length).array());
			out.writeBytes(key);
			out.write(type);
			out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value.length).array());
			out.writeBytes(value);
		}
		return out.toByteArray();
	}
}
