package com.taldevo.activity;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import standin.AppTestRunner;
import testsupport.Screens;
import testsupport.SignIn;

@RunWith(AppTestRunner.class)
public class ScratchTest {
	@Test
	public void t() {
		Application app = Screens.fresh();
		SignIn.as(app, "1391000000199", "scratch1");
		for (int k = 0; k < 2; k++) {
		long t0 = System.currentTimeMillis();
		ActivityController<SeleRemark> c = Robolectric.buildActivity(SeleRemark.class);
		System.out.println("T build " + (System.currentTimeMillis() - t0));
		c.create();
		System.out.println("T create " + (System.currentTimeMillis() - t0));
		c.start();
		System.out.println("T start " + (System.currentTimeMillis() - t0));
		c.resume();
		System.out.println("T resume " + (System.currentTimeMillis() - t0));
		c.visible();
		System.out.println("T visible " + (System.currentTimeMillis() - t0));
		}
	}
}
