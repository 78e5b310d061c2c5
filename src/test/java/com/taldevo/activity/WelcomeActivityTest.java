/*
 * Drives the app's launch flow under Robolectric. WelcomeActivity is built, the main looper is
 * advanced so its delayed start fires, and the intent it started is used to build the next
 * activity. One test walks the three-page guide with synthetic swipes and then checks that a later
 * launch goes straight to the tabs. The other launches with a JUMP extra and checks that the tab
 * root opens at once. Both tests begin with StandIns.start() and Fresh.process().
 */
package com.taldevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bt.liankouyu.R;
import com.taldevo.model.Static;
import com.taldevo.openlky.MyScrollLayout;
import com.taldevo.openlky.TestWeiXinOpen;
import com.taldevo.table.ZActTabRoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.AppTestRunner;
import standin.server.StandIns;
import testsupport.Fresh;

@RunWith(AppTestRunner.class)
public class WelcomeActivityTest {

	/** First run: the splash opens the guide; a left swipe turns each page, and on the last one leads to the tabs. */
	@Test
	public void firstRunShowsTheGuideWhoseLastPageLeadsToTheTabs() throws Exception {
		StandIns.start();
		Fresh.process();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Nothing has started yet after setup: the jump to the next screen is posted to the main
		// looper and fires only once a second of virtual time is idled below.
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(TestWeiXinOpen.class.getName(), next.getComponent().getClassName());

		// The guide is built from the very intent the splash started, so any extras that intent
		// carried reach TestWeiXinOpen.
		ActivityController<TestWeiXinOpen> guide = Robolectric.buildActivity(TestWeiXinOpen.class, next).setup();
		MyScrollLayout pages = (MyScrollLayout) guide.get().findViewById(R.id.ScrollLayout);
		assertEquals(3, pages.getChildCount());
		swipeLeft(pages);
		swipeLeft(pages);
		// Two swipes from page 0 land on index 2, the last of the three children. The dot at that
		// index is disabled to mark the page shown, and no activity has started yet.
		assertEquals(2, pages.getChildPosition());
		assertFalse(((ViewGroup) guide.get().findViewById(R.id.llayout)).getChildAt(2).isEnabled()); // the dot of the page shown
		assertNull(shadowOf(app).getNextStartedActivity());
		// Swiping left on the last page has no page to turn to, so it starts ZActTabRoot and
		// finishes the guide.
		swipeLeft(pages);
		assertEquals(ZActTabRoot.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.get().isFinishing());

		// a later start goes straight to the tabs
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// This runs in the same application, so the state left by the guide is seen. After the
		// one-second delay the next start is the tab root, not the guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ZActTabRoot.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The restart after a crash (CrashHandler's JUMP) skips the guide, even before it was shown. */
	@Test
	public void restartAfterACrashGoesToTheTabs() throws Exception {
		StandIns.start();
		Fresh.process();
		Application app = RuntimeEnvironment.getApplication();
		// The JUMP extra goes on the launching intent. A plain idle() with no clock advance is
		// enough here, so this path starts the tabs without the splash delay.
		Robolectric.buildActivity(WelcomeActivity.class, new Intent(app, WelcomeActivity.class).putExtra("JUMP", "asldfkjlk")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ZActTabRoot.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// GuideV stays at its default of 0, so skipping the guide this way does not record it as
		// seen.
		assertEquals(0, Static.MatchInfo.getInt("GuideV", 0));
	}

	/**
	 * Simulates a leftward swipe at mid-height: x moves 250, then 160, then 70 over 100 ms, 180 px
	 * in all, with every event sharing the downTime t.
	 */
	static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 70, y, 0));
	}
}
