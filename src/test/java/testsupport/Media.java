package testsupport;

import SelmeTra.SpeexRecorder.Speex;

import android.graphics.Bitmap;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;

/** Test support: a picture and a voice in the formats the app uploads. */
public class Media {
	/** A one-colour JPEG of w x h. */
	public static byte[] jpeg(int w, int h, int color) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/** A tone of the given seconds as SpeakPlay records it: [quality 4][20 bytes per 160-sample frame]. */
	public static byte[] speex(int seconds) {
		short[] tone = new short[16000 * seconds];
		for (int i = 0; i < tone.length; i++)
			tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
		Speex.Init(4);
		byte[] frames = new byte[tone.length / 160 * 20];
		Speex.Encoder(tone, 0, frames);
		byte[] voice = new byte[frames.length + 1];
		voice[0] = 4;
		System.arraycopy(frames, 0, voice, 1, frames.length);
		return voice;
	}

	/** The microphone: a 440 Hz tone, read in real time at 16 kHz. */
	public static void microphone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long n;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n++ / 16000));
				try {
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}
}
