/*
 * Holds the helpers that the weibo screen tests share, plus tests for the friends' feed, the board
 * lists, the post row and the post detail. launch starts a new app process and clears started.
 * next runs the screen an activity started last and records it in started, and endFinished tears
 * down those screens once they finish. inTab builds the tab host and returns one tab's screen.
 * rows, row and waitRow find laid-out rows by the text they show, while choose, tapSpan, pull and
 * items act on dialogs, spans, pull lists and alert menus. Tests sign users in with SignIn.as, put
 * data on the server through Api calls and wait on the UI with Ui.until.
 */
package com.taldevo.weibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.WebViewActivity;
import com.taldevo.activity.WelcomeActivity;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshListView;
import com.taldevo.im.ImageHelper;
import com.taldevo.im.UserFriendList;
import com.taldevo.model.Register;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.table.ZActMore;
import com.taldevo.table.ZActTabRoot;
import com.taldevo.weibo.bean.WeiBoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.AppTestRunner;
import standin.server.Reports;
import standin.server.StandIns;
import testsupport.Api;
import testsupport.Fresh;
import testsupport.Ui;
import testsupport.Media;
import testsupport.SignIn;

/** The friends' feed, the board lists, the post row and the post detail, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class WeiBoFeedTest {
	Application app;

	@Before
	public void setUp() {
		StandIns.start();
		app = RuntimeEnvironment.getApplication();
		launch();
	}

	/** A new process of the app (testsupport.Fresh), started by its launcher, which makes the local databases. */
	public static void launch() {
		// Checked exceptions from Fresh.process become an AssertionError, so callers such as
		// @Before methods need no throws clause.
		try {
			Fresh.process();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Drops the controllers kept from an earlier process, so endFinished never tears down
		// their screens.
		started.clear();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
	}

	/** The tab host, with this screen's tab (b, the feed, or d, "me") chosen on its tab bar: the tab's screen. */
	public static <T extends Activity> T inTab(Class<T> type) {
		// Builds a new tab host on each call; any type other than ActPengyouquan selects the
		// table_more tab.
		ZActTabRoot root = Robolectric.buildActivity(ZActTabRoot.class).setup().get();
		root.findViewById(type == ActPengyouquan.class ? R.id.table_lky : R.id.table_more).performClick();
		// Idling the main looper lets the tab's screen start before it is read, and the cast fails
		// if that screen is not of type.
		shadowOf(Looper.getMainLooper()).idle();
		return type.cast(root.getLocalActivityManager().getCurrentActivity());
	}

	/** Screens run by next, to be ended once they finish. */
	static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Runs the screen the activity started last, with the intent it started it with. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the next started intent from from's queue and asserts its target class, then
		// builds the screen through create, start and resume.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		started.add(screen);
		return screen.get();
	}

	/** Ends (pause, stop, destroy) the screens run by next that have finished, as the system does. */
	public static void endFinished() {
		// Walks with an Iterator so finished controllers can be removed during the loop.
		for (Iterator<ActivityController<?>> it = started.iterator(); it.hasNext();) {
			ActivityController<?> screen = it.next();
			if (screen.get().isFinishing()) {
				screen.pause().stop().destroy();
				it.remove();
			}
		}
	}

	public static ListView rows(Activity a, int id) {
		// id must name a PullToRefreshListView, whose inner ListView holds the rows.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The first laid-out row whose view id shows text (null for none). */
	public static View row(ListView list, int id, String text) {
		// Only children laid out now are searched, so callers scroll with setSelection first. The
		// match is by substring, and only on a shown TextView.
		for (int i = 0; i < list.getChildCount(); i++) {
			View tv = list.getChildAt(i).findViewById(id);
			if (tv instanceof TextView && tv.isShown() && ((TextView) tv).getText().toString().contains(text))
				return list.getChildAt(i);
		}
		return null;
	}

	public static View waitRow(ListView list, int id, String text) {
		// Polls until a matching row is laid out, then looks it up once more to return it.
		Ui.until(() -> row(list, id, text) != null);
		return row(list, id, text);
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the item with this text in the Mydialog on screen. */
	public static void choose(String text) {
		Mydialog dialog = (Mydialog) ShadowDialog.getLatestDialog();
		// Finds the item by exact text in the dialog's items array; when it is missing, the
		// assertion message lists all the items.
		int i = Arrays.asList(dialog.items).indexOf(text);
		assertTrue(text + " in " + Arrays.toString(dialog.items), i >= 0);
		// Clicks by position with no item view, passing the position as the id.
		dialog.listview.performItemClick(null, i, i);
	}

	/** Taps this text: the first span there is clicked, as LinkMovementMethod does. */
	static void tapSpan(TextView view, String text) {
		Spanned spanned = (Spanned) view.getText();
		// Checking one past the start keeps a span that ends just before the text from being
		// taken. For "@rowA1" in "hi [表情1] @rowA1", the @ is at index 9, so offset 10 is checked.
		int at = spanned.toString().indexOf(text) + 1;
		spanned.getSpans(at, at, ClickableSpan.class)[0].onClick(view);
	}

	/** Drags the list by its head (down) or by its foot (up), as a finger does. */
	public static void pull(PullToRefreshListView list, boolean foot) {
		long t = SystemClock.uptimeMillis();
		// Starts at mid-height. A step of -60 drags the list up by its foot, and +60 drags it down
		// by its head.
		float from = list.getHeight() / 2f, step = foot ? -60 : 60;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// Ten moves 10 ms apart cover 600 px. On an 800 px list, a foot pull goes from y 400 to y
		// -200, and the finger lifts at t + 120 ms.
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + i * step, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, from + 10 * step, 0));
	}

	@Test
	public void followerSeesPostInFeedAndSquareOpensItCommentsWithMentionLikesReportsAndCopies() {
		Register a = SignIn.as(app, "13915000001", "feedA1");
		assertEquals(0, Api.call(app, "Api/WeiBo/Create", Object.class, "ZhaduiID", -1L, "content", "hello from A").Result);
		Register b = SignIn.as(app, "13915000002", "feedB1");
		// B follows A and A follows B, and the friend picker below then offers A to B.
		assertEquals(0, Api.call(app, "Api/User/Follow", Object.class, "UserID", a._id).Result);
		SignIn.as(app, "13915000001", "feedA1");
		assertEquals(0, Api.call(app, "Api/User/Follow", Object.class, "UserID", b._id).Result);
		SignIn.as(app, "13915000002", "feedB1");

		// B's friends' feed (tab b), and the square opened from tab d, show A's post
		Activity feed = inTab(ActPengyouquan.class);
		View cell = waitRow(rows(feed, R.id.weibolist_listView), R.id.weibolistcell_nickname, "feedA1");
		assertEquals("hello from A", text(cell, R.id.weibolistcell_content));
		ZActMore more = inTab(ZActMore.class);
		more.onClick(more.findViewById(R.id.re_yonghu));
		Activity square = next(more, WeiBoListActivity.class);
		waitRow(rows(square, R.id.weibolist_listView), R.id.weibolistcell_content, "hello from A");

		// B opens it, names A through the friend picker and comments
		cell.findViewById(R.id.main).performClick();
		Activity detail = next(feed, WeiBoDetailListWebActivity.class);
		// The post id comes from the intent the detail screen was started with, for the report
		// check below.
		long post = detail.getIntent().getLongExtra("WeiBoID", 0);
		ListView rows = rows(detail, R.id.wb_listView);
		View head = waitRow(rows, R.id.weibodetaillistcell_content, "hello from A");
		detail.findViewById(R.id.ib_at).performClick();
		Activity picker = next(detail, UserFriendList.class);
		waitRow((ListView) picker.findViewById(R.id.friend_listView), R.id.tv_nickName, "feedA1")
				.findViewById(R.id.user_friend_list_cell_lay).performClick();
		// select_rightbtn confirms the pick, and its result, handed back by hand, fills the box
		// with the mention.
		picker.findViewById(R.id.select_rightbtn).performClick();
		shadowOf(detail).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		EditText box = (EditText) detail.findViewById(R.id.et_text);
		// The mention ends with a space, so the appended comment follows it directly.
		assertEquals("@feedA1 ", box.getText().toString());
		box.append("nice post");
		detail.findViewById(R.id.btn_send).performClick();
		waitRow(rows, R.id.weibodetaillistcell_reply_list_content, "@feedA1 nice post");
		// and a voice comment: tap to record, tap to stop, then send from the listen popup
		Media.microphone();
		// ib_record switches the box to voice. btn_record starts recording, then stops it once the
		// timer reads 2.
		detail.findViewById(R.id.ib_record).performClick();
		detail.findViewById(R.id.btn_record).performClick();
		Ui.until(() -> text(detail.getWindow().getDecorView(), R.id.tv_time_time).equals("2"));
		detail.findViewById(R.id.btn_record).performClick();
		// Stopping opens a listen popup, and the wait holds until its send button exists.
		Ui.until(() -> shadowOf(app).getLatestPopupWindow() != null
				&& shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_send_z) != null);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_send_z).performClick();
		Ui.until(() -> voiceRow(rows) != null);

		// B taps a word (translation panel), likes the post, copies and reports it
		head = waitRow(rows, R.id.weibodetaillistcell_content, "hello from A");
		// Tapping a word of the post shows its meaning in the fanyi_content panel.
		tapSpan((TextView) head.findViewById(R.id.weibodetaillistcell_content), "hello");
		TextView meaning = (TextView) detail.findViewById(R.id.fanyi_content);
		Ui.until(() -> meaning.isShown() && meaning.getText().toString().contains("你好"));
		View like = head.findViewById(R.id.weibodetaillistcell_isparise);
		like.performClick();
		Ui.until(() -> like.getTag() == null);
		// weibodetaillistcell_top opens the post's menu, a Mydialog handled by choose.
		head.findViewById(R.id.weibodetaillistcell_top).performClick();
		choose("复制正文");
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello from A", clip.getText().toString());
		head.findViewById(R.id.weibodetaillistcell_top).performClick();
		choose(app.getString(R.string.举报动态));
		// Waits until one report about this post has reached the server.
		Ui.until(() -> Reports.about(post) == 1);

		// A sees the comment and the like count in the feed and in the detail
		SignIn.as(app, "13915000001", "feedA1");
		Activity feedA = inTab(ActPengyouquan.class);
		// the feed shows the cached rows first (B's, from before the like and the comments), then the server's
		ListView feedRows = rows(feedA, R.id.weibolist_listView);
		Ui.until(() -> {
			View r = row(feedRows, R.id.weibolistcell_content, "hello from A");
			return r != null && text(r, R.id.weibolistcell_num_praise_tv).equals("1")
					&& text(r, R.id.weibolistcell_num_reply_tv).equals("2");
		});
		// The row the wait found is fetched once more so its detail can be opened.
		View mine = row(feedRows, R.id.weibolistcell_content, "hello from A");
		mine.findViewById(R.id.main).performClick();
		ListView rowsA = rows(next(feedA, WeiBoDetailListWebActivity.class), R.id.wb_listView);
		waitRow(rowsA, R.id.weibodetaillistcell_reply_list_content, "@feedA1 nice post");
		Ui.until(() -> voiceRow(rowsA) != null);
		View headA = waitRow(rowsA, R.id.weibodetaillistcell_content, "hello from A");
		// The like line starts with the 赞 label followed by " : 1 ".
		assertTrue(text(headA, R.id.weibodetaillistcell_parise_tv).startsWith(app.getString(R.string.赞) + " : 1 "));
		// Tapping the like line lists the likers, B among them.
		headA.findViewById(R.id.weibodetaillistcell_parise_tv).performClick();
		waitRow(rowsA, R.id.weibodetaillistcell_noreply_list_nickname, "feedB1");
	}

	@Test
	public void postRowShowsEmojiMentionLinkThumbnailsAndVoiceAndLikesAndUnlikes() {
		// A two-second voice, posted with SoundSize 2.
		byte[] voice = Media.speex(2);
		Register a = SignIn.as(app, "13915000011", "rowA1");
		// One post to board 1 holding an emoji code, a mention, a link set off by full-width
		// spaces, two 64 by 48 JPEGs of different colours, and the voice.
		assertEquals(0, Api.call(app, "Api/WeiBo/Create", Object.class, "ZhaduiID", 1L, "content",
				"hi [表情1] @rowA1 look 　http://www.example.com/x　", "image1", Media.jpeg(64, 48, 0xFFFF0000),
				"image2", Media.jpeg(64, 48, 0xFF0000FF), "Sound", voice, "SoundSize", 2).Result);
		// B views A's post on board 1.
		SignIn.as(app, "13915000012", "rowB1");
		Activity board = Robolectric.buildActivity(WeiBoListActivity.class,
				new Intent(app, WeiBoListActivity.class).putExtra("zhaduiid", 1L)).setup().get();
		ListView list = rows(board, R.id.weibolist_listView);
		View cell = waitRow(list, R.id.weibolistcell_nickname, "rowA1");

		// text: the emoji is a picture, @name opens that user's space, the link opens the web page
		TextView content = (TextView) cell.findViewById(R.id.weibolistcell_content);
		Spanned spanned = (Spanned) content.getText();
		int emoji = spanned.toString().indexOf("[表情1]");
		// The emoji code is drawn by a single ImageSpan at its first character.
		assertEquals(1, spanned.getSpans(emoji, emoji + 1, ImageSpan.class).length);
		tapSpan(content, "@rowA1");
		Intent space = shadowOf(board).getNextStartedActivity();
		assertEquals(GeRenKongJianActivity.class.getName(), space.getComponent().getClassName());
		// The nickname passed in the mention's intent keeps a trailing space.
		assertEquals("rowA1 ", space.getStringExtra(GeRenKongJianActivity.INTENT_KEY_USER_NAME));
		tapSpan(content, "http://www.example.com/x");
		Intent web = shadowOf(board).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.com/x", web.getStringExtra(WebViewActivity.URL));

		// two thumbnails from the image host; a tap opens the viewer at that image
		GridView grid = (GridView) cell.findViewById(R.id.weibolistcell_imagelist);
		assertEquals(2, grid.getAdapter().getCount());
		// Both thumbnails count as loaded once their bitmaps are 64 wide, the width of the posted
		// JPEGs.
		Ui.until(() -> grid.getChildCount() == 2 && Arrays.asList(0, 1).stream().allMatch(i -> {
			ImageView iv = (ImageView) grid.getChildAt(i);
			return iv.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 64;
		}));
		// Tapping the second thumbnail opens the viewer with both sources and index 1.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent photo = shadowOf(board).getNextStartedActivity();
		assertEquals(ActPhoto.class.getName(), photo.getComponent().getClassName());
		assertEquals(2, photo.getStringArrayListExtra(ActPhoto.INTENT_KEY_SRC_LIST).size());
		assertEquals(1, photo.getIntExtra(ActPhoto.INTENT_KEY_INDEX, -1));

		// the voice bubble downloads the Speex voice and plays it to the end
		AtomicInteger played = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
		cell.findViewById(R.id.weibolistcell_sound).findViewById(R.id.voicebubble_root).performClick();
		// 2 * 16000 * 2 = 64,000 bytes is two seconds of 16 kHz audio at two bytes a sample.
		Ui.until(() -> played.get() >= 2 * 16000 * 2);

		// like, then unlike
		cell.findViewById(R.id.weibolistcell_num_praise_ll).performClick();
		// The like toggles: a tap on praise_ll sets the count to 1, and the next tap sets it back
		// to 0.
		Ui.until(() -> text(cell, R.id.weibolistcell_num_praise_tv).equals("1"));
		cell.findViewById(R.id.weibolistcell_num_praise_ll).performClick();
		Ui.until(() -> text(cell, R.id.weibolistcell_num_praise_tv).equals("0"));
	}

	@Test
	public void feedAndCommentsPageByTheLastRowUntilAnEmptyPageEndsPaging() {
		Register d = SignIn.as(app, "13915000021", "pageD1");
		// Twenty-one posts, one more than the first page of 20.
		for (int i = 1; i <= 21; i++)
			assertEquals(0, Api.call(app, "Api/WeiBo/Create", Object.class, "content", "page post " + i).Result);
		SignIn.as(app, "13915000022", "pageC1");
		assertEquals(0, Api.call(app, "Api/User/Follow", Object.class, "UserID", d._id).Result);
		Activity feed = inTab(ActPengyouquan.class);
		PullToRefreshListView pull = (PullToRefreshListView) feed.findViewById(R.id.weibolist_listView);
		ListView list = pull.getRefreshableView();
		// Rows run newest first, so index 19 is page post 2 and index 20 is page post 1.
		Ui.until(() -> list.getAdapter().getCount() == 20);
		list.setSelection(19);
		waitRow(list, R.id.weibolistcell_content, "page post 2");
		// A foot pull loads the next page, here the single post left.
		pull(pull, true);
		Ui.until(() -> list.getAdapter().getCount() == 21);
		list.setSelection(20);
		waitRow(list, R.id.weibolistcell_content, "page post 1");
		// The next foot pull gets an empty page: the end toast shows and the count stays at 21.
		pull(pull, true);
		Ui.until(() -> app.getString(R.string.到最底啦).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(21, list.getAdapter().getCount());
		// paging is off until the head is pulled
		pull(pull, true);
		assertFalse(pull.isFootShown());

		// the comments of a post page the same way
		long post = Api.call(app, "Api/WeiBo/List", WeiBoInfo[].class, "UserID", d._id).Data[0].ID;
		// The 21 comments go on D's post at Data[0] of D's list.
		for (int i = 1; i <= 21; i++)
			assertEquals(0, Api.call(app, "Api/WeiBo/CommentAdd", Object.class, "weiboid", post, "content", "c" + i).Result);
		Activity detail = Robolectric.buildActivity(WeiBoDetailListWebActivity.class,
				new Intent(app, WeiBoDetailListWebActivity.class).putExtra("WeiBoID", post)).setup().get();
		PullToRefreshListView comments = (PullToRefreshListView) detail.findViewById(R.id.wb_listView);
		ListView rows = comments.getRefreshableView();
		// The detail list holds the post as its first row, then 20 comments, so index 20 is c2
		// and, after paging, index 21 is c1.
		Ui.until(() -> rows.getAdapter().getCount() == 1 + 20);
		rows.setSelection(20);
		waitRow(rows, R.id.weibodetaillistcell_reply_list_content, "c2");
		// Toasts are reset so the end toast must come from this list's paging.
		ShadowToast.reset();
		pull(comments, true);
		Ui.until(() -> rows.getAdapter().getCount() == 1 + 21);
		rows.setSelection(21);
		waitRow(rows, R.id.weibodetaillistcell_reply_list_content, "c1");
		pull(comments, true);
		Ui.until(() -> app.getString(R.string.到最底啦).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1 + 21, rows.getAdapter().getCount());
	}

	@Test
	public void onlyTheOwnerDeletesThePostAndACommentOnlyItsWriterOrThePostOwner() {
		Register a = SignIn.as(app, "13915000031", "delA1");
		assertEquals(0, Api.call(app, "Api/WeiBo/Create", Object.class, "content", "to be deleted").Result);
		// The post id is taken from A's list on the server.
		long post = Api.call(app, "Api/WeiBo/List", WeiBoInfo[].class, "UserID", a._id).Data[0].ID;
		SignIn.as(app, "13915000032", "delB1");
		Activity detail = Robolectric.buildActivity(WeiBoDetailListWebActivity.class,
				new Intent(app, WeiBoDetailListWebActivity.class).putExtra("WeiBoID", post)).setup().get();
		ListView rows = rows(detail, R.id.wb_listView);
		// A viewer who does not own the post gets only copy and report in the post's menu.
		waitRow(rows, R.id.weibodetaillistcell_content, "to be deleted").findViewById(R.id.weibodetaillistcell_top)
				.performClick();
		assertEquals(Arrays.asList("复制正文", app.getString(R.string.举报动态)),
				Arrays.asList(((Mydialog) ShadowDialog.getLatestDialog()).items));
		((EditText) detail.findViewById(R.id.et_text)).setText("mine");
		detail.findViewById(R.id.btn_send).performClick();
		waitRow(rows, R.id.weibodetaillistcell_reply_list_content, "mine");

		// a third user may only name the writer of B's comment; B may delete it
		SignIn.as(app, "13915000033", "delC1");
		// The same open screen is tapped with C signed in, and the comment's menu follows the
		// signed-in account.
		waitRow(rows, R.id.weibodetaillistcell_reply_list_content, "mine")
				.findViewById(R.id.weibodetaillistcell_reply_list).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// C may only mention B, the comment's writer.
		assertEquals(Arrays.asList(app.getString(R.string.评论at) + "delB1"), items(menu));
		menu.dismiss();
		SignIn.as(app, "13915000032", "delB1");
		waitRow(rows, R.id.weibodetaillistcell_reply_list_content, "mine")
				.findViewById(R.id.weibodetaillistcell_reply_list).performClick();
		// B, the writer, gets delete as the first item, and it asks for a Mydialog confirmation.
		assertEquals(app.getString(R.string.删除评论), items(ShadowAlertDialog.getLatestAlertDialog()).get(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((Mydialog) ShadowDialog.getLatestDialog()).positiveBtn.performClick();
		Ui.until(() -> app.getString(R.string.评论删除成功).equals(ShadowToast.getTextOfLatestToast()));
		// The comment row leaves the list after the success toast.
		Ui.until(() -> row(rows, R.id.weibodetaillistcell_reply_list_content, "mine") == null);

		// the owner deletes the post: the screen closes asking its list to reload
		SignIn.as(app, "13915000031", "delA1");
		Activity own = Robolectric.buildActivity(WeiBoDetailListWebActivity.class,
				new Intent(app, WeiBoDetailListWebActivity.class).putExtra("WeiBoID", post)).setup().get();
		waitRow(rows(own, R.id.wb_listView), R.id.weibodetaillistcell_content, "to be deleted")
				.findViewById(R.id.weibodetaillistcell_top).performClick();
		// Only the owner's menu offers 删除动态, as the menu check for B above shows.
		choose(app.getString(R.string.删除动态));
		Ui.until(own::isFinishing);
		// The screen ends with RESULT_OK and OK set to 1 for the list that started it.
		assertEquals(Activity.RESULT_OK, shadowOf(own).getResultCode());
		assertEquals(1, shadowOf(own).getResultIntent().getIntExtra("OK", 0));
		// The server's detail call for the deleted post now answers Result 1.
		assertEquals(1, Api.call(app, "Api/WeiBo/Detail", Object.class, "weiboid", post).Result);
	}

	/** The first laid-out comment row with a voice. */
	static View voiceRow(ListView list) {
		// Takes the first laid-out child whose comment voice view is shown.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.weibodetaillistcell_reply_list_sound).isShown())
				return list.getChildAt(i);
		return null;
	}

	static java.util.List<String> items(AlertDialog dialog) {
		java.util.List<String> list = new java.util.ArrayList<String>();
		// Copies the alert's items to strings so they compare with a List of String.
		for (CharSequence c : shadowOf(dialog).getItems())
			list.add(c.toString());
		return list;
	}
}
