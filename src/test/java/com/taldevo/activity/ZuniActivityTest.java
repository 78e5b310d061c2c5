/*
 * Checks, through FeedbackActivity, what a ZuniActivity screen gets from its TopView wrapper. A
 * proximity sensor with a maximum range of 5 is registered and the earpiece setting is switched on
 * before the activity is built, so both are in place when the screen sets itself up. The test then
 * taps and drags the floating translate button with raw touch events. It also feeds proximity
 * readings into the screen's player to show and hide the popup that covers the screen.
 */
package com.taldevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bt.liankouyu.R;
import com.taldevo.fanyi.activity.ActFanyi;
import com.taldevo.model.Static;
import com.taldevo.mywidget.TopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.AppTestRunner;
import standin.server.StandIns;
import testsupport.Fresh;

@RunWith(AppTestRunner.class)
public class ZuniActivityTest {

	/**
	 * A screen on ZuniActivity: its TopView puts the screen under the banners and shows the floating
	 * translate button (a tap opens the translator, a drag docks it at the side it is let go); with
	 * the earpiece setting on, the overlay covers the screen while the ear is near the phone.
	 */
	@Test
	public void screenHasItsTopViewTranslateButtonAndOverlay() throws Exception {
		StandIns.start();
		Fresh.process();
		Application app = RuntimeEnvironment.getApplication();
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// The assertions below treat a reading of 0, below this range, as the ear near, and a
		// reading of 5, equal to it, as the ear away.
		shadowOf(proximity).setMaximumRange(5);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(proximity);
		ReflectionHelpers.setStaticField(Static.class, "speakPlay", null); // the player of a new process
		Static.setTingTong(app, true);
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Idling 300 ms of looper time lets posted work run before the view tree is inspected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

		// The TopView is the content frame's first child. The toproot view is the edit field's
		// grandparent, which shows the screen's own layout sits inside the wrapper.
		TopView top = (TopView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(screen.findViewById(R.id.toproot), screen.findViewById(R.id.et_text).getParent().getParent());
		View translate = top.findViewById(R.id.ib_fanyi);
		assertEquals(View.VISIBLE, translate.getVisibility());
		// DOWN and UP at the same point with no MOVE between them count as a tap, which opens
		// ActFanyi.
		touch(translate, MotionEvent.ACTION_DOWN, 20, 20);
		touch(translate, MotionEvent.ACTION_UP, 20, 20);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ActFanyi.class.getName(), started.getComponent().getClassName());
		touch(translate, MotionEvent.ACTION_DOWN, 20, 20);
		// A MOVE between DOWN and UP turns the gesture into a drag, so the release docks the
		// button instead of opening the translator. The null check on the next started activity
		// confirms no second start.
		touch(translate, MotionEvent.ACTION_MOVE, 40, 200);
		touch(translate, MotionEvent.ACTION_UP, 40, 200);
		assertEquals(-200f, Static.getTranslationPoint(app), 0f); // docked left at that height
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// A proximity value of 0 means the ear is near. Idling runs the posted show, after which
		// the popup covers the screen and Back is consumed while it does.
		screen.speakPlay.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0 }).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.popup.isShowing());
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// A value of 5 equals the maximum range and is read as the ear away, so the popup is
		// dismissed.
		screen.speakPlay.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 5 }).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.popup.isShowing());
	}

	/**
	 * Sends one event whose downTime equals its eventTime; callers chain DOWN, MOVE and UP
	 * themselves.
	 */
	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}
}
