package testsupport;

import android.content.Context;

import com.taldevo.common.DataBase;

import java.lang.reflect.Field;

/**
 * Test support: the app's local database, as WelcomeActivity makes it at the start. Each test runs
 * on a fresh install (a new data directory), while DataBase keeps its once-per-process flag across
 * the tests of one JVM; the flag is cleared first, as a new process would have it.
 */
public class AppData {
	public static void init(Context context) {
		try {
			Field done = DataBase.class.getDeclaredField("tag");
			done.setAccessible(true);
			done.setBoolean(null, false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		DataBase.Init(context);
	}
}
