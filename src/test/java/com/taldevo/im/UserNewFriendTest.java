/*
 * Follows a friend request from both ends. In the first test, a chat with a non-friend offers a
 * request in the message list. The receiver then signs in on the same phone and accepts on the
 * requests screen reached from the contacts tab, after which the friend list shows the sender
 * under a letter. In the second test the requests screen is already open when a Peer sends
 * AddFirendRequest over its own push connection, so the row must appear at once and can then be
 * rejected.
 */
package com.taldevo.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.row;
import static testsupport.Ui.rows;
import static testsupport.Ui.until;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.bt.liankouyu.R;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshListView;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.table.ZActLianXiMove;
import com.taldevo.table.ZActLianXiMoveTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppTestRunner;
import testsupport.AppRun;
import testsupport.Peer;
import testsupport.Services;
import testsupport.SignIn;
import testsupport.Ui;

@RunWith(AppTestRunner.class)
public class UserNewFriendTest {
	Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppRun.start(context); // as WelcomeActivity does at the start
	}

	@Test
	public void aFriendRequestSentFromTheChatIsAcceptedOnTheRequestsScreen() {
		Peer c = new Peer("13917000501", "张三p17q");
		SignIn.as(context, "13917000502", "李四p17q");
		UserIMList chat = Robolectric.buildActivity(UserIMList.class,
				new Intent(context, UserIMList.class).putExtra("UserID", c.id)).setup().get();
		// The push connection is brought up before sending, so the friend request offered by the
		// chat can go over it.
		Services.online(context);
		((android.widget.EditText) chat.findViewById(R.id.et_text)).setText("认识一下p17q");
		chat.findViewById(R.id.btn_send).performClick();
		// not friends yet: the chat offers to send a friend request over the push connection
		ListView messages = chat.findViewById(R.id.listView);
		until(() -> row(messages, "你还不是TA的好友") != null);
		// The offer's link lives in the main_html view of that row.
		row(messages, "你还不是TA的好友").findViewById(R.id.main_html).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof Mydialog);
		assertEquals("好友请求已发送", ((Mydialog) ShadowDialog.getLatestDialog()).message.getText().toString());

		// c signs in on this phone: the request is waiting in the contacts tab
		SignIn.as(context, "13917000501", "张三p17q");
		ZActLianXiMove tab = ZActLianXiMoveTest.contacts();
		tab.findViewById(R.id.tv_lianxi_friend).performClick();
		tab.findViewById(R.id.rl_lianxi_newfriend).performClick();
		// The tab starts the requests screen through the application, so the intent is taken from
		// the application's shadow and built here.
		Intent open = shadowOf(context).getNextStartedActivity();
		UserNewFriend requests = Robolectric.buildActivity(UserNewFriend.class, open).setup().get();
		ListView list = requests.findViewById(R.id.listView);
		until(() -> row(list, "李四p17q") != null);
		row(list, "李四p17q").findViewById(R.id.btn_yes).performClick();
		// The accepted row stays in the list and shows the accepted label.
		until(() -> Ui.texts(row(list, "李四p17q")).contains("已接受"));

		// now friends: the friend list shows 李四 under L
		tab = ZActLianXiMoveTest.contacts();
		ListView friends = ((PullToRefreshListView) tab.findViewById(R.id.friend_listView_move)).getRefreshableView();
		// Friend rows render as a section letter, then the name on the next line.
		until(() -> rows(friends).contains("[L]\n[李四p17q]"));
	}

	@Test
	public void aRequestComingWhileTheRequestsScreenIsOpenShowsAtOnceAndCanBeRejected() throws Exception {
		// online() is chained here so the Peer's own push connection is up before it sends.
		Peer d = new Peer("13917000511", "赵六p17x").online();
		String me = SignIn.as(context, "13917000512", "钱七p17x")._id;
		UserNewFriend requests = Robolectric.buildActivity(UserNewFriend.class).setup().get();
		Services.online(context);
		ListView list = requests.findViewById(R.id.listView);
		// The request goes out as a push command rather than an HTTP call, so it can only reach
		// the open screen live.
		d.send("CMD", "AddFirendRequest", "UserID", me);
		until(() -> row(list, "赵六p17x") != null);
		row(list, "赵六p17x").findViewById(R.id.btn_no).performClick();
		until(() -> Ui.texts(row(list, "赵六p17x")).contains("已拒绝"));
	}
}
