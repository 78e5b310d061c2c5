/*
 * Holds one request or reply as a command code, a status code and a list of HashTableXml entries,
 * and converts between that form and a byte message. In the byte form, byte 0 is 170, bytes 1-4
 * hold the code, bytes 5-8 the status, bytes 9-12 the payload length, and the payload follows. A
 * message built from bytes parses each field lazily on first read, using -1 as the not-yet-read
 * mark. Setters flag what changed, so GetByte patches or rebuilds only those parts of the cached
 * bytes.
 */
package SelmeTra;

import java.util.ArrayList;

/**
 * 请求数据类
 * 
 */

public class DataMessage {

	/**
	 * 请求数据
	 */
	public DataMessage(byte[] data) {
		dataByte = data;
	}

	/**
	 * 请求数据
	 */
	public DataMessage(int code) {
		this.code = code;
		stateCode = 0;
	}

	/**
	 * 请求数据
	 */
	public DataMessage(int code, int stateCode) {
		this.code = code;
		this.stateCode = stateCode;
	}

	/**
	 * 请求数据
	 */
	public DataMessage(int code, ArrayList<HashTableXml> data) {
		this.code = code;
		stateCode = 0;
		setData(data);
	}

	/**
	 * 请求数据
	 */
	public DataMessage(int code, HashTableXml data) {
		this.code = code;
		stateCode = 0;
		setData(data);
	}

	/**
	 * 获得指令
	 */
	public int getCode() {
		// -1 means unparsed: the code is read from bytes 1-4 and cached, which needs dataByte, as
		// set by the byte-array constructor.
		if (code != -1) {
			return code;
		} else {
			byte[] _temp = new byte[4];
			System.arraycopy(dataByte, 1, _temp, 0, _temp.length);
			code = BitConverter.toInt(_temp, -1);
			return code;
		}
	}

	/**
	 * 设置指令
	 */
	public void setCode(int code) {
		isCode = true;
		this.code = code;
	}

	/**
	 * 获得状态码
	 */
	public int getStateCode() {
		if (stateCode != -1) {
			return stateCode;
		} else {
			byte[] _temp = new byte[4];
			System.arraycopy(dataByte, 5, _temp, 0, _temp.length);
			stateCode = BitConverter.toInt(_temp, -1);
			return stateCode;
		}
	}

	/**
	 * 设置返回请求数据的状态码
	 */
	public void setStateCode(int stateCode) {
		isStateCode = true;
		this.stateCode = stateCode;
	}

	/**
	 * 获得数据
	 */
	public ArrayList<HashTableXml> getData() {
		// Returns the cached list, or an empty list when there are no bytes; otherwise it reads
		// the payload length from bytes 9-12 and parses the payload from byte 13 on.
		if (dataHashTableXml != null) {
			return dataHashTableXml;
		} else if (dataByte == null) {
			dataHashTableXml = new ArrayList<HashTableXml>();
			return dataHashTableXml;
		} else {
			byte[] _tempLength = new byte[4];
			System.arraycopy(dataByte, 9, _tempLength, 0, _tempLength.length);
			int _length = BitConverter.toInt(_tempLength, -1);
			byte[] _tempData = new byte[_length];
			System.arraycopy(dataByte, 13, _tempData, 0, _tempData.length);
			dataHashTableXml = HashTableXml.GetHashTableXmlList(_tempData);
			return dataHashTableXml;
		}
	}

	public void setData(HashTableXml data) {
		ArrayList<HashTableXml> _data = new ArrayList<HashTableXml>();
		_data.add(data);
		setData(_data);
	}

	/**
	 * 设置返回数据
	 */
	public void setData(ArrayList<HashTableXml> data) {
		isHashTableXml = true;
		this.dataHashTableXml = data;
	}

	/**
	 * 转换为字节数组
	 */
	public byte[] GetByte() {
		if (dataHashTableXml == null && dataByte == null) {
			dataHashTableXml = new ArrayList<HashTableXml>();
		}
		// With no bytes yet, builds the whole message; for example, a 7-byte payload gives a
		// 20-byte array with 7 in the length field.
		if (dataByte == null) {

			byte[] _temp = HashTableXml.GetByteList(dataHashTableXml);

			byte[] _data = new byte[13 + _temp.length];

			byte[] _length = BitConverter.getBytes(_temp.length, -1);

			_data[0] = (byte) 170;

			System.arraycopy(BitConverter.getBytes(code, -1), 0, _data, 1, 4);

			System.arraycopy(BitConverter.getBytes(stateCode, -1), 0, _data, 5,
					4);

			System.arraycopy(_length, 0, _data, 9, 4);

			System.arraycopy(_temp, 0, _data, 13, _temp.length);

			dataByte = _data;

			isCode = false;
			isStateCode = false;
			isHashTableXml = false;

			return dataByte;

		} else {

			// For a message already in bytes, only the changed fields are written back; the code
			// and status are patched in place.
			if (isCode) {
				System.arraycopy(BitConverter.getBytes(code, -1), 0, dataByte,
						1, 4);
			}
			if (isStateCode) {
				System.arraycopy(BitConverter.getBytes(stateCode, -1), 0,
						dataByte, 5, 4);
			}
			// A new payload may change the length, so a new array keeps the first 9 bytes and
			// appends the new length and payload.
			if (isHashTableXml) {

				byte[] _temp = HashTableXml.GetByteList(dataHashTableXml);

				byte[] _data = new byte[13 + _temp.length];

				byte[] _length = BitConverter.getBytes(_temp.length, -1);

				System.arraycopy(dataByte, 0, _data, 0, 9);

				System.arraycopy(_length, 0, _data, 9, 4);

				System.arraycopy(_temp, 0, _data, 13, _temp.length);

				dataByte = _data;
			}

			// Clearing the flags marks the cached bytes as current.
			isCode = false;
			isStateCode = false;
			isHashTableXml = false;

			return dataByte;

		}
	}

	/**
	 * 指令
	 */
	private int code = -1;

	/**
	 * 返回状态码
	 */
	private int stateCode = -1;

	/**
	 * 请求数据
	 */
	private ArrayList<HashTableXml> dataHashTableXml;

	/**
	 * 请求数据
	 */
	private byte[] dataByte;

	/**
	 * 是否设置指令
	 */
	private boolean isCode = false;
	/**
	 * 是否设置返回状态码
	 */
	private boolean isStateCode = false;
	/**
	 * 是否设置数据
	 */
	private boolean isHashTableXml = false;

}
