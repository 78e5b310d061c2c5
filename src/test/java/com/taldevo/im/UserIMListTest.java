/*
 * Drives the chat screen between the signed-in user and a Peer, checking what each kind of message
 * leaves in the message table and what reaches the other side. Text, emoji, picture and voice are
 * sent through the screen's own controls. Pictures come from a small PNG written to disk, and
 * voice comes from a sine tone fed to Robolectric's AudioRecord shadow. The offline test signs the
 * other user in on the same phone and fetches the offline list. The live test has the Peer send
 * messages in and reads what the server pushed to it. The failure test points the server address
 * at a closed port to force a failed send and then a resend.
 */
package com.taldevo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.until;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bt.liankouyu.R;
import com.taldevo.http.HttpAddress;
import com.taldevo.mywidget.Mydialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.AppTestRunner;
import testsupport.AppRun;
import testsupport.Peer;
import testsupport.Services;
import testsupport.SignIn;
import testsupport.Ui;

@RunWith(AppTestRunner.class)
public class UserIMListTest {
	Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppRun.start(context); // as WelcomeActivity does at the start
	}

	/**
	 * Opens the chat screen with the given user id as the partner, created, started and resumed by
	 * setup.
	 */
	UserIMList chat(String with) {
		return Robolectric.buildActivity(UserIMList.class, new Intent(context, UserIMList.class).putExtra("UserID", with))
				.setup().get();
	}

	/**
	 * Appends rather than replaces, so text already in the box, such as an emoji picked just
	 * before, goes out with this text as one message.
	 */
	static void send(UserIMList chat, String text) {
		((EditText) chat.findViewById(R.id.et_text)).append(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	static void picture(String path) throws IOException {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Holds the talk button for about a second and a half of a 440 Hz tone from the microphone. */
	static void talk(UserIMList chat) throws InterruptedException {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Each read fills the buffer with a sine of amplitude 8000 at 440 Hz for 16000
				// samples per second. Because i restarts at 0 on every read, each buffer begins at
				// phase zero.
				for (int i = 0; i < size; i++)
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
				return size;
			}
		});
		// The record toggle brings up the hold-to-talk button that the two touch events then press
		// and release.
		chat.findViewById(R.id.ib_record).performClick();
		chat.findViewById(R.id.btn_record).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// A real sleep between press and release sets the length of the recording.
		Thread.sleep(1500);
		chat.findViewById(R.id.btn_record).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The conversation with userId as stored for the signed-in user: "ismy type sendtype message" rows, oldest first. */
	List<String> stored(String userId) {
		List<String> rows = new ArrayList<String>();
		// Only rows with a positive createon are taken, and ordering by id gives them in the order
		// they were stored.
		Cursor c = context.openOrCreateDatabase("EnglishSpeaking", 0, null).rawQuery(
				"select ismy,type,sendtype,message from message where userid=? and createon>0 order by id", new String[] { userId });
		while (c.moveToNext())
			rows.add(c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getString(3));
		c.close();
		return rows;
	}

	/**
	 * True once exactly count rows are stored and every one has sendtype 2. The pattern allows a
	 * negative type and any text.
	 */
	boolean sent(String userId, int count) {
		List<String> rows = stored(userId);
		return rows.size() == count && rows.stream().allMatch(r -> r.matches("\\d+ -?\\d+ 2 .*"));
	}

	@Test
	public void twoUsersChatBothWaysWithTextEmojiPictureAndVoiceAfterOneWasOffline() throws Exception {
		Peer b = new Peer("13917000201", "小红p17c");
		String a = SignIn.as(context, "13917000202", "小刚p17c")._id;
		UserIMList chat = chat(b.id);
		send(chat, "你好p17c");
		chat.findViewById(R.id.rl_face).performClick();
		GridView emoji = (GridView) ((LinearLayout) chat.findViewById(R.id.ll_facechoose)).getChildAt(0);
		emoji.performItemClick(null, 0, 0);
		send(chat, "!");
		String picture = context.getFilesDir() + "/gallery/pic.png";
		picture(picture);
		chat.findViewById(R.id.iv_new_tupian).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(true, pick.getBooleanExtra("isFromSelectImage", false));
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imagePath", picture));
		talk(chat);
		// Waits for all four messages (text, emoji with "!", picture, voice) to be stored as sent
		// before the other user signs in.
		until(() -> sent(b.id, 4));

		// b, offline until now, signs in on this phone: the four arrive from the offline list
		SignIn.as(context, "13917000201", "小红p17c");
		MessageHelper.getOfflineMessage();
		until(() -> stored(a).size() == 4);
		List<String> got = stored(a);
		assertEquals("0 0 0 你好p17c", got.get(0));
		// On the receiving side an emoji is stored as a bracketed code before the "!", a picture
		// as a name ending @40@30, and a voice as an id and a number after a comma.
		assertTrue(got.get(1).matches("0 0 0 \\[.+\\]!"));
		assertTrue(got.get(2).matches("0 2 0 \\w+@40@30"));
		assertTrue(got.get(3).matches("0 3 0 [-\\w]+,\\d+"));
		UserIMList chatB = chat(a);
		// the emoji shows as its picture
		Spanned shown = (Spanned) ((android.widget.TextView) Ui.row(chatB.findViewById(R.id.listView), "!")
				.findViewById(R.id.tv_text_left)).getText();
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		// Opening the chat changes the stored rows: the four received messages that read sendtype
		// 0 above now all carry sendtype 2.
		assertTrue(sent(a, 4));
		// b answers with a photo from the camera
		chatB.findViewById(R.id.tb_photo).performClick();
		Intent camera = shadowOf(chatB).getNextStartedActivity();
		// The camera intent names its output file in EXTRA_OUTPUT. The test writes the picture
		// there itself and returns RESULT_OK with no data intent.
		picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(chatB).receiveResult(camera, Activity.RESULT_OK, null);
		send(chatB, "收到p17c");
		// Six rows: a's four messages plus b's picture and text.
		until(() -> sent(a, 6));

		SignIn.as(context, "13917000202", "小刚p17c");
		MessageHelper.getOfflineMessage();
		until(() -> stored(b.id).size() == 6);
		// The camera picture, also 40 by 30, is stored before the text, in the order b sent them.
		assertTrue(stored(b.id).get(4).matches("0 2 0 \\w+@40@30"));
		assertEquals("0 0 0 收到p17c", stored(b.id).get(5));
	}

	@Test
	public void twoUsersChatBothWaysLive() throws Exception {
		Peer b = new Peer("13917000221", "阿花p17l");
		String a = SignIn.as(context, "13917000222", "阿明p17l")._id;
		b.post("User/Follow", "UserID", a);
		Peer.app(context).post("User/Follow", "UserID", b.id);
		b.online();
		UserIMList chat = chat(b.id);
		Services.online(context);
		// the other phone sends a text, a picture and two seconds of voice: they come by push
		String picture = context.getFilesDir() + "/b.png";
		picture(picture);
		// A 4001-byte voice body whose first byte is 4. It is stored with 2000 after the comma, as
		// the check below expects.
		byte[] voice = new byte[4001];
		voice[0] = 4;
		b.post("Message/Send", "UserID", a, "Type", 0, "Message", "早上好p17l");
		b.post("Message/Send", "UserID", a, "Type", 2, "Width", 40, "Height", 30, "Image",
				java.nio.file.Files.readAllBytes(new File(picture).toPath()));
		b.post("Message/Send", "UserID", a, "Type", 3, "Sound", voice);
		// Waits on both the table and the list, because storing a push and redrawing the list
		// happen separately.
		until(() -> stored(b.id).size() == 3 && Ui.row(chat.findViewById(R.id.listView), "早上好p17l") != null);
		// each push is handed to the main thread by a thread of its own, so they may land in any order
		List<String> got = stored(b.id);
		// Sorting puts the rows in type order 0, 2, 3, since each one begins "0 <type>". Pushed
		// rows carry sendtype 2.
		Collections.sort(got);
		assertEquals("0 0 2 早上好p17l", got.get(0));
		assertTrue(got.get(1).matches("0 2 2 \\w+@40@30"));
		assertTrue(got.get(2).matches("0 3 2 [-\\w]+,2000"));

		// and gets the answers live
		send(chat, "你好p17l");
		chat.findViewById(R.id.iv_new_tupian).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("imagePath", picture));
		talk(chat);
		// Waits until the server has pushed all three answers to b.
		until(() -> b.pushed().size() == 3);
		// each is sent on a request thread of its own
		List<String> pushed = b.pushed();
		Collections.sort(pushed);
		assertEquals("InstantChat 0 你好p17l", pushed.get(0));
		assertTrue(pushed.get(1).matches("InstantChat 2 \\w+@40@30"));
		// A voice push carries no text after its type.
		assertEquals("InstantChat 3 ", pushed.get(2));
	}

	@Test
	public void aTextThatFailedIsResentInItsOwnRow() {
		Peer b = new Peer("13917000211", "小芳p17r");
		SignIn.as(context, "13917000212", "小强p17r");
		UserIMList chat = chat(b.id);
		// The address is saved and restored in finally, so a failed wait cannot leave later tests
		// pointing at the closed port.
		String server = HttpAddress.SERVER_ADDRESS;
		HttpAddress.SERVER_ADDRESS = "http://127.0.0.1:9/"; // no server there: the network is down
		try {
			send(chat, "在吗p17r");
			// The failed text is stored as mine (1), type 0, sendtype 3.
			until(() -> stored(b.id).equals(List.of("1 0 3 在吗p17r")));
		} finally {
			HttpAddress.SERVER_ADDRESS = server;
		}
		Ui.row(chat.findViewById(R.id.listView), "在吗p17r").findViewById(R.id.tv_text_right).performLongClick();
		((Mydialog) ShadowDialog.getLatestDialog()).listview.performItemClick(null, 1, 1);
		until(() -> stored(b.id).equals(List.of("1 0 2 在吗p17r")));
	}
}
