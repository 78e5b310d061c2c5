/*
 * Covers the translation screen ActFanyi as opened from a screen's floating button, its
 * pronunciation buttons, and speech recognition from a voice bubble's long-press menu. Before each
 * test, StandIns and the app are started through AppRun with a device value of 500. One helper
 * opens the lookup by tapping the button on ActMtTalkMove; another runs a search and waits for its
 * dialog to close. The voice test records a clip with the app's SpeakPlay, uploads it the way a
 * profile intro is uploaded, and opens ActEnd with the returned address.
 */
package com.taldevo.fanyi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRun.idle;
import static testsupport.AppRun.next;
import static testsupport.AppRun.until;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bt.liankouyu.R;
import com.taldevo.QingJingTalk.activity.ActEnd;
import com.taldevo.QingJingTalk.activity.ActMtTalkMove;
import com.taldevo.fanyi.tool.FanYiTool;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.socket.tcp.HandlerEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import Speak.SpeakPlay;
import Speak.SpeakPlayEvent;
import standin.AppTestRunner;
import standin.server.StandIns;
import testsupport.AppRun;
import testsupport.SignIn;

/** Word lookup from the translate button, pronunciation, speech to text. */
@RunWith(AppTestRunner.class)
public class TranslationJobsTest {
	/**
	 * Set in start() before each test and used by the helpers that sign in and build screens.
	 */
	Application app;

	@Before
	public void start() throws Exception {
		StandIns.start();
		app = RuntimeEnvironment.getApplication();
		AppRun.start(app);
		AppRun.device(500);
	}

	/** A screen's floating translate button, tapped. */
	ActFanyi openFromTranslateButton() throws Exception {
		ActMtTalkMove screen = Robolectric.buildActivity(ActMtTalkMove.class).setup().get();
		// Idling for 300 ms runs pending work before the button's visibility is asserted.
		idle(300);
		View button = screen.findViewById(R.id.ib_fanyi);
		assertEquals(View.VISIBLE, button.getVisibility());
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// DOWN and UP at the same point 80 ms apart form a tap. A lookup opened from this button
		// has isAnim set.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 5, 5, 0));
		ActFanyi lookup = next(ActFanyi.class);
		assertTrue(lookup.isAnim);
		return lookup;
	}

	static void search(final ActFanyi lookup, String text) throws Exception {
		lookup.etSearch.setText(text);
		lookup.btFanyi.performClick();
		// Waits until no dialog exists or it has closed, so the search reply has been applied.
		until(() -> lookup.dialog == null || !lookup.dialog.isShowing());
	}

	@Test
	public void lookupSuggestsFromTheWordListTranslatesAndKeepsWhatItLooksUp() throws Exception {
		SignIn.as(app, "1391400001", "p14words");
		final ActFanyi lookup = openFromTranslateButton();
		// An empty query is refused with a toast.
		lookup.btFanyi.performClick();
		assertEquals("查询内容为空", ShadowToast.getTextOfLatestToast());

		// Suggestions from the shipped word list; a suggestion is looked up on the dictionary host.
		lookup.etSearch.setText("hel");
		// Typing alone brings suggestions: 20 ms of idling fills lists from the shipped word list,
		// here the two entries starting with "hel".
		idle(20);
		assertEquals(View.VISIBLE, lookup.lvFanyi.getVisibility());
		assertEquals(Arrays.asList("hello", "help"), lookup.lists);
		shadowOf(lookup.lvFanyi).performItemClick(0);
		until(() -> lookup.scFanyi.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, lookup.llYingwenWord.getVisibility());
		assertEquals("hello", lookup.tvYingwenWord.getText().toString());
		assertEquals("英 [hə'ləʊ]", lookup.tvUk.getText().toString());
		assertEquals("美 [hə'loʊ]", lookup.tvUs.getText().toString());
		assertEquals("· int. 你好；喂\n· n. 招呼，问候\n", lookup.tvYingyuWordZhushi.getText().toString());

		// A word the dictionary does not know.
		search(lookup, "zzyzx");
		assertEquals("查词失败...", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, lookup.scFanyi.getVisibility());
		assertNull(FanYiTool.getFanYiDB(app, "zzyzx"));

		// A phrase.
		search(lookup, "thank you");
		assertEquals(View.VISIBLE, lookup.llYingwenyuju.getVisibility());
		assertEquals("感谢你", lookup.tvYinggwen.getText().toString());

		// A word outside the list is kept: its translation, and the word among the suggestions.
		search(lookup, "latte");
		assertEquals("latte", lookup.tvYingwenWord.getText().toString());
		assertNotNull(FanYiTool.getFanYiDB(app, "latte"));
		lookup.etSearch.setText("lat");
		idle(20);
		assertEquals(Arrays.asList("late", "latte"), lookup.lists);
		// The dialog reference is captured so the click below can show that no new request dialog
		// was created.
		Object asked = lookup.dialog;
		shadowOf(lookup.lvFanyi).performItemClick(1);
		assertSame("read from the kept translations, not asked for", asked, lookup.dialog);
		assertEquals("英 ['lɑːteɪ]", lookup.tvUk.getText().toString());
	}

	@Test
	public void pronunciationIsDownloadedOnceAndPlayed() throws Exception {
		SignIn.as(app, "1391400002", "p14sound");
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		final ActFanyi lookup = openFromTranslateButton();
		search(lookup, "window");
		// Sound files live under Static.soundPath, named by the MD5 of the word plus 1 for UK or 2
		// for US. They are deleted first so the clicks below must download them.
		final File uk = new File(Static.soundPath + ImageHelper.getMD5String("window1"));
		final File us = new File(Static.soundPath + ImageHelper.getMD5String("window2"));
		uk.delete();
		us.delete();
		lookup.ibUk.performClick();
		until(() -> uk.exists() && players.size() == 1);
		assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
		lookup.ibUs.performClick();
		// Starting the US sound ends the UK player, so only one pronunciation plays at a time.
		until(() -> us.exists() && players.size() == 2);
		assertEquals(State.END, shadowOf(players.get(0)).getState());
		assertEquals(State.STARTED, shadowOf(players.get(1)).getState());
		assertTrue("US and UK sound differ", uk.length() != us.length() || !Arrays.equals(
				java.nio.file.Files.readAllBytes(uk.toPath()), java.nio.file.Files.readAllBytes(us.toPath())));
		// Played again from the kept file, at once.
		long kept = uk.lastModified();
		lookup.ibUk.performClick();
		idle(20);
		assertEquals(3, players.size());
		assertEquals(State.STARTED, shadowOf(players.get(2)).getState());
		assertEquals(kept, uk.lastModified());
		// Leaving the screen releases its current player.
		lookup.onBackPressed();
		assertEquals(State.END, shadowOf(players.get(2)).getState());
	}

	@Test
	public void longPressOnAVoiceBubbleShowsTheRecognisedText() throws Exception {
		Register me = SignIn.as(app, "1391400003", "p14voice");
		// A voice clip on the server: recorded, then uploaded as the profile screen uploads a voice intro.
		final byte[][] recorded = new byte[1][];
		SpeakPlay speakPlay = Static.getSpeakPlay(app);
		speakPlay.setEvent(new SpeakPlayEvent() {
			@Override
			public void Event(int type, byte[] data) {
				// Only the end-of-recording event's data is kept; other events are ignored.
				if (type == SpeakPlay.录音结束)
					recorded[0] = data;
			}

			@Override
			public void RecordTime(int time, int remain) {
			}

			@Override
			public void VolumeEvent(int volume) {
			}
		});
		Thread.sleep(200);
		// Records for 2000 ms, which matches the SoundSize of 2 sent with the upload.
		speakPlay.Record(2000);
		until(() -> recorded[0] != null);
		HashMap<String, Object> intro = new HashMap<String, Object>();
		intro.put("key", "selfintroduction");
		intro.put("SoundSize", 2);
		intro.put("Sound", recorded[0]);
		final String[] url = new String[1];
		// The reply's Data is the uploaded clip's address; it is copied into the profile so the
		// card plays that clip.
		HttpClient.PostData(app, HttpAddress.REGISTER_UPDATE, intro, new HandlerEvent<String>() {
			@Override
			public void handleMessage(HttpResult<String> result) {
				url[0] = result.Data;
			}
		}, String.class);
		until(() -> url[0] != null);
		me.selfintroduction = url[0];
		me.soundsize = 2;
		// The profile, now pointing at the clip, is passed to ActEnd as the register extra.
		ActEnd card = Robolectric.buildActivity(ActEnd.class, new Intent().putExtra("register", me)).setup().get();

		View bubble = card.findViewById(R.id.voicebubble_root);
		// A long press opens a two-item menu: item 0 recognises the speech, and item 1 also
		// translates it.
		assertTrue(bubble.performLongClick());
		final Mydialog menu = (Mydialog) ShadowDialog.getLatestDialog();
		assertEquals(2, menu.listview.getAdapter().getCount());
		shadowOf(menu.listview).performItemClick(0);
		// The result replaces the progress text and must be lowercase words separated by single
		// spaces. A token is also saved in the BaiDuToken preferences.
		until(() -> !menu.message.getText().toString().contains("识别中"));
		String text = menu.message.getText().toString();
		assertTrue(text, text.matches("[a-z]+( [a-z]+)*"));
		assertFalse(app.getSharedPreferences("BaiDuToken", 0).getString("Token", "").isEmpty());

		// Again, with the translation, on the token kept from the first time (the stand-in cannot
		// hear: its words follow the bytes, which the codec's state varies).
		assertTrue(bubble.performLongClick());
		final Mydialog menu2 = (Mydialog) ShadowDialog.getLatestDialog();
		shadowOf(menu2.listview).performItemClick(1);
		// With translation, the message is the recognised words, then CRLF, then a line with no
		// lowercase Latin letters.
		until(() -> menu2.message.getText().toString().matches("[a-z]+( [a-z]+)*\r\n[^a-z]+"));
	}
}
