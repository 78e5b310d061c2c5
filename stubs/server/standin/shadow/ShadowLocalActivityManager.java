package standin.shadow;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host stand-in: what a device's ActivityThread gives LocalActivityManager, the part of an
 * ActivityGroup (TabActivity) that runs each tab's activity inside the group. Robolectric's
 * ActivityThread cannot launch an embedded activity (ActivityThread.startActivityNow fails), so this
 * shadow runs each one through Robolectric's ActivityController, with the group as its parent
 * (getParent()) and its tab's id as its embedded id, as Activity.attach does on a device. The
 * lifecycle follows LocalActivityManager in single mode, the mode ActivityGroup uses: an activity
 * starts in the group's state; only the current one follows the group's resume and pause; the one a
 * tab switch leaves is paused; a tab shown again resumes its activity, which is not created anew;
 * stop and destroy reach them all. Registered in robolectric.properties.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private static final int INITIALIZING = 0, CREATED = 1, STARTED = 2, RESUMED = 3, DESTROYED = 5;

	private static class Record {
		Intent intent;
		ActivityController<? extends Activity> controller;
		int state = INITIALIZING;
		boolean started;
	}

	private Activity parent;
	private int state = INITIALIZING;
	private final Map<String, Record> records = new LinkedHashMap<String, Record>();
	private Record resumed;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		if (state == INITIALIZING)
			throw new IllegalStateException("Activities can't be added until the containing group has been created.");
		Record r = records.get(id);
		if (resumed != null && resumed != r && state == RESUMED)
			moveToState(resumed, STARTED);
		if (r == null) {
			r = new Record();
			r.intent = intent;
			r.controller = Robolectric.buildActivity(activityClass(intent), intent);
			Activity activity = r.controller.get();
			((ShadowActivity) Shadow.extract(activity)).setParent(parent);
			ReflectionHelpers.setField(activity, "mParent", parent);
			ReflectionHelpers.setField(activity, "mEmbeddedID", id);
			records.put(id, r);
		}
		moveToState(r, state);
		resumed = r;
		return r.controller.get().getWindow();
	}

	private Class<? extends Activity> activityClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName(), false, parent.getClassLoader()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(intent.toString(), e);
		}
	}

	private void moveToState(Record r, int desired) {
		if (r.state == INITIALIZING && desired >= CREATED) {
			r.controller.create();
			r.state = CREATED;
		}
		if (r.state == CREATED && (desired == STARTED || desired == RESUMED)) {
			if (r.started)
				r.controller.restart();
			else
				r.controller.start().postCreate(null);
			r.started = true;
			r.state = STARTED;
		}
		if (r.state == STARTED && desired == RESUMED) {
			r.controller.resume();
			r.state = RESUMED;
		}
		if (r.state == RESUMED && desired != RESUMED) {
			r.controller.pause();
			r.state = STARTED;
		}
		if (r.state == STARTED && desired != STARTED) {
			r.controller.stop();
			r.state = CREATED;
		}
		if (r.state == CREATED && desired == DESTROYED) {
			r.controller.destroy();
			r.state = DESTROYED;
		}
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return resumed == null ? null : resumed.controller.get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		Record r = records.get(id);
		return r == null ? null : r.controller.get();
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
		this.state = CREATED;
	}

	@Implementation
	protected void dispatchResume() {
		state = RESUMED;
		if (resumed != null)
			moveToState(resumed, RESUMED);
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		state = STARTED;
		if (resumed != null)
			moveToState(resumed, STARTED);
	}

	@Implementation
	protected void dispatchStop() {
		state = CREATED;
		for (Record r : records.values())
			moveToState(r, CREATED);
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		state = DESTROYED;
		for (Record r : records.values())
			moveToState(r, DESTROYED);
		records.clear();
		resumed = null;
	}

	@Implementation
	protected Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected HashMap<String, Object> dispatchRetainNonConfigurationInstance() {
		return null;
	}
}
