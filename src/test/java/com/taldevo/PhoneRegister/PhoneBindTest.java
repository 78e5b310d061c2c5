/*
 * Walks a signed-in user through binding a phone from the settings screen and then changing it for
 * another. Each screen is built from the Intent the previous one started, and codes are read from
 * the SMS listener. The settings screen is paused and resumed to show the stored number. A second
 * account holds one of the numbers so the change step can check that a taken number is refused.
 */
package com.taldevo.PhoneRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bt.liankouyu.R;
import com.taldevo.common.CommonFunctions;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.register.BindPhoneActivity;

import lky.activity.ActSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AppTestRunner;
import standin.server.Accounts;
import standin.server.StandIns;
import testsupport.SignIn;
import testsupport.Sms;
import testsupport.Ui;

/** Binding a phone from the settings, and changing it for another. */
@RunWith(AppTestRunner.class)
public class PhoneBindTest {
	Application app;

	@Before
	public void start() {
		StandIns.start();
		Sms.listen();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aUserBindsAPhoneInTheSettingsAndChangesItForAFreeOne() {
		// The number to bind first, a number held by another account, and the free number to
		// change to.
		String phone = "13990000021", taken = "13990000022", next = "13990000023";
		// Puts the taken number on another account, so the change to it below is refused.
		Accounts.login(taken, "占用九号", CommonFunctions.getMD5String(Accounts.PASSWORD));
		// The user under test starts with no phone, which the empty field on the next line
		// confirms.
		SignIn.as(app, "", "绑定九号");
		ActivityController<ActSetting> controller = Robolectric.buildActivity(ActSetting.class).setup();
		ActSetting setting = controller.get();
		assertEquals("", Ui.text(setting, R.id.phone_num));

		Ui.click(setting, R.id.bind_phone);
		Intent toNum = Ui.next(setting);
		// The settings path marks its Intent with isfrom. The registration test opens the same
		// screen without it.
		assertTrue(toNum.getBooleanExtra("isfrom", false));
		Activity num = Robolectric.buildActivity(ActPhoneRegisterNum.class, toNum).setup().get();
		Ui.type(num, R.id.et_num, phone);
		Ui.click(num, R.id.bt_next);
		Activity code = Robolectric.buildActivity(ActPhoneRegisterCode.class, Ui.next(num)).setup().get();
		Ui.type(code, R.id.et_code, Sms.code(phone));
		Ui.type(code, R.id.et_newpassw, "bind999");
		Ui.click(code, R.id.bt_code_next);
		// The code request runs asynchronously, so the test waits until the code screen finishes.
		// The number screen finishes along with it.
		Ui.until(code::isFinishing);
		assertTrue(num.isFinishing());
		// Pausing and resuming makes the settings screen show the newly bound number.
		controller.pause().resume();
		assertEquals(phone, Ui.text(setting, R.id.phone_num));

		// the change: a code to the bound phone, the new number (a taken one is refused), its code
		Ui.click(setting, R.id.bind_phone);
		((Mydialog) ShadowDialog.getLatestDialog()).positiveBtn.performClick();
		Intent toOld = Ui.next(setting);
		// With a phone already bound, the change starts by proving ownership with a code sent to
		// the old number.
		assertEquals(ActChangePhoneCode.class.getName(), toOld.getComponent().getClassName());
		Activity old = Robolectric.buildActivity(ActChangePhoneCode.class, toOld).setup().get();
		Ui.type(old, R.id.et_code, Sms.code(phone));
		Ui.click(old, R.id.bt_code_next);
		Activity bind = Robolectric.buildActivity(BindPhoneActivity.class, Ui.next(old)).setup().get();
		Ui.type(bind, R.id.et_phone, taken);
		Ui.click(bind, R.id.bt_send);
		// The taken number only shows a toast, so the same screen is used to try the free number.
		Ui.toast("该手机号已被使用");
		Ui.type(bind, R.id.et_phone, next);
		Ui.click(bind, R.id.bt_send);
		Activity fresh = Robolectric.buildActivity(ActChangePhoneCode.class, Ui.next(bind)).setup().get();
		Ui.type(fresh, R.id.et_code, Sms.code(next));
		Ui.click(fresh, R.id.bt_code_next);
		Ui.until(fresh::isFinishing);
		assertTrue(bind.isFinishing());
		// The stored registration holds the new number before the settings screen is refreshed.
		assertEquals(next, Static.getRegister(app).moblenumber);
		controller.pause().resume();
		assertEquals(next, Ui.text(setting, R.id.phone_num));
	}
}
