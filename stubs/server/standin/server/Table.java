/*
 * Stand-in server side of the app's table format (SelmeTra.HashTableXml bytes), which clients send
 * to Api/Message/SendMessage for relaying: 0xAA, then per entry key length (int32 little-endian),
 * key (UTF-8), type byte, value length (int32 little-endian), value.
 */
package standin.server;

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
}
