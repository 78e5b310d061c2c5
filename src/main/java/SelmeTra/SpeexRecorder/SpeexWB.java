/*
 * Exposes the native speex library through static methods that share one SpeexWB instance, all but
 * Resampler serialized on the io lock. Init replaces any earlier instance, opens it at a quality
 * and caches its frame size. The decode and header paths create the instance on demand and also
 * cache frameSize, so decoding works without Init, while the encoders still need the frame size
 * set by one of these. Decode buffers are sized from frameSize, and encoded chunk sizes come from
 * getMA.
 */
package SelmeTra.SpeexRecorder;

public class SpeexWB {
	static Object io = new Object();
	static SpeexWB speex;
	static int ma;
	static int frameSize;

	public static void Init(int qut) {
		synchronized (io) {
			if (SpeexWB.speex != null) {
				SpeexWB.speex.close();
			}
			SpeexWB.speex = new SpeexWB();
			SpeexWB.speex.load();
			SpeexWB.speex.open(qut);
			frameSize = SpeexWB.speex.getFrameSize();
		}
	}

	/**
	 * Decodes each whole getMA(qut)-byte chunk into a frameSize-sample buffer and appends the
	 * samples to inData, returning the total; for example, quality 8 means 38-byte chunks, so 100
	 * bytes yield 2 chunks and the remaining 24 bytes are ignored.
	 */
	public static int Decoder(byte[] encoderData, short[] inData, int size,
			int qut) {

		synchronized (io) {

			if (SpeexWB.speex == null) {
				SpeexWB.speex = new SpeexWB();
				SpeexWB.speex.load();
				SpeexWB.speex.open(qut);
				frameSize = SpeexWB.speex.getFrameSize();
			}

			ma = getMA(qut);

			byte[] _temp = new byte[ma];

			short[] _decodeData = new short[frameSize];
			int _allLength = 0;
			for (int i = 0; i < encoderData.length / ma; i++) {
				System.arraycopy(encoderData, ma * i, _temp, 0, ma);
				int length = SpeexWB.speex.decode(_temp, _decodeData, ma);
				System.arraycopy(_decodeData, 0, inData, _allLength, length);
				_allLength += length;
			}
			return _allLength;
		}

	}

	public static int Decoder(byte[] encoderData, byte[] inData, int size,
			int qut) {

		synchronized (io) {

			if (SpeexWB.speex == null) {
				SpeexWB.speex = new SpeexWB();
				SpeexWB.speex.load();
				SpeexWB.speex.open(qut);
				frameSize = SpeexWB.speex.getFrameSize();
			}

			ma = getMA(qut);

			byte[] _temp = new byte[ma];

			byte[] _decodeData = new byte[frameSize * 2];
			int _allLength = 0;
			for (int i = 0; i < encoderData.length / ma; i++) {
				System.arraycopy(encoderData, ma * i, _temp, 0, ma);
				int length = SpeexWB.speex.decodeByte(_temp, _decodeData, ma);
				System.arraycopy(_decodeData, 0, inData, _allLength, length);
				_allLength += length;
			}
			return _allLength;

		}

	}

	public static int GetHeader(byte[] data, int length, int qut, int hz) {

		synchronized (io) {

			if (SpeexWB.speex == null) {
				SpeexWB.speex = new SpeexWB();
				SpeexWB.speex.load();
				SpeexWB.speex.open(qut);
				frameSize = SpeexWB.speex.getFrameSize();
			}

			return SpeexWB.speex.getHeader(data, length, getMA(qut), hz);
		}

	}

	/**
	 * Takes no lock and does not create the instance, so a prior Init, Decoder or GetHeader call
	 * is required.
	 */
	public static int Resampler(byte[] in, byte[] out) {
		return SpeexWB.speex.resampler(in, out);
	}

	/**
	 * Encodes whole frames of frameSize samples through scratch copies and appends each result to
	 * encoderData; a trailing partial frame is skipped and the byte total is returned.
	 */
	public static int Encoder(short[] inData, int offset, byte[] encoderData) {

		synchronized (io) {
			int _alllength = 0;

			short[] _temp = new short[frameSize];
			byte[] _encoderTemp = new byte[frameSize];
			for (int i = 0; i < inData.length / frameSize; i++) {

				System.arraycopy(inData, frameSize * i, _temp, 0, frameSize);

				int _length = SpeexWB.speex.encode(_temp, offset, _encoderTemp,
						frameSize);

				System.arraycopy(_encoderTemp, 0, encoderData, _alllength,
						_length);

				_alllength += _length;

			}

			return _alllength;
		}
	}

	public static int Encoder(byte[] inData, int offset, byte[] encoderData) {

		synchronized (io) {

			int _alllength = 0;

			byte[] _temp = new byte[frameSize * 2];
			byte[] _encoderTemp = new byte[frameSize * 2];
			// Frames here span frameSize * 2 bytes of inData, so the frame count divides by both.
			for (int i = 0; i < inData.length / frameSize / 2; i++) {

				System.arraycopy(inData, frameSize * 2 * i, _temp, 0,
						frameSize * 2);

				int _length = SpeexWB.speex.encodeByte(_temp, offset,
						_encoderTemp, frameSize * 2);

				System.arraycopy(_encoderTemp, 0, encoderData, _alllength,
						_length);

				_alllength += _length;

			}

			return _alllength;
		}
	}

	/**
	 * Maps a quality to encoded bytes per chunk; unlisted qualities return -1, and the decoders
	 * then fail when allocating their chunk buffer.
	 */
	public static int getMA(int quality) {
		switch (quality) {
		case 1:
			return 10;
		case 2:
			return 15;
		case 4:
			return 20;
		case 6:
			return 28;
		case 8:
			return 38;
		case 10:
			return 62;
		}
		return -1;

	}

	public int DEFAULT_COMPRESSION = 2;

	public void init() {
		load();
	}

	/**
	 * Instance-level alternative to Init that records the chosen value before opening.
	 */
	public void openInit(int ma) {
		DEFAULT_COMPRESSION = ma;
		open(DEFAULT_COMPRESSION);
	}

	/**
	 * A failed library load is printed and rethrown unchecked.
	 */
	public void load() {
		try {
			System.loadLibrary("speex");
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public native int open(int compression);

	public native int openPreprocess(int quality);

	public native int getHeader(byte[] encoderData, int phase, int ma, int hz);

	public native int getFrameSize();

	public native int encode(short[] lin, int offset, byte[] encoded, int size);

	public native int encodeByte(byte[] lin, int offset, byte[] encoded,
			int size);

	public native int decode(byte[] encoded, short[] lin, int size);

	public native int decodeByte(byte[] encoded, byte[] lin, int size);

	public native int resampler(byte[] in, byte[] out);

	public native void close();
}
