package standin.shadow;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host stand-in: TabActivity as a device runs it. Robolectric's own shadow gives getTabHost() a new
 * TabHost outside the layout; with this one the framework's code runs, so the TabActivity takes the
 * layout's @android:id/tabhost and sets it up with its LocalActivityManager (see
 * ShadowLocalActivityManager). Registered in robolectric.properties. Shadows.shadowOf(TabActivity)
 * casts to Robolectric's ShadowTabActivity and fails then: cast the activity to Activity first.
 */
@Implements(TabActivity.class)
public class ShadowTabActivityDevice extends ShadowActivityGroup {
}
