package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/** Test support: drives screens while the app's background requests run. */
public class Ui {
	/** Runs the main looper (its clock 50 ms a step) until done holds; fails after 20 s. */
	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the screen activity starts next, and takes it. */
	public static Intent next(Activity activity) {
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits for a toast with this text. */
	public static void toast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps v as a user does: only a view that is shown. */
	public static void tap(View v) {
		if (!v.isShown())
			throw new AssertionError("not shown: " + v);
		v.performClick();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Clicks the view that shows this text (buttons the layout wires by android:onClick). */
	public static void click(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : views)
			if (text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		throw new AssertionError("no view shows " + text);
	}

	/** Lets background threads run for ms while the main looper (its clock following) catches up. */
	public static void idle(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger pulling v down from near its top by dy pixels (a pull-to-refresh). */
	public static void pullDown(View v, int dy) {
		idle(50);
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 10; y <= 10 + dy; y += 20)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
	}

	/** The shown texts of a view and its children, each in brackets. */
	public static String texts(View v) {
		StringBuilder t = new StringBuilder();
		texts(v, t);
		return t.toString();
	}

	static void texts(View v, StringBuilder t) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			t.append('[').append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), t);
	}

	/** The rows of a list as its adapter makes them now, header rows included, one line each. */
	public static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		return s.toString();
	}

	/** The first row of the list whose texts hold text, or null. */
	public static View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text))
				return row;
		}
		return null;
	}
}
