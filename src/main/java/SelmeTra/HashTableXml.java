/*
 * Stores named values of a fixed set of Java types and converts them to and from a flat, tagged
 * byte format. Public fields of an object are copied in by reflection, and GetClass copies them
 * back out. Two parallel maps hold the state: DataValues keeps each value, and DataTypes keeps the
 * runtime class that setItem recorded for it; GetLength and GetByte read that class name by
 * substring to pick a type code and an encoding. GetByte sizes its buffer with GetLength first, so
 * both must branch in the same order and count the same bytes, and the byte[] constructor reverses
 * GetByte record by record. GetByteList and GetHashTableXmlList wrap several tables in a
 * length-prefixed list behind a separate header byte.
 */
package SelmeTra;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class HashTableXml {
	// region 枚举

	// 数据类型
	public enum DataType {
		/**
		 * Codes 0 to 6 match the type bytes GetByte writes for the scalar and nested-table cases,
		 * and 255 marks any class GetType does not recognise; the byte format also uses codes 7 to
		 * 20, which have no constant here.
		 */
		Int(0), // Integer快捷数据
		Long(1), // Long整型数据
		Float(2), // Float浮点型数据
		Double(3), // Double浮点型数据
		String(4), // String字符串数据
		Data(5), // byte[]二进制数据
		HashTableXml(6), // HashTableXml 二进制数据
		None(255);

		/**
		 * Filled in from the enum constructors, which run before any field initializer of this
		 * enum would, so the map is created on first use instead of by an initializer.
		 */
		private static HashMap<Integer, DataType> mappings;

		/**
		 * Creates the shared map lazily, so the constructor of the first constant finds a map
		 * instead of null.
		 */
		private static synchronized HashMap<Integer, DataType> getMappings() {
			if (mappings == null) {
				mappings = new HashMap<Integer, DataType>();
			}
			return mappings;
		}

		private int intValue;

		DataType(int value) {
			intValue = value;
			// Registers each constant under its code, so forValue(6) returns HashTableXml.
			getMappings().put(value, this);
		}

		public int getValue() {
			return intValue;
		}

		/**
		 * Returns null for a code with no constant, for example 7.
		 */
		public static DataType forValue(int value) {
			return getMappings().get(value);
		}
	}

	// endregion 枚举

	// region 成员

	// 数据集
	private HashMap<String, Object> DataValues = new HashMap<String, Object>();
	/**
	 * Kept in step with DataValues by setItem: for every key, the class of the current value, such
	 * as class java.lang.Integer for a boxed int. GetLength, GetByte and GetClass read these class
	 * strings rather than inspecting the values again.
	 */
	private HashMap<String, Class> DataTypes = new HashMap<String, Class>();

	// endregion 成员

	// region 构造函数

	public HashTableXml() {
	}

	/**
	 * 构造函数
	 *
	 * @param o 任意数据类型
	 */
	public HashTableXml(Object o) {
		// Copies each public field of o into this table under the field's name; any failure,
		// including a null o, leaves the table holding whatever fields were copied so far.
		try {
			// getFields returns public fields only, inherited ones included, so non-public fields
			// are never copied.
			Field[] _FieldInfo = o.getClass().getFields();
			o.getClass().getDeclaredFields();
			for (Field _temp : _FieldInfo) {
				// 属性
				try {
					// The test is on the declared type string. Primitive fields pass through
					// "int", "long" and so on, and Field.get boxes them, so setItem receives an
					// Integer, Long, Float or Double. Types that fail this test are treated as
					// nested objects.
					if (_temp.getType().toString().contains("String")
							|| _temp.getType().toString().contains("int")
							|| _temp.getType().toString().contains("float")
							|| _temp.getType().toString().contains("double")
							|| _temp.getType().toString().contains("long")
							|| _temp.getType().toString().contains("class [B")
							|| _temp.getType().toString().contains("UUID")
							|| _temp.getType().toString().contains("Date") || _temp.getType().toString()
							.contains("String") && _temp.getType().toString().contains("[")
							|| _temp.getType().toString().contains("boolean") || _temp.getType().toString().contains("Boolean")) {
						setItem(_temp.getName(), _temp.get(o));
					} else {
						HashTableXml _ht;
						// Any other field is converted recursively into a nested table; a null
						// field value makes the nested constructor fail on getClass and yield an
						// empty table, which is still stored.
						_ht = new HashTableXml(_temp.get(o));
						setItem(_temp.getName(), _ht);
					}
				} catch (Exception e1) {
				}

			}

		} catch (Exception e) {
			// 拦截错误

		}

	}

	/**
	 * 构造函数将得到的数据转换为Item格式
	 *
	 * @param Byte 字节数据
	 */
	@SuppressWarnings("resource")
	public HashTableXml(byte[] Byte) {
		// 数组输入流
		ByteArrayInputStream _ms = new ByteArrayInputStream(Byte);

		// Decodes bytes produced by GetByte: one marker byte, then records of 4-byte key length,
		// UTF-8 key, one type byte, 4-byte value length and value bytes, read until the stream is
		// exhausted.
		try {
			// 开头为AA，否则不是其数据
			if (!Integer.toHexString(Byte[0]).equals("ffffffaa")) {
				// Byte[0] is sign-extended before hex formatting, so the marker 0xAA appears as
				// ffffffaa; any other first byte returns an empty table. An empty array fails on
				// Byte[0] and lands in the catch, which also leaves the table empty.
				return;
			}

			// 遍历循环元数据
			Object _data;

			// Skips the marker byte already checked above.
			_ms.read();
			while (_ms.available() != 0) {
				// 读取key长度
				byte[] _dataNameLength = new byte[4];
				_ms.read(_dataNameLength, 0, 4);
				int _nameLength = BitConverter.toInt(_dataNameLength, -1);
				// Rejects a negative length, or one larger than the bytes left, before allocating,
				// so a corrupt prefix cannot request a huge array; the thrown IOException ends
				// decoding in the catch below.
				if (_nameLength < 0 || _nameLength > _ms.available()) {
					throw new IOException("数据长度错误");
				}
				// 2、取出key
				byte[] _dataName = new byte[_nameLength];
				_ms.read(_dataName, 0, _nameLength);
				String _key = new String(_dataName, "utf-8");
				// 3、取出数据类型
				byte[] _dataType = new byte[1];
				// The single type byte selects the switch case; it is compared as a signed byte,
				// so a stored value above 127 reads as negative and falls to default.
				_ms.read(_dataType, 0, 1);
				// 读取数据长度
				byte[] _dataLength = new byte[4];
				_ms.read(_dataLength, 0, 4);
				int _length = BitConverter.toInt(_dataLength, -1);
				if (_length < 0 || _length > _ms.available()) {
					throw new IOException("数据长度错误");
				}
				// 取出数据
				byte[] _data1 = new byte[_length];
				_ms.read(_data1, 0, _length);
				// _data1 是 key 对应的 value 值
				switch (_dataType[0]) {
					// Each code mirrors the byte GetByte writes for that class: 0 to 6 for
					// Integer, Long, Float, Double, String, byte[] and a nested table, 7 and 8 for
					// UUID and Date, 10 to 18 for the array forms, 19 and 20 for Boolean and
					// boolean[].
					case 0:
						_data = BitConverter.toInt(_data1, -1);
						break;
					case 1:
						_data = BitConverter.toLong(_data1, -1);
						break;
					case 2:
						_data = BitConverter.tofloat(_data1, -1);
						break;
					case 3:
						_data = BitConverter.todouble(_data1, -1);
						break;
					case 4:
						_data = new String(_data1, "utf-8");
						break;
					case 5:
						_data = _data1;
						break;
					case 6:
						_data = new HashTableXml(_data1);
						break;
					// GetUUID reads the 16-byte layout written by GetUUIDBytes.
					case 7:
						_data = GetUUID(_data1);
						break;
					case 8:
						// The 8 bytes are milliseconds since the epoch, as written from
						// Date.getTime.
						_data = new Date(BitConverter.toLong(_data1, -1));
						break;
					case 10:
						_data = ByteToArrayInt(_data1);
						break;
					case 11:
						_data = ByteToArrayLong(_data1);
						break;
					case 12:
						_data = ByteToArrayFloat(_data1);
						break;
					case 13:
						_data = ByteToArrayDouble(_data1);
						break;
					case 14:
						_data = ByteToArrayString(_data1);
						break;
					case 15:
						_data = ByteToArrayByte(_data1);
						break;
					// Each nested table is itself length-prefixed inside the value; see
					// ByteToArrayHashTableXml.
					case 16:
						_data = ByteToArrayHashTableXml(_data1);
						break;
					case 17:
						_data = ByteToArrayUUID(_data1);
						break;
					case 18:
						_data = ByteToArrayDate(_data1);
						break;
					// A single byte; any nonzero value reads as true.
					case 19:
						_data = _data1[0] != 0;
						break;
					case 20:
						_data = ByteToArrayBool(_data1);
						break;
					default:
						// An unknown type code, such as 9, stops decoding; records already read
						// stay in the table.
						return;
				}

				// A key repeated in the input overwrites the earlier value, because setItem
				// replaces entries.
				setItem(_key, _data);

			}

		} catch (Exception e) {
			// Any failure closes the stream and returns, keeping every record stored before the
			// failing one.
			try {
				_ms.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return;
		}
		try {
			_ms.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// endregion 构造函数

	// region 方法

	/**
	 * 根据指定结点名读取值 object 类型
	 *
	 * @param Key 结点名
	 * @return object 值
	 */
	public Object getItem(String Key) {
		// setItem never stores null, so a null result always means the key is absent.
		if (DataValues.containsKey(Key)) {
			return DataValues.get(Key);
		} else {
			// 没有找到指定项
			return null;
		}
	}

	// set
	/**
	 * 根据指定结点名赋值 object 类型
	 *
	 * @param Key 结点名
	 */
	public void setItem(String Key, Object value) {
		// A null value is ignored rather than removing the key, so any previous value for that key
		// stays.
		if (value != null) {
			Class _type = value.getClass();
			String _typeString = _type.toString();
			// Accepts only classes whose name contains one of these substrings; any other value,
			// such as a char[] or a LinkedList, is dropped without notice. Matching is by
			// substring, so the recorded class string later decides the encoding branch in the
			// same way.
			if (_typeString.contains("Integer") ||
					_typeString.contains("Boolean") ||
					_typeString.contains("Long") ||
					_typeString.contains("Float") ||
					_typeString.contains("Double") ||
					_typeString.contains("String") && !_typeString.contains("[") ||
					_typeString.contains("UUID") && !_typeString.contains("[") ||
					_typeString.contains("Date") && !_typeString.contains("[") ||
					_typeString.contains("HashTableXml") && !_typeString.contains("[") ||
					_typeString.contains("[B") ||
					_typeString.contains("[I") ||
					_typeString.contains("[J") ||
					_typeString.contains("[F") ||
					_typeString.contains("[D") ||
					_typeString.contains("[Z") ||
					_typeString.contains("String") && _typeString.contains("[") ||
					_typeString.contains("UUID") && _typeString.contains("[") ||
					_typeString.contains("Date") && _typeString.contains("[") ||
					_typeString.contains("HashTableXml") && _typeString.contains("[") ||
					_typeString.contains("ArrayList")) {
				// Both branches store alike: a new key is added, and an existing key has its value
				// and recorded class replaced together.
				if (!DataValues.containsKey(Key)) {
					DataValues.put(Key, value);
					DataTypes.put(Key, _type);
				} else {
					DataValues.put(Key, value);
					DataTypes.put(Key, _type);
				}
			}
		}
	}

	/**
	 * 获取参数类型
	 *
	 * @param Type 类型
	 * @return 对应的自定义的类型
	 */
	private DataType GetType(Class Type) {
		// Maps a class to a DataType by its exact toString form, covering boxed and primitive
		// ints, longs, floats and doubles, String and HashTableXml; everything else, including
		// UUID and Date, becomes None. GetClass compares two results of this method to decide
		// whether a field may be assigned.
		return Type.toString().equals("class java.lang.Integer") || Type.toString().equals("int") ? DataType.Int
				: Type.toString().equals("class java.lang.Long") || Type.toString().equals("long") ? DataType.Long
				: Type.toString().equals("class java.lang.Float") || Type.toString().equals("float") ? DataType.Float
				: Type.toString().equals("class java.lang.Double") || Type.toString().equals("double") ? DataType.Double
				: Type.toString().equals("class java.lang.String") ? DataType.String
				: Type.toString().equals("class java.lang.byte") ? DataType.Data
				: Type.toString().equals("class SelmeTra.HashTableXml") ? DataType.HashTableXml : DataType.None;
	}

	// 索引
	@SuppressWarnings("rawtypes")
	public Object getItem(int index) {
		// Returns the Map.Entry at this position in HashMap iteration order, not the value and not
		// insertion order. An index at or past the size returns null. A negative index skips no
		// entries and returns the first entry, or throws NoSuchElementException when the table is
		// empty.
		Map.Entry entry = null;
		if (index >= DataValues.size()) {
			return null;
		} else {
			Iterator iter = DataValues.entrySet().iterator();
			for (int i = 0; i < index; i++)
				iter.next();
			entry = (Map.Entry) iter.next();
		}
		return entry;
	}

	/**
	 * 得到集合元素数量
	 *
	 * @return 元素数量
	 */
	public int getCount() {
		return DataValues.size();
	}

	/**
	 * 获取字节数据的长度
	 *
	 * @return 字节数据的长度
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public int GetLength() {
		// Computes the exact byte count GetByte will write, branching in the same order. For a
		// table holding only the Integer 5 under key "id", the count is 1 marker + 4 + 2 key bytes
		// + 1 type + 4 length + 4 value = 16. Array values are encoded here once just to measure
		// them, and again in GetByte.
		int _length = 0;

		byte[] _data;
		HashTableXml _hashTableXml;
		// 添加开头字符
		_length += 1;

		// 遍历字节
		Iterator<Map.Entry<String, Object>> iter = DataValues.entrySet().iterator();

		// Every entry adds a 4-byte key-length prefix and its UTF-8 key; the branches below add
		// one type byte, a 4-byte length and the value bytes.
		while (iter.hasNext()) {
			Map.Entry entry = iter.next();

			// 添加数据名称
			_length += 4;
			try {
				// Counts UTF-8 bytes rather than characters, so a key "é" adds 2.
				_length += entry.getKey().toString().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// 根据不同的类型，添加数据长度
			if (DataTypes.get(entry.getKey()).toString().contains("Integer")) {
				// 数据类型为整形
				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += 4;
			} else if (DataTypes.get(entry.getKey()).toString().contains("Long")) {
				// 数据类型为长整形
				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += 8;
			} else if (DataTypes.get(entry.getKey()).toString().contains("Float")) {
				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += 4;
			} else if (DataTypes.get(entry.getKey()).toString().contains("Double")) {
				// 数据类型为双精度浮点型
				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += 8;
			} else if (DataTypes.get(entry.getKey()).toString().contains("String")
					&& !DataTypes.get(entry.getKey()).toString().contains("[")) {
				// 数据类型为string型
				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				try {
					// Counts the UTF-8 bytes of the string, the same bytes GetByte writes.
					_length += entry.getValue().toString().getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e) {
				}
			} else if (DataTypes.get(entry.getKey()).toString().contains("[B")) {
				// 数据类型为byte[]型
				_data = (byte[]) entry.getValue();

				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += _data.length;
			} else if (DataTypes.get(entry.getKey()).toString().contains("HashTableXml") &&
					!DataTypes.get(entry.getKey()).toString().contains("[")) {
				// 数据类型为HashTableXml型
				_hashTableXml = (HashTableXml) entry.getValue();

				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += _hashTableXml.GetLength();
			} else if (DataTypes.get(entry.getKey()).toString().contains("UUID")
					&& !DataTypes.get(entry.getKey()).toString().contains("[")) {
				// 数据类型为UUID型
				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += 16;
			} else if (DataTypes.get(entry.getKey()).toString().contains("Date")
					&& !DataTypes.get(entry.getKey()).toString().contains("[")) {
				// 数据类型为Date型
				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += 8;
			} else if (DataTypes.get(entry.getKey()).toString().contains("[I")) {
				// 数据类型为int[]型
				_data = ArrayToByte((int[]) entry.getValue());

				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += _data.length;
			} else if (DataTypes.get(entry.getKey()).toString().contains("[J")) {
				// 数据类型为long[]型
				_data = ArrayToByte((long[]) entry.getValue());

				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += _data.length;
			} else if (DataTypes.get(entry.getKey()).toString().contains("[F")) {
				// 数据类型为float[]型
				_data = ArrayToByte((float[]) entry.getValue());

				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += _data.length;
			} else if (DataTypes.get(entry.getKey()).toString().contains("[D")) {
				// 数据类型为double[]型
				_data = ArrayToByte((double[]) entry.getValue());

				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += _data.length;
			} else if (DataTypes.get(entry.getKey()).toString().contains("String") &&
					DataTypes.get(entry.getKey()).toString().contains("[")) {
				// 数据类型为string[]型
				_data = ArrayToByte((String[]) entry.getValue());

				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += _data.length;
			} else if (DataTypes.get(entry.getKey()).toString().contains("ArrayList")) {
				// 数据类型为byte[][]型
				_data = ArrayToByte((ArrayList<byte[]>) entry.getValue());

				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += _data.length;
			} else if (DataTypes.get(entry.getKey()).toString().contains("HashTableXml") &&
					DataTypes.get(entry.getKey()).toString().contains("[")) {
				// 数据类型为HashTableXml[]型
				_data = ArrayToByte((HashTableXml[]) entry.getValue());

				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += _data.length;
			} else if (DataTypes.get(entry.getKey()).toString().contains("UUID") &&
					DataTypes.get(entry.getKey()).toString().contains("[")) {
				// 数据类型为UUID[]型
				_data = ArrayToByte((UUID[]) entry.getValue());

				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += _data.length;
			} else if (DataTypes.get(entry.getKey()).toString().contains("Date") &&
					DataTypes.get(entry.getKey()).toString().contains("[")) {
				// 数据类型为Date[]型
				_data = ArrayToByte((Date[]) entry.getValue());

				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += _data.length;
			} else if (DataTypes.get(entry.getKey()).toString().contains("Boolean")) {
				// 数据类型为bool型
				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += 1;
			} else if (DataTypes.get(entry.getKey()).toString().contains("[Z")) {
				// 数据类型为bool[]型
				_data = ArrayToBool((boolean[]) entry.getValue());

				// 添加数据类型
				_length += 1;
				// 写入数据长度为4
				_length += 4;
				// 写入字节数据长度
				_length += _data.length;
			}

		}

		// Nested tables are included through recursive GetLength calls, so each nested table is
		// measured here and then serialised again by GetByte.
		return _length;
	}

	/**
	 * 合并字节数据
	 *
	 * @return 合并后的字节数据
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public byte[] GetByte() {
		// 定义返回的字节数据，数据长度为字节数据长度
		byte[] _data;
		// HashTableXml的临时字节数据
		byte[] _temp;

		try {
			// Sizes the buffer once from GetLength. If measuring throws, for example on a null
			// element in a String[] value, GetByte returns null instead of a partial buffer.
			_data = new byte[GetLength()];
		} catch (Exception e) {
			return null;
		}

		int _headNum = 0;

		// 添加开头字符
		_data[_headNum] = (byte) 0xAA;
		// _headNum is the write cursor; every AddByte call returns the number of bytes copied, so
		// the cursor advances by that amount.
		_headNum += 1;

		// 遍历字节
		Iterator<Map.Entry<String, Object>> iter = DataValues.entrySet().iterator();

		while (iter.hasNext()) {
			try {
				// Each entry is written under its own try, so an exception in one entry is
				// swallowed and the loop goes on to the next.
				Map.Entry entry = iter.next();
				// 添加数据名称
				_headNum += AddByte(_data, _headNum,
						BitConverter.getBytes(entry.getKey().toString().getBytes("UTF-8").length, -1));
				// The key length is written before the key bytes, the order in which the decoding
				// constructor reads them.
				_headNum += AddByte(_data, _headNum, entry.getKey().toString().getBytes("UTF-8"));
				// 根据不同的类型，添加数据类型、长度和数据
				if (DataTypes.get(entry.getKey()).toString().contains("Integer")) {
					// 数据类型为整形
					_data[_headNum] = (byte) 0x00;
					// Integer is written as type 0, length 4, then the 4 bytes from BitConverter;
					// Long, Float and Double below follow the same pattern with codes 1 to 3.
					_headNum += 1;
					// 写入数据长度为4
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(4, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum,
							BitConverter.getBytes(((Integer) entry.getValue()).intValue(), -1));
				} else if (DataTypes.get(entry.getKey()).toString().contains("Long")) {
					// 数据类型为长整形
					_data[_headNum] = (byte) 0x01;
					_headNum += 1;
					// 写入数据长度为8
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(8, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum,
							BitConverter.getBytes(((Long) entry.getValue()).longValue(), -1));
				} else if (DataTypes.get(entry.getKey()).toString().contains("Float")) {
					// 数据类型为Single型
					_data[_headNum] = (byte) 0x02;
					_headNum += 1;
					// 写入数据长度为4
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(4, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum,
							BitConverter.getBytes(((Float) entry.getValue()).floatValue(), -1));
				} else if (DataTypes.get(entry.getKey()).toString().contains("Double")) {
					// 数据类型为双精度浮点型
					_data[_headNum] = (byte) 0x03;
					_headNum += 1;
					// 写入数据长度为8
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(8, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum,
							BitConverter.getBytes(((Double) entry.getValue()).doubleValue(), -1));
				} else if (DataTypes.get(entry.getKey()).toString().contains("String")
						&& !DataTypes.get(entry.getKey()).toString().contains("[")) {
					// 数据类型为string型
					_data[_headNum] = (byte) 0x04;
					_headNum += 1;
					// 写入数据长度
					_headNum += AddByte(_data, _headNum,
							BitConverter.getBytes(entry.getValue().toString().getBytes("UTF-8").length, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum, entry.getValue().toString().getBytes("UTF-8"));
				} else if (DataTypes.get(entry.getKey()).toString().contains("[B")) {
					// 数据类型为byte[]型
					_data[_headNum] = (byte) 0x05;
					_headNum += 1;
					// 写入数据长度
					_headNum += AddByte(_data, _headNum,
							BitConverter.getBytes(((byte[]) entry.getValue()).length, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum, (byte[]) entry.getValue());
				} else if (DataTypes.get(entry.getKey()).toString().contains("HashTableXml") &&
						!DataTypes.get(entry.getKey()).toString().contains("[")) {
					// 数据类型为HashTableXml型
					_data[_headNum] = (byte) 0x06;
					_headNum += 1;
					// A nested table is serialised in full, including its own 0xAA marker, and
					// prefixed with that length, so the reader can hand the slice straight to the
					// byte[] constructor.
					_temp = ((HashTableXml) entry.getValue()).GetByte();
					// 写入数据长度
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(_temp.length, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum, _temp);
				} else if (DataTypes.get(entry.getKey()).toString().contains("UUID") &&
						!DataTypes.get(entry.getKey()).toString().contains("[")) {
					// 数据类型为UUID型
					_data[_headNum] = (byte) 0x07;
					// A UUID always takes 16 bytes, in the order produced by GetUUIDBytes.
					_headNum += 1;
					// 写入数据长度
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(16, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum, GetUUIDBytes((UUID) entry.getValue()));
				} else if (DataTypes.get(entry.getKey()).toString().contains("Date") &&
						!DataTypes.get(entry.getKey()).toString().contains("[")) {
					// 数据类型为Date型
					_data[_headNum] = (byte) 0x08;
					_headNum += 1;
					// 写入数据长度
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(8, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(((Date) entry.getValue()).getTime(), -1));
				} else if (DataTypes.get(entry.getKey()).toString().contains("[I")) {
					// 数据类型为int[]型
					_data[_headNum] = (byte) 0x0A;
					_headNum += 1;
					// Array values are first flattened by the matching ArrayToByte overload and
					// then written with their byte length, not their element count; int[]{1,2}
					// gives length 8.
					_temp = ArrayToByte((int[]) entry.getValue());
					// 写入数据长度
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(_temp.length, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum, _temp);
				} else if (DataTypes.get(entry.getKey()).toString().contains("[J")) {
					// 数据类型为long[]型
					_data[_headNum] = (byte) 0x0B;
					_headNum += 1;
					_temp = ArrayToByte((long[]) entry.getValue());
					// 写入数据长度
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(_temp.length, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum, _temp);
				} else if (DataTypes.get(entry.getKey()).toString().contains("[F")) {
					// 数据类型为float[]型
					_data[_headNum] = (byte) 0x0C;
					_headNum += 1;
					_temp = ArrayToByte((float[]) entry.getValue());
					// 写入数据长度
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(_temp.length, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum, _temp);
				} else if (DataTypes.get(entry.getKey()).toString().contains("[D")) {
					// 数据类型为double[]型
					_data[_headNum] = (byte) 0x0D;
					_headNum += 1;
					_temp = ArrayToByte((double[]) entry.getValue());
					// 写入数据长度
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(_temp.length, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum, _temp);
				} else if (DataTypes.get(entry.getKey()).toString().contains("String") &&
						DataTypes.get(entry.getKey()).toString().contains("[")) {
					// 数据类型为string[]型
					_data[_headNum] = (byte) 0x0E;
					_headNum += 1;
					_temp = ArrayToByte((String[]) entry.getValue());
					// 写入数据长度
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(_temp.length, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum, _temp);
				} else if (DataTypes.get(entry.getKey()).toString().contains("ArrayList")) {
					// 数据类型为ArrayList<byte[]>型
					_data[_headNum] = (byte) 0x0F;
					_headNum += 1;
					// An ArrayList value is treated as a list of byte[]; each element carries its
					// own 4-byte length inside the value.
					_temp = ArrayToByte((ArrayList<byte[]>) entry.getValue());
					// 写入数据长度
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(_temp.length, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum, _temp);
				} else if (DataTypes.get(entry.getKey()).toString().contains("HashTableXml") &&
						DataTypes.get(entry.getKey()).toString().contains("[")) {
					// 数据类型为HashTableXml[]型
					_data[_headNum] = (byte) 0x10;
					_headNum += 1;
					_temp = ArrayToByte((HashTableXml[]) entry.getValue());
					// 写入数据长度
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(_temp.length, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum, _temp);
				} else if (DataTypes.get(entry.getKey()).toString().contains("UUID") &&
						DataTypes.get(entry.getKey()).toString().contains("[")) {
					// 数据类型为UUID[]型
					_data[_headNum] = (byte) 0x11;
					_headNum += 1;
					_temp = ArrayToByte((UUID[]) entry.getValue());
					// 写入数据长度
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(_temp.length, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum, _temp);
				} else if (DataTypes.get(entry.getKey()).toString().contains("Date") &&
						DataTypes.get(entry.getKey()).toString().contains("[")) {
					// 数据类型为Date[]型
					_data[_headNum] = (byte) 0x12;
					_headNum += 1;
					_temp = ArrayToByte((Date[]) entry.getValue());
					// 写入数据长度
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(_temp.length, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum, _temp);
				} else if (DataTypes.get(entry.getKey()).toString().contains("Boolean")) {
					// 数据类型为bool型
					_data[_headNum] = (byte) 0x13;
					// A Boolean is one byte, 1 for true and 0 for false, read back by case 19.
					_headNum += 1;
					// 写入数据长度
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(1, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum, new byte[]{(byte) ((boolean) entry.getValue() ? 1 : 0)});
				} else if (DataTypes.get(entry.getKey()).toString().contains("[Z")) {
					// 数据类型为bool[]型
					_data[_headNum] = (byte) 0x14;
					_headNum += 1;
					_temp = ArrayToBool((boolean[]) entry.getValue());
					// 写入数据长度
					_headNum += AddByte(_data, _headNum, BitConverter.getBytes(_temp.length, -1));
					// 写入字节数据
					_headNum += AddByte(_data, _headNum, _temp);
				}
			} catch (Exception e) {
			}

		}

		// 返回字节数据
		return _data;
	}

	/**
	 * 将bool数组转为字节数组
	 *
	 * @param data 数组
	 * @return 转换之后的字节数据
	 */
	private byte[] ArrayToBool(boolean[] data) {
		// One byte per element, 1 for true and 0 for false; {true,false,true} gives 1,0,1.
		byte[] _data = new byte[data.length];
		byte[] _temp = new byte[1];

		for (int i = 0; i < data.length; i++) {
			_temp[0] = (byte) (data[i] ? 1 : 0);
			System.arraycopy(_temp, 0, _data, i, 1);
		}

		return _data;
	}

	/**
	 * 将int数组转为字节数组
	 *
	 * @param data 数组
	 * @return 转换之后的字节数据
	 */
	private byte[] ArrayToByte(int[] data) {
		// Each int takes 4 bytes at offset i*4, so the result is always 4 times the element count,
		// the size GetLength counted.
		byte[] _data = new byte[data.length * 4];

		for (int i = 0; i < data.length; i++) {
			byte[] _temp;
			_temp = BitConverter.getBytes(data[i], -1);
			System.arraycopy(_temp, 0, _data, i * 4, 4);
		}

		return _data;
	}

	/**
	 * 将long数组转为字节数组
	 *
	 * @param data 数组
	 * @return 转换之后的字节数据
	 */
	private byte[] ArrayToByte(long[] data) {
		// Each long takes 8 bytes at offset i*8.
		byte[] _data = new byte[data.length * 8];

		for (int i = 0; i < data.length; i++) {
			byte[] _temp;
			_temp = BitConverter.getBytes(data[i], -1);
			System.arraycopy(_temp, 0, _data, i * 8, 8);
		}

		return _data;
	}

	/**
	 * 将float数组转为字节数组
	 *
	 * @param data 数组
	 * @return 转换之后的字节数据
	 */
	private byte[] ArrayToByte(float[] data) {
		byte[] _data = new byte[data.length * 4];

		for (int i = 0; i < data.length; i++) {
			byte[] _temp;
			_temp = BitConverter.getBytes(data[i], -1);
			System.arraycopy(_temp, 0, _data, i * 4, 4);
		}

		return _data;
	}

	/**
	 * 将double数组转为字节数组
	 *
	 * @param data 数组
	 * @return 转换之后的字节数据
	 */
	private byte[] ArrayToByte(double[] data) {
		byte[] _data = new byte[data.length * 8];

		for (int i = 0; i < data.length; i++) {
			byte[] _temp;
			_temp = BitConverter.getBytes(data[i], -1);
			System.arraycopy(_temp, 0, _data, i * 8, 8);
		}

		return _data;
	}

	/**
	 * 将String数组转为字节数组
	 *
	 * @param data 数组
	 * @return 转换之后的字节数据
	 */
	private byte[] ArrayToByte(String[] data) {
		// 长度
		int _allLength = 0;
		// Each string becomes a 4-byte UTF-8 length followed by its bytes; {"ab","c"} gives
		// 4+2+4+1 = 11 bytes. The encoded pieces are collected first so the total is known before
		// the output is allocated.
		ArrayList<byte[]> _dataArrayList = new ArrayList<byte[]>();
		byte[] _temp = new byte[0];
		for (int i = 0; i < data.length; i++) {
			try {
				_temp = data[i].getBytes("UTF-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			_allLength += _temp.length + 4;

			_dataArrayList.add(_temp);
		}

		byte[] _data = new byte[_allLength];
		int _allLength2 = 0;
		byte[] _tempInt;
		for (int i = 0; i < _dataArrayList.size(); i++) {
			_tempInt = BitConverter.getBytes(_dataArrayList.get(i).length, -1);
			System.arraycopy(_tempInt, 0, _data, _allLength2, 4);
			_allLength2 += 4;

			System.arraycopy(_dataArrayList.get(i), 0, _data, _allLength2, _dataArrayList.get(i).length);
			_allLength2 += _dataArrayList.get(i).length;
		}

		return _data;
	}

	/**
	 * 将HashTableXml数组转为字节数组
	 *
	 * @param data 数组
	 * @return 转换之后的字节数据
	 */
	private byte[] ArrayToByte(HashTableXml[] data) {

		int _allLength = 0;
		ArrayList<byte[]> _dataArrayList = new ArrayList<byte[]>();
		for (int i = 0; i < data.length; i++) {

			// Each table is fully serialised and length-prefixed, the layout
			// ByteToArrayHashTableXml splits apart.
			byte[] _temp = data[i].GetByte();
			_allLength += _temp.length + 4;

			_dataArrayList.add(_temp);
		}

		byte[] _data = new byte[_allLength];
		int _allLength2 = 0;
		byte[] _tempInt;
		for (int i = 0; i < _dataArrayList.size(); i++) {
			_tempInt = BitConverter.getBytes(_dataArrayList.get(i).length, -1);
			System.arraycopy(_tempInt, 0, _data, _allLength2, 4);
			_allLength2 += 4;

			System.arraycopy(_dataArrayList.get(i), 0, _data, _allLength2, _dataArrayList.get(i).length);
			_allLength2 += _dataArrayList.get(i).length;
		}
		return _data;
	}

	/**
	 * 将byte[]数组转为字节数组
	 *
	 * @param data 数组
	 * @return 转换之后的字节数据
	 */
	private byte[] ArrayToByte(ArrayList<byte[]> data) {
		// 长度
		int _allLength = 0;
		// The first pass sums 4 plus the element length per item to size the output; the second
		// pass writes each length prefix and payload in order.
		for (int i = 0; i < data.size(); i++) {
			// 长度
			_allLength += 4;
			_allLength += data.get(i).length;
		}

		byte[] _data = new byte[_allLength];
		int _allLength2 = 0;
		byte[] _tempInt;
		for (int i = 0; i < data.size(); i++) {
			_tempInt = BitConverter.getBytes(data.get(i).length, -1);
			System.arraycopy(_tempInt, 0, _data, _allLength2, 4);
			_allLength2 += 4;

			System.arraycopy(data.get(i), 0, _data, _allLength2, data.get(i).length);
			_allLength2 += data.get(i).length;
		}

		return _data;
	}

	/**
	 * 将UUID数组转为字节数组，每项16字节，与ByteToArrayUUID对应
	 *
	 * @param data 数组
	 * @return 转换之后的字节数据
	 */
	private byte[] ArrayToByte(UUID[] data) {
		byte[] _data = new byte[data.length * 16];

		for (int i = 0; i < data.length; i++) {
			// Uses the same 16-byte layout as a single UUID, so ByteToArrayUUID can cut the data
			// into 16-byte pieces.
			System.arraycopy(GetUUIDBytes(data[i]), 0, _data, i * 16, 16);
		}

		return _data;
	}

	/**
	 * 将Date数组转为字节数组，每项8字节毫秒数，与ByteToArrayDate对应
	 *
	 * @param data 数组
	 * @return 转换之后的字节数据
	 */
	private byte[] ArrayToByte(Date[] data) {
		byte[] _data = new byte[data.length * 8];

		for (int i = 0; i < data.length; i++) {
			// Each date is written as its getTime milliseconds in 8 bytes.
			System.arraycopy(BitConverter.getBytes(data[i].getTime(), -1), 0, _data, i * 8, 8);
		}

		return _data;
	}

	/**
	 * 将字节数据转成bool数组
	 *
	 * @param data 字节数据
	 * @return bool数组
	 */
	private boolean[] ByteToArrayBool(byte[] data) {
		// Any nonzero byte becomes true.
		boolean[] _data = new boolean[data.length];
		byte[] _temp = new byte[1];

		for (int i = 0; i < data.length; i++) {
			System.arraycopy(data, i, _temp, 0, 1);
			_data[i] = (_temp[0] != 0);
		}

		return _data;
	}

	/**
	 * 将字节数据转成Int数组
	 *
	 * @param data 字节数据
	 * @return Int数组
	 */
	private int[] ByteToArrayInt(byte[] data) {
		// The input length is expected to be a multiple of 4. With 6 bytes the result has one
		// slot, and the copy of the second group runs past the end and throws, which the decoding
		// constructor catches.
		int[] _data = new int[data.length / 4];
		byte[] _temp = new byte[4];

		for (int i = 0; i < data.length; i += 4) {
			System.arraycopy(data, i, _temp, 0, 4);
			_data[i / 4] = BitConverter.toInt(_temp, -1);
		}

		return _data;
	}

	/**
	 * 将字节数据转成long数组
	 *
	 * @param data 字节数据
	 * @return long数组
	 */
	private long[] ByteToArrayLong(byte[] data) {
		// Reads 8-byte groups and has the same multiple-of-8 expectation as the int case; the
		// float, double and Date readers below work the same way.
		long[] _data = new long[data.length / 8];
		byte[] _temp = new byte[8];

		for (int i = 0; i < data.length; i += 8) {
			System.arraycopy(data, i, _temp, 0, 8);
			_data[i / 8] = BitConverter.toLong(_temp, -1);
		}

		return _data;
	}

	/**
	 * 将字节数据转成float数组
	 *
	 * @param data 字节数据
	 * @return float数组
	 */
	private float[] ByteToArrayFloat(byte[] data) {
		float[] _data = new float[data.length / 4];
		byte[] _temp = new byte[4];

		for (int i = 0; i < data.length; i += 4) {
			System.arraycopy(data, i, _temp, 0, 4);
			_data[i / 4] = BitConverter.tofloat(_temp, -1);
		}

		return _data;
	}

	/**
	 * 将字节数据转成double数组
	 *
	 * @param data 字节数据
	 * @return double数组
	 */
	private double[] ByteToArrayDouble(byte[] data) {
		double[] _data = new double[data.length / 8];
		byte[] _temp = new byte[8];

		for (int i = 0; i < data.length; i += 8) {
			System.arraycopy(data, i, _temp, 0, 8);
			_data[i / 8] = BitConverter.todouble(_temp, -1);
		}

		return _data;
	}

	/**
	 * 将字节数据转成String数组
	 *
	 * @param data 字节数据
	 * @return String数组
	 */
	private String[] ByteToArrayString(byte[] data) {
		// Walks length-prefixed UTF-8 strings until the input is used up; an empty input yields an
		// empty array.
		ArrayList<String> _data = new ArrayList<String>();
		String _string = "";
		byte[] _lengthByte = new byte[4];
		byte[] _temp;
		int _length = 0;
		int i = 0;
		while (i < data.length) {
			System.arraycopy(data, i, _lengthByte, 0, 4);
			i += 4;
			_length = BitConverter.toInt(_lengthByte, -1);
			// A negative length, or one past the remaining bytes, throws instead of reading beyond
			// the data; the caller's catch ends decoding.
			if (_length < 0 || _length > data.length - i) {
				throw new IllegalArgumentException("数据长度错误");
			}
			_temp = new byte[_length];
			System.arraycopy(data, i, _temp, 0, _length);
			i += _length;
			_string = "";
			try {
				_string = new String(_temp, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			_data.add(_string);
		}

		String[] _dataString = new String[_data.size()];

		for (i = 0; i < _data.size(); i++) {
			_dataString[i] = _data.get(i);
		}

		return _dataString;
	}

	/**
	 * 将字节数据转成UUID数组
	 *
	 * @param data 字节数据
	 * @return UUID数组
	 */
	private UUID[] ByteToArrayUUID(byte[] data) {
		// Reads 16 bytes per UUID; a length that is not a multiple of 16 throws, as in the int
		// case.
		UUID[] _data = new UUID[data.length / 16];
		byte[] _temp = new byte[16];

		for (int i = 0; i < data.length; i += 16) {
			System.arraycopy(data, i, _temp, 0, 16);
			_data[i / 16] = GetUUID(_temp);
		}

		return _data;
	}

	/**
	 * 将字节数据转成Date数组
	 *
	 * @param data 字节数据
	 * @return Date数组
	 */
	private Date[] ByteToArrayDate(byte[] data) {
		Date[] _data = new Date[data.length / 8];
		byte[] _temp = new byte[8];

		for (int i = 0; i < data.length; i += 8) {
			System.arraycopy(data, i, _temp, 0, 8);
			_data[i / 8] = new Date(BitConverter.toLong(_temp, -1));
		}

		return _data;
	}

	/**
	 * 将字节数据转成HashTableXml数组
	 *
	 * @param data 字节数据
	 * @return HashTableXml数组
	 */
	private HashTableXml[] ByteToArrayHashTableXml(byte[] data) {
		// Splits the value into length-prefixed slices and decodes each one with the byte[]
		// constructor.
		ArrayList<HashTableXml> _data = new ArrayList<HashTableXml>();
		HashTableXml _string = null;

		byte[] _lengthByte = new byte[4];
		byte[] _temp;
		int _length = 0;
		int i = 0;
		while (i < data.length) {
			System.arraycopy(data, i, _lengthByte, 0, 4);
			i += 4;
			_length = BitConverter.toInt(_lengthByte, -1);
			if (_length < 0 || _length > data.length - i) {
				throw new IllegalArgumentException("数据长度错误");
			}
			_temp = new byte[_length];
			System.arraycopy(data, i, _temp, 0, _length);
			i += _length;

			// A slice that does not start with the 0xAA marker becomes an empty table rather than
			// an error.
			_string = new HashTableXml(_temp);
			_data.add(_string);
		}

		HashTableXml[] _dataHashTableXml = new HashTableXml[_data.size()];

		for (i = 0; i < _data.size(); i++) {
			_dataHashTableXml[i] = _data.get(i);
		}
		return _dataHashTableXml;
	}

	/**
	 * 将字节数据转成Byte[]数组
	 *
	 * @param data 字节数据
	 * @return Byte[]数组
	 */
	private ArrayList<byte[]> ByteToArrayByte(byte[] data) {
		// Returns an ArrayList rather than an array, so setItem accepts it through the "ArrayList"
		// test and GetByte writes it again as code 15.
		ArrayList<byte[]> _data = new ArrayList<byte[]>();

		byte[] _lengthByte = new byte[4];
		byte[] _temp;
		int _length = 0;
		int i = 0;
		while (i < data.length) {
			System.arraycopy(data, i, _lengthByte, 0, 4);
			i += 4;
			_length = BitConverter.toInt(_lengthByte, -1);
			if (_length < 0 || _length > data.length - i) {
				throw new IllegalArgumentException("数据长度错误");
			}
			_temp = new byte[_length];
			System.arraycopy(data, i, _temp, 0, _length);
			i += _length;

			_data.add(_temp);
		}

		return _data;
	}

	/**
	 * 按开始和结束进行数组子串处理
	 *
	 * @param Byte   字节数据
	 * @param Start  开始
	 * @param Length 长度
	 * @return 字节数据
	 */
	private byte[] GetByte(byte[] Byte, int Start, int Length) {
		// Copies Length bytes starting at Start; a range past the end of Byte throws
		// ArrayIndexOutOfBoundsException.
		byte[] _temp = new byte[Length];
		for (int i = Start; i < Start + Length; i++) {
			_temp[i - Start] = Byte[i];
		}
		return _temp;
	}

	/**
	 * 将数据添加到对方数组指定的位置
	 *
	 * @param Data    源数据
	 * @param HeadNum 数组指定位置
	 * @param Byte    需要添加的数据
	 * @return 添加数据的长度
	 */
	private int AddByte(byte[] Data, int HeadNum, byte[] Byte) {
		// Returns the copied length, so callers can advance their cursor in the same expression.
		System.arraycopy(Byte, 0, Data, HeadNum, Byte.length);
		return Byte.length;
	}

	/**
	 * 重载增加字节数据
	 *
	 * @param ByteList 字节合并集合
	 * @param Byte1    字节数据
	 */
	private static void AddBytex(ArrayList<Byte> ByteList, byte[] Byte1) {
		// Appends each byte, boxed, to the list; GetByteList uses this because it does not know
		// its total size in advance.
		for (byte _v : Byte1) {
			ByteList.add(_v);
		}
	}

	/**
	 * 合并字节数据集合
	 *
	 * @param HashTableXmlList 需要处理的字节集合
	 * @return 合并字节数组
	 */
	public static byte[] GetByteList(ArrayList<HashTableXml> HashTableXmlList) {
		// Builds 0xBB, then for each table its GetByte length as 4 bytes followed by its bytes,
		// the layout GetHashTableXmlList reads; an empty list yields just the header byte. Any
		// exception, such as a table whose GetByte returned null, is rethrown as an Error with an
		// empty message.
		try {
			ArrayList<Byte> _data = new ArrayList<Byte>();
			// 写入包头
			_data.add((byte) 0xBB);

			byte[] _temp;
			for (HashTableXml _v : HashTableXmlList) {
				_temp = _v.GetByte();
				// 写入数据长度
				AddBytex(_data, BitConverter.getBytes(_temp.length, -1));
				// 写入数据
				AddBytex(_data, _temp);
			}

			// Copies the boxed list into a primitive array of the final size.
			int count = _data.size();

			// 返回临时数组
			_temp = new byte[count];
			for (int i = 0; i < count; i++) {
				_temp[i] = _data.get(i);
			}

			return _temp;
		} catch (Exception e) {
			// 提示错误信息
			throw new Error("",
					new RuntimeException());
		}
	}

	/**
	 * 获取转换后的HashTableXmlList
	 * 将字节数据集合分离成HashTableXmlList
	 *
	 * @param Byte 字节数据
	 * @return HashTableXmlList
	 */
	public static ArrayList<HashTableXml> GetHashTableXmlList(byte[] Byte) {
		// Splits data from GetByteList back into tables; any exception returns an empty list
		// instead of the tables decoded so far.
		ArrayList<HashTableXml> _data = new ArrayList<HashTableXml>();
		// 数组输入流
		ByteArrayInputStream _ms = new ByteArrayInputStream(Byte);
		try {
			// The header byte is consumed and availability checked before Byte[0] is read, so an
			// empty or one-byte array returns an empty list without an index error.
			_ms.read();
			// 数据长度小于0,表明没有数据
			if (_ms.available() <= 0) {
				_data = new ArrayList<HashTableXml>();
			}
			// 开头标识不符，则不是其数据
			else if (!Integer.toHexString(Byte[0]).equals("ffffffbb")) {
				_data = new ArrayList<HashTableXml>();
			}
			//如果数据长度不为0,则继续加工
			else {

				// 遍历循环元数据
				do {
					byte[] _dataByteLength = new byte[4];
					_ms.read(_dataByteLength, 0, 4);

					// 整形数据长度
					int _dataLength = BitConverter.toInt(_dataByteLength, -1);
					// The same guard as in the single-table reader, so no negative or over-long
					// array is allocated.
					if (_dataLength < 0 || _dataLength > _ms.available()) {
						throw new IOException("数据长度错误");
					}

					// 定义字节数据
					byte[] _dataByte = new byte[_dataLength];
					_ms.read(_dataByte, 0, _dataLength);

					// Each slice is decoded independently; a corrupt table comes back empty or
					// partial without stopping the list.
					_data.add(new HashTableXml(_dataByte));

				}
				while (_ms.available() > 0);
			}

		} catch (Exception e) {
			//拦截错误
			try {
				_ms.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			_data = new ArrayList<HashTableXml>();

		}

		return _data;
	}

	/**
	 * 将UUID格式转成Byte
	 *
	 * @param uuid UUID格式数据
	 * @return 字节数据
	 */
	private byte[] GetUUIDBytes(UUID uuid) {
		// The most significant half is written with its first four bytes reversed and each of the
		// next two pairs swapped (3,2,1,0,5,4,7,6), while the least significant half keeps the
		// order BitConverter returns.
		final byte[] _leastBytes = BitConverter.getBytes(uuid.getLeastSignificantBits());
		final byte[] _mostBytes = BitConverter.getBytes(uuid.getMostSignificantBits());
		return new byte[]{_mostBytes[3], _mostBytes[2], _mostBytes[1], _mostBytes[0], _mostBytes[5], _mostBytes[4],
				_mostBytes[7], _mostBytes[6], _leastBytes[0], _leastBytes[1], _leastBytes[2], _leastBytes[3],
				_leastBytes[4], _leastBytes[5], _leastBytes[6], _leastBytes[7]};
	}

	/**
	 * 将byte数组转成UUID
	 *
	 * @param data 字节数据
	 * @return UUID
	 */
	private UUID GetUUID(byte[] data) {
		// The index pattern 3,2,1,0,5,4,7,6 is its own inverse, so applying it again restores the
		// bytes GetUUIDBytes took from the UUID.
		byte[] _most = {data[3], data[2], data[1], data[0], data[5], data[4], data[7], data[6]};

		byte[] _least = {data[8], data[9], data[10], data[11], data[12], data[13], data[14], data[15]};

		return new UUID(BitConverter.toLong(_most), BitConverter.toLong(_least));
	}

	// endregion 方法

	@Override
	public String toString() {
		// Returns only the class name, for example "class SelmeTra.HashTableXml", not the
		// contents.
		return getClass().toString();
	}

	// region 转换类 使用反射

	/**
	 * 转换到类
	 *
	 * @param Class 类
	 */
	@SuppressWarnings({"rawtypes", "null"})
	public void GetClass(Object Class) {
		//属性
		Field _fieldInfo = null;
		// Copies each stored value into the field of the same name on the given object, recursing
		// into nested tables. Nested data is written into the object already held by that field,
		// so the target's nested fields must be created beforehand.
		Field _propertyInfo = null;

		// 遍历属性，找到同名属性进行赋值
		Iterator<Map.Entry<String, Object>> iter = DataValues.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry entry = iter.next();
			try {
				// 获取属性
				_fieldInfo = Class.getClass().getField((String) entry.getKey());
				// Both lookups share one try: getField finds public fields, inherited ones
				// included, and getDeclaredField finds the class's own fields. If either throws,
				// the entry is skipped, so only public fields declared directly on the class are
				// assigned.
				_propertyInfo = Class.getClass().getDeclaredField((String) entry.getKey());

				// 判读类型是否一致
				if (_fieldInfo != null && (
						_fieldInfo.getType().toString().equals("System.Data.Linq.Binary") ||
								GetType(_fieldInfo.getType()) == GetType(DataTypes.get(entry.getKey())) ||
								GetType(DataTypes.get(entry.getKey())) == DataType.HashTableXml)) {
					// A field is assigned when GetType gives the same DataType for the field and
					// the value, or when the value is a nested table. UUID and Date both map to
					// None, so a None value can meet any None field; a mismatched set then throws
					// and the catch skips it.
					if (GetType(DataTypes.get(entry.getKey())) == DataType.HashTableXml) {
						// If this field holds null, the nested GetClass fails on every entry, so
						// nothing is copied for it.
						Object _temp = _fieldInfo.get(Class);
						((HashTableXml) entry.getValue()).GetClass(_temp);
					} else {
						// Field.set unboxes into primitive fields, so an Integer value can fill an
						// int field.
						_fieldInfo.set(Class, entry.getValue());
					}
				}
				// 判读类型是否一致
				if (_propertyInfo != null && (
						_propertyInfo.getType().toString().equals("System.Data.Linq.Binary") ||
								GetType(_propertyInfo.getType()) == GetType(DataTypes.get(entry.getKey())) ||
								GetType(DataTypes.get(entry.getKey())) == DataType.HashTableXml)) {
					// getField and getDeclaredField return the same public field here, so a
					// matching value is written a second time with the same result.
					if (GetType(DataTypes.get(entry.getKey())) == DataType.HashTableXml) {
						Object _temp = _propertyInfo.get(Class);
						((HashTableXml) entry.getValue()).GetClass(_temp);
					} else {
						_propertyInfo.set(Class, entry.getValue());
					}
				}
			} catch (Exception e) {
				//拦截不到的字段
			}

		}
	}

	// endregion 转换类 使用反射
}
