package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandIns;

/**
 * The start command (README): starts the stand-in servers, launches the app's launcher activity in
 * Robolectric as a device's launcher does, and prints each screen the app shows (the activity, its
 * visible texts, dialogs and toasts). Not a test: surefire's default includes leave it out; run it
 * with -Dtest=AppStart. Activities the app starts are run on top of the one that started it, and a
 * finished one gives way to the one below, as on a device. Properties:
 * - start.user=PHONE: sign in the stand-in user with this phone first (made on first use);
 * - start.go=WHERE: then go on, through the first-run guide, to the tabs ("tabs"), to one tab
 *   ("a" scenes, "b" friends' feed, "c" contacts, "d" me; tapped on the tab bar), or to an activity
 *   started from the tabs: a class name, with extras as "?KEY=VALUE&..." (digits give an int, digits
 *   and L a long, else a string).
 */
@RunWith(AppTestRunner.class)
public class AppStart {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private Application app;
	private final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new HashMap<Class<? extends Service>, ServiceController<? extends Service>>();
	private int serviceStarts;
	private final Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));

	@Test
	public void start() throws Exception {
		StandIns.start();
		app = RuntimeEnvironment.getApplication();
		String user = System.getProperty("start.user", "");
		if (!user.isEmpty())
			testsupport.SignIn.as(app, user, "用户" + user.substring(Math.max(0, user.length() - 4)));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		main.setClassName(app, app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
		launch(main);
		settle();
		String go = System.getProperty("start.go", "");
		if (go.isEmpty())
			return;
		for (int page = 0; top() instanceof com.taldevo.openlky.TestWeiXinOpen && page < 10; page++) {
			print("swipe left");
			swipeLeft(top().findViewById(com.bt.liankouyu.R.id.ScrollLayout));
			settle();
		}
		if (go.length() == 1) {
			int[] tabs = { com.bt.liankouyu.R.id.table_syq, com.bt.liankouyu.R.id.table_lky, com.bt.liankouyu.R.id.table_lianxi,
					com.bt.liankouyu.R.id.table_more };
			print("tap tab " + go);
			top().findViewById(tabs[go.charAt(0) - 'a']).performClick();
			settle();
		} else if (!go.equals("tabs")) {
			top().startActivity(intent(go));
			settle();
		}
	}

	/** A swipe from right to left across the middle of the view, as a finger makes it. */
	static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f, from = v.getWidth() * 0.8f, to = v.getWidth() * 0.2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
	}

	Intent intent(String spec) throws ClassNotFoundException {
		String[] parts = spec.split("\\?", 2);
		Intent intent = new Intent(top(), Class.forName(parts[0]));
		if (parts.length > 1)
			for (String pair : parts[1].split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv[1].matches("-?\\d+"))
					intent.putExtra(kv[0], Integer.parseInt(kv[1]));
				else if (kv[1].matches("-?\\d+L"))
					intent.putExtra(kv[0], Long.parseLong(kv[1].substring(0, kv[1].length() - 1)));
				else
					intent.putExtra(kv[0], kv[1]);
			}
		return intent;
	}

	Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Starts the activity of the intent on top of the stack, or brings a singleTask one back to the top. */
	void launch(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
		for (int i = stack.size() - 1; i >= 0; i--)
			if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && stack.get(i).get().getClass().getName().equals(name)) {
				while (stack.size() > i + 1)
					stack.remove(stack.size() - 1).pause().stop().destroy();
				stack.get(i).newIntent(intent).restart().resume();
				return;
			}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null)
			below.pause();
		stack.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
		if (below != null)
			below.stop();
	}

	/**
	 * Lets the app run (the main looper, with its clock, and the background threads) until it is
	 * quiet for two seconds, following the activities it starts and finishes; then prints the screen.
	 */
	void settle() throws Exception {
		long quiet = 0;
		while (quiet < 2000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// a frame on the screen, which moves the views' scroll animations on as a display does
			top().getWindow().getDecorView().draw(screen);
			Thread.sleep(100);
			quiet += 100;
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() == null) {
					print("started " + next);
					continue;
				}
				if (!stack.isEmpty())
					show();
				launch(next);
				quiet = 0;
			}
			while (stack.size() > 1 && top().isFinishing()) {
				show();
				stack.remove(stack.size() - 1).pause().stop().destroy();
				stack.get(stack.size() - 1).restart().resume();
				quiet = 0;
			}
			if (stack.size() == 1 && top().isFinishing())
				break;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
				if (!services.containsKey(type))
					services.put(type, Robolectric.buildService(type, next).create());
				services.get(type).withIntent(next).startCommand(0, ++serviceStarts);
				if (shadowOf(services.get(type).get()).isStoppedBySelf())
					services.remove(type).destroy();
			}
		}
		show();
	}

	private String shown;
	private int toasts;

	/** Prints the activity on top, its tab, its visible texts, and the dialogs and toast over it (once). */
	void show() {
		Activity a = top();
		StringBuilder out = new StringBuilder("== " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
		if (a instanceof TabActivity) {
			Activity tab = ((TabActivity) a).getLocalActivityManager().getCurrentActivity();
			out.append("\n   tab " + ((TabActivity) a).getTabHost().getCurrentTabTag() + ": " + (tab == null ? "-" : tab.getClass().getName()));
		}
		out.append("\n   " + texts(a.getWindow().getDecorView()));
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				out.append("\n   [dialog] " + texts(d.getWindow().getDecorView()));
		if (ShadowToast.shownToastCount() > toasts)
			out.append("\n   [toast] " + ShadowToast.getTextOfLatestToast());
		toasts = ShadowToast.shownToastCount();
		if (!out.toString().equals(shown))
			print(out.toString());
		shown = out.toString();
	}

	/** The texts of the shown TextViews (buttons included) under v, in order, joined by " | ". */
	static String texts(View v) {
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))
			return;
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
		if (text != null && text.length() > 0)
			out.append(out.length() > 0 ? " | " : "").append(text.toString().replace('\n', ' '));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	static void print(String line) {
		System.out.println(line);
	}
}
