/*
 * Exercises HashTableXml, the key/value table sent on the push channel. Each supported value type
 * is stored, serialised with GetByte, rebuilt through the byte constructor and compared. Further
 * tests pin the exact byte layout, round-trip a list of tables, and copy a plain object's public
 * fields into a table and back into a fresh object.
 */
package SelmeTra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

/** The push wire format: every type that goes on the wire comes back unchanged. */
public class HashTableXmlTest {

	@Test
	public void eachWireTypeSurvivesBytesAndBack() {
		// A fixed UUID whose bytes are all distinct. A wrong byte order shows up as a different id
		// rather than passing by chance.
		UUID id = UUID.fromString("01234567-89ab-cdef-0123-456789abcdef");
		HashTableXml nested = new HashTableXml();
		nested.setItem("CMD", "InstantChat");
		nested.setItem("UserID", id);
		HashTableXml xml = new HashTableXml();
		xml.setItem("Message", "你好 hello");
		xml.setItem("Result", -7);
		xml.setItem("CreateTime", 1400000000123L);
		xml.setItem("UserID", id);
		xml.setItem("SendTime", new Date(1400000000123L));
		xml.setItem("Sound", new byte[] { 1, 2, 3 });
		xml.setItem("OldData", nested);
		xml.setItem("Ints", new int[] { 1, -2 });
		xml.setItem("Longs", new long[] { 3L, -4L });
		xml.setItem("Names", new String[] { "a", "中" });
		xml.setItem("Ids", new UUID[] { id });
		xml.setItem("Dates", new Date[] { new Date(1400000000000L) });
		xml.setItem("Tables", new HashTableXml[] { nested });

		HashTableXml back = new HashTableXml(xml.GetByte());

		// Equal counts mean no entry was dropped or duplicated on the way through bytes.
		assertEquals(xml.getCount(), back.getCount());
		assertEquals("你好 hello", back.getItem("Message"));
		// The literal -7 boxes to Integer, so this passes only if the value comes back as an
		// Integer. A Long would fail here. Likewise, the next line requires a Long.
		assertEquals(-7, back.getItem("Result"));
		assertEquals(1400000000123L, back.getItem("CreateTime"));
		assertEquals(id, back.getItem("UserID"));
		assertEquals(new Date(1400000000123L), back.getItem("SendTime"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) back.getItem("Sound"));
		assertEquals("InstantChat", ((HashTableXml) back.getItem("OldData")).getItem("CMD"));
		assertEquals(id, ((HashTableXml) back.getItem("OldData")).getItem("UserID"));
		assertArrayEquals(new int[] { 1, -2 }, (int[]) back.getItem("Ints"));
		assertArrayEquals(new long[] { 3L, -4L }, (long[]) back.getItem("Longs"));
		assertArrayEquals(new String[] { "a", "中" }, (String[]) back.getItem("Names"));
		assertArrayEquals(new UUID[] { id }, (UUID[]) back.getItem("Ids"));
		assertArrayEquals(new Date[] { new Date(1400000000000L) }, (Date[]) back.getItem("Dates"));
		assertEquals("InstantChat", ((HashTableXml[]) back.getItem("Tables"))[0].getItem("CMD"));
	}

	@Test
	public void layoutIsLittleEndianWithDotNetGuidOrder() {
		HashTableXml xml = new HashTableXml();
		xml.setItem("a", 1);
		// Pins the whole encoding of a one-entry table byte for byte. Any change to the header,
		// key or value encoding fails here.
		assertArrayEquals(new byte[] { (byte) 0xAA, 1, 0, 0, 0, 'a', 0, 4, 0, 0, 0, 1, 0, 0, 0 }, xml.GetByte());

		xml = new HashTableXml();
		xml.setItem("u", UUID.fromString("00010203-0405-0607-0809-0a0b0c0d0e0f"));
		byte[] bytes = xml.GetByte();
		// The UUID fills the last 16 bytes in .NET Guid order. The first three groups (4, 2 and 2
		// bytes) are reversed and the last 8 bytes are kept. So 00 01 02 03 becomes 3, 2, 1, 0,
		// and 04 05 becomes 5, 4.
		assertArrayEquals(new byte[] { 3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15 },
				Arrays.copyOfRange(bytes, bytes.length - 16, bytes.length));
	}

	@Test
	public void aListOfTablesSurvivesBytesAndBack() {
		ArrayList<HashTableXml> list = new ArrayList<HashTableXml>();
		for (int i = 0; i < 2; i++) {
			HashTableXml xml = new HashTableXml();
			// The cast stores a Long, which is why the check below compares with 1L.
			xml.setItem("ID", (long) i);
			list.add(xml);
		}
		ArrayList<HashTableXml> back = HashTableXml.GetHashTableXmlList(HashTableXml.GetByteList(list));
		assertEquals(2, back.size());
		assertEquals(1L, back.get(1).getItem("ID"));
	}

	/**
	 * Public fields only. Member nests a Card so the test covers an object inside an object.
	 */
	public static class Card {
		public String Name;
	}

	public static class Member {
		public int Age;
		public double Score;
		public boolean Vip;
		/**
		 * Card is already non-null in both member and copy, so the test does not depend on
		 * GetClass creating nested objects.
		 */
		public Card Card = new Card();
	}

	@Test
	public void anObjectsFieldsGoIntoATableAndBackIntoAnObject() {
		Member member = new Member();
		member.Age = 30;
		member.Score = 4.5;
		member.Vip = true;
		member.Card.Name = "王";
		// The table is put through bytes before GetClass reads it, so the copy comes from a
		// decoded table.
		HashTableXml xml = new HashTableXml(new HashTableXml(member).GetByte());
		Member copy = new Member();
		xml.GetClass(copy);
		assertEquals(30, copy.Age);
		assertEquals(4.5, copy.Score, 0);
		assertTrue(copy.Vip);
		assertEquals("王", copy.Card.Name);

		// each entry, read by its index
		HashSet<Object> keys = new HashSet<Object>();
		for (int i = 0; i < xml.getCount(); i++)
			keys.add(((Map.Entry<?, ?>) xml.getItem(i)).getKey());
		assertEquals(new HashSet<Object>(Arrays.asList("Age", "Score", "Vip", "Card")), keys);
		// One past the last index yields null instead of throwing.
		assertNull(xml.getItem(xml.getCount()));
	}
}
