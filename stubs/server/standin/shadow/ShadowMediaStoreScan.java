package standin.shadow;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;

/**
 * Host stand-in: the device's media provider, for the one call Android makes of it when an app that
 * targets an SDK below 30 hands the camera a file:// output (Instrumentation, through
 * Intent.maybeConvertFileToContentUri, scans the file once its folder exists). Robolectric has no
 * media provider: its answer is null and MediaStore.scanFile throws. Here the scan answers with the
 * file's own Uri (Intent takes the scan's answer as the output), so the camera intent keeps the
 * file the app reads the photo from.
 * Registered in robolectric.properties.
 */
@Implements(MediaStore.class)
public class ShadowMediaStoreScan extends ShadowMediaStore {
	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
