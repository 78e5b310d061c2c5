/*
 * Exercises the friend list screen in three roles: as a picker that returns chosen nicknames for
 * an @-mention, as an empty list whose letter bar still takes touches, and as a list in which a
 * long press deletes a friend. Friendship is set up on the server with befriend before the screen
 * opens and loads its list. Rows are found by their nickname through Ui.row and polled with until,
 * because the list fills in asynchronously.
 */
package com.taldevo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.row;
import static testsupport.Ui.until;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bt.liankouyu.R;
import com.taldevo.mywidget.Mydialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.AppTestRunner;
import testsupport.AppRun;
import testsupport.Peer;
import testsupport.Services;
import testsupport.SignIn;
import testsupport.Ui;

@RunWith(AppTestRunner.class)
public class UserFriendListTest {
	Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppRun.start(context); // as WelcomeActivity does at the start
	}

	/**
	 * Makes each peer a mutual friend of the signed-in user: the peer follows the user, then the
	 * user follows the peer back.
	 */
	static void befriend(Application context, Peer... peers) {
		for (Peer p : peers) {
			p.post("User/Follow", "UserID", Peer.app(context).id);
			Peer.app(context).post("User/Follow", "UserID", p.id);
		}
	}

	@Test
	public void picksFriendsToMention() {
		Peer b = new Peer("13917000401", "甲乙p17m"), c = new Peer("13917000402", "丙丁p17m");
		SignIn.as(context, "13917000403", "戊己p17m");
		befriend(context, b, c);
		// as the new post screen opens it for an @-mention
		Intent pick = new Intent(context, UserFriendList.class).putExtra("Select", true).putExtra(UserFriendList.INTENT_KEY_TYPE, 0);
		UserFriendList picker = Robolectric.buildActivity(UserFriendList.class, pick).setup().get();
		ListView friends = picker.findViewById(R.id.friend_listView);
		until(() -> row(friends, "丙丁p17m") != null);
		row(friends, "丙丁p17m").findViewById(R.id.user_friend_list_cell_lay).performClick();
		picker.findViewById(R.id.select_rightbtn).performClick();
		ShadowActivity shadow = shadowOf(picker);
		// The picker ends with RESULT_OK and puts the chosen nicknames in the Data string list.
		// Only the one row clicked is in it.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(List.of("丙丁p17m"), shadow.getResultIntent().getStringArrayListExtra("Data"));
	}

	@Test
	public void theLetterBarOfAnEmptyListIsTouchedWithoutEffect() {
		SignIn.as(context, "13917000421", "甲丙p17e");
		UserFriendList list = Robolectric.buildActivity(UserFriendList.class).setup().get();
		View bar = list.findViewById(R.id.friend_pinyin);
		// The bar shows even when there are no friends, and a touch on it must still be consumed
		// (true) with nothing in the list to jump to.
		assertTrue(bar.isShown());
		assertTrue(bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
	}

	@Test
	public void deletingAFriendGoesOverThePushConnection() {
		Peer b = new Peer("13917000411", "庚辛p17d");
		SignIn.as(context, "13917000412", "壬癸p17d");
		befriend(context, b);
		UserFriendList list = Robolectric.buildActivity(UserFriendList.class).setup().get();
		// The push connection is brought up after the screen, so the delete can travel over it.
		Services.online(context);
		ListView friends = list.findViewById(R.id.friend_listView);
		until(() -> row(friends, "庚辛p17d") != null);
		row(friends, "庚辛p17d").findViewById(R.id.user_friend_list_cell_lay).performLongClick();
		((Mydialog) ShadowDialog.getLatestDialog()).listview.performItemClick(null, 0, 0);
		// The short idle lets the confirm dialog replace the menu before it is fetched as the
		// latest dialog.
		Ui.idle(50);
		((Mydialog) ShadowDialog.getLatestDialog()).positiveBtn.performClick();
		until(() -> row(friends, "庚辛p17d") == null);
		// on the server the follow is gone: unfollowing again is refused (202, not following)
		assertEquals(202, Peer.app(context).post("User/UnFollow", "UserID", b.id));
	}
}
