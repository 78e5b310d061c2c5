/*
 * Drives the contacts tab inside the tab root against the server, with Peer accounts posting
 * follows, messages and posts. The tests cover three things. The conversation list shows the
 * newest message and unread counts, and reading or deleting a conversation updates the tab badge.
 * The friend list groups, searches, sorts, refreshes on a pull and unfollows. The pinyin letter
 * bar tracks which groups remain. contacts() and friends() put the tab in its state after the
 * start, and until() polls because syncs and storage finish off the main thread.
 */
package com.taldevo.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.row;
import static testsupport.Ui.rows;
import static testsupport.Ui.texts;
import static testsupport.Ui.until;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshListView;
import com.taldevo.im.MessageHelper;
import com.taldevo.im.UserIMList;
import com.taldevo.mywidget.Mydialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AppTestRunner;
import testsupport.AppRun;
import testsupport.Peer;
import testsupport.SignIn;
import testsupport.Ui;

@RunWith(AppTestRunner.class)
public class ZActLianXiMoveTest {
	Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppRun.start(context); // as WelcomeActivity does at the start
	}

	/**
	 * Re-read on each call, so after a menu item opens a confirmation dialog this returns the
	 * newer dialog.
	 */
	static Mydialog dialog() {
		return (Mydialog) ShadowDialog.getLatestDialog();
	}

	/** The contacts tab, opened from the tab bar inside the tab host, as after the start. */
	public static ZActLianXiMove contacts() {
		ZActTabRoot root = Robolectric.buildActivity(ZActTabRoot.class).setup().get();
		root.findViewById(R.id.table_lianxi).performClick();
		Ui.idle(10);
		// The tab is a child activity of the root's LocalActivityManager, so it is fetched there
		// rather than from a started intent.
		return (ZActLianXiMove) root.getLocalActivityManager().getCurrentActivity();
	}

	/** The friends page of the contacts tab, after the friend list sync brought name in. */
	ListView friends(ZActLianXiMove tab, String name) {
		// The friends page is switched to before its list is read. getRefreshableView gives the
		// ListView inside the pull-to-refresh wrapper.
		tab.findViewById(R.id.tv_lianxi_friend).performClick();
		ListView friends = ((PullToRefreshListView) tab.findViewById(R.id.friend_listView_move)).getRefreshableView();
		until(() -> rows(friends).contains(name));
		return friends;
	}

	@Test
	public void conversationsShowTheNewestMessageAndUnreadCountsOpenAndDelete() {
		// The friend follows and is followed back. The stranger only sends a message, which lands
		// in the strangers row, and a post mentioning the user, which feeds the "@我的" count.
		Peer friend = new Peer("13917000131", "周杰p17v"), stranger = new Peer("13917000132", "过客p17v");
		String me = SignIn.as(context, "13917000133", "林俊p17v")._id;
		friend.post("User/Follow", "UserID", me);
		Peer.app(context).post("User/Follow", "UserID", friend.id);
		friend.post("Message/Send", "UserID", me, "Type", 0, "Message", "第一句p17v");
		friend.post("Message/Send", "UserID", me, "Type", 0, "Message", "第二句p17v");
		stranger.post("Message/Send", "UserID", me, "Type", 0, "Message", "路过p17v");
		stranger.post("WeiBo/Create", "content", "@林俊p17v 一起练口语");
		ZActLianXiMove tab = contacts();
		// Opening the friends page first runs the friend sync, so the friend's conversation row
		// can show the friend's name.
		friends(tab, "周杰p17v"); // the friend sync of the friends page
		tab.findViewById(R.id.tv_lianxi_xiaoxi).performClick();
		MessageHelper.getOfflineMessage(); // as on connecting, or at a touch
		MessageHelper.getOfflinePush();
		ListView list = tab.findViewById(R.id.message_listView_move);
		// the offline messages are stored one at a time (off the main thread), each redrawing the list
		until(() -> row(list, "周杰p17v") != null && row(list, "陌生人消息") != null
				&& texts(row(list, "周杰p17v")).matches("\\[2\\].*\\[周杰p17v\\]\\[第二句p17v\\]")
				&& texts(row(list, "陌生人消息")).equals("[陌生人消息][1]"));
		// The mention count comes from the offline push fetched above.
		until(() -> texts(row(list, "@我的")).contains("[1]"));

		// opening the conversation reads it
		row(list, "周杰p17v").findViewById(R.id.user_friend_list_cell_lay).performClick();
		// The next started activity carries the friend's UserID. Building the chat screen from
		// that same intent opens that conversation, which marks it read.
		Intent open = shadowOf(context).getNextStartedActivity();
		assertEquals(friend.id, open.getStringExtra("UserID"));
		ActivityController<UserIMList> chat = Robolectric.buildActivity(UserIMList.class, open).setup();
		// The unread count must drop from 2 once the chat screen has read the conversation.
		until(() -> !texts(row(list, "周杰p17v")).startsWith("[2]"));
		chat.pause().stop().destroy(); // back to the list

		// a long press deletes it with a message unread: the contacts tab's badge counts what is left
		friend.post("Message/Send", "UserID", me, "Type", 0, "Message", "第三句p17v");
		MessageHelper.getOfflineMessage();
		TextView badge = tab.getParent().findViewById(R.id.tv_lianxi_num);
		until(() -> texts(row(list, "周杰p17v")).startsWith("[1]")
				&& badge.getText().toString().equals(String.valueOf(MessageHelper.getMessageNum(context))));
		// The badge after deleting should be the current count less the one unread message; for
		// example, 3 becomes 2.
		int left = Integer.parseInt(badge.getText().toString()) - 1;
		row(list, "周杰p17v").findViewById(R.id.user_friend_list_cell_lay).performLongClick();
		// Item 0 of the long-press menu leads to a confirmation dialog. Its positive button,
		// clicked next, does the delete.
		dialog().listview.performItemClick(null, 0, 0);
		Ui.idle(50);
		dialog().positiveBtn.performClick();
		Ui.idle(50);
		assertEquals(String.valueOf(left), badge.getText().toString());
		until(() -> row(list, "周杰p17v") == null);
	}

	@Test
	public void friendListGroupsSearchesSortsRefreshesAndUnfollows() {
		Peer b = new Peer("13917000101", "王小明p17f");
		Peer c = new Peer("13917000103", "阿强p17f");
		SignIn.as(context, "13917000102", "李雷p17f");
		for (Peer p : new Peer[] { b, c }) {
			p.post("User/Follow", "UserID", Peer.app(context).id);
			Peer.app(context).post("User/Follow", "UserID", p.id);
		}
		// A saved position lets the rows show distances. When the friend moves to latitude 39.91,
		// the 0.01-degree difference is about 1.1 km, which the row shows as "1km".
		context.getSharedPreferences("BaiduLocation", 0).edit().putString("Lat", "39.90").putString("Lng", "116.40").commit();
		ZActLianXiMove tab = contacts();
		ListView friends = friends(tab, "王小明p17f");
		// 阿 sorts under A and 王 under W, and the groups follow letter order.
		assertTrue(rows(friends).endsWith("[A]\n[阿强p17f][][刚刚]\n[W]\n[王小明p17f][][刚刚]\n"));

		// search by the pinyin-matched name
		View head = friends.getAdapter().getView(0, null, friends);
		((EditText) head.findViewById(R.id.et_search)).setText("王");
		assertFalse(rows(friends).contains("阿强"));
		((EditText) head.findViewById(R.id.et_search)).setText("");

		// by last activity: no letter groups
		head.findViewById(R.id.tv_sort).performClick();
		// Item 1 of the sort menu orders by last activity, which drops the letter headers.
		dialog().listview.performItemClick(null, 1, 1);
		assertFalse(rows(friends).contains("[W]"));

		// a pull refreshes the friends' positions
		b.post("User/UpdateUserInfo", "key", "location", "value", "北京", "Lat", "39.91", "Lng", "116.40");
		// A 600-pixel pull down triggers the refresh that fetches the friends' new positions.
		Ui.pullDown(tab.findViewById(R.id.friend_listView_move), 600);
		until(() -> texts(row(friends, "王小明p17f")).contains("1km | "));

		// unfollow from the long-press menu
		row(friends, "王小明p17f").findViewById(R.id.user_friend_list_cell_lay).performLongClick();
		dialog().listview.performItemClick(null, 0, 0);
		Ui.idle(50);
		dialog().positiveBtn.performClick();
		until(() -> !rows(friends).contains("王小明p17f"));
	}

	@Test
	public void friendsFallIntoTheirPinyinGroupsAndTheLetterBarFollows() {
		// One name starts with a Latin letter, one with a digit and one with a Chinese character.
		// The digit name falls into the "#" group, which is listed after the letter groups.
		Peer z = new Peer("13917000111", "Zoep17g"), one = new Peer("13917000112", "1号p17g"),
				a = new Peer("13917000113", "阿宝p17g");
		SignIn.as(context, "13917000114", "韩梅梅p17g");
		for (Peer p : new Peer[] { z, one, a }) {
			p.post("User/Follow", "UserID", Peer.app(context).id);
			Peer.app(context).post("User/Follow", "UserID", p.id);
		}
		ZActLianXiMove tab = contacts();
		ListView friends = friends(tab, "1号p17g");
		assertTrue(rows(friends).endsWith("[A]\n[阿宝p17g][][刚刚]\n[Z]\n[Zoep17g][][刚刚]\n[#]\n[1号p17g][][刚刚]\n"));
		assertEquals("[A][Z][#]", Ui.texts(tab.findViewById(R.id.friend_pinyin_move)));

		// a friend gone: its group leaves the list, the letter bar and the bar's index
		Peer.app(context).post("User/UnFollow", "UserID", z.id);
		// The friend list is synced again, so the unfollow shows without reopening the tab.
		MessageHelper.getFriendList();
		until(() -> !rows(friends).contains("[Z]"));
		assertEquals("[A][#]", Ui.texts(tab.findViewById(R.id.friend_pinyin_move)));
		// The bar's index keeps one entry per group left, here A and #.
		assertEquals(2, tab.friendMove.pinYinIndex.size());
	}

}
