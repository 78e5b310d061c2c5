package standin.shadow;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the device's speaker where the app plays 16-bit samples: Robolectric's AudioTrack
 * shadow takes only byte writes (AudioTrack.write(short[], ...) came to nothing), so this one hands
 * each short write on as little-endian bytes, to Robolectric's audio-data listeners, like a byte
 * write. Registered in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class ShadowAudioTrackShorts extends ShadowAudioTrack {
	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts,
			int format, boolean isBlocking) {
		byte[] bytes = new byte[sizeInShorts * 2];
		for (int i = 0; i < sizeInShorts; i++) {
			bytes[2 * i] = (byte) audioData[offsetInShorts + i];
			bytes[2 * i + 1] = (byte) (audioData[offsetInShorts + i] >> 8);
		}
		return native_write_byte(bytes, 0, bytes.length, format, isBlocking) / 2;
	}
}
