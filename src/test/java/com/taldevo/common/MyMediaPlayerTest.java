/*
 * Checks the shutter sounds and the vibration reminder of MyMediaPlayer under Robolectric's
 * MediaPlayer and Vibrator shadows. A create listener collects every MediaPlayer that is made, so
 * the last one after each call is the player that call created. The reminder is checked with the
 * zhendongm preference unset and then set to 1.
 */
package com.taldevo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.taldevo.model.Static;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import standin.AppTestRunner;
import testsupport.AppRun;

/** The sound and vibration cues. */
@RunWith(AppTestRunner.class)
public class MyMediaPlayerTest {
	@Test
	public void shutterSoundsPlayOnceAndTheReminderVibratesWhenSwitchedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.start(app);
		AppRun.device(300);
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MyMediaPlayer.playstart(app);
		// Each sound call creates its own player and starts it right away.
		MediaPlayer start = players.get(players.size() - 1);
		assertEquals(State.STARTED, shadowOf(start).getState());
		MyMediaPlayer.playend(app);
		MediaPlayer end = players.get(players.size() - 1);
		assertEquals(State.STARTED, shadowOf(end).getState());
		// After 400 ms of run time both players are in END, having been released without any call
		// from the test.
		AppRun.idle(400);
		assertEquals(State.END, shadowOf(start).getState());
		assertEquals(State.END, shadowOf(end).getState());

		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		MyMediaPlayer.remindByType(app);
		// With zhendongm not yet set, the reminder does not vibrate.
		assertEquals(false, shadowOf(vibrator).isVibrating());
		Static.MatchInfo.edit().putInt("zhendongm", 1).commit();
		MyMediaPlayer.remindByType(app);
		// The pattern, in milliseconds, is: wait 0, vibrate 300, pause 300, vibrate 300.
		assertArrayEquals(new long[] { 0, 300, 300, 300 }, shadowOf(vibrator).getPattern());
	}
}
