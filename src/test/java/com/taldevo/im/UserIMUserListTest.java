/*
 * Checks the strangers' conversation list. Two offline texts from a user who is not a friend
 * collapse into one row showing the count, the name and the latest text. A click on the row opens
 * the chat with that user's id, and a long press followed by the first menu item and a confirm
 * removes the row. The screen is opened before the offline fetch, so the rows arrive while it is
 * showing.
 */
package com.taldevo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.row;
import static testsupport.Ui.texts;
import static testsupport.Ui.until;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bt.liankouyu.R;
import com.taldevo.mywidget.Mydialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppTestRunner;
import testsupport.AppRun;
import testsupport.Peer;
import testsupport.SignIn;
import testsupport.Ui;

@RunWith(AppTestRunner.class)
public class UserIMUserListTest {
	Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppRun.start(context); // as WelcomeActivity does at the start
	}

	@Test
	public void strangersConversationsOpenAndDelete() {
		Peer stranger = new Peer("13917000301", "路人甲p17s");
		SignIn.as(context, "13917000302", "主人p17s");
		stranger.post("Message/Send", "UserID", Peer.app(context).id, "Type", 0, "Message", "交个朋友p17s");
		stranger.post("Message/Send", "UserID", Peer.app(context).id, "Type", 0, "Message", "在吗p17s");
		UserIMUserList strangers = Robolectric.buildActivity(UserIMUserList.class).setup().get();
		MessageHelper.getOfflineMessage();
		ListView list = strangers.findViewById(R.id.listView);
		// the offline messages are stored one at a time (off the main thread), each redrawing the list
		until(() -> row(list, "路人甲p17s") != null
				&& texts(row(list, "路人甲p17s")).matches("\\[2\\].*\\[路人甲p17s\\]\\[在吗p17s\\]"));
		View conversation = row(list, "路人甲p17s");

		conversation.findViewById(R.id.user_friend_list_cell_lay).performClick();
		// The chat is only recorded as started, so only its UserID extra is checked.
		Intent open = shadowOf(strangers).getNextStartedActivity();
		assertEquals(stranger.id, open.getStringExtra("UserID"));

		conversation.findViewById(R.id.user_friend_list_cell_lay).performLongClick();
		((Mydialog) ShadowDialog.getLatestDialog()).listview.performItemClick(null, 0, 0);
		// The short idle lets the confirm dialog replace the menu before it is fetched as the
		// latest dialog.
		Ui.idle(50);
		((Mydialog) ShadowDialog.getLatestDialog()).positiveBtn.performClick();
		until(() -> row(list, "路人甲p17s") == null);
	}
}
