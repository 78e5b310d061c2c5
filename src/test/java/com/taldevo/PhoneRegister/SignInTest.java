/*
 * Drives the sign-in screens under Robolectric: each test builds the chooser or the password
 * screen, clicks and types through the Ui helpers, builds the next screen from the intent the
 * previous one started, and then checks HttpClient's login flag and the register that Static
 * holds. start gives every test an empty Register, and identities clears the two system properties
 * that the third-party tests set. registerThenSignIn runs one whole round, first sign-in through
 * the profile step and then a second sign-in, and both third-party tests share it. The password
 * tests seed an account through Accounts before they open any screen.
 */
package com.taldevo.PhoneRegister;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bt.liankouyu.R;
import com.taldevo.activity.BindPhotoActivity;
import com.taldevo.activity.EnglishInfoActivity;
import com.taldevo.common.CommonFunctions;
import com.taldevo.http.HttpClient;
import com.taldevo.model.Register;
import com.taldevo.model.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppTestRunner;
import standin.server.Accounts;
import standin.server.StandIns;
import testsupport.Sms;
import testsupport.Ui;

/** The sign-in chooser with QQ and Sina, password sign-in and the forgotten password. */
@RunWith(AppTestRunner.class)
public class SignInTest {
	Application app;

	@Before
	public void start() {
		StandIns.start();
		Sms.listen();
		app = RuntimeEnvironment.getApplication();
		// Each test starts from an empty Register, so any nickname or photo asserted later can
		// only come from what that test did.
		Static.setRegister(app, new Register());
	}

	@After
	public void identities() {
		// Cleared after every test so that an identity set by one third-party test is never seen
		// by the next one.
		System.clearProperty("standin.qq.user");
		System.clearProperty("standin.sina.user");
	}

	static Activity chooser() {
		// The chooser gets the anim extra set to true and is fully set up (created, started and
		// resumed) before it is returned.
		return Robolectric.buildActivity(ActLoginRegister.class, new Intent().putExtra("anim", true)).setup().get();
	}

	/** A picture in the app's files, as the gallery hands one back. */
	String picture() {
		// Writes a 30 by 30 solid blue PNG into the app's files directory and returns its path,
		// which the profile step receives as the imagePath extra of a gallery result.
		File file = new File(app.getFilesDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// A failed write ends the test as an assertion failure instead of leaking a checked
			// exception.
			throw new AssertionError(e);
		}
		return file.getPath();
	}

	/** An unknown identity registers through the profile step; the next time it signs in at once. */
	void registerThenSignIn(String button, String nick) {
		Activity chooser = chooser();
		Ui.click(chooser, button);
		Intent toInfo = Ui.next(chooser);
		// The first sign-in of an unknown identity must reach the profile screen flagged
		// isRegister, with the nickname field already holding the identity's name.
		assertTrue(toInfo.getBooleanExtra("isRegister", false));
		Activity info = Robolectric.buildActivity(ActPhoneRegisterInformation.class, toInfo).setup().get();
		assertEquals(nick, Ui.text(info, R.id.et_name));
		Ui.click(info, R.id.et_birthday);
		// The birthday click opens a DatePickerDialog, and its date is set and confirmed with the
		// positive button; idling the main looper lets the confirm callback run before the next
		// click.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1995, 0, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Ui.click(info, R.id.iv_head);
		// The head picker's child view found by id 1 is clicked, which starts the gallery request;
		// receiveResult answers that request with the picture's path.
		info.findViewById(R.id.cb_head).findViewById(1).performClick();
		Intent gallery = Ui.next(info);
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("imagePath", picture()));
		// The gallery result makes the profile screen start BindPhotoActivity. Confirming there
		// and then pressing bt_ok must open EnglishInfoActivity, finish the chooser and leave a
		// non-empty photo in the register.
		Activity photo = Robolectric.buildActivity(BindPhotoActivity.class, Ui.next(info)).setup().get();
		Ui.click(photo, R.id.btn_ok);
		Ui.click(info, R.id.bt_ok);
		Intent toProfile = Ui.next(info);
		assertEquals(EnglishInfoActivity.class.getName(), toProfile.getComponent().getClassName());
		assertTrue(chooser.isFinishing());
		assertEquals(nick, Static.getRegister(app).nickname);
		assertFalse(Static.getRegister(app).photo.isEmpty());

		// Second half: the test signs out, empties the register and presses the same button on a
		// new chooser, which must sign in without the profile step; Ui.until waits for the chooser
		// to finish itself.
		HttpClient.LoginOut(app);
		Static.setRegister(app, new Register());
		Activity again = chooser();
		Ui.click(again, button);
		Ui.until(again::isFinishing);
		assertTrue(HttpClient.getIsLogin(app));
		assertEquals(nick, Static.getRegister(app).nickname);
	}

	@Test
	public void qqSignInRegistersAnUnknownUserAndSignsAKnownOneIn() {
		// This value becomes both the expected nickname and the register's qq field asserted after
		// the round.
		System.setProperty("standin.qq.user", "qq9user");
		registerThenSignIn("QQ登录", "qq9user");
		assertEquals("qq9user", Static.getRegister(app).qq);
	}

	@Test
	public void sinaSignInRegistersAnUnknownUserAndSignsAKnownOneIn() {
		System.setProperty("standin.sina.user", "sina9user");
		registerThenSignIn("微博登录", "sina9user");
		assertEquals("sina9user", Static.getRegister(app).sina);
	}

	@Test
	public void aRefusedThirdPartySignInShowsTheServersMessageAndClosesTheProgress() {
		// With an empty identity the test expects the error toast and a closed progress dialog,
		// the chooser still open and nobody signed in.
		System.setProperty("standin.qq.user", "");
		Activity chooser = chooser();
		Ui.click(chooser, "QQ登录");
		Ui.toast("授权失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(chooser.isFinishing());
		assertFalse(HttpClient.getIsLogin(app));
	}

	@Test
	public void passwordSignInShowsAWrongPasswordsMessageAndRemembersTheName() {
		String phone = "13990000011";
		// Seeds the account with a nickname and the MD5 string of Accounts.PASSWORD, so typing
		// Accounts.PASSWORD later is the right password.
		Accounts.login(phone, "密码九号", CommonFunctions.getMD5String(Accounts.PASSWORD));
		Activity chooser = chooser();
		Ui.click(chooser, "登录");
		Activity login = Robolectric.buildActivity(ActLogin.class, Ui.next(chooser)).setup().get();
		// The name field starts empty. After the successful sign-in, a freshly built login screen
		// must show the phone number, which shows the name was remembered.
		assertEquals("", Ui.text(login, R.id.username));
		Ui.type(login, R.id.username, phone);
		Ui.type(login, R.id.password, "wrong99");
		// A wrong password must show the error toast and leave the user signed out; the same
		// screen is then reused with the right password.
		Ui.click(login, R.id.bt_login);
		Ui.toast("用户名或密码错误");
		assertFalse(HttpClient.getIsLogin(app));

		Ui.type(login, R.id.password, Accounts.PASSWORD);
		Ui.click(login, R.id.bt_login);
		Ui.until(login::isFinishing);
		assertTrue(HttpClient.getIsLogin(app));
		assertEquals("密码九号", Static.getRegister(app).nickname);
		Activity next = Robolectric.buildActivity(ActLogin.class).setup().get();
		assertEquals(phone, Ui.text(next, R.id.username));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheCodeAndSignsIn() {
		String phone = "13990000012";
		Accounts.login(phone, "忘记九号", CommonFunctions.getMD5String(Accounts.PASSWORD));
		Activity login = Robolectric.buildActivity(ActLogin.class).setup().get();
		Ui.click(login, "忘记密码？");
		Activity forget = Robolectric.buildActivity(ActForgetPas.class, Ui.next(login)).setup().get();
		Ui.type(forget, R.id.et_num, phone);
		Ui.click(forget, R.id.bt_getpas);
		Activity set = Robolectric.buildActivity(ActForgetPasSet.class, Ui.next(forget)).setup().get();
		// Sms.code reads the code sent to this phone. A different six-digit code is typed first to
		// hit the wrong-code path: if the real code is 000000 the test types 000001, and otherwise
		// it types 000000.
		String code = Sms.code(phone);
		Ui.type(set, R.id.et_code, code.equals("000000") ? "000001" : "000000");
		Ui.type(set, R.id.et_newpassw, "newpass9");
		Ui.click(set, R.id.bt_code_next);
		Ui.toast("验证码错误");
		assertFalse(HttpClient.getIsLogin(app));

		Ui.type(set, R.id.et_code, code);
		Ui.click(set, R.id.bt_code_next);
		// The right code must finish both reset screens and sign the seeded account in.
		Ui.until(set::isFinishing);
		assertTrue(forget.isFinishing());
		assertTrue(HttpClient.getIsLogin(app));
		assertEquals("忘记九号", Static.getRegister(app).nickname);

		// After signing out, only the new password is typed on a fresh login screen and the
		// username is left as the screen fills it; reaching a signed-in state shows the reset took
		// effect.
		HttpClient.LoginOut(app);
		Activity again = Robolectric.buildActivity(ActLogin.class).setup().get();
		Ui.type(again, R.id.password, "newpass9");
		Ui.click(again, R.id.bt_login);
		Ui.until(again::isFinishing);
		assertTrue(HttpClient.getIsLogin(app));
	}
}
