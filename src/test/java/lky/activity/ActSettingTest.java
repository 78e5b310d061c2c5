package lky.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.PhoneRegister.ActChangePhoneCode;
import com.taldevo.PhoneRegister.ActLoginRegister;
import com.taldevo.PhoneRegister.ActPhoneRegisterNum;
import com.taldevo.activity.ModifyActivity;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.http.LoginResult;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.service.AppService;
import com.taldevo.table.ZActTabRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.AppTestRunner;
import testsupport.Screens;
import testsupport.SignIn;

/** The settings screen, opened from tab d. */
@RunWith(AppTestRunner.class)
public class ActSettingTest {
	Application app;
	ActSetting s;

	@Before
	public void setUp() {
		app = Screens.fresh();
	}

	@After
	public void tearDown() {
		// These properties persist for the whole JVM, so they are cleared to keep one test's QQ
		// and Weibo accounts out of the next test.
		System.clearProperty("standin.qq.user");
		System.clearProperty("standin.sina.user");
	}

	ActSetting open() {
		// setup() takes the activity through create, start and resume; storing it in s points
		// shown() and later clicks at the newest screen.
		return s = Robolectric.buildActivity(ActSetting.class).setup().get();
	}

	String shown(int id) {
		// The cast fails if the id is not a TextView, and a missing view gives a
		// NullPointerException rather than an empty string.
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	/** Answers the dialog the screen shows: its positive button, or one of its items. */
	void answer(String item) {
		// The cast assumes the screen's latest dialog is a Mydialog; a null item taps its positive
		// button (a confirmation), any other text taps the matching item.
		Mydialog dialog = (Mydialog) ShadowDialog.getLatestDialog();
		if (item == null)
			dialog.positiveBtn.performClick();
		else
			Screens.click(dialog.getWindow().getDecorView(), item);
	}

	@Test
	public void qqAndSinaAreBoundAndUnbound() {
		Register me = SignIn.as(app, "1391100000201", "setting1");
		System.setProperty("standin.qq.user", "qq1391100000201");
		System.setProperty("standin.sina.user", "sina1391100000201");
		open();
		assertEquals("未绑定", shown(R.id.isbbind_qq));
		s.findViewById(R.id.tobound_qq).performClick();
		// Binding finishes asynchronously, so the test waits for the label to change instead of
		// asserting right after the click.
		Screens.waitFor(() -> shown(R.id.isbbind_qq).equals("解绑"));
		assertEquals("qq1391100000201", shown(R.id.bindname_qq));
		assertEquals("qq1391100000201", me.qq);
		s.findViewById(R.id.tobound_sina).performClick();
		Screens.waitFor(() -> shown(R.id.isbbind_sina).equals("解绑"));
		assertEquals("sina1391100000201", me.sina);

		// A bound account is unbound after a confirmation.
		s.findViewById(R.id.tobound_qq).performClick();
		// The unbind asks first; the positive button confirms it.
		answer(null);
		Screens.waitFor(() -> shown(R.id.isbbind_qq).equals("未绑定"));
		// After unbinding, the screen leaves the string "-1" in the Register's qq field and an
		// empty name label.
		assertEquals("-1", me.qq);
		assertEquals("", shown(R.id.bindname_qq));

		// The server: the Weibo account signs in as this user, the QQ one no longer does.
		HttpResult<LoginResult> sina = Screens.post(HttpAddress.LOGIN_AUTHORIZE, LoginResult.class, "openid", "",
				"uid", "sina1391100000201", "accesstoken", "sina-token-sina1391100000201", "type", 1);
		// The Weibo login (type 1, by uid) still resolves to this user, since only QQ was unbound.
		assertEquals(me._id, sina.Data.UserID);
		// The QQ login (type 2, by openid) now returns Result 103 instead of a login.
		assertEquals(103, Screens.post(HttpAddress.LOGIN_AUTHORIZE, Object.class, "openid", "qq1391100000201",
				"uid", "", "accesstoken", "qq-token-qq1391100000201", "type", 2).Result);
	}

	@Test
	public void switchesAreKeptAndTheUpdateCheckClearsAnOldDownload() throws Exception {
		SignIn.as(app, "1391100000202", "setting2");
		// A download of an update found earlier is kept.
		Static.getUpdateSetting(app).edit().putBoolean("isUpdate", true).putLong("overedLoad", -1).commit();
		// An empty file is enough, as the test only checks later that the update check deletes it.
		File download = new File(Static.US_SD卡存储路径, "yys2.apk");
		download.getParentFile().mkdirs();
		new FileOutputStream(download).close();
		open();
		// The version badge shows because isUpdate was set to true before the screen opened.
		assertEquals(View.VISIBLE, s.findViewById(R.id.version).getVisibility());

		// Translation starts on and tingtong off; each click flips its preference.
		assertTrue(Static.getTranslationShow(app));
		s.findViewById(R.id.ib_tanslate).performClick();
		assertFalse(Static.getTranslationShow(app));
		assertFalse(Static.getTingTong(app));
		s.findViewById(R.id.ib_tingtong).performClick();
		assertTrue(Static.getTingTong(app));
		// The button's background follows the new state, here the drawable for on.
		assertEquals(R.drawable.btnopen, shadowOf(s.findViewById(R.id.ib_tingtong).getBackground()).getCreatedFromResId());

		s.findViewById(R.id.version_down).performClick();
		Screens.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Static.getUpdateSetting(app).getBoolean("isUpdate", true));
		assertFalse(download.exists());
		assertEquals(View.INVISIBLE, s.findViewById(R.id.version).getVisibility());
		assertEquals("1.0", shown(R.id.version_1));
	}

	@Test
	public void signingOutGoesBackToTheChooserAndSignedOutEntriesAskForASignIn() {
		SignIn.as(app, "1391100000203", "setting3");
		open();
		assertEquals("1391100000203", shown(R.id.tv_loginout_name));
		Screens.click(s, "退出");
		answer("注销账号");
		// Signing out opens ActLoginRegister with anim true, clears the login flag and resets the
		// Register, whose _id becomes the string "null".
		assertTrue(Screens.started(ActLoginRegister.class).getBooleanExtra("anim", false));
		assertFalse(HttpClient.getIsLogin(app));
		assertEquals("null", Static.getRegister(app)._id);
		// LastLogin keeps the phone number after signing out.
		assertEquals("1391100000203", Static.getSpUser(app).getString("LastLogin", ""));

		// A screen opened while signed out offers a sign-in, and the QQ, password and sign-in
		// entries each open ActLoginRegister.
		open();
		assertEquals("登录账号", shown(R.id.tvloginorout));
		s.findViewById(R.id.tobound_qq).performClick();
		Screens.started(ActLoginRegister.class);
		s.findViewById(R.id.password_setting).performClick();
		Screens.started(ActLoginRegister.class);
		Screens.click(s, "登录账号");
		Screens.started(ActLoginRegister.class);
		// No screen has been started beyond the ones Screens.started already took.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void exitStopsTheServiceAndClosesTheTabs() {
		SignIn.as(app, "1391100000204", "setting4");
		open();
		Screens.click(s, "退出");
		answer("关闭");
		// Exit sets the exit flag and stops AppService.
		assertTrue(Static.getExit(app));
		assertEquals(AppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent tabs = Screens.started(ZActTabRoot.class);
		assertTrue(tabs.getBooleanExtra("Exit", false));
		// FLAG_ACTIVITY_CLEAR_TOP with Exit true sends the request to the running tab root, and
		// the settings screen finishes.
		assertTrue((tabs.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(s.isFinishing());
	}

	@Test
	public void thePhoneRowBindsOrChangesAndAPasswordNeedsAPhone() {
		// A user who signed up with QQ has no phone.
		HttpResult<LoginResult> qq = Screens.post(HttpAddress.REGISTER_AUTHORIZE, LoginResult.class, "openid",
				"qq1391100000205", "uid", "", "accesstoken", "t", "nickname", "setting5", "sex", 1, "type", 2,
				"birthday", "1990-01-01", "authorizenickname", "qq1391100000205");
		// SignIn.as makes users by phone, so this QQ-registered user is signed in directly with
		// the keys and profile from the register reply.
		HttpClient.LoginIn(app, qq.Data.LoginKey, qq.Data.PushKey);
		Static.setRegister(app, LoginResult.get(qq.Data));
		open();
		assertEquals("未绑定", shown(R.id.isbbind_phone));
		s.findViewById(R.id.password_setting).performClick();
		// Without a phone, the password entry only shows a toast.
		assertEquals("绑定手机号才可以设置密码呦", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.bind_phone).performClick();
		// The phone row starts phone registration with isfrom true.
		assertTrue(Screens.started(ActPhoneRegisterNum.class).getBooleanExtra("isfrom", false));

		SignIn.as(app, "1391100000206", "setting6");
		open();
		assertEquals("1391100000206", shown(R.id.phone_num));
		// A user with a phone sees 更换, and the password entry opens ModifyActivity in mode 2.
		assertEquals("更换", shown(R.id.isbbind_phone));
		s.findViewById(R.id.password_setting).performClick();
		assertEquals(2, Screens.started(ModifyActivity.class).getIntExtra("Mode_type", 0));
		s.findViewById(R.id.bind_phone).performClick();
		// Changing the phone asks for a confirmation before ActChangePhoneCode opens.
		answer(null);
		Screens.started(ActChangePhoneCode.class);
	}
}
