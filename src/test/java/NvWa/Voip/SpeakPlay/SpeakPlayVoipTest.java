/*
 * Checks that two SpeakPlayVoip ends joined on the same pair id through the relay carry the
 * talker's microphone audio to the partner's AudioTrack. It also checks that closing both ends
 * leaves no new threads running. A shadow listener collects the PCM written to the partner's
 * track. The test then checks that only whole packets arrived and that the decoded tone is loud.
 */
package NvWa.Voip.SpeakPlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import standin.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

import standin.server.StandIns;
import testsupport.Media;

/** Live pair voice (ActPVPModel's SpeakPlayVoip) through the voice relay stand-in. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class SpeakPlayVoipTest {
	static final String DNS = "http://speak.voice.example/dns.aspx?id=speak_forward";

	@Test
	public void partnerHearsTheTalkerThroughTheRelayAndBothStopOnClose() throws Exception {
		StandIns.start();
		Media.microphone();
		// Taken before either end is created, so only threads started by the test are counted when
		// checking for threads left behind.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		SpeakPlayVoip talker = new SpeakPlayVoip(DNS, "pair-1", null);
		final SpeakPlayVoip partner = new SpeakPlayVoip(DNS, "pair-1", null);
		final ByteArrayOutputStream heard = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			// Only data written to the partner's own track counts.
			if (track == partner.track)
				synchronized (heard) {
					heard.write(data, 0, data.length);
				}
		});
		partner.StartPlay();
		talker.StartRecord();
		// One relayed packet (500 bytes, 25 Speex frames) plays as 4000 samples.
		for (int i = 0; i < 100 && heard.size() < 8000; i++)
			Thread.sleep(100);
		talker.Close();
		partner.Close();

		byte[] pcm;
		synchronized (heard) {
			pcm = heard.toByteArray();
		}
		assertTrue("partner heard " + pcm.length + " bytes", pcm.length >= 8000);
		// Each packet yields 4000 samples of 2 bytes, so the length must be a multiple of 8000
		// bytes. A partly played packet breaks this.
		assertEquals(0, pcm.length % 8000);
		int loudest = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2)
			loudest = Math.max(loudest, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
		assertTrue("decoded tone peaks at " + loudest, loudest > 2000);

		Set<Thread> left = new HashSet<Thread>();
		// Threads may take a moment to exit after Close, so this polls for up to 50 × 100 ms = 5
		// s. Daemon threads and threads that existed before the test are ignored.
		for (int i = 0; i < 50; i++) {
			left.clear();
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t) && t.isAlive() && !t.isDaemon())
					left.add(t);
			if (left.isEmpty())
				break;
			Thread.sleep(100);
		}
		assertTrue("threads left after Close: " + left, left.isEmpty());
	}
}
