package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;

/**
 * STAND-IN for Google Play's download service for APK expansion files: bound by the downloader library's
 * DownloaderService, it answers a query with the number of expansion files Play holds for the package in arg1. Plain:
 * it holds none, so it has nothing to download.
 */
public final class PlayDownloadService {

	public static final String ACTION = "com.android.vending.expansion.downloader.PLAY_DOWNLOAD";
	public static int queries;

	/** Makes the service reachable by bindService, as Play's is on a device. */
	public static void register() {
		Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				queries++;
				String pkg = msg.getData().getString("package");
				System.out.println("[play] expansion files asked for " + pkg + ": none");
				try {
					msg.replyTo.send(Message.obtain(null, msg.what, 0, 0));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.DownloadService"), messenger.getBinder());
	}

	private PlayDownloadService() {
	}
}
