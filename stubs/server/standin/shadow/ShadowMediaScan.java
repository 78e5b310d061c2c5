package standin.shadow;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * Stand-in for the device's media scanner. An app that targets an old SDK and starts the camera
 * with a file to write to has that file scanned first (Intent.maybeConvertFileToContentUri);
 * Robolectric's media store answers the scan with nothing, which ends in a NullPointerException.
 * Here the scan keeps the file's own Uri, as on the devices the app targets. Extends Robolectric's
 * MediaStore shadow, so its other members stay. Registered in robolectric.properties.
 */
@Implements(MediaStore.class)
public class ShadowMediaScan extends ShadowMediaStore {
	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
