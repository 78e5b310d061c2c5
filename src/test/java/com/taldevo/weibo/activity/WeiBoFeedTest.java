package com.taldevo.weibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshListView;
import com.taldevo.activity.WelcomeActivity;
import com.taldevo.im.UserFriendList;
import com.taldevo.model.Register;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.table.ZActTabRoot;
import com.taldevo.weibo.widget.WeiBoListCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AppTestRunner;
import standin.server.Reports;
import standin.server.StandIns;
import testsupport.Api;
import testsupport.SignIn;

/** Issue 15: the friends' feed, the board lists and the post detail, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class WeiBoFeedTest {
	Application app;

	@Before
	public void setUp() {
		StandIns.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** The launcher (it makes the local databases), the tab host, and a tab screen as its child. */
	static <T extends Activity> ActivityController<T> inTab(Class<T> type) {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		ZActTabRoot root = Robolectric.buildActivity(ZActTabRoot.class).setup().get();
		ActivityController<T> controller = Robolectric.buildActivity(type);
		shadowOf(controller.get()).setParent(root);
		return controller.setup();
	}

	static ListView rows(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The first laid-out row whose text view id shows text. */
	static View row(ListView list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(id);
			if (tv != null && tv.getVisibility() == View.VISIBLE && tv.getText().toString().contains(text))
				return list.getChildAt(i);
		}
		return null;
	}

	/** The latest dialog's list, tapped at the row with this text. */
	static void choose(String text) {
		Mydialog dialog = (Mydialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < dialog.listview.getAdapter().getCount(); i++)
			if (dialog.items[i].toString().equals(text)) {
				dialog.listview.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no item " + text);
	}

	@Test
	public void followerSeesPostInFeedAndBoardOpensCommentsLikesAndReports() {
		Register a = SignIn.as(app, "13915000001", "feedA1");
		assertEquals(0, Api.call(app, "Api/WeiBo/Create", Object.class, "ZhaduiID", -1L, "content", "hello from A").Result);
		Register b = SignIn.as(app, "13915000002", "feedB1");
		assertEquals(0, Api.call(app, "Api/User/Follow", Object.class, "UserID", a._id).Result);
		SignIn.as(app, "13915000001", "feedA1");
		assertEquals(0, Api.call(app, "Api/User/Follow", Object.class, "UserID", b._id).Result);
		SignIn.as(app, "13915000002", "feedB1");

		// B's friends' feed (tab b) and the square (board list 0) show A's post
		Activity feed = inTab(ActPengyouquan.class).get();
		ListView list = rows(feed, R.id.weibolist_listView);
		Api.until(() -> row(list, R.id.weibolistcell_nickname, "feedA1") != null);
		View cell = row(list, R.id.weibolistcell_nickname, "feedA1");
		assertEquals("hello from A", text(cell, R.id.weibolistcell_content));
		Activity square = Robolectric.buildActivity(WeiBoListActivity.class,
				new Intent(app, WeiBoListActivity.class).putExtra("zhaduiid", 0L)).setup().get();
		ListView squareList = rows(square, R.id.weibolist_listView);
		Api.until(() -> row(squareList, R.id.weibolistcell_content, "hello from A") != null);

		// B opens it, mentions A through the friend picker and comments
		cell.findViewById(R.id.main).performClick();
		Intent open = shadowOf(feed).getNextStartedActivity();
		assertEquals(WeiBoDetailListWebActivity.class.getName(), open.getComponent().getClassName());
		long post = open.getLongExtra("WeiBoID", 0);
		Activity detail = Robolectric.buildActivity(WeiBoDetailListWebActivity.class, open).setup().get();
		ListView rows = rows(detail, R.id.wb_listView);
		Api.until(() -> row(rows, R.id.weibodetaillistcell_content, "hello from A") != null);
		detail.findViewById(R.id.ib_at).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserFriendList.class.getName(), pick.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(UserFriendList.class, pick).setup().get();
		ListView friends = (ListView) picker.findViewById(R.id.friend_listView);
		Api.until(() -> row(friends, R.id.tv_nickName, "feedA1") != null);
		row(friends, R.id.tv_nickName, "feedA1").findViewById(R.id.user_friend_list_cell_lay).performClick();
		picker.findViewById(R.id.select_rightbtn).performClick();
		shadowOf(detail).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		EditText box = (EditText) detail.findViewById(R.id.et_text);
		assertEquals("@feedA1 ", box.getText().toString());
		box.append("nice post");
		detail.findViewById(R.id.btn_send).performClick();
		Api.until(() -> row(rows, R.id.weibodetaillistcell_reply_list_content, "@feedA1 nice post") != null);

		// B likes it and reports it
		View head = row(rows, R.id.weibodetaillistcell_content, "hello from A");
		head.findViewById(R.id.weibodetaillistcell_isparise).performClick();
		Api.until(() -> head.findViewById(R.id.weibodetaillistcell_isparise).getTag() == null);
		head.findViewById(R.id.weibodetaillistcell_top).performClick();
		choose(app.getString(R.string.举报动态));
		Api.until(() -> Reports.about(post) == 1);

		// A sees the comment and the like count in the feed and in the detail
		SignIn.as(app, "13915000001", "feedA1");
		Activity feedA = inTab(ActPengyouquan.class).get();
		ListView listA = rows(feedA, R.id.weibolist_listView);
		Api.until(() -> row(listA, R.id.weibolistcell_content, "hello from A") != null);
		View mine = row(listA, R.id.weibolistcell_content, "hello from A");
		assertEquals("1", text(mine, R.id.weibolistcell_num_praise_tv));
		assertEquals("1", text(mine, R.id.weibolistcell_num_reply_tv));
		Activity detailA = Robolectric.buildActivity(WeiBoDetailListWebActivity.class,
				new Intent(app, WeiBoDetailListWebActivity.class).putExtra("WeiBoID", post)).setup().get();
		ListView rowsA = rows(detailA, R.id.wb_listView);
		Api.until(() -> row(rowsA, R.id.weibodetaillistcell_reply_list_nickname, "feedB1") != null);
		View headA = row(rowsA, R.id.weibodetaillistcell_content, "hello from A");
		assertTrue(text(headA, R.id.weibodetaillistcell_parise_tv).startsWith(app.getString(R.string.赞) + " : 1"));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
