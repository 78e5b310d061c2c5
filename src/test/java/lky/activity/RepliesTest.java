package lky.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.http.HttpAddress;
import com.taldevo.model.Register;
import com.taldevo.weibo.activity.WeiBoDetailListWebActivity;
import com.taldevo.weibo.bean.WeiBoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.AppTestRunner;
import testsupport.Screens;
import testsupport.SignIn;
import weibo.DBHelper;

/** Replies to me and mentions of me, opened from the conversation list. */
@RunWith(AppTestRunner.class)
public class RepliesTest {
	Application app;
	Register me;
	long post;

	@Before
	public void setUp() {
		app = Screens.fresh();
	}

	/** The user posts; another user comments on the post with text and posts text of his own. */
	void othersWrite(String phone, String nick, String comment, String text) {
		me = SignIn.as(app, phone, nick);
		Screens.post(HttpAddress.SERVER_ADDRESS + "Api/WeiBo/Create", Object.class, "content", "My first post",
				"ZhaduiID", 3L);
		// The user has just made a single post, so the first item of their list is it.
		post = Screens.post(HttpAddress.SERVER_ADDRESS + "Api/WeiBo/List", WeiBoInfo[].class, "UserID", me._id,
				"takecount", 20).Data[0].ID;
		// The second user's phone ends in an extra 9 and its nick in "b", which the tests then
		// look for in the lists.
		SignIn.as(app, phone + "9", nick + "b");
		if (comment != null)
			Screens.post(HttpAddress.SERVER_ADDRESS + "Api/WeiBo/CommentAdd", Object.class, "weiboid", post,
					"content", comment);
		if (text != null)
			Screens.post(HttpAddress.SERVER_ADDRESS + "Api/WeiBo/Create", Object.class, "content", text, "ZhaduiID",
					5L);
		// Signing back in makes the screens and cached() use the first user.
		SignIn.as(app, phone, nick);
	}

	int cached(String table) {
		// Only rows whose myUserId is me are counted, and the cursor is closed before the count is
		// returned.
		Cursor c = DBHelper.getDatabase()
				.rawQuery("select count(*) from " + table + " where myUserId=?", new String[] { me._id });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void aReplyToMyPostShowsInRepliesToMe() {
		othersWrite("1391100000401", "reply1", "Nice one", null);
		ActReply replies = Robolectric.buildActivity(ActReply.class).setup().get();
		ListView list = (ListView) replies.findViewById(R.id.listView);
		Screens.waitFor(() -> Screens.text(list, "Nice one") != null);
		assertTrue(Screens.text(list, "reply1b") != null);
		assertEquals(1, cached("T_Replys"));
		Screens.click(replies, "Nice one");
		// Tapping the reply opens the detail of the post it replies to.
		assertEquals(post, Screens.started(WeiBoDetailListWebActivity.class).getLongExtra("WeiBoID", 0));
	}

	@Test
	public void aMentionShowsInMentionsOfMe() {
		othersWrite("1391100000402", "mention1", null, "Hi @mention1 let us talk");
		ActAt mentions = Robolectric.buildActivity(ActAt.class).setup().get();
		assertEquals("提到我的", ((TextView) mentions.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) mentions.findViewById(R.id.listView);
		// Loading is asynchronous, so the test waits until the adapter holds two items and the
		// other user's nick is shown.
		Screens.waitFor(() -> list.getAdapter().getCount() == 2 && Screens.text(list, "mention1b") != null);
		assertEquals(1, cached("T_AT"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = Screens.started(WeiBoDetailListWebActivity.class);
		// The mention was posted after the user's post, so its id is larger, and ZhaDuiID carries
		// the 5 it was created with.
		assertTrue(detail.getLongExtra("WeiBoID", 0) > post);
		assertEquals(5L, detail.getLongExtra("ZhaDuiID", 0));
	}
}
