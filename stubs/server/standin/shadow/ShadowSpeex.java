/*
 * Hands each native method of Speex on to one SpeexLibrary, built with 0, that each Speex object
 * keeps.
 */
package standin.shadow;

import SelmeTra.SpeexRecorder.Speex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libspeex's narrowband codec behind the native methods of SelmeTra.SpeexRecorder.Speex
 * (see SpeexLibrary).
 */
@Implements(Speex.class)
public class ShadowSpeex {
	SpeexLibrary library = new SpeexLibrary(0);

	@Implementation
	protected int open(int compression) {
		return library.open(compression);
	}

	@Implementation
	protected int getFrameSize() {
		return library.getFrameSize();
	}

	@Implementation
	protected int encode(short[] lin, int offset, byte[] encoded, int size) {
		return library.encode(lin, offset, encoded, size);
	}

	@Implementation
	protected int encodeByte(byte[] lin, int offset, byte[] encoded, int size) {
		return library.encodeByte(lin, offset, encoded, size);
	}

	@Implementation
	protected int decode(byte[] encoded, short[] lin, int size) {
		return library.decode(encoded, lin, size);
	}

	@Implementation
	protected int decodeByte(byte[] encoded, byte[] lin, int size) {
		return library.decodeByte(encoded, lin, size);
	}

	@Implementation
	protected void close() {
		library.close();
	}
}
