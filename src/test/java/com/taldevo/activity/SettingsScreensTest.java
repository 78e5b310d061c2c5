/*
 * Covers the screens reached from settings: the password change in ModifyActivity, the
 * reply-notice switch in MessageSettingActivity, feedback, the help pager, and the web page opened
 * from a link in a post. Tests sign in through SignIn and call server endpoints with Screens.post.
 * They check toasts, dialogs, started intents and posted notifications through Robolectric
 * shadows. Each test starts from Screens.fresh() in setUp.
 */
package com.taldevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.PhoneRegister.ActLogin;
import com.taldevo.PhoneRegister.ActLoginRegister;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Register;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.openlky.MyScrollLayout;
import com.taldevo.weibo.bean.WeiBoInfo;
import com.taldevo.weibo.common.WeiBoTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.AppTestRunner;
import standin.server.Accounts;
import standin.server.Kept;
import testsupport.Screens;
import testsupport.SignIn;

/** The screens the settings and tab d open (password, notifications, feedback, help), and the web page. */
@RunWith(AppTestRunner.class)
public class SettingsScreensTest {
	Application app;

	@Before
	public void setUp() {
		app = Screens.fresh();
	}

	String dialogMessage() {
		// Casts the latest dialog to Mydialog and reads its message field, so it works only after
		// a Mydialog has been shown.
		return ((Mydialog) ShadowDialog.getLatestDialog()).message.getText().toString();
	}

	@Test
	public void aNewPasswordSignsIn() {
		SignIn.as(app, "1391100000301", "modify1");
		ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class,
				new Intent(app, ModifyActivity.class).putExtra("Mode_type", 2)).setup().get();
		EditText password = (EditText) modify.findViewById(R.id.edit_password);
		EditText again = (EditText) modify.findViewById(R.id.confirm_password);
		// "abc12" has five characters and fails the 6 to 20 character rule; then the two fields
		// differ; only the third try, with matching fields, saves.
		password.setText("abc12");
		again.setText("abc12");
		Screens.click(modify, "保存");
		assertEquals(modify.getString(R.string.密码的应该是6至20位英文或数字组合), dialogMessage());
		password.setText("newpass1");
		again.setText("newpass2");
		Screens.click(modify, "保存");
		assertEquals(modify.getString(R.string.两次密码输入不一致), dialogMessage());
		again.setText("newpass1");
		Screens.click(modify, "保存");
		Screens.waitFor(modify::isFinishing);
		// On success the screen finishes with result code 4.
		assertEquals(4, shadowOf(modify).getResultCode());

		// Signed out, the old password no longer signs in and the new one does.
		HttpClient.LoginOut(app);
		ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("1391100000301");
		((EditText) login.findViewById(R.id.password)).setText(Accounts.PASSWORD);
		login.findViewById(R.id.bt_login).performClick();
		Screens.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(HttpClient.getIsLogin(app));
		((EditText) login.findViewById(R.id.password)).setText("newpass1");
		login.findViewById(R.id.bt_login).performClick();
		Screens.waitFor(login::isFinishing);
		assertTrue(HttpClient.getIsLogin(app));
	}

	/** Another user comments on the user's post; the user's app then fetches its pending notices. */
	void commentAndFetch(long post, String text) {
		// The order matters: the other user signs in and comments, then the owner signs back in,
		// and getOfflinePush fetches the notices; the wait ends when isGetPushList turns false.
		SignIn.as(app, "1391100000303", "notice2");
		Screens.post(HttpAddress.SERVER_ADDRESS + "Api/WeiBo/CommentAdd", Object.class, "weiboid", post, "content", text);
		SignIn.as(app, "1391100000302", "notice1");
		MessageHelper.getOfflinePush();
		Screens.waitFor(() -> !MessageHelper.isGetPushList);
	}

	@Test
	public void theReplySwitchDecidesWhetherAReplyIsNotified() {
		Register me = SignIn.as(app, "1391100000302", "notice1");
		Screens.post(HttpAddress.SERVER_ADDRESS + "Api/WeiBo/Create", Object.class, "content", "Hello all",
				"ZhaduiID", -1);
		// Lists up to 20 of the user's posts and takes Data[0]; the user has only the one post
		// just created.
		long post = Screens.post(HttpAddress.SERVER_ADDRESS + "Api/WeiBo/List", WeiBoInfo[].class, "UserID",
				me._id, "takecount", 20).Data[0].ID;
		ActivityController<MessageSettingActivity> settings = Robolectric.buildActivity(MessageSettingActivity.class)
				.setup();
		CheckBox replies = (CheckBox) settings.get().findViewById(R.id.cb_huifu);
		// The reply switch starts checked; the click turns it off before the settings screen is
		// destroyed.
		assertTrue(replies.isChecked());
		replies.performClick();
		settings.pause().stop().destroy();
		commentAndFetch(post, "First!");
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// With replies switched off, the comment posts no notification.
		assertEquals(0, shadowOf(notices).getAllNotifications().size());

		settings = Robolectric.buildActivity(MessageSettingActivity.class).setup();
		replies = (CheckBox) settings.get().findViewById(R.id.cb_huifu);
		// The setting is kept: a new settings screen shows it off, and the click turns it back on.
		assertFalse(replies.isChecked());
		replies.performClick();
		settings.pause();
		commentAndFetch(post, "Second!");
		// Exactly one notification, for the second comment, so the first one was not posted later.
		assertEquals(1, shadowOf(notices).getAllNotifications().size());
		// The title joins the commenter's nickname, a fixed phrase and the comment text.
		assertEquals("notice2 评论了你的动态：Second!",
				shadowOf(notices).getAllNotifications().get(0).extras.getString("android.title"));
	}

	@Test
	public void feedbackIsSentAndKeptOnlyWhenSignedIn() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText text = (EditText) feedback.findViewById(R.id.et_text);
		// An empty opinion is refused with the 意见不能为空 toast.
		Screens.click(feedback, "提交");
		assertEquals(feedback.getString(R.string.意见不能为空), ShadowToast.getTextOfLatestToast());
		text.setText("More scenes, please");
		Screens.click(feedback, "提交");
		// Signed out, submitting opens ActLoginRegister instead of sending.
		Screens.started(ActLoginRegister.class);

		Register me = SignIn.as(app, "1391100000304", "feedback1");
		// The same screen and text are submitted again after signing in; Kept.opinions holding one
		// entry shows the signed-out attempt stored nothing.
		Screens.click(feedback, "提交");
		Screens.waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("More scenes, please"), Kept.opinions(me._id));
	}

	void touch(View v, int action, float x, long time) {
		// Builds an event with downTime 0, the given eventTime, the given x, a fixed y of 200 and
		// no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 200, 0));
	}

	@Test
	public void helpPagesTurnWithASwipeAndATapShowsTheBackBar() {
		InstructionActivity help = Robolectric.buildActivity(InstructionActivity.class).setup().get();
		MyScrollLayout pages = (MyScrollLayout) help.findViewById(R.id.ScrollLayout);
		ViewGroup dots = (ViewGroup) help.findViewById(R.id.llayout);
		assertEquals(3, pages.getChildCount());
		assertFalse(dots.getChildAt(0).isEnabled());
		// A swipe from 80% to 20% of the width over 40 ms turns to page 1; the dot for the current
		// page is disabled and the others enabled.
		int w = pages.getWidth();
		touch(pages, MotionEvent.ACTION_DOWN, w * 0.8f, 0);
		touch(pages, MotionEvent.ACTION_MOVE, w * 0.5f, 20);
		touch(pages, MotionEvent.ACTION_UP, w * 0.2f, 40);
		assertEquals(1, pages.getChildPosition());
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());

		View bar = help.findViewById(R.id.back_par);
		// A short tap, moving 2 px in 50 ms, shows back_par, which then hides itself.
		touch(pages, MotionEvent.ACTION_DOWN, 50, 100);
		touch(pages, MotionEvent.ACTION_UP, 52, 150);
		assertEquals(View.VISIBLE, bar.getVisibility());
		Screens.waitFor(() -> bar.getVisibility() == View.GONE);
		// "了解更多" starts an ACTION_VIEW intent for a web address.
		Screens.click(help, "了解更多");
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("http://a.app.qq.com/"));
	}

	@Test
	public void aLinkInAPostOpensTheWebPage() {
		// A tap on a link in a post's text, as LinkMovementMethod passes it on in the feed's cells.
		Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
		Spanned text = WeiBoTool.Analyze("See\u3000http://www.example.com/scenes\u3000", feed, null, null, null);
		int link = text.toString().indexOf("http");
		text.getSpans(link, link, ClickableSpan.class)[0].onClick(new TextView(feed));
		WebViewActivity page = Screens.next(WebViewActivity.class).get();
		WebView web = (WebView) page.findViewById(R.id.home_web_view);
		assertEquals("http://www.example.com/scenes", shadowOf(web).getLastLoadedUrl());
		// The page's user agent string is expected to end with the MicroMessenger suffix.
		assertTrue(web.getSettings().getUserAgentString().endsWith(" MicroMessenger/5.0.3.354"));
		// "浏览器" hands the same URL to an ACTION_VIEW intent, and "返回" finishes the page.
		Screens.click(page, "浏览器");
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/scenes", browser.getDataString());
		Screens.click(page, "返回");
		assertTrue(page.isFinishing());
	}
}
