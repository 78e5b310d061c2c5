/*
 * Binds a phone number on the code screen while the push connection carries the code. The test
 * starts the push service the screen asks for and waits until the server has the user online. It
 * then lets the resend button appear, resends, and reads the code the Sms helper caught. A wrong
 * code must toast a failure and keep the screen open. The right code finishes the screen, stores
 * the number on the current user and starts EnglishInfoActivity. freshProcess resets the process
 * state before and after the test.
 */
package com.taldevo.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bt.liankouyu.R;
import com.taldevo.activity.EnglishInfoActivity;
import com.taldevo.model.Static;
import com.taldevo.service.AppService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.AppTestRunner;
import standin.server.Online;
import standin.server.StandIns;
import testsupport.Fresh;
import testsupport.SignIn;
import testsupport.Sms;
import testsupport.Ui;

/** Binding a phone over the push connection: the code sent there, then authorizeBind. */
@RunWith(AppTestRunner.class)
public class PhoneCodeActivityTest {
	Application app;

	@Test
	public void aPhoneIsBoundWithTheCodeTheServerSentOverThePushConnection() {
		StandIns.start();
		Sms.listen();
		app = RuntimeEnvironment.getApplication();
		String phone = "13990000031";
		// Signs in with an empty phone, so the account has no number yet to bind.
		String me = SignIn.as(app, "", "推送九号")._id;
		Activity screen = Robolectric.buildActivity(PhoneCodeActivity.class,
				new Intent().putExtra("phone", phone).putExtra("code", "")).setup().get();
		// the host's part: run the push service the screen starts, until the server has its Register
		Ui.until(() -> {
			Intent started = shadowOf(app).getNextStartedService();
			if (started != null && started.getComponent().getClassName().equals(AppService.class.getName()))
				Robolectric.buildService(AppService.class, started).create().startCommand(0, 1);
			// Online.on(me) is the server's view that this user is connected. Polling ends only
			// then, after as many service starts as it took.
			return Online.on(me);
		});
		// The main looper is advanced 60 seconds so that any countdown before the resend button
		// shows has run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_code_resend).getVisibility());
		Ui.click(screen, R.id.btn_code_resend);
		Ui.toast(app.getString(R.string.验证码发送成功));

		String code = Sms.code(phone);
		// Types a code other than the one sent: 000001 if the sent code happens to be 000000,
		// otherwise 000000.
		Ui.type(screen, R.id.et_bind, code.equals("000000") ? "000001" : "000000");
		Ui.click(screen, R.id.bt_bind);
		Ui.toast(app.getString(R.string.绑定失败_请检查输入的验证码是否正确以再次绑定或重新获取验证码));
		assertFalse(screen.isFinishing());

		Ui.type(screen, R.id.et_bind, code);
		Ui.click(screen, R.id.bt_bind);
		Ui.until(screen::isFinishing);
		// The bound number is stored on the current user in moblenumber.
		assertEquals(phone, Static.getRegister(app).moblenumber);
		assertEquals(EnglishInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent()
				.getClassName());
	}

	/** The push connection lives in static fields for the process: each test starts without one. */
	@Before
	@After
	public void freshProcess() throws Exception {
		Fresh.process();
	}
}
