package standin.shadow;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

/**
 * Stand-in for libspeex.so, the JNI library behind the native methods of
 * SelmeTra.SpeexRecorder.Speex (narrowband) and SpeexWB (wideband), which cannot be had here. The
 * two Robolectric shadows (ShadowSpeex, ShadowSpeexWB, registered in robolectric.properties) share
 * this code: real Speex through org.xiph.speex. Each object holds one encoder and one decoder,
 * made by open(quality) and kept across calls, as the callers expect of the library: a narrowband
 * frame is 160 samples (20 bytes at quality 4), a wideband frame 320 samples (32 bytes at quality
 * 4). The encode and decode methods take and give whole frames and answer the number of bytes or
 * samples written.
 */
class SpeexLibrary {
	/** 0 narrowband, 1 wideband (org.xiph.speex modes). */
	final int mode;
	SpeexEncoder encoder;
	SpeexDecoder decoder;

	SpeexLibrary(int mode) {
		this.mode = mode;
	}

	int open(int compression) {
		int rate = mode == 0 ? 8000 : 16000;
		encoder = new SpeexEncoder();
		encoder.init(mode, compression, rate, 1);
		decoder = new SpeexDecoder();
		decoder.init(mode, rate, 1, true);
		return 0;
	}

	int getFrameSize() {
		return encoder.getFrameSize();
	}

	int encode(short[] lin, int offset, byte[] encoded, int size) {
		int frameSize = encoder.getFrameSize();
		int length = 0;
		for (int i = 0; i + frameSize <= size; i += frameSize) {
			encoder.processData(lin, offset + i, frameSize);
			length += encoder.getProcessedData(encoded, length);
		}
		return length;
	}

	int encodeByte(byte[] lin, int offset, byte[] encoded, int size) {
		int frameBytes = encoder.getFrameSize() * 2;
		int length = 0;
		for (int i = 0; i + frameBytes <= size; i += frameBytes) {
			encoder.processData(lin, offset + i, frameBytes);
			length += encoder.getProcessedData(encoded, length);
		}
		return length;
	}

	int decode(byte[] encoded, short[] lin, int size) {
		try {
			decoder.processData(encoded, 0, size);
		} catch (Exception e) {
			return 0;
		}
		return decoder.getProcessedData(lin, 0);
	}

	int decodeByte(byte[] encoded, byte[] lin, int size) {
		try {
			decoder.processData(encoded, 0, size);
		} catch (Exception e) {
			return 0;
		}
		return decoder.getProcessedData(lin, 0);
	}

	void close() {
		encoder = null;
		decoder = null;
	}
}
