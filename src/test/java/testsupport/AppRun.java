package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.taldevo.common.DataBase;
import com.taldevo.model.Static;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.server.StandIns;

/**
 * Test support: runs the app as a device would between the test's taps: the start's local set-up,
 * the main looper kept in step with the real threads the app starts, the next screen the app opens,
 * a microphone and a media decoder.
 */
public class AppRun {
	/** A new process of the app, with what WelcomeActivity sets up: preferences, local databases. */
	public static void start(Context c) throws Exception {
		StandIns.start();
		Fresh.process();
		Static.initAllSharedPreferences(c);
		DataBase.Init(c);
	}

	/** Lets the main looper (and its clock) run for ms. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits, running the main looper, until the condition holds (at most 20 s). */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		Ui.until(condition);
	}

	/** The screen the app asked to open last, created and shown. */
	public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(intent.toString(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The row view of a list item, laid out and scrolled into view. */
	public static View row(ListView list, int position) {
		idle(20);
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			idle(20);
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * The device's microphone (a 440 Hz tone, delivered in real time) and decoder (every sound file
	 * plays for ms).
	 */
	public static void device(int ms) {
		Media.microphone();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
	}
}
