/*
 * Checks the personal space screen, GeRenKongJianActivity. Opened on one's own account from the
 * "me" tab, it shows the name and post count, hides the bottom bar, links to the editor and opens
 * a profile card with tags and a voice introduction. Opened on another user, it offers chat and a
 * follow button whose undo needs confirming, and it keeps the fans count in step. It also loads
 * the user from a nickname or an id alone. Profile data and posts are put on the server through
 * Api calls before each screen is built.
 */
package com.taldevo.weibo.activity;

import static com.taldevo.weibo.activity.WeiBoFeedTest.inTab;
import static com.taldevo.weibo.activity.WeiBoFeedTest.next;
import static com.taldevo.weibo.activity.WeiBoFeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bt.liankouyu.R;
import com.taldevo.activity.EditingActivity;
import com.taldevo.im.UserIMList;
import com.taldevo.model.Register;
import com.taldevo.mywidget.CardDialog;
import com.taldevo.table.ZActMore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import standin.AppTestRunner;
import standin.server.StandIns;
import testsupport.Api;
import testsupport.Ui;
import testsupport.Media;
import testsupport.SignIn;

/** Personal space, one's own and another's, with the profile card. */
@RunWith(AppTestRunner.class)
public class GeRenKongJianTest {
	Application app;

	@Before
	public void setUp() {
		StandIns.start();
		app = RuntimeEnvironment.getApplication();
		WeiBoFeedTest.launch();
	}

	@Test
	public void ownSpaceOffersTheEditorAndCardWithVoiceIntroAndTags() {
		SignIn.as(app, "13916000011", "spaceP1");
		// Tags go up as one comma-separated value, and the card below shows them as two children
		// with music second.
		assertEquals(0, Api.call(app, "Api/User/UpdateUserInfo", Object.class, "key", "tag", "value", "travel,music").Result);
		// A voice introduction made by Media.speex(1), sent with SoundSize 1.
		assertEquals(0, Api.call(app, "Api/User/UpdateUserInfo", Object.class, "key", "selfintroduction", "Sound",
				Media.speex(1), "SoundSize", 1).Result);
		assertEquals(0, Api.call(app, "Api/WeiBo/Create", Object.class, "content", "p post").Result);
		ZActMore more = inTab(ZActMore.class);
		// re_find_me on tab d opens the signed-in user's own space.
		more.onClick(more.findViewById(R.id.re_find_me));
		GeRenKongJianActivity own = next(more, GeRenKongJianActivity.class);
		View page = own.getWindow().getDecorView();
		Ui.until(() -> text(page, R.id.tv_grkj_mingzi).equals("spaceP1") && page.findViewById(R.id.tv_grkj_dongtaishu).isShown());
		// the page's posts are in (their reply stops any voice playing)
		WeiBoFeedTest.waitRow(WeiBoFeedTest.rows(own, R.id.lv_grkj_pulltorefresh), R.id.weibolistcell_content, "p post");
		// The bottom bar with chat and follow stays hidden on one's own space.
		assertFalse(page.findViewById(R.id.ll_grkj_bottom).isShown());
		page.findViewById(R.id.tv_grkj_shezhi_hongdian).performClick();
		assertEquals(EditingActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());

		page.findViewById(R.id.rl_grkj_mingpian).performClick();
		Ui.until(() -> ShadowDialog.getLatestDialog() instanceof CardDialog);
		CardDialog card = (CardDialog) ShadowDialog.getLatestDialog();
		View sheet = card.getWindow().getDecorView();
		assertEquals("spaceP1", text(sheet, R.id.name));
		ViewGroup tags = (ViewGroup) sheet.findViewById(R.id.remark_my);
		assertEquals(2, tags.getChildCount());
		assertEquals("music", text(tags.getChildAt(1), R.id.textview));
		AtomicInteger played = new AtomicInteger();
		// Counts the bytes written to any AudioTrack from here on.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
		sheet.findViewById(R.id.qipao).performClick();
		// 16000 * 2 = 32,000 bytes is one second of 16 kHz samples at two bytes each, the length
		// given for the introduction.
		Ui.until(() -> played.get() >= 16000 * 2);
	}

	@Test
	public void anotherSpaceOffersChatAndFollowThenUnfollowAfterConfirming() {
		Register p = SignIn.as(app, "13916000021", "spaceQ1");
		assertEquals(0, Api.call(app, "Api/WeiBo/Create", Object.class, "content", "q post").Result);
		// V is signed in, so the space built next shows Q as seen by another user.
		Register v = SignIn.as(app, "13916000022", "spaceV1");
		Activity space = Robolectric.buildActivity(GeRenKongJianActivity.class, new Intent(app, GeRenKongJianActivity.class)
				.putExtra(GeRenKongJianActivity.INTENT_KEY_USER_ID, p._id).putExtra(GeRenKongJianActivity.INTENT_KEY_USER_NAME, "spaceQ1").putExtra(GeRenKongJianActivity.INTENT_KEY_USER_SEX, 1)).setup().get();
		View page = space.getWindow().getDecorView();
		// The bottom button reads 关注 while V does not follow Q, and 已关注 once V does.
		Ui.until(() -> text(page, R.id.tv_grkj_bottom_guanzhu).equals("关注"));
		assertFalse(page.findViewById(R.id.tv_grkj_shezhi_hongdian).isShown());
		// Only the text of the no-posts label is checked here, not whether it is shown.
		assertEquals(app.getString(R.string.他还没有发表过任何动态), text(page, R.id.tv_grkj_weifabiao));
		WeiBoFeedTest.waitRow(WeiBoFeedTest.rows(space, R.id.lv_grkj_pulltorefresh), R.id.weibolistcell_content, "q post");

		page.findViewById(R.id.ll_grkj_bottom_xiaoxi).performClick();
		Intent chat = shadowOf(space).getNextStartedActivity();
		assertEquals(UserIMList.class.getName(), chat.getComponent().getClassName());
		assertEquals(p._id, chat.getStringExtra("UserID"));

		page.findViewById(R.id.ll_grkj_bottom_guanzhu).performClick();
		Ui.until(() -> text(page, R.id.tv_grkj_bottom_guanzhu).equals("已关注"));
		// The page's fans count moves with the button: 1 after following and 0 after the confirmed
		// unfollow.
		assertEquals("1", text(page, R.id.tv_grkj_fensishu));
		page.findViewById(R.id.ll_grkj_bottom_guanzhu).performClick();
		// Unfollowing asks first, and positiveBtn in rl_dialog confirms it.
		Ui.until(() -> page.findViewById(R.id.rl_dialog).isShown());
		page.findViewById(R.id.positiveBtn).performClick();
		Ui.until(() -> text(page, R.id.tv_grkj_bottom_guanzhu).equals("关注"));
		assertEquals("0", text(page, R.id.tv_grkj_fensishu));
	}

	@Test
	public void aSpaceOpenedWithTheNicknameOrTheIdAloneShowsTheUser() {
		Register n = SignIn.as(app, "13916000031", "spaceN1");
		// M is signed in, so N's space is seen as another user's and the bottom bar offers 关注.
		SignIn.as(app, "13916000032", "spaceM1");
		// The nickname has a trailing space, as a mention span passes it (see WeiBoFeedTest), yet
		// the header shows the bare name.
		GeRenKongJianActivity space = Robolectric.buildActivity(GeRenKongJianActivity.class,
				new Intent(app, GeRenKongJianActivity.class).putExtra(GeRenKongJianActivity.INTENT_KEY_USER_NAME, "spaceN1 ")).setup().get();
		View page = space.getWindow().getDecorView();
		// the header (and the name in it) comes only with the lookup's answer; the bottom bar's
		// "关注" is already in the layout
		Ui.until(() -> page.findViewById(R.id.tv_grkj_mingzi) != null
				&& text(page, R.id.tv_grkj_mingzi).equals("spaceN1"));
		assertEquals("关注", text(page, R.id.tv_grkj_bottom_guanzhu));

		// A second space built from the user id alone resolves to the same user.
		GeRenKongJianActivity byId = Robolectric.buildActivity(GeRenKongJianActivity.class,
				new Intent(app, GeRenKongJianActivity.class).putExtra(GeRenKongJianActivity.INTENT_KEY_USER_ID, n._id)).setup().get();
		View idPage = byId.getWindow().getDecorView();
		Ui.until(() -> text(idPage, R.id.tv_grkj_mingzi).equals("spaceN1"));
	}
}
