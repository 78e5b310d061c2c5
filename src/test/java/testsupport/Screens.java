package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taldevo.common.BaiduLocation;
import com.taldevo.common.DataBase;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.weibo.bean.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.StandIns;
import weibo.DBHelper;

/** Test support: a fresh app process on the stand-ins, and ways to drive its screens. */
public class Screens {
	/** Starts the stand-ins and gives the app what a new process has after WelcomeActivity. */
	public static Application fresh() {
		StandIns.start();
		Application app = RuntimeEnvironment.getApplication();
		// The statics of the previous test's process (same sandbox) are those of a process now gone.
		try {
			Fresh.process();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		ReflectionHelpers.setStaticField(DBHelper.class, "db", null);
		ReflectionHelpers.setStaticField(BaiduLocation.class, "geocoder", null);
		for (Field f : MessageHelper.class.getDeclaredFields())
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == Handler.class)
				ReflectionHelpers.setStaticField(f, null);
		DataBase.Init(app);
		// The user touches the screen, so the app runs in touch mode (no list row preselected).
		ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "setInTouchMode",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		return app;
	}

	/** Puts the device at a place that Android's Geocoder names province, city. */
	public static void place(double lat, double lng, String province, String city) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality(city);
		Geocoder geocoder = new Geocoder(app);
		shadowOf(geocoder).setFromLocation(Arrays.asList(address));
		ReflectionHelpers.setStaticField(BaiduLocation.class, "geocoder", geocoder);
	}

	/** The camera: a photo of the given colour, width and height, where the app asked for it (Static.tempPhoto). */
	public static void camera(Activity a, int color, int width, int height) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		shot.eraseColor(color);
		try {
			File file = new File(Static.tempPhoto);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Holds a record button for ms, releasing the finger on the button. */
	public static void hold(View button, long ms) {
		int[] at = new int[2];
		button.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		idle(ms);
		button.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
	}

	/** Runs the main looper until done holds, while the app's worker threads run. */
	public static void waitFor(BooleanSupplier done) {
		Ui.until(done);
	}

	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
			waitFor(() -> true);
	}

	/** The view under root showing exactly this text (hidden views left out). */
	public static View text(View root, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = text(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Taps the text shown under root: its view, the nearest clickable parent, or its row of a list. */
	public static void click(View root, String text) {
		View v = text(root, text);
		assertNotNull(text, v);
		while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View)
			v = (View) v.getParent();
		if (v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			assertTrue(text, list.performItemClick(v, position, list.getItemIdAtPosition(position)));
		} else
			assertTrue(text, v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	/** The intent of the next screen of this type the app starts (waiting for it). */
	public static Intent started(Class<?> type) {
		final AtomicReference<Intent> found = new AtomicReference<Intent>();
		waitFor(() -> {
			Intent intent;
			while (found.get() == null
					&& (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (type.getName().equals(intent.getComponent().getClassName()))
					found.set(intent);
			return found.get() != null;
		});
		return found.get();
	}

	/** That screen, started from its intent. */
	public static <T extends Activity> ActivityController<T> next(Class<T> type) {
		return Robolectric.buildActivity(type, started(type)).setup();
	}

	/** A request through the app's HttpClient, as the signed-in user: keys and values in turn. */
	public static <T> HttpResult<T> post(String url, Class<T> type, Object... keysAndValues) {
		final AtomicReference<HttpResult<T>> reply = new AtomicReference<HttpResult<T>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		HttpClient.PostData(RuntimeEnvironment.getApplication(), url, map, new HandlerEvent<T>() {
			@Override
			public void handleMessage(HttpResult<T> result) {
				reply.set(result);
			}
		}, type);
		waitFor(() -> reply.get() != null);
		return reply.get();
	}

	/** The user's profile as the server's Api/User/Detail gives it, through the app's HttpClient. */
	public static UserInfo detail(String userId) {
		return post(HttpAddress.SERVER_ADDRESS + "Api/User/Detail", UserInfo.class, "UserID", userId).Data;
	}
}
