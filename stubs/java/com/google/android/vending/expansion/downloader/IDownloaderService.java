package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** STAND-IN for the APK-expansion downloader library's service interface, as the client sees it. */
public interface IDownloaderService {
	void onClientUpdated(Messenger clientMessenger);
}
