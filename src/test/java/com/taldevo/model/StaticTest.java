/*
 * Checks Static's cached current user. With nothing stored, getRegister returns a user whose _id
 * is the string "null", and repeated calls return the same instance. setRegister persists the
 * user, so it reads back after the static cache is cleared, and storing a blank Register acts as
 * logout. Setting Static.register to null between steps takes the place of a new process.
 */
package com.taldevo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StaticTest {

	@Test
	public void theCurrentUserIsOneInstanceAndSurvivesARestart() {
		Application app = RuntimeEnvironment.getApplication();
		Static.register = null;
		assertEquals("null", Static.getRegister(app)._id);
		assertSame(Static.getRegister(app), Static.getRegister(app));

		Register r = Static.getRegister(app);
		r._id = "5c1b6a3e-0000-4000-8000-000000000001";
		r.nickname = "Tom";
		Static.setRegister(app, r);

		Static.register = null; // a new process starts with nothing cached
		Register again = Static.getRegister(app);
		assertEquals("5c1b6a3e-0000-4000-8000-000000000001", again._id);
		assertEquals("Tom", again.nickname);

		// Storing a blank Register replaces the saved user, so reading back after clearing the
		// cache gives the "null" id again.
		Static.setRegister(app, new Register()); // logout
		Static.register = null;
		assertEquals("null", Static.getRegister(app)._id);
	}
}
