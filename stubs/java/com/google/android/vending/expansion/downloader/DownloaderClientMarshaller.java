package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

/**
 * STAND-IN for the APK-expansion downloader library's client side: starts the app's download service when the
 * expansion file is not where Play puts it, and passes the service's messages (connected, state, progress) to the
 * client on the main thread.
 */
public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	public static final int MSG_SERVICE_CONNECTED = 10;
	public static final int MSG_STATE_CHANGED = 11;
	public static final int MSG_PROGRESS = 12;
	public static final String EXTRA_PENDING_INTENT = "EPI";
	public static final String EXTRA_CLIENT_MESSENGER = "ECM";

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		String name = Helpers.getExpansionAPKFileName(context, true, versionCode);
		if (new File(Helpers.generateSaveFileName(context, name)).exists()) {
			return NO_DOWNLOAD_REQUIRED;
		}
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return DOWNLOAD_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_SERVICE_CONNECTED:
						client.onServiceConnected((Messenger) msg.obj);
						break;
					case MSG_STATE_CHANGED:
						client.onDownloadStateChanged(msg.arg1);
						break;
					case MSG_PROGRESS:
						client.onDownloadProgress((DownloadProgressInfo) msg.obj);
						break;
					default:
						break;
				}
			}
		});
		return new IStub() {
			private boolean connected;

			@Override
			public Messenger getMessenger() {
				return messenger;
			}

			@Override
			public void connect(Context c) {
				if (!connected) {
					connected = true;
					c.startService(new Intent(c, serviceClass).putExtra(EXTRA_CLIENT_MESSENGER, messenger));
				}
			}

			@Override
			public void disconnect(Context c) {
				connected = false;
			}
		};
	}
}
