package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.Helpers;
import com.pelredor.lib.SLaunchActivity;
import com.pelredor.lib.SUtility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN for the phone the game shell runs on, and the launcher's runs (start command -Dstart=launcher...): an
 * OpenGL ES 2 device with memory to spare, the OBB where Play puts it, Wi-Fi / mobile data / no network, a process
 * that ends on System.exit, and the update server's offer (update_offer.ini in the data folder, read by the engine
 * stand-in's updater).
 */
public final class LauncherRuns {

	public static final int WIFI = ConnectivityManager.TYPE_WIFI;
	public static final int MOBILE = ConnectivityManager.TYPE_MOBILE;
	public static final int NONE = -1;

	/** Thrown instead of ending the JVM when the app calls System.exit. */
	public static final class ProcessExit extends SecurityException {
		public final int status;

		ProcessExit(int status) {
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	private static final Application app = RuntimeEnvironment.getApplication();

	public static void run(AndroidHost host, String name) throws IOException {
		device(WIFI);
		try {
			scene(host, name);
		} finally {
			release();
		}
	}

	/** The JVM may end again. */
	public static void release() {
		System.setSecurityManager(null);
	}

	private static void scene(AndroidHost host, String name) throws IOException {
		switch (name) {
			case "launcher-update":
				start(host, true);
				offer("version=1.0.0.2", "file=paks/update1.pak 3145728", "file=paks/update2.pak 1048576");
				System.out.println("[host] --- second start, an update is offered, on Wi-Fi");
				start(host, false);
				offer("version=1.0.1.0", "self=1", "file=reinstall.apk 2048");
				System.out.println("[host] --- third start, the offer needs a new launcher (self-update)");
				start(host, false);
				break;
			case "launcher-mobile":
				start(host, true);
				offer("version=1.0.0.2", "file=paks/update1.pak 3145728");
				network(MOBILE);
				System.out.println("[host] --- second start, an update of 3 MB is offered, on mobile data");
				start(host, false, "Quit");
				break;
			case "launcher-nonet":
				network(NONE);
				start(host, true, "Retry", "Quit");
				break;
			default:
				start(host, true);
				System.out.println("[host] --- second start");
				start(host, false);
		}
		System.out.println("[host] data folder " + SUtility.getDataPath());
		for (String file : list(new File(SUtility.getDataPath()), "")) {
			System.out.println("  " + file);
		}
	}

	/** The phone: OpenGL ES 3 (the game needs 2), 3 GB of memory, the OBB in place, the given network, Play's download service. */
	public static void device(int network) throws IOException {
		gles(app);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 3L << 30;
		memory.availMem = 1L << 30;
		shadowOf(am).setMemoryInfo(memory);
		network(network);
		obb();
		PlayDownloadService.register();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new ProcessExit(status);
			}
		});
	}

	/** OpenGL ES 3 as the context's ActivityManager reports it. */
	public static void gles(Context context) {
		ConfigurationInfo config = new ConfigurationInfo();
		config.reqGlEsVersion = 0x30000;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(config);
	}

	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type == NONE ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** main.<versionCode>.<package>.obb where Play puts it: a zip of the game's big packs. */
	public static File obb() throws IOException {
		File obb = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 1)));
		obb.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			zip.putNextEntry(new ZipEntry("paks/obb.pak"));
			zip.write(new byte[64 * 1024]);
			zip.closeEntry();
		}
		return obb;
	}

	/** What the update server offers: update_offer.ini in the data folder. */
	public static void offer(String... lines) throws IOException {
		Files.write(new File(SUtility.getDataPath(), "update_offer.ini").toPath(), String.join("\n", lines).concat("\n").getBytes());
	}

	/**
	 * One start of SLaunchActivity in a fresh process (statics as a new process has them), run until the launcher is
	 * gone or the process ends; the player taps the given answers in the dialogs, in order.
	 */
	public static void start(AndroidHost host, boolean launcherIcon, String... answers) {
		SUtility.bNativeEntered = false;
		SLaunchActivity.updating = false;
		try {
			Activity launcher = launcherIcon ? host.launch()
					: host.start(new Intent(app, SLaunchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null);
			gles(launcher);
			// the window manager gives the shown window its focus
			launcher.onWindowFocusChanged(true);
			int answered = 0;
			long end = System.currentTimeMillis() + 120_000;
			while (System.currentTimeMillis() < end) {
				if (launcher.isDestroyed()) {
					// a self-update starts the launcher again in the same process
					if (!(host.top() instanceof SLaunchActivity)) {
						break;
					}
					launcher = host.top();
					gles(launcher);
					launcher.onWindowFocusChanged(true);
				}
				try {
					host.settle(30);
				} catch (ProcessExit e) {
					throw e;
				} catch (RuntimeException e) {
					System.out.println("[host] an activity could not start: " + e);
					return;
				}
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				if (dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog)
						&& host.top() instanceof SLaunchActivity) {
					String answer = answered < answers.length ? answers[answered++] : null;
					int button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null
							&& dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString().equals(answer)
							? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE;
					System.out.println("[host] tap " + dialog.getButton(button).getText());
					dialog.getButton(button).performClick();
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
		} catch (ProcessExit e) {
			System.out.println("[host] the app ends its process: " + e.getMessage());
		}
	}

	private static java.util.List<String> list(File dir, String prefix) {
		java.util.List<String> out = new java.util.ArrayList<>();
		File[] files = dir.listFiles();
		if (files != null) {
			java.util.Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory()) {
					out.addAll(list(f, prefix + f.getName() + "/"));
				} else {
					out.add(prefix + f.getName() + " (" + f.length() + " bytes)");
				}
			}
		}
		return out;
	}

	private LauncherRuns() {
	}
}
