package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.taldevo.model.Static;

import org.robolectric.Robolectric;

import standin.server.Online;

/**
 * Test support, the host's part in starting services: Robolectric only records startService; this
 * runs each service the app started, as a device would.
 */
public class Services {
	@SuppressWarnings("unchecked")
	public static void run(Application app) {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null)
			try {
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
				Robolectric.buildService(c, started).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
	}

	/** Runs the started services until the push server has taken the signed-in user's Register. */
	public static void online(Application app) {
		Ui.until(() -> {
			run(app);
			return Online.on(Static.getRegister(app)._id);
		});
	}
}
