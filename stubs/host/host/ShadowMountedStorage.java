package host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * STAND-IN for the device's SD card: external storage is mounted from the start, as on the phones the game is for
 * (Robolectric's own starts it removed). Its folder is Robolectric's temporary external storage directory.
 */
@Implements(Environment.class)
public class ShadowMountedStorage extends ShadowEnvironment {

	@Implementation
	protected static String getExternalStorageState() {
		return Environment.MEDIA_MOUNTED;
	}
}
