/*
 * Checks that the app's resources resolve under Robolectric. The progress notification layout
 * inflates with its views, the app name reads as expected, and the layout's generated id keeps a
 * fixed value.
 */
package com.bt.liankouyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void layoutFromResInflatesWithTheFirstCommitsIds() {
        Application app = RuntimeEnvironment.getApplication();
        View v = LayoutInflater.from(app).inflate(R.layout.notification_progress, null);
        // Pins the numeric layout id, so a change in resource numbering fails this assertion.
        assertEquals(0x7f030073, R.layout.notification_progress);
        assertNotNull(v.findViewById(R.id.progressbar));
        assertEquals("陪我练口语", app.getString(R.string.app_name));
        // The cast fails with ClassCastException if the view with this id is not a TextView.
        assertNotNull((TextView) v.findViewById(R.id.isxiazai));
    }
}
