/*
 * Tests the "me" tab of the main tabs. When the user is signed in, with an uploaded head photo, a
 * follower and a pending update, the tab shows the photo, the settings badge and the tab-bar
 * badge. After the offline push, it also shows the follower badge. Each entry row then starts its
 * own screen with the expected extras. When no one is signed in, the profile and invite rows start
 * the login screen and nothing else. Screens.fresh() gives each test a clean app.
 */
package com.taldevo.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bt.liankouyu.R;
import com.taldevo.PhoneRegister.ActLoginRegister;
import com.taldevo.activity.InstructionActivity;
import com.taldevo.callboard.activity.YaoQingActivity;
import com.taldevo.http.HttpAddress;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.weibo.activity.GeRenKongJianActivity;
import com.taldevo.weibo.activity.WeiBoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;

import lky.activity.ActSetting;
import standin.AppTestRunner;
import testsupport.Screens;
import testsupport.SignIn;

/** Tab d, the "me" page. */
@RunWith(AppTestRunner.class)
public class ZActMoreTest {
	Application app;
	ZActTabRoot tabs;

	@Before
	public void setUp() {
		app = Screens.fresh();
	}

	/** Tab d of the main tabs. */
	ZActMore open() {
		// The tab root is kept in a field, so its static badge can be checked after opening.
		tabs = Robolectric.buildActivity(ZActTabRoot.class).setup().get();
		tabs.findViewById(R.id.table_more).performClick();
		// Idling runs the tab switch, so the current child activity is the "me" screen.
		shadowOf(Looper.getMainLooper()).idle();
		return (ZActMore) tabs.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void theUsersHeadAndBadgesShowAndEachEntryOpens() {
		Register me = SignIn.as(app, "1391100000101", "more1");
		// A 64×64 solid bitmap, encoded as JPEG, is uploaded as the photo. Its width of 64 later
		// tells the loaded photo apart from any placeholder.
		Bitmap head = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		head.eraseColor(0xFF3366CC);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		head.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The upload's Data is stored in me.photo so the signed-in user's record points at the new
		// photo.
		me.photo = Screens.post(HttpAddress.REGISTER_UPDATE, String.class, "key", "photo", "Photo",
				jpeg.toByteArray()).Data;
		// Another user follows, and a check earlier today found a new version.
		SignIn.as(app, "1391100000102", "more2");
		// Signed in as the second user, this follow makes the first user gain a follower; the
		// first user is then signed in again.
		Screens.post(HttpAddress.SERVER_ADDRESS + "Api/User/Follow", Object.class, "UserID", me._id);
		SignIn.as(app, "1391100000101", "more1");
		Static.getUpdateSetting(app).edit().putBoolean("isUpdate", true).commit();
		app.getSharedPreferences("update", 0).edit().putLong("Time", System.currentTimeMillis()).commit();

		ZActMore more = open();
		ImageView iv = (ImageView) more.findViewById(R.id.iv_me);
		// The head image loads asynchronously, so the test waits for a bitmap whose width matches
		// the uploaded one.
		Screens.waitFor(() -> iv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 64);
		assertEquals(View.VISIBLE, more.findViewById(R.id.tv_set_num).getVisibility());
		// The follower badge stays hidden until the offline push below has been fetched.
		assertEquals(View.GONE, more.findViewById(R.id.tv_me_num).getVisibility());
		assertEquals(View.VISIBLE, ZActTabRoot.tvMoreNum.getVisibility());
		MessageHelper.getOfflinePush();
		Screens.waitFor(() -> more.findViewById(R.id.tv_me_num).getVisibility() == View.VISIBLE);
		assertEquals(1, MessageHelper.getFengSiNum(app));

		Screens.click(more, "设置");
		Screens.started(ActSetting.class);
		Screens.click(more, "我的主页");
		Intent page = Screens.started(GeRenKongJianActivity.class);
		assertEquals(me._id, page.getStringExtra(GeRenKongJianActivity.INTENT_KEY_USER_ID));
		assertEquals("more1", page.getStringExtra(GeRenKongJianActivity.INTENT_KEY_USER_NAME));
		Screens.click(more, "留言板");
		// A default of -1 separates a missing extra from the expected 0.
		assertEquals(0L, Screens.started(WeiBoListActivity.class).getLongExtra("zhaduiid", -1));
		Screens.click(more, "使用帮助");
		Screens.started(InstructionActivity.class);
		Screens.click(more, "邀请好友");
		Screens.started(YaoQingActivity.class);
	}

	@Test
	public void signedOutTheProfileAndInvitesAskForASignIn() {
		ZActMore more = open();
		Screens.click(more, "我的主页");
		// The anim extra, which defaults to false here, must be set to true on this login intent.
		assertTrue(Screens.started(ActLoginRegister.class).getBooleanExtra("anim", false));
		Screens.click(more, "邀请好友");
		Screens.started(ActLoginRegister.class);
		// Exactly the two login screens were started, with nothing queued after them.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
