/*
 * Checks MessageHelper's fetches of what arrived while the user was away. Offline pushes must be
 * acknowledged, so a second fetch adds nothing. Offline messages get notifications according to a
 * per-kind switch in the user's preferences. Each test signs in, lets Peer accounts act on the
 * server, calls a fetch, and then polls until both the stored rows and the helper's busy flag show
 * the fetch has finished. Results are read back from the app's SQLite database and from the shadow
 * NotificationManager.
 */
package com.taldevo.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.until;

import android.app.Application;
import android.app.NotificationManager;
import android.database.Cursor;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.AppTestRunner;
import testsupport.AppRun;
import testsupport.Peer;
import testsupport.SignIn;
import testsupport.Ui;

/** What MessageHelper fetches for a user who was away: pushes and messages, stored and notified. */
@RunWith(AppTestRunner.class)
public class MessageHelperTest {
	Application context = RuntimeEnvironment.getApplication();
	NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		AppRun.start(context); // as WelcomeActivity does at the start
		MessageHelper.Init(context); // as every screen does
		notifications = context.getSystemService(NotificationManager.class);
	}

	/**
	 * Runs a single-value query such as count(*) on the app database and returns column 0 of the
	 * first row. The query must yield at least one row.
	 */
	int count(String sql, String... args) {
		Cursor c = context.openOrCreateDatabase("EnglishSpeaking", 0, null).rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void aNewFanWhileAwayIsFetchedOnceNotifiedAndCounted() {
		Peer fan = new Peer("13917000601", "粉丝p17o");
		SignIn.as(context, "13917000602", "偶像p17o");
		fan.post("User/Follow", "UserID", Peer.app(context).id);
		MessageHelper.getOfflinePush();
		// Waiting on the flag as well as the count makes sure the fetch has finished before its
		// notification is read.
		until(() -> MessageHelper.getFengSiNum(context) == 1 && !MessageHelper.isGetPushList);
		// The follow notice is looked up as the notification with no tag and id 9.
		assertEquals("粉丝p17o 关注了你", shadowOf(notifications).getNotification(null, 9).extras.getString("android.title"));
		// acknowledged: fetching again brings nothing new
		MessageHelper.getOfflinePush();
		// The idle gives the second fetch time to set its busy flag, so the next wait does not
		// pass on the flag the first fetch left clear.
		Ui.idle(500);
		until(() -> !MessageHelper.isGetPushList);
		assertEquals(1, MessageHelper.getFengSiNum(context));
	}

	@Test
	public void offlineMessagesFollowTheNotificationSwitchOfTheirKind() {
		Peer friend = new Peer("13917000611", "好友p17n"), stranger = new Peer("13917000612", "生人p17n");
		String me = SignIn.as(context, "13917000613", "本人p17n")._id;
		friend.post("User/Follow", "UserID", me);
		Peer.app(context).post("User/Follow", "UserID", friend.id);
		MessageHelper.getFriendList();
		// The friend rows must be stored before messages are fetched, since the switch that
		// applies depends on whether the sender is a friend.
		until(() -> count("select count(*) from friend where ismyfriend=1 and userid=?", friend.id) == 1);
		// friends' messages switched off in the message settings; strangers' left on
		context.getSharedPreferences(me, 0).edit().putBoolean("huxiangguanzhu_tongzhi", false).commit();
		friend.post("Message/Send", "UserID", me, "Type", 0, "Message", "好友来信p17n");
		stranger.post("Message/Send", "UserID", me, "Type", 0, "Message", "生人来信p17n");
		MessageHelper.getOfflineMessage();
		until(() -> count("select count(*) from message where type=0 and loginuserid=?", me) == 2
				&& !MessageHelper.isGetOfflineList);
		// Only the stranger's message raises a notification. The friend's message is stored, as
		// the count of 2 above shows, but stays silent.
		assertEquals(1, shadowOf(notifications).size());
		assertEquals("生人p17n", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
	}
}
