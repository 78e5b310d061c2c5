/*
 * Registers a new user by phone across the number screen, the code and password screen, the
 * profile screen and the photo screen. It then checks that the number cannot be registered again
 * and that the password signs the same user back in. Each screen is built from the Intent its
 * predecessor started, codes come from the SMS listener, and the camera is simulated by writing a
 * picture to Static.tempPhoto.
 */
package com.taldevo.PhoneRegister;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bt.liankouyu.R;
import com.taldevo.activity.BindPhotoActivity;
import com.taldevo.activity.EnglishInfoActivity;
import com.taldevo.http.HttpClient;
import com.taldevo.model.Register;
import com.taldevo.model.Static;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppTestRunner;
import standin.server.StandIns;
import testsupport.Sms;
import testsupport.Ui;

/** Registration by phone (number, code and password, profile) and signing in with it afterwards. */
@RunWith(AppTestRunner.class)
public class PhoneRegisterTest {

	/**
	 * Runs before each test, so requests and SMS codes are captured from the first screen on.
	 */
	@Before
	public void start() {
		StandIns.start();
		Sms.listen();
	}

	@Test
	public void aUserRegistersWithTheCodeAndPhotoAndSignsInWithThePassword() throws Exception {
		String phone = "13990000001";
		Activity num = Robolectric.buildActivity(ActPhoneRegisterNum.class).setup().get();
		// 20 digits fit the field but not the number the server takes: the screen's message, no crash
		Ui.type(num, R.id.et_num, "12345678901234567890");
		Ui.click(num, R.id.bt_next);
		// The error text comes from the string resource, so the check holds whatever language the
		// resource is in.
		Ui.toast(num.getString(R.string.请输入5到20位的手机号_));
		Ui.type(num, R.id.et_num, phone);
		Ui.click(num, R.id.bt_next);
		Activity code = Robolectric.buildActivity(ActPhoneRegisterCode.class, Ui.next(num)).setup().get();
		Ui.type(code, R.id.et_code, Sms.code(phone));
		Ui.type(code, R.id.et_newpassw, "pass901");
		Ui.click(code, R.id.bt_code_next);
		Intent toInfo = Ui.next(code);
		assertEquals(ActPhoneRegisterInformation.class.getName(), toInfo.getComponent().getClassName());
		ActPhoneRegisterInformation info = Robolectric.buildActivity(ActPhoneRegisterInformation.class, toInfo)
				.setup().get();
		Ui.type(info, R.id.et_name, "注册九号");
		Ui.click(info, R.id.et_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 4 is May. The field below shows it as 05, zero-padded.
		picker.updateDate(1990, 4, 12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog posted to the main looper, so the field is updated before it is
		// read.
		shadowOf(getMainLooper()).idle();
		assertEquals("1990年05月12日", Ui.text(info, R.id.et_birthday));
		Ui.click(info, R.id.et_sex);
		// Clicks the option with view id 1 in the sex chooser. It is saved as sex 2, as checked
		// below.
		info.findViewById(R.id.cb_sex).findViewById(1).performClick();

		// the head photo, taken with the camera, shown and confirmed on BindPhotoActivity
		Ui.click(info, R.id.iv_head);
		// The option with view id 0 opens the camera, as the Intent action below confirms.
		info.findViewById(R.id.cb_head).findViewById(0).performClick();
		Intent camera = Ui.next(info);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		Bitmap taken = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		taken.eraseColor(Color.RED);
		// The folder for the temp photo may not exist yet in the test file system.
		new File(Static.tempPhoto).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(Static.tempPhoto)) {
			// A 40×40 red PNG stands where the camera's picture would be.
			taken.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Hands back the camera result as if the camera had saved the picture. The profile screen
		// then opens BindPhotoActivity.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent toPhoto = Ui.next(info);
		Activity photo = Robolectric.buildActivity(BindPhotoActivity.class, toPhoto).setup().get();
		Ui.click(photo, R.id.btn_ok);
		assertTrue(photo.isFinishing());
		// Confirming the photo leaves its encoded bytes in Static.maxBytes, which the profile
		// submission uses.
		assertNotNull(Static.maxBytes);

		Ui.click(info, R.id.bt_ok);
		Intent toProfile = Ui.next(info);
		assertEquals(EnglishInfoActivity.class.getName(), toProfile.getComponent().getClassName());
		// The profile step is opened with Re set to true.
		assertTrue(toProfile.getBooleanExtra("Re", false));
		Register me = Static.getRegister(RuntimeEnvironment.getApplication());
		assertEquals("注册九号", me.nickname);
		assertEquals(2, me.sex);
		assertFalse(me.photo.isEmpty());

		// the number is taken now: the server's message, and no code screen
		Activity again = Robolectric.buildActivity(ActPhoneRegisterNum.class).setup().get();
		Ui.type(again, R.id.et_num, phone);
		Ui.click(again, R.id.bt_next);
		Ui.toast("该手机号已注册");
		// A refused number must not open the code screen.
		assertNull(shadowOf(again).getNextStartedActivity());

		// signed out, the password signs the same user in again
		HttpClient.LoginOut(RuntimeEnvironment.getApplication());
		// Both the sign-out and the cleared registration are needed, so the login below really
		// signs in again instead of reusing saved data.
		Static.setRegister(RuntimeEnvironment.getApplication(), new Register());
		Activity login = Robolectric.buildActivity(ActLogin.class).setup().get();
		// The number field is already filled in with the registered phone after sign-out.
		assertEquals(phone, Ui.text(login, R.id.username));
		Ui.type(login, R.id.password, "pass901");
		Ui.click(login, R.id.bt_login);
		// Login is asynchronous, so the test waits for the screen to finish before checking the
		// signed-in state.
		Ui.until(login::isFinishing);
		assertTrue(HttpClient.getIsLogin(RuntimeEnvironment.getApplication()));
		assertEquals("注册九号", Static.getRegister(RuntimeEnvironment.getApplication()).nickname);
	}
}
