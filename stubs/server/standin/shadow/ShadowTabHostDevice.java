package standin.shadow;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host stand-in: TabHost and its TabSpec as a device runs them. Robolectric's own shadows only
 * record the tabs (no indicator in the TabWidget, no content in the tab frame, no activity started
 * for a tab, and the listener told of every setCurrentTab, even of the tab already shown); with
 * these the framework's code runs. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowTabHostDevice extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class ShadowTabSpecDevice {
	}
}
