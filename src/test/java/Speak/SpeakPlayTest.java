/*
 * Drives SpeakPlay, the voice-message recorder and player, through Robolectric's shadow microphone
 * and speaker. The first test feeds a 440 Hz tone, records 500 ms and checks the Speex output's
 * size. It then checks that the output decodes back to a loud tone and plays back to the same
 * number of samples. The second test checks that calling Record from inside the end-of-recording
 * event still produces a second recording.
 */
package Speak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import SelmeTra.SpeexRecorder.Speex;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Voice messages: Speak.SpeakPlay records to Speex and plays it back, through the Speex stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeakPlayTest {
	@Test
	public void recordingIsSpeexThatDecodesAndPlaysToTheSameNumberOfSamples() throws Exception {
		// Counts every sample handed to the recorder and also serves as the tone's sample index.
		final AtomicInteger recorded = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440
							* recorded.getAndIncrement() / 16000));
				// Every read is reported as full, so the number of samples depends only on the
				// recording length.
				return size;
			}
		});
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (played) {
				played.write(data, 0, data.length);
			}
		});
		final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		SpeakPlay speakPlay = new SpeakPlay(new SpeakPlayEvent() {
			@Override
			public void Event(int type, byte[] data) {
				// The end-of-recording event is queued as its bytes and every other event as its
				// type code, so the poll below can cast to byte[].
				events.add(type == SpeakPlay.录音结束 ? data : type);
			}

			@Override
			public void RecordTime(int index, int time) {
			}

			@Override
			public void VolumeEvent(int volume) {
			}
		}, RuntimeEnvironment.getApplication());
		// The record thread waits for Record() once it has opened the encoder.
		for (int i = 0; i < 100 && speakPlay.recordThread.getState() != Thread.State.WAITING; i++)
			Thread.sleep(50);

		speakPlay.Record(500);
		byte[] speex = (byte[]) events.poll(10, TimeUnit.SECONDS);
		// 500 ms at 16 kHz in 50 ms reads, then [quality 4][20 bytes per 160-sample frame].
		assertEquals(8000, recorded.get());
		assertEquals(4, speex[0]);
		// 8000 samples / 160 per frame = 50 frames, and 50 × 20 bytes = 1000 bytes after the
		// quality byte.
		assertEquals(8000 / 160 * 20, speex.length - 1);
		short[] samples = new short[8000];
		// The decoder is given the frames without the leading quality byte, plus quality 4, and
		// returns the number of samples it produced.
		assertEquals(8000, Speex.Decoder(Arrays.copyOfRange(speex, 1, speex.length), samples,
				speex.length - 1, 4));
		int loudest = 0;
		for (short s : samples)
			loudest = Math.max(loudest, Math.abs(s));
		assertTrue("decoded tone peaks at " + loudest, loudest > 2000);

		// Playback ends with the 放音结束 event. Waiting for that event orders the size check after
		// all writes.
		speakPlay.Play(speex);
		assertEquals(SpeakPlay.放音结束, events.poll(10, TimeUnit.SECONDS));
		synchronized (played) {
			// 8000 samples × 2 bytes of 16-bit PCM = 16000 bytes. Playback writes exactly what was
			// recorded.
			assertEquals(8000 * 2, played.size());
		}
		speakPlay.Close();
	}

	@Test
	public void aRecordingStartedWhenTheLastEndsIsRecordedToo() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Returns full reads without writing anything, so the recordings are silent. Only
				// their arrival matters here.
				return size;
			}
		});
		final BlockingQueue<byte[]> recordings = new LinkedBlockingQueue<byte[]>();
		final AtomicInteger ends = new AtomicInteger();
		// A one-element array lets the listener reach the SpeakPlay that is built after it.
		final SpeakPlay[] speakPlay = new SpeakPlay[1];
		speakPlay[0] = new SpeakPlay(new SpeakPlayEvent() {
			@Override
			public void Event(int type, byte[] data) {
				// A screen that records again as soon as one recording ends, on the record thread.
				if (type == SpeakPlay.录音结束 && recordings.add(data) && ends.incrementAndGet() == 1)
					speakPlay[0].Record(500);
			}

			@Override
			public void RecordTime(int index, int time) {
			}

			@Override
			public void VolumeEvent(int volume) {
			}
		}, RuntimeEnvironment.getApplication());
		// Waits up to 100 × 50 ms for the record thread to be ready, as in the first test.
		for (int i = 0; i < 100 && speakPlay[0].recordThread.getState() != Thread.State.WAITING; i++)
			Thread.sleep(50);

		speakPlay[0].Record(500);
		assertNotNull(recordings.poll(10, TimeUnit.SECONDS));
		// Passes only if the Record call made inside the first end event was not lost.
		assertNotNull("the second recording", recordings.poll(10, TimeUnit.SECONDS));
		speakPlay[0].Close();
	}
}
